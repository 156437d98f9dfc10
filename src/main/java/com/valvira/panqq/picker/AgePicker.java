/*
 * Builds a two-wheel age-range picker. The left ScrollerPicker lists "不限" and then ages 0 to 100,
 * and the right one lists ages from the left wheel's code up to 100. minAge holds the left wheel's
 * code and maxAge holds the right wheel's age; setAgeRange or the scroll callbacks set both. Each
 * wheel gets its data before its default index is looked up, because the index methods scan the
 * code lists that getProvince and getCities refill. When a scroll ends, the callback updates a
 * bound and posts message 1 to a handler, which notifies the registered OnSelectingListener.
 */
package com.valvira.panqq.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvira.pubqq.R;

import java.util.ArrayList;

public class AgePicker extends LinearLayout 
{
	/**
	 * These lists are static, so every AgePicker shares both code lists, and each getProvince or
	 * getCities call clears and refills them.
	 */
	private static ArrayList<Integer> provinceCodes = new ArrayList<>();
	private static ArrayList<Integer> cityCodes = new ArrayList<>();
	private ScrollerPicker provincePicker;
	private ScrollerPicker cityPicker;
	private String cityString;
	private String cityCodeString;
	private int lastProvinceIndex = -1;
	private int lastCityIndex = -1;
	private int minAge = 18 + 1; // the code of the picked minimum age: its index in getProvince
	private int maxAge = 24;
	private OnSelectingListener selectingListener;
	private ArrayList<String> provinceNames = new ArrayList<>();
	private ArrayList<String> cityNames = new ArrayList<>();
	public interface OnSelectingListener
	{
		void onSelecting(boolean selected);
	}

	public int getMaxAge() {
		return maxAge;
	}

	public int getMinAge() {
		return minAge;
	}

	public void setAgeRange(int min, int max){
		// Out-of-range input leaves the bounds and wheels unchanged; for example, (30, 20) returns
		// at once.
		if (min < 0 || min > 100 || max < min || max > 100) return;
		this.minAge = min + 1; // the code of that age (see getProvince)
		this.maxAge = max;
		provincePicker.setData(getProvince());
		provincePicker.setDefault(getProvinceIndex());
		// Each province code equals its index, so both lookups return minAge itself and the right
		// wheel starts at that code. For example, min 18 gives code 19 and ages 19 to 100, and min
		// 100 gives code 101 and an empty list.
		cityPicker.setData(getCities(getProvince_list_code().get(getProvince_list_code().get(minAge))));
		cityPicker.setDefault(getCityIndex());
	}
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
	public AgePicker(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context=context;
	}
	public AgePicker(Context context)
	{
		super(context);
		this.context=context;
	}
	public String getCity_code_string()
	{
		return cityCodeString;
	}
	/**
	 * The ages in cityCodes rise by one from the list's start, so the index is maxAge minus the
	 * first age: a start of 19 and maxAge 24 give 5. Returns 0 when maxAge is not listed.
	 */
	public int getCityIndex(){
		for(int i = 0; i<cityCodes.size(); i++){
			if(cityCodes.get(i) == maxAge){
				return i;
			}
		}
		return 0;
	}
	public ArrayList<Integer> getCity_list_code() 
	{
		return cityCodes;
	}
	public String getCity_string()
	{
		// Joins both selected texts with no separator, so "20" and "30" give "2030".
		this.cityString=""+provincePicker.getSelectedText()+cityPicker.getSelectedText();
		return cityString;
	}
	public ArrayList<String> getProvince()
	{
		if(provinceCodes.size() > 0) provinceCodes.clear();
		if(provinceNames.size() > 0) provinceNames.clear();
		// each code equals its own index; names are shifted by one behind "不限"
		provinceNames.add("不限");
 		provinceCodes.add(0);
		for (int i = 0; i <= 100; i++){
 			provinceNames.add(""+i);
			provinceCodes.add(i + 1);
		}
		return provinceNames;
	}
	public int getProvinceIndex(){
		for(int i = 0; i<provinceCodes.size(); i++){
			if(provinceCodes.get(i) == minAge){
				return i;
			}
		}
		// Right after getProvince the matching index equals the code; 18 is returned only when no
		// code matches minAge.
		return 18;
	}
	public ArrayList<Integer> getProvince_list_code()
	{
		return provinceCodes;
	}

	public ArrayList<String> getCities(int min)
	{
		if(cityCodes.size() > 0) cityCodes.clear();
		if(cityNames.size() > 0) cityNames.clear();
		for(int i=0; i<=100; i++){
			// min is inclusive: min 0 (from "不限") lists 0 to 100, and min 101 lists nothing.
			if(i >= min){
				cityNames.add(""+i);
				cityCodes.add(i);
			}
		}
		return cityNames;
	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();

		LayoutInflater.from(getContext()).inflate(R.layout.picker_item, this);
		provincePicker = (ScrollerPicker)findViewById(R.id.province);
		cityPicker = (ScrollerPicker)findViewById(R.id.city);

		// getProvince must run before getProvinceIndex, which scans the codes that getProvince
		// refills; in the same way, getCities must run before getCityIndex.
		provincePicker.setData(getProvince());
		provincePicker.setDefault(getProvinceIndex());


		cityPicker.setData(getCities(getProvince_list_code().get(getProvince_list_code().get(minAge))));
		cityPicker.setDefault(getCityIndex());

		provincePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener()
		{
			@Override
			public void endSelect(int id, String text)
			{

				if(!text.equals(""))
				{
					if (lastProvinceIndex != id) 
					{
						String selectText=cityPicker.getSelectedText();
						// Returns before storing the index or minAge, so a blank right wheel keeps
						// the previous bound and sends no message.
						if(selectText==null||selectText.equals(""))
						{
							return;
						}
						// Rebuilds the right wheel from the new code and selects maxAge if it is
						// still listed, else index 0. maxAge itself changes only when the right
						// wheel settles.
						cityPicker.setData(getCities(getProvince_list_code().get(id)));
						cityPicker.setDefault(getCityIndex());

						int lastDay=Integer.valueOf(provincePicker.getListSize());
						if(id>lastDay)
						{
							provincePicker.setDefault(lastDay-1);
						}
					}
					lastProvinceIndex = id;
					// This equals id because codes match indices; "不限" at id 0 gives 0.
					minAge = provinceCodes.get(id);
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
					// Stores the age itself, not a code, unlike minAge.
					maxAge = cityCodes.get(id);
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
		// Replaces the shared static list for every instance, and the next getCities call clears
		// this same list.
		AgePicker.cityCodes = cityCodes;
	}
	public void setOnSelectingListener(OnSelectingListener pOnSelectingListener) {
		selectingListener=pOnSelectingListener;
	}

	public void setProvince_list_code(ArrayList<Integer> provinceCodes) {
		AgePicker.provinceCodes = provinceCodes;
	}

}
