/*
 * Compound view that pairs two ScrollerPickers, one listing server IPs and one listing server
 * names, kept in step by a shared index. onFinishInflate inflates picker_item1 and fills the lists
 * through loadServers, which reads SerVer.ini under PathUtil.SAVE_PATH or falls back to two
 * built-in pairs. It then selects the last entry on both pickers and records that entry's ip and
 * name. When either picker stops on a new id, the other picker moves to the same id and servIp and
 * servName are refreshed from the lists. A what==1 message is then posted to handler, which calls
 * the OnSelectingListener.
 */
package com.valvira.panqq.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.main.PathUtil;
import com.valvira.pubqq.R;

import java.io.File;
import java.util.ArrayList;

public class ServPicker extends LinearLayout {
	private Context context = null;
	private ScrollerPicker provincePicker;
	private ScrollerPicker cityPicker;
	/**
	 * These hold the last id each picker settled on. They start at -1, so the first completed
	 * scroll always counts as a change.
	 */
	private int provinceIndex = -1;
	private int cityIndex = -1;
	private String servIp;
	private String servName;//服务名称
	
	/**
	 * The two lists are parallel: entry i of ipList belongs with entry i of nameList, and both
	 * pickers index them with the same id.
	 */
	private ArrayList<String> ipList= new ArrayList<String>();;
	private ArrayList<String> nameList=new ArrayList<String>();;
	private static ArrayList<Integer> indexList = new ArrayList<Integer>();
	private int pickedIndex = -1;

	/**
	 * Only what==1 is acted on. Because the message is queued through sendMessage, the listener
	 * runs after the scroll callback that posted it has returned.
	 */
	@SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 当滑动后，通知选择监听器
				if (selectingListener != null) {
					selectingListener.onSelecting(true);
				}
			}
		}
	};
	
	// 构造函数
	public ServPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ServPicker(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * An index outside 0..10000 returns with no change. Any other value rebinds both pickers to
	 * the current lists and moves both to the last entry (size-1). The pickers are non-null only
	 * after onFinishInflate.
	 */
	public void selectDefault(int index){
		if (index < 0 || index > 10000){
			return;
		}
		int length=ipList.size();
		int endIndex=nameList.size();
		provincePicker.setData(getServipList());
		provincePicker.setDefault(length-1);
		
		cityPicker.setData(getServnameList());
		cityPicker.setDefault(length-1);
		
	}
	
	public String getServIp(){
		return servIp;
	}
	
	public String getServName(){
		return servName;
	}
	
	public ArrayList<String> getServipList(){
		return ipList;
	}
	
	public ArrayList<String> getServnameList(){
		return nameList;
	}
	
	/**
	 * Returns the count from the ini file when its SerVer section exists and reports more than
	 * zero. Otherwise it appends two fallback pairs and returns the list size. The lists are
	 * appended to and never cleared, so a second call adds to them.
	 */
	public int loadServers(){
		IniFile ini=new IniFile();
		ini.loadFromFile(new File(PathUtil.SAVE_PATH+"/SerVer.ini"));
		if(ini.SectionExist("SerVer")){
			int count=ini.GetAllKeysAndValues("SerVer", ipList,nameList);
			
			if(count>0){
				return count;
			}
		}
		
		ipList.add("192.168.5.30");
		nameList.add("aaaaaaaaaa");
		ipList.add("192.168.6.30");
		nameList.add("bbbbbbb");
		return ipList.size();
	}


	
	/**
	 * 当ServPicker从XML中加载完毕后，系统会自动调用onFinishInflate()函数，这是每一个组件都有的函数
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 加载picker_item1布局
		LayoutInflater.from(getContext()).inflate(R.layout.picker_item1, this);
		

		provincePicker = (ScrollerPicker) findViewById(R.id.province);
		cityPicker = (ScrollerPicker) findViewById(R.id.city);
		
		// The returned count doubles as a position: count-1 is the last entry. For example, the
		// fallback path returns 2, which selects index 1, the second fallback pair.
		int startIndex=loadServers();
		
		provincePicker.setData(getServipList());
		provincePicker.setDefault(startIndex-1);

		cityPicker.setData(getServnameList());
		cityPicker.setDefault(startIndex-1);
		// servIp and servName start out matching what the pickers show, so they are valid before
		// any scroll.
		this.servIp=ipList.get(startIndex-1);
		this.servName=nameList.get(startIndex-1);

		/**
		 * 添加省选择滚动条的响应事件
		 */
		provincePicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				//滑动选择，
				System.out.println("id-->" + id + "text----->" + text);
				if (!text.equals("")) {
					if (provinceIndex != id) {	//id不同:滚动选择了
						System.out.println("endselect");//途中停止滚动
						String selectedText = cityPicker.getSelectedText();
						// If the other picker shows nothing, the method returns before it stores
						// the id or notifies. provinceIndex then stays unchanged, and the next
						// stop on the same id is treated as a change again.
						if (null == selectedText || selectedText.equals("")){
							return;
						}
						//同步给另一个滚动条进行设置
						cityPicker.setDefault(id);
					}

					provinceIndex = id;	//保存当前id
					// The displayed text is overwritten on the next line by the list entry, so the
					// lists decide the result, not the text. id must be in range for both lists.
					servIp = text;	//保留当前被选择的值
					servIp=ipList.get(id);
					servName=nameList.get(id);
					//通过handler通知选择监听器
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void selecting(int id, String text) {
			}
		});
		/**
		 * 添加市选择滚动条的响应事件
		 */
		cityPicker.setOnSelectListener(new ScrollerPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				//滑动选择，
				if (!text.equals("")) {
					// Same logic as the IP picker with the roles swapped. Here cityIndex tracks
					// the last id, and the IP picker is moved to follow.
					if (cityIndex != id) {	//id不同:滚动选择了
						String selectedText = provincePicker.getSelectedText();
						if (null == selectedText || selectedText.equals("")){
							return;
						}
						//同步给另一个滚动条进行设置
						provincePicker.setDefault(id);
					}

					cityIndex = id;	//保存当前id
					servName = text;	//保留当前被选择的值
					servIp=ipList.get(id);
					servName=nameList.get(id);
					//通过handler通知选择监听器
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void selecting(int id, String text) {
			}
		});

	}

	

	/**
	 * A single listener. While it is null, handler drops the notifications.
	 */
	private OnSelectingListener selectingListener;

	public void setOnSelectingListener(OnSelectingListener listener) {
		selectingListener = listener;
	}

	public interface OnSelectingListener {
		
		/**
		 * 当滑动ScrollerPicker控件后，就会触发这个onSelecting事件
		 * @param selected
		 */
		public void onSelecting(boolean selected);
	}

}
