/*
 * Two scroll wheels choose a start value and an end value. The first wheel lists every entry of
 * GloableParams.Colleges by typeId, and the second lists the years 1975 through 2020. Parallel
 * name and code lists map a wheel index to a value. Settling a wheel stores that code in
 * startValue or endValue and posts a handler message that calls the OnSelectingListener. setRange
 * turns on the "any" row (code 0) for both wheels, positions them on the given values, and relies
 * on the wheels created in onFinishInflate.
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
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

public class GradePicker extends LinearLayout {
	private String cityCodeString;
	private String cityString;
	
	/**
	 * Static, so every GradePicker instance shares these lists. Each rebuild clears and refills
	 * them.
	 */
	private static ArrayList<Integer> provinceCodes = new ArrayList<Integer>();
	private static ArrayList<Integer> cityCodes = new ArrayList<Integer>();
	
	private int selectedProvince = -1;
	private int selectedCity = -1;
	private boolean includeAny = false;
	
	/**
	 * These defaults are returned by getStartValue and getEndValue until a wheel settles or
	 * setRange succeeds.
	 */
	private int startValue = 18;

	private int endValue = 24;
	
	private List<FriendType> colleges = GloableParams.Colleges;
	
	private ScrollerPicker provincePicker;
	private ScrollerPicker cityPicker;
	
	public int getEndValue() {
		return endValue;
	}

	public int getStartValue() {
		return startValue;
	}

	/**
	 * includeAny is set before the range check, so out-of-range arguments still enable the "any"
	 * rows for later rebuilds but leave the values and wheels unchanged. Accepted ranges are start
	 * 0..1000 and end 0..2500. Example: setRange(0, 2000) selects row 0 ("any") on the first wheel
	 * and row 26 (2000) on the second.
	 */
	public void setRange(int startValue, int endValue) {
		this.includeAny = true;
		if(startValue>1000 || startValue <0 || endValue<0 || endValue>2500)
			return;
		this.startValue = startValue;
		this.endValue = endValue;

		provincePicker.setData(getProvince());
		provincePicker.setDefault(getProvinceIndex());
		
		cityPicker.setData(getCity());
		cityPicker.setDefault(getCityIndex());
	}
	
	/**
	 * Builds 46 year rows (1975..2020 inclusive), preceded by an "any" row coded 0 when includeAny
	 * is set. Each year's text and code are the same number.
	 */
	public ArrayList<String> getCity() {
		if (cityCodes.size() > 0)
			cityCodes.clear();
		if (cityNames.size() > 0)
			cityNames.clear();
		if(includeAny){
			cityNames.add("不限");
			cityCodes.add(0);
		}
		for (int i = 1975 ; i <=2020; i++) {
			cityNames.add(""+i);
			cityCodes.add(i);
		}
		return cityNames;
	}
	
	/**
	 * Returns the row whose code equals endValue, or 0 when none matches; with includeAny set, row
	 * 0 is the "any" row.
	 */
	public int getCityIndex() {
		for (int i = 0; i < cityCodes.size(); i++) {
			if(cityCodes.get(i) == endValue)
				return i;
		}
		return 0;
	}

	public interface OnSelectingListener {
		public void onSelectingChanged(boolean selected);
	}
	
	private OnSelectingListener selectingListener;

	private Context context;
	
	public GradePicker(Context context) {
		super(context);
		this.context = context;
	}

	public GradePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.picker_item, this);
		
		provincePicker = (ScrollerPicker) findViewById(R.id.province);
		cityPicker = (ScrollerPicker) findViewById(R.id.city);
		
		// Initial positions are row 1 on the first wheel and row 20 on the second. Before setRange
		// there is no "any" row, so row 20 is 1995 (1975 + 20).
		provincePicker.setData(getProvince());
		provincePicker.setDefault(1);
		
		cityPicker.setData(getCity());
		cityPicker.setDefault(20);

		provincePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				System.out.println("id-->" + id + "text----->" + text);
				if (!text.equals("")) {
					if (selectedProvince != id) {
						System.out.println("endselect");
						String city = cityPicker.getSelectedText();
						if (city == null || city.equals(""))
							return;
						Integer temp = Integer.valueOf(provincePicker.getListSize()); 
						if(id>temp)
							provincePicker.setDefault(temp-1);
					}
					selectedProvince = id;
					// startValue takes the code of the settled row; the "any" row gives 0.
					startValue = provinceCodes.get(id);
					Message msg = new Message();
					msg.what = 1;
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
					if (selectedCity != id) {
						String city = provincePicker.getSelectedText();
						if (city == null || city.equals(""))
							return;

						Integer temp = Integer.valueOf(cityPicker.getListSize()); 
						if(id>temp)
							cityPicker.setDefault(temp-1);
					}
					selectedCity = id;
					// endValue takes the year code of the settled row, or 0 for the "any" row.
					endValue = cityCodes.get(id);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (selectingListener != null) {
					selectingListener.onSelectingChanged(true);
				}
			}
		}
	};

	public void setOnSelectingListener(OnSelectingListener selectingListener) {
		this.selectingListener = selectingListener;
	}

	public void setCity_list_code(ArrayList<Integer> cityCodes) {
		GradePicker.cityCodes = cityCodes;
	}

	public String getCity_code_string() {
		return cityCodeString;
	}

	public ArrayList<Integer> getCity_list_code() {
		return cityCodes;
	}

	public String getCity_string() {
		this.cityString = provincePicker.getSelectedText()
				+ cityPicker.getSelectedText();
		return cityString;
	}

	public void setProvince_list_code(ArrayList<Integer> provinceCodes) {
		GradePicker.provinceCodes = provinceCodes;
	}

	private ArrayList<String> provinceNames = new ArrayList<String>();

	public ArrayList<String> getProvince() {
		if (provinceCodes.size() > 0)
			provinceCodes.clear();
		if (provinceNames.size() > 0)
			provinceNames.clear();
		if(includeAny){
			provinceNames.add("不限");
			provinceCodes.add(0);
		}
		// Every college entry is listed with no filtering. Its code comes from the public typeId
		// field.
		for (int i = 0; i < colleges.size(); i++) {
			int id = colleges.get(i).typeId;
			String name = colleges.get(i).getName();
			provinceNames.add(name);
			provinceCodes.add(id);
		}
		return provinceNames;
	}
	
	/**
	 * Returns the row whose code equals startValue, or 4 when none matches.
	 */
	public int getProvinceIndex() {
		for (int i = 0; i < provinceCodes.size(); i++) {
			if(provinceCodes.get(i) == startValue)
				return i;
		}
		return 4;
	}

	public ArrayList<Integer> getProvince_list_code() {
		return provinceCodes;
	}

	private ArrayList<String> cityNames = new ArrayList<String>();

}
