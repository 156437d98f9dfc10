/*
 * Links two scroll pickers so the user chooses a province and then one of its cities from the
 * global GloableParams.Citys list. In that list an entry of type 0 is a province, and any other
 * entry's type is the id of its province. getProvince and loadCities rebuild the name list each
 * picker shows, along with a code list at matching indexes. onFinishInflate fills both pickers and
 * wires their end-of-scroll callbacks, which store the chosen row's code in selectedId and post a
 * message that the handler turns into an OnSelectingListener call. selectById can later move both
 * pickers to a given id.
 */
package com.valvira.panqq.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

public class CityPicker extends LinearLayout {
    private ScrollerPicker provincePicker;
    private ScrollerPicker cityPicker;
    
    private int selectedProvince=-1;
    private int selectedCity=-1;
    private int selectedId=-1;
    private boolean hasUnlimited = false;
    
    /**
     * Static, so every CityPicker instance reads and overwrites these same code lists.
     */
    private static ArrayList<Integer> provinceCodes = new ArrayList<Integer>();    
    private static ArrayList<Integer> cityCodes = new ArrayList<Integer>();   

    private List<Depart> cities = GloableParams.Citys;    
    private ArrayList<String> provinceNames = new ArrayList<String>();
    private ArrayList<String> cityNames = new ArrayList<String>();
    
    private OnSelectingListener selectingListener;    
    private String cityCodeString;    
    private String cityString;  
    
    private Context context;

    public CityPicker(Context context) {
        super(context);
        this.context = context;
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    	this.context = context;
    }

    public int getSelectedId() {
		return selectedId;
	}

	/**
	 * Ids below 0 or above 10000 return at once and leave the pickers as they were, although
	 * hasUnlimited has already been stored.
	 */
	public void selectById(int setId, boolean hasUnLimited) {
    	this.hasUnlimited = hasUnLimited;
    	if( setId<0 || setId>10000 ) return;
    	int selectId = 0;
    	int selectType = 0;
    	for(int i=0; i<cities.size(); i++){
    		if( cities.get(i).getId() == setId ){
    			selectId = cities.get(i).getId();
    			selectType = cities.get(i).getType();
    			break;
    		}
    	}
    	
    	// An id of 0, or one not found in cities, falls back to province row 1 and city row 1
    	// without touching selectedId.
    	if( setId==0 || selectId==0 ){
    		provincePicker.setData(getProvince());    		 
    		provincePicker.setDefault(1);
    		cityPicker.setData(loadCities( getProvince_list_code().get(1) ));    		 
    		cityPicker.setDefault(1);
    		return;
    	}
    	
    	provincePicker.setData(getProvince());    	
    	// Example: a city with id 12 and type 5 selects the province row coded 5, loads province
    	// 5's cities and picks the row coded 12. A province id 5 has type 0, so selectType becomes
    	// 5 and the unlimited row, which is also coded 5, is picked.
    	if( selectType == 0 ) selectType = selectId;
    	for(int i=0; i<provinceCodes.size(); i++){
    		if(provinceCodes.get(i) == selectType){
    			provincePicker.setDefault(i);
    			break;
    		}
    	}
    	
    	cityPicker.setData(loadCities(selectType));
    	for(int i=0; i<cityCodes.size(); i++){
    		if(cityCodes.get(i) == selectId){
    			cityPicker.setDefault(i);
    			break;
    		}
    	}
    	
    	selectedId = setId;
    	return;
    }

	public String getCity_code_string() {
        return cityCodeString;
    }

    public ArrayList<Integer> getCity_list_code() {
        return cityCodes; 
    }

    public String getCity_string() {
        cityString = provincePicker.getSelectedText() + cityPicker.getSelectedText();
        return cityString;
    }

    /**
     * Clears and refills the shared code list and the name list so names and codes keep matching
     * indexes, then returns the name field itself rather than a copy.
     */
    public ArrayList<String> getProvince() {
        if(provinceCodes.size() > 0){
        	provinceCodes.clear();
        }
        if(provinceNames.size() > 0){
        	provinceNames.clear();
        }
        
        if(hasUnlimited){
        	provinceNames.add("不限");
        	provinceCodes.add(0);
        }
        
        for(int i=0; i<cities.size(); i++){
        	if(cities.get(i).getType() == 0){
        		provinceNames.add(cities.get(i).getName());
        		provinceCodes.add(cities.get(i).getId());
        	}
        }
        return provinceNames;        
    }

