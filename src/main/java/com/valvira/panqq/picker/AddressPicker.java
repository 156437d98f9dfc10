/*
 * Two linked wheels choose a province and then one of its cities from the shared address list. An
 * entry with type 0 is a province, and any other entry's type is its parent province id.
 * getProvince and getCities rebuild parallel name and code lists: the names feed the wheels, and
 * the codes map a chosen row back to an address id. selectById or a finished wheel selection sets
 * selectedId, and each wheel selection posts a message so the listener is told on the handler's
 * thread. The code lists are static, so every instance shares and rebuilds the same two lists.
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
import com.valvira.panqq.list.bean.Address;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends LinearLayout 
{
	/**
	 * Row i of the province wheel maps to the id at index i here; getProvince rebuilds this list.
	 */
	private static ArrayList<Integer> provinceCodes = new ArrayList<>();
	private static ArrayList<Integer> cityCodes = new ArrayList<>();
	private ScrollerPicker provincePicker;
	private ScrollerPicker cityPicker;
	private String cityString;
	private String cityCodeString;
	private int lastProvinceIndex = 0;
	private int lastCityIndex = 0;
	private int selectedId = 0;
	private boolean unlimited = false;
	private OnSelectingListener selectingListener;
	/**
	 * Taken from GloableParams when the picker is built; every rebuild filters it by gettype().
	 */
	private List<Address> addresses = GloableParams.AddressList;
	private ArrayList<String> provinceNames = new ArrayList<>();
	private ArrayList<String> cityNames = new ArrayList<>();
	public interface OnSelectingListener
	{
		void onSelecting(boolean selected);
	}

	public int getSelectedId() {
		return this.selectedId;
	}
	/**
	 * Preselects both wheels for an address id. An id outside 0..10000 returns early, but
	 * unlimited is already stored for later rebuilds. selectedId changes only when the id is found
	 * in the list.
	 */
	public void selectById(int id, boolean unlimited){
		this.unlimited = unlimited;
		if(id<0 || id>10000)
			return;
		int sid = 0, parent = 0;
		for (int i = 0; i < addresses.size(); i++){
			if(addresses.get(i).getId() == id){
				sid = addresses.get(i).getId();
				parent = addresses.get(i).gettype();
				break;
			}
		}
		
		// Id 0 picks row 0 of both wheels. With unlimited, that is 不限 and its single "--" city.
		if(id == 0){
			provincePicker.setData(getProvince());
			provincePicker.setDefault(0);
			cityPicker.setData(getCities(getProvince_list_code().get(0)));
			cityPicker.setDefault(0);
		} else if (sid == 0){
			provincePicker.setData(getProvince());
			provincePicker.setDefault(1);
			cityPicker.setData(getCities(getProvince_list_code().get(1)));
			cityPicker.setDefault(1);
		} else {
			provincePicker.setData(getProvince());
 			// A province's own type is 0, so it becomes its own parent. With unlimited, its city
 			// row then matches the 不限 entry, which carries the province code. For example, if 20
 			// is a city of province P, the province row moves to P and the city row to 20.
 			if(parent == 0) parent = sid;
			for(int i=0; i<provinceCodes.size(); i++){
				if(provinceCodes.get(i)== parent){
					provincePicker.setDefault(i);
					break;
				}
			}
			cityPicker.setData(getCities(parent));
 			for(int i=0; i<cityCodes.size(); i++){
				if(cityCodes.get(i) == sid){
					cityPicker.setDefault(i);
					break;
				}
			}
 			this.selectedId = id;
		}
	}
	/**
	 * Handler() binds to the looper of the thread that builds the picker, so onSelecting runs
	 * there after endSelect has returned.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message mMessage) 
		{
			super.handleMessage(mMessage);
			switch(mMessage.what)
			{
			case 1:
 				if(selectingListener!=null){
 					selectingListener.onSelecting(true);
				}
			}
		}
	};

	private Context context;
	public AddressPicker(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context=context;
	}
	public AddressPicker(Context context)
	{
		super(context);
		this.context=context;
	}
	public String getCity_code_string()
	{
		return cityCodeString;
	}
	public ArrayList<Integer> getCity_list_code() 
	{
		return cityCodes;
	}
	public String getCity_string()
	{
		this.cityString=""+provincePicker.getSelectedText()+cityPicker.getSelectedText();
		return cityString;
	}
	public ArrayList<String> getProvince()
	{
		// Both lists are cleared before refilling because they are shared and rebuilt on every
		// call.
		if(provinceCodes.size() > 0) provinceCodes.clear();
		if(provinceNames.size() > 0) provinceNames.clear();
		if(unlimited){
			// 不限 maps to code 0, which getCities turns into the single "--" row.
			provinceNames.add("不限");
			provinceCodes.add(0);
		}
		for (int i = 0; i < addresses.size(); i++){
			if(addresses.get(i).gettype() == 0){
				provinceNames.add(addresses.get(i).getName());
				provinceCodes.add(addresses.get(i).getId());
			}
		}
		return provinceNames;
	}
	public ArrayList<Integer> getProvince_list_code()
	{
		return provinceCodes;
	}

	public ArrayList<String> getCities(int pCode)
	{
		if(cityCodes.size() > 0) cityCodes.clear();
		if(cityNames.size() > 0) cityNames.clear();
		// Code 0 (the 不限 province) has no cities, so only one placeholder row is returned.
		if(pCode == 0){
			cityNames.add("--");
			cityCodes.add(pCode);
			return cityNames;
		}
		if(unlimited){
			cityNames.add("不限");
			// The 不限 city row keeps the province code, so choosing it selects the whole province.
			cityCodes.add(pCode);
		}
		for(int i=0; i<addresses.size(); i++){
			if(addresses.get(i).gettype() == pCode){
				cityNames.add(addresses.get(i).getName());
				cityCodes.add(addresses.get(i).getId());
			}
		}
		return cityNames;
	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();

		LayoutInflater.from(getContext()).inflate(R.layout.picker_item, this);
		provincePicker=(ScrollerPicker)findViewById(R.id.province);
		cityPicker=(ScrollerPicker)findViewById(R.id.city);

		provincePicker.setData(getProvince());
		// Starts on row 1. Since unlimited is still false here, this is the second province, so
		// the list needs at least two provinces.
		provincePicker.setDefault(1);


		cityPicker.setData(getCities(getProvince_list_code().get(1)));
		cityPicker.setDefault(1);

		provincePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener()
		{
			@Override
			public void endSelect(int id, String text)
			{
				System.out.println("id-->"+id+"text----->"+text);
				if(!text.equals(""))
				{
					if (lastProvinceIndex != id) 
					{
						System.out.println("endselect");
						String selectText=cityPicker.getSelectedText();
						// Nothing reloads while the city wheel is empty, and this return also
						// skips updating lastProvinceIndex and selectedId.
						if(selectText==null||selectText.equals(""))
						{
							return;
						}
						cityPicker.setData(getCities(getProvince_list_code().get(id)));
						cityPicker.setDefault(0);

						int lastDay=Integer.valueOf(provincePicker.getListSize());
						// A row past the list size is pulled back to the last row.
						if(id>lastDay)
						{
							provincePicker.setDefault(lastDay-1);
						}
					}
					lastProvinceIndex = id;
					// Picking a province selects its id, or 0 for 不限, until a city is chosen.
					selectedId = provinceCodes.get(id);
					Message m = new Message();
					m.what = 1;
					handler.sendMessage(m);
				}
			}

			@Override
			public void selecting(int id, String text)
			{
			}
		});
		
		cityPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener()
		{
			@Override
			public void endSelect(int id, String text)
			{
				if(!text.equals(""))
				{
					if (lastCityIndex != id) 
					{
						String selectDay=provincePicker.getSelectedText();
						if(selectDay==null||selectDay.equals(""))
						{
							return;
						}
						int lastDay=Integer.valueOf(cityPicker.getListSize());
						if(id>lastDay)
						{
							cityPicker.setDefault(lastDay-1);
						}
					}
					lastCityIndex = id;
					// Picking a city selects its id, or the province id for the 不限 row.
					selectedId = cityCodes.get(id);
					Message m = new Message();
					m.what = 1;
					handler.sendMessage(m);
				}
			}

			@Override
			public void selecting(int id, String text)
			{
			}
		});
	}

	public void setCity_list_code(ArrayList<Integer> cityCodes) {
		// Replaces the list shared by every AddressPicker.
		AddressPicker.cityCodes = cityCodes;
	}
	public void setOnSelectingListener(OnSelectingListener pOnSelectingListener) {
		selectingListener=pOnSelectingListener;
	}

	public void setProvince_list_code(ArrayList<Integer> provinceCodes) {
		AddressPicker.provinceCodes = provinceCodes;
	}

}
