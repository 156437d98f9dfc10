/*
 * Two linked scroll wheels pick a department from GloableParams.Departs. The first wheel lists
 * top-level entries (type 0), and the second lists entries whose type equals the chosen top-level
 * id. getProvince and getCities rebuild parallel name and code lists, so a wheel index maps to the
 * code at the same position. The wheel listeners copy those codes into selectedId and post a
 * handler message that later calls the OnSelectingListener. The wheels exist only after
 * onFinishInflate, so setSelectedDept must run after inflation.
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

public class DeptPicker extends LinearLayout {
	private String cityCodeString;
	private String cityString;
	
	/**
	 * Static, so these code lists are shared by every DeptPicker instance. Each getProvince or
	 * getCities call clears and refills them, and the setters replace them outright.
	 */
	private static ArrayList<Integer> provinceCodes = new ArrayList<Integer>();
	private static ArrayList<Integer> cityCodes = new ArrayList<Integer>();
	
	private int selectedProvince = -1;
	private int selectedCity = -1;
	/**
	 * Stays -1 until setSelectedDept finds a match or a wheel settles. After that it holds a
	 * department id, or 0 for the leading "any" province row.
	 */
	private int selectedId = -1;
	private boolean includeAny = false;
	
	private List<Depart> departs = GloableParams.Departs;
	
	private ScrollerPicker provincePicker;
	private ScrollerPicker cityPicker;
	
	public int getSelectedId() {
		return selectedId;
	}

	/**
	 * includeAny is stored first because getProvince and getCities read it. Ids outside 0..10000
	 * leave the wheels and the selection unchanged. The method then looks up the parent type,
	 * picks the province row coded with that parent (or with deptId itself when top-level), then
	 * the city row coded deptId. Example: dept 42 with type 7 selects the province coded 7, then
	 * the row coded 42 among the children of 7.
	 */
	public void setSelectedDept(int deptId, boolean includeAny) {
		this.includeAny = includeAny;
		if (deptId < 0 || deptId > 10000)
			return;
		int id = 0;
		int type = 0;
		for (int i = 0; i < departs.size(); i++) {
			if (departs.get(i).getId() == deptId) {
				id = departs.get(i).getId();
				type = departs.get(i).getType();
				break;
			}
		}
		// An id of 0, or one not in the list, falls back to row 1 in both wheels and leaves
		// selectedId as it was.
		if (deptId == 0 || id == 0) {
			provincePicker.setData(getProvince());
			provincePicker.setDefault(1);

			// Index 1 of the code list is read here, so at least two province rows must exist.
			cityPicker.setData(getCities(getProvince_list_code().get(1)));
			cityPicker.setDefault(1);
			return;
		}
		provincePicker.setData(getProvince());
		// a top-level department is its own province
		if (type == 0)
			type = id;
		for (int i1 = 0; i1 < provinceCodes.size(); i1++) {
			if(provinceCodes.get(i1) == type){
				provincePicker.setDefault(i1);break;
			}
		}

		// getCities refills cityCodes, so the index search below must run after this call.
		cityPicker.setData(getCities(type));
		for (int i = 0; i < cityCodes.size(); i++) {
			if (cityCodes.get(i) == id) {
				cityPicker.setDefault(i);break;
			}
		}
		// selectedId is set only on this path; the fallback path above returns before reaching it.
		selectedId = deptId;
	}

	public interface OnSelectingListener {
		public void onSelectingChanged(boolean selected);
	}
	
	private OnSelectingListener selectingListener;

	private Context context;
	
	public DeptPicker(Context context) {
		super(context);
		this.context = context;
	}

	public DeptPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates the two wheels into this layout. The initial fill matches the fallback in
		// setSelectedDept and uses the current includeAny, which is false unless it was set
		// earlier.
		LayoutInflater.from(getContext()).inflate(R.layout.picker_item, this);
		
		provincePicker = (ScrollerPicker) findViewById(R.id.province);
		cityPicker = (ScrollerPicker) findViewById(R.id.city);
		
		provincePicker.setData(getProvince());
		provincePicker.setDefault(1);
		cityPicker.setData(getCities(getProvince_list_code().get(1)));
		cityPicker.setDefault(1);

		provincePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				System.out.println("id-->" + id + "text----->" + text);
				// Empty text means no row settled, so nothing changes.
				if (!text.equals("")) {
					if (selectedProvince != id) {
						System.out.println("endselect");
						String city = provincePicker.getSelectedText();
						if (city == null || city.equals(""))
							return;
						// The city wheel is rebuilt from the province's children and reset to row
						// 0 only when the province actually changed. Settling on the same province
						// keeps the current city.
						cityPicker.setData(getCities(getProvince_list_code().get(id)));
						cityPicker.setDefault(0);
						Integer temp = Integer.valueOf(provincePicker.getListSize()); 
						if(id>temp)
							provincePicker.setDefault(temp-1);
					}
					selectedProvince = id;
					// Settling a province selects the province itself, or 0 for the "any" row. A
					// later city settle overrides this value.
					selectedId = provinceCodes.get(id);
					Message msg = new Message();
					msg.what = 1;
					// The listener is reached through the handler message, not called directly.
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
					// cityCodes holds the codes for the province last passed to getCities, so this
					// index maps into the list currently shown.
					selectedId = cityCodes.get(id);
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
		DeptPicker.cityCodes = cityCodes;
	}

	public String getCity_code_string() {
		return cityCodeString;
	}

	public ArrayList<Integer> getCity_list_code() {
		return cityCodes;
	}

	public String getCity_string() {
		// Joins the two visible labels with no separator.
		this.cityString = provincePicker.getSelectedText()
				+ cityPicker.getSelectedText();
		return cityString;
	}

	public void setProvince_list_code(ArrayList<Integer> provinceCodes) {
		DeptPicker.provinceCodes = provinceCodes;
	}

	private ArrayList<String> provinceNames = new ArrayList<String>();

	/**
	 * Fills names and codes in the same order, so index i in one matches index i in the other. The
	 * same list object is returned on every call.
	 */
	public ArrayList<String> getProvince() {
		if (provinceCodes.size() > 0)
			provinceCodes.clear();
		if (provinceNames.size() > 0)
			provinceNames.clear();
		if (includeAny) {
			provinceNames.add("不限");
			provinceCodes.add(0);
		}
		for (int i = 0; i < departs.size(); i++) {
			if (departs.get(i).getType() == 0) {
				provinceNames.add(departs.get(i).getName());
				provinceCodes.add(departs.get(i).getId());
			}
		}
		return provinceNames;
	}

	public ArrayList<Integer> getProvince_list_code() {
		return provinceCodes;
	}

	private ArrayList<String> cityNames = new ArrayList<String>();

	/**
	 * For provinceCode 0 (the "any" province) it returns a single "--" row coded 0. Otherwise it
	 * adds an optional "any" row coded with the province itself, then each department whose type
	 * equals provinceCode. Example: provinceCode 7 with includeAny yields codes [7, then the ids
	 * of the children of 7].
	 */
	public ArrayList<String> getCities(int provinceCode) {
		if (cityCodes.size() > 0)
			cityCodes.clear();
		if (cityNames.size() > 0)
			cityNames.clear();
		if (provinceCode == 0) {
			cityNames.add("--");
			cityCodes.add(provinceCode);
			return cityNames;
		}
		if(includeAny){
			cityNames.add("不限");
			cityCodes.add(provinceCode);
		}
		for (int i = 0; i < departs.size(); i++) {
			if (departs.get(i).getType() == provinceCode) {
				cityNames.add(departs.get(i).getName());
				cityCodes.add(departs.get(i).getId());
			}
		}
		return cityNames;
	}

}
