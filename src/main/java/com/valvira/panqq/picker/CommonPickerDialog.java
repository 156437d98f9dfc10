/*
 * Single-column picker dialog whose list depends on type: types 1 to 8 copy a fixed string array
 * from SelectUtils, and type 9 copies names from a global GloableParams collection chosen by
 * sourceType. The typed constructors first run the base constructor, which inflates the layout,
 * shows the dialog and binds the caption and picker. They then set the title, load items and
 * configure the picker in that order, since setupPicker reads the items loaded before it. The
 * picker's end-of-scroll callback records the chosen row, and the positive button hands that row's
 * index and text to the OnSetListener.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.utils.SelectUtils;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.pubqq.R;

import java.util.ArrayList;

//选择属相、星座、血型、职业、管理等级、回复要求、事务、所属、其他
public class CommonPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private TextView caption;
	private ScrollerPicker picker; 
	private OnSetListener listener;
	
	private int itemCount = 0;
	private String selectedText = "";	 
	private ArrayList<String> items = new ArrayList<String>();
	
	/**
	 * Row index reported to the listener; setupPicker and the scroll callback overwrite this
	 * initial value.
	 */
	private int selectedIndex = 1;
	
	//选中项的值
	private int selectedValue = 1;
	
	//选取项目的类型
	private int type;	

	//选取来源的类型
	private int sourceType;
	
	//缓存数据的值编号
	private static ArrayList<Integer> valueCodes = new ArrayList<Integer>();
	
	public CommonPickerDialog(Context context, int theme) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		Context mcontext = getContext();
		setButton(BUTTON_POSITIVE, "修 改", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);		
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.picker_common_dialog, null);
		setView(view);
		this.show();
		
		bindViews(view);
	}
	
	//设置监听器
	public CommonPickerDialog(Context context, int type, int sourceType, OnSetListener listener) {
		// Runs the base constructor first, so the dialog is already showing, and caption and
		// picker are bound before the title and items are filled.
		this(context, AlertDialog.THEME_HOLO_LIGHT);

		this.type = type;
		this.sourceType = sourceType;
		this.listener = listener;
		
		//设置默认选择的索引
		this.selectedIndex = 1;
		
		//设置标题栏
		this.updateTitle();
		
		//加载数据
		this.loadItems();
		
		//设置选择器
		this.setupPicker();
	}
	
	/**
	 * sourceType is left at 0 here, so with type 9 loadGroupItems matches no group and the list
	 * holds only the "没发现" placeholder.
	 */
	public CommonPickerDialog(Context context, int type, OnSetListener listen) {
		this(context, AlertDialog.THEME_HOLO_LIGHT);

		this.type = type;
		this.listener = listen;
		
		//设置默认选择的索引
		this.selectedIndex = 1;
		
		//设置标题栏
		this.updateTitle();
		
		//加载数据
		this.loadItems();
		
		//设置选择器
		this.setupPicker();
	}
	
	public static interface OnSetListener {		
		public void onSelect(int id, String text);
	}
	
	private void submit(){
		if( listener != null ){
			picker.clearFocus();		
			listener.onSelect(selectedIndex, selectedText);
		}
		return;
	}
	
	public ArrayList<String> getItems() {
		return this.items;
	}
	
	/**
	 * Types other than 1 to 8, including the group type 9, leave the caption empty.
	 */
	protected void updateTitle() {
		String title = "";
		switch (this.type) {
        case 1: title = "选择属相"; break;
        case 2: title = "选择星座"; break;
        case 3: title = "选择血型 "; break;
        case 4: title = "选择职业"; break;
        case 5: title = "选择管理等级"; break;
        case 6: title = "选择回复要求"; break;
        case 7: title = "选择事务"; break;
        case 8: title = "选择所属";  break;
        default: break;
        }
		caption.setText(title);
	}
	
	protected void bindViews(View view) {
		caption = (TextView)view.findViewById(R.id.caption); 
		picker = (ScrollerPicker)view.findViewById(R.id.picker); 
	}
	
	//加载数据列表
	protected void loadItems() {
		// Only items is cleared; each loaded entry also appends its code to the static valueCodes
		// list shared by all dialogs.
		if (this.items.size() > 0) {
			this.items.clear();
		}
		
		int count = 0;
		switch (this.type) {		
		case 1:
			for (int i = 0; i < SelectUtils.myAnimal.length; i++) {
				this.items.add(SelectUtils.myAnimal[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 2:
			for (int i = 0; i < SelectUtils.myStar.length; i++) {
				this.items.add(SelectUtils.myStar[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 3:
			for (int i = 0; i < SelectUtils.myBlood.length; i++) {
				this.items.add(SelectUtils.myBlood[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 4:
			for (int i = 0; i < SelectUtils.myProfess.length; i++) {
				this.items.add(SelectUtils.myProfess[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 5:
			for (int i = 0; i < SelectUtils.myAdmin.length; i++) {
				this.items.add(SelectUtils.myAdmin[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 6:
			for (int i = 0; i < SelectUtils.myReply.length; i++) {
				this.items.add(SelectUtils.myReply[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 7:
			for (int i = 0; i < SelectUtils.myAffair.length; i++) {
				this.items.add(SelectUtils.myAffair[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;
		case 8:
			for (int i = 0; i < SelectUtils.myObly.length; i++) {
				this.items.add(SelectUtils.myObly[i]);
				valueCodes.add(i);
				
				count ++;
			}
			break;			
        case 9:
        	this.loadGroupItems(this.sourceType);
        	break;
        default: break;
        }
		// For type 9 the local count is still 0, so this overwrites the count set by
		// loadGroupItems with 0, and setupPicker then starts on row 0.
		this.itemCount = count;
	}
	
	//加载数据列表
	protected void loadGroupItems(int group_type) {
		if (this.items.size() > 0) {
			this.items.clear();
		}
		
		int count = 0;
		switch (group_type) {
		case 5:
			if( GloableParams.Departs != null && GloableParams.Departs.size() >0){
				for(Depart p : GloableParams.Departs ){
					this.items.add(p.getName());
					valueCodes.add(p.getId());
					count++;
				}
			}
			break;
		case 6:
			if( GloableParams.MyPartys != null && GloableParams.MyPartys.size() >0){
				for(EMGroup p : GloableParams.MyPartys ){
					this.items.add(p.getName());
					valueCodes.add(p.getId());
					count++;
				}
			}
			break;
		case 7:
			if( GloableParams.MyCrowds != null && GloableParams.MyCrowds.size() >0){
				for(EMGroup p : GloableParams.MyCrowds ){
					this.items.add(p.getName());
					valueCodes.add(p.getId());
					count++;
				}
			}
			break;
		case 8:			
			if( GloableParams.MyClasss != null && GloableParams.MyClasss.size() >0){
				for(EMGroup p : GloableParams.MyClasss ){
					this.items.add(p.getName());
					valueCodes.add(p.getId());
					count++;
				}
			}
			break;		
		case 9:			
			if( GloableParams.MyGroups != null && GloableParams.MyGroups.size() >0){
				for(EMGroup p : GloableParams.MyGroups ){
					this.items.add(p.getName());
					valueCodes.add(p.getId());
					count++;
				}
			}
			break;
		case 10:			
			if( GloableParams.Citys != null && GloableParams.Citys.size() >0){
				for(Depart p : GloableParams.Citys ){
					this.items.add(p.getName());
					valueCodes.add(p.getId());
					count++;
				}
			}
			break;
        default: break;
        }
		// An unknown group_type, or a null or empty collection, yields a single "没发现" row coded 0,
		// so the picker always has at least one row.
		if( count <= 0 ){
			this.items.add("没发现");
			valueCodes.add(0);
			count++;
		}
		this.itemCount = count;
	}

	/**
	 * Starts on row 0 for at most one item, row 2 for more than seven and row 1 otherwise; for
	 * example, 5 items start on row 1 and 8 items on row 2. The starting text and value are read
	 * back from the picker and valueCodes before any scrolling happens.
	 */
	protected void setupPicker() {
		this.picker.setData(this.getItems());
		
		selectedIndex = 1;
		if (this.itemCount <= 1) {
			selectedIndex = 0;
		} else if (this.itemCount > 7) {
		    selectedIndex = 2;
		}		
		this.picker.setDefault(selectedIndex);
		selectedText = this.picker.getSelectedText();
		selectedValue = valueCodes.get(selectedIndex);
		// 设置选取监听器
		this.picker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                // Empty text is ignored, leaving the previous selection in place.
                if (!text.equals("")) {
                	//记录选择的文本文字
                	selectedText = text;
                	//记录在列表中的编号
                	CommonPickerDialog.this.selectedIndex = id;                	
                	//记录选择的值
                    selectedValue = valueCodes.get(id);
                }
            }
        });
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reports; submit passes selectedIndex and selectedText, not
		// selectedValue, and does nothing without a listener.
		if (which == BUTTON_POSITIVE){
			submit();
		}        
	}
}