    public ArrayList<Integer> getProvince_list_code() {
        return provinceCodes;
    }
    
    /**
     * For a nonzero province, the first row is the unlimited entry coded with the province id, so
     * picking it yields the province; each entry whose type equals provinceId follows in list
     * order. Province 0 yields a single "--" row coded 0.
     */
    public ArrayList<String> loadCities(int provinceId){        
    	if(cityCodes.size() > 0){
    		cityCodes.clear();
        }
        if(cityNames.size() > 0){
        	cityNames.clear();
        }
    	
        if( provinceId != 0){
        	cityNames.add("不限");
        	cityCodes.add(provinceId);
        	
        	for (int i = 0; i < cities.size(); i++) {            	
                if (cities.get(i).getType() == provinceId) {
                	cityNames.add(cities.get(i).getName());
                	cityCodes.add(cities.get(i).getId());
                }
            }        	
        }else{
        	cityNames.add("--");
        	cityCodes.add(provinceId);
        }
        
    	return cityNames;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.picker_item, this);
        
        provincePicker = (ScrollerPicker) findViewById(R.id.province);
        cityPicker = (ScrollerPicker) findViewById(R.id.city);
               
        // At inflation hasUnlimited is still false, so row 3 is the fourth real province; this
        // needs at least four provinces in cities, or get(3) throws.
        provincePicker.setData(getProvince()); // 设置省份
        provincePicker.setDefault(3);
        cityPicker.setData(loadCities(getProvince_list_code().get(3)));        
        cityPicker.setDefault(0);

        provincePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
            	System.out.println("id-->"+id+"text----->"+text);
                // A province change reloads the city list and resets it to row 0, but returns
                // early, recording nothing, when the city picker has no selected text.
                if (!text.equals("")) {
                	if( selectedProvince != id ){
                		System.out.println("endselect");                                     
                		String selected = cityPicker.getSelectedText();
                		if( selected == null || selected.equals("") ) return;
                		cityPicker.setData(loadCities(getProvince_list_code().get(id)));                		 
                		cityPicker.setDefault(0);
                		int maxId = Integer.valueOf(provincePicker.getListSize());
                    	if( id > maxId ) provincePicker.setDefault(maxId-1);
                    	  
                	}
                	
                    selectedProvince = id;    
                    {
                    	// The province's own code becomes the result until a city row is chosen.
                    	selectedId = provinceCodes.get(id);
                    }
                    // Notification goes through the handler, which was built with the looper of
                    // the thread that constructed the view, so the listener's onSelected(true)
                    // runs on that thread.
                    Message msg=new Message();  
                    msg.what=1;  
                    handler.sendMessage(msg);
                }
            }
        });

        cityPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
            	if (!text.equals("")) {
            		if( selectedCity != id ){
                		String selected = provincePicker.getSelectedText();
                		if(  selected == null || selected.equals("") ) return;                		 
                		
                		int maxId = Integer.valueOf(cityPicker.getListSize());
                    	if( id > maxId ) cityPicker.setDefault(maxId-1);
                    	  
                	}
                	
                	selectedCity = id;
                    {
                    	// Row 0 maps to the province id, or to 0 for the "--" row.
                    	selectedId = cityCodes.get(id);
                    }
                    Message msg=new Message();  
                    msg.what=1;  
                    handler.sendMessage(msg); 
                }
            }
        });
    }   

    @SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                if (selectingListener != null) {
                    selectingListener.onSelected(true);
                }
            }
        }
    };
    
    public interface OnSelectingListener {
        void onSelected(boolean selected);
    }

    public void setOnSelectingListener(OnSelectingListener selectingListener) {
        this.selectingListener = selectingListener;
    }

    /**
     * Replaces the static list for every instance; later loadCities calls clear and refill
     * whatever list was passed in.
     */
    public void setCity_list_code(ArrayList<Integer> city_list_code) {
        CityPicker.cityCodes = city_list_code;
    }

    public void setProvince_list_code(ArrayList<Integer> province_list_code) {
        CityPicker.provinceCodes = province_list_code;
    }
}
