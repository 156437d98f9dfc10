/*
 * Shows a request to create a group-like chat, taken from an InviteMessage, with labels and title
 * chosen by the message's chat type, and lets the user pick an open level before agreeing or
 * refusing. The message constructor sets the buttons by status and stores chatType. Then initExtra
 * relabels the captions and title, fillMessage writes the request text and the decoded type and
 * enyear values, and setupPicker loads four level names. A click sends a GroupEditInfo to
 * OnSetListener with the picked level as power, unless the request was already agreed or refused.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.utils.KeywordUtils;
import com.valvira.panqq.common.utils.OpenLevelUtils;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.CollegeUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class AckAskCreateDialog extends AlertDialog implements DialogInterface.OnClickListener{
	public interface OnSetListener{
    	/**
    	 * answer is 1 for agree and 0 for refuse.
    	 */
    	public void onSelect(GroupEditInfo info, int answer);
    }
	
	/**
	 * This list is static, so every instance shares it. It holds the level for each picker
	 * position and is rebuilt by buildLevelNames.
	 */
	private static ArrayList<Integer> levels = new ArrayList<Integer>();
	
	private TextView userIdView, userNameView;
	private TextView destIdView, destNameView;
	private TextView messageView;
	private TextView typeCaptionView;
	private TextView enyearCaptionView;
	private TextView typeView;
	private TextView enyearView;
	private ArrayList<String> levelNames = new ArrayList<String>();
	private int selectedPosition = 1;
	/**
	 * Starts at 2, the level at the picker's default position 1.
	 */
	private int selectedLevel = 2;
	private int chatType = 7;
	private ScrollerPicker picker;
    private InviteMessage message;
    private OnSetListener listener;
    public AckAskCreateDialog(Context context, int theme) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        final Context mContext = this.getContext();
        setTitle("有人申请创建");
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_ackaskcreate, null);
        setView(layout);
        picker = (ScrollerPicker) layout.findViewById(R.id.picker);
        bindViews(layout);
    }
	
    /**
     * chatType must be stored before initExtra and fillMessage, because updateLabels and
     * updateValues switch on it.
     */
    public AckAskCreateDialog(Context context, InviteMessage message, OnSetListener listener){
        this(context, AlertDialog.THEME_HOLO_LIGHT);
        this.message = message;
        if (this.message.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
        	setButton(AlertDialog.BUTTON_NEGATIVE, "已同意", this);
        } else if (this.message.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
        	setButton(AlertDialog.BUTTON_NEGATIVE, "已拒绝", this);
        } else {
        	setButton(AlertDialog.BUTTON_POSITIVE, "同意", this);
        	setButton(AlertDialog.BUTTON_NEGATIVE, "拒绝", this);
        }
        this.chatType = this.message.chattype;
        this.listener = listener;
        initExtra();
        fillMessage();
        setupPicker();
    }
	
	private void notifyResult(int answer){
    	if (this.message.getStatus() == InviteMessage.InviteMesageStatus.AGREED) return;
    	if (this.message.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) return;
    	if (listener != null) {
    		picker.clearFocus();
    		GroupEditInfo info = new GroupEditInfo();
    		info.userid = message.userid;
    		info.groupid = message.destid;
    		info.groupname = message.destname;
    		info.nickname = message.username;
    		info.type = message.type;
    		info.enyear = message.enyear;
    		// The open level picked on the picker becomes the group's power.
    		info.power = selectedLevel;
    		info.imageid = message.imageid;
    		//调用回调
        	listener.onSelect(info, answer);
        }
    }
	
	/**
	 * Position n shows myOpenLevelText[n] and maps to level 3 - n, so positions 0 to 3 give levels
	 * 3, 2, 1 and 0.
	 */
	public ArrayList<String> buildLevelNames(){
		if(levels.size() > 0) levels.clear();
		if(levelNames.size() > 0) levelNames.clear();
    	for(int n = 0; n <= 3; n++){
    		levelNames.add(OpenLevelUtils.myOpenLevelText[n]);
    		levels.add(3 - n);
    	}
		return levelNames;
    }
	
    /**
     * This hook runs from the message constructor; here it only updates the labels and the title.
     */
    protected void initExtra(){
    	updateLabels();
    }
    
    protected void bindViews(View view){
    	userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
    	userNameView = (TextView) view.findViewById(R.id.tv_user_username);
    	destIdView = (TextView) view.findViewById(R.id.tv_user_destid);
    	destNameView = (TextView) view.findViewById(R.id.tv_user_destname);
    	messageView = (TextView) view.findViewById(R.id.tv_edit_message);
    	typeCaptionView = (TextView)view.findViewById(R.id.tv_type_cap); 
    	enyearCaptionView = (TextView)view.findViewById(R.id.tv_enyear_cap); 
    	typeView = (TextView)view.findViewById(R.id.tv_type); 
    	enyearView = (TextView)view.findViewById(R.id.tv_enyear); 
    }
    
    protected void fillMessage(){
    	userIdView.setText(""+message.userid);
    	userNameView.setText(message.username);
    	destIdView.setText(""+message.destid);
    	destNameView.setText(message.destname);
    	messageView.setText(message.reason);
    	updateValues();
    }
    
    protected void updateLabels(){
    	// Chat type 8, types 5 and 6, and types 9 and 11 each get their own caption pair. Any
    	// other type uses the keyword and area captions.
    	switch(chatType){
        case 8:
            typeCaptionView.setText("所属院系");enyearCaptionView.setText("入学年份");break;
        case 5:
        case 6:
            typeCaptionView.setText("所属父项");enyearCaptionView.setText("主管部门");break;
        case 9:
        case 11:
            typeCaptionView.setText("所属省份");enyearCaptionView.setText("所在城市");break;
        default:
            typeCaptionView.setText("关  键  字");enyearCaptionView.setText("兴趣地域");break;
	    }
    	
	    // Type 2 keeps the title set in the base constructor. Types without their own case get the
	    // generic group title.
	    switch(chatType){
	    case 2:
	        // 保留构造时的默认标题
	        break;
	    case 11:
	        setTitle("有人申请创建社区");break;
	    case 8:
	        setTitle("有人申请创建班");break;
	    case 5:
	        setTitle("有人申请创建部门");break;
	    case 6:
	        setTitle("有人申请创建会议室");break;
	    case 9:
	        setTitle("有人申请创建俱乐部");break;
	    default:
	        setTitle("有人申请创建群");break;
	    }
    }
    
    /**
     * Which field feeds each view depends on chatType. Type 8 shows the college from type and the
     * raw enyear number. Types 5, 6, 9 and 11 derive both views from enyear alone. All other types
     * look up a keyword from type and an address from enyear.
     */
    protected void updateValues(){
    	int type = message.type;
    	int enyear = message.enyear;
    	switch(chatType){
        case 8:
            typeView.setText(CollegeUtils.getCollege(type));
            enyearView.setText(""+enyear);break;
        case 5:
        case 6:
            typeView.setText(DepartUtils.getDepartName(enyear));
            enyearView.setText(DepartUtils.getDepartTypeName(enyear));break;
        case 9:
        case 11:
            typeView.setText(CityUtils.getCityTypeName(enyear));
            enyearView.setText(CityUtils.getCityName(enyear));break;
        default:
            typeView.setText(KeywordUtils.getKeyword(type));
            enyearView.setText(AddressUtils.getAddress(enyear));break;
	    }
    	
    }
    
    protected void setupPicker(){
    	picker.setData(buildLevelNames());
		picker.setDefault(1);
		picker.setOnSelectListener(new ScrollerPicker.OnSelectListener(){
			@Override
			public void endSelect(int pos, String text) {
				// Empty text keeps the last selection. Otherwise pos is mapped through levels, so
				// position 0 gives level 3.
				if(!text.equals("")) {
					selectedPosition = pos; selectedLevel = levels.get(pos);
				}
			}
			@Override
			public void selecting(int pos, String text) {}
		});
    }
    
    /**
     * 响应点击事件,重新定义该方法以实现自己的逻辑
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// For an answered request, the negative button serves as the status button, and
    	// notifyResult drops its clicks.
    	if(which == BUTTON_POSITIVE) {
    		notifyResult(1);
    	}else if(which == BUTTON_NEGATIVE) {
    		notifyResult(0);
    	}
    }

}
