/*
 * Shows a request to join a group or similar chat, taken from an InviteMessage, with a title
 * chosen by the message's chat type, and lets the user choose a member power level on a picker
 * before agreeing or refusing. The message constructor sets the buttons by status and stores
 * chatType. It then updates the title, fills the request views and loads four power names. A click
 * builds a UserEditInfo with the chosen level as power and passes it, with the answer, to
 * OnSetListener, unless the request was already agreed or refused.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class AckAskJoinDialog extends AlertDialog implements DialogInterface.OnClickListener{
	public interface OnSetListener{
    	/**
    	 * answer is 1 for agree and 0 for refuse.
    	 */
    	public void onSelect(UserEditInfo info, int answer);
    }
	
	/**
	 * This list is static, so every instance shares it. It maps each picker position to a power
	 * level and is rebuilt by buildLevelNames.
	 */
	private static ArrayList<Integer> levels = new ArrayList<Integer>();
	
	private TextView userIdView, userNameView;
	private TextView destIdView, destNameView;
	private ImageView userImageView;
	private TextView messageView;
	private ArrayList<String> levelNames = new ArrayList<String>();
	private int selectedPosition = 1;
	private int selectedLevel = 1;
	private int chatType = 7;
	private ScrollerPicker picker;
    private InviteMessage message;
    private OnSetListener listener;
    public AckAskJoinDialog(Context context, int theme) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        final Context mContext = this.getContext();
        setTitle("有人申请加入");
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_ackaskjoin, null);
        setView(layout);
        picker = (ScrollerPicker) layout.findViewById(R.id.picker);
        bindViews(layout);
    }
	
    /**
     * chatType must be set before updateTitle reads it. The chained constructor binds the views
     * before fillMessage fills them.
     */
    public AckAskJoinDialog(Context context, InviteMessage message, OnSetListener listener){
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
        updateTitle();
        fillMessage();
        setupPicker();
    }
	
	private void notifyResult(int answer){
    	// An answered request only shows a status button, and a click on it stops here.
    	if (this.message.getStatus() == InviteMessage.InviteMesageStatus.AGREED) return;
    	if (this.message.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) return;
    	if (listener != null) {
    		this.picker.clearFocus();
    		UserEditInfo info = new UserEditInfo();
    		info.userid = message.userid;
    		info.destid = message.destid;
    		info.username = message.username;
    		info.nickname = message.destname;
    		// type is fixed at 1, while power comes from the picker.
    		info.type = 1;
    		info.power = selectedLevel;
    		info.imageid = message.imageid;
    		//调用回调
        	listener.onSelect(info, answer);
        }
    }
	
    /**
     * The names come from row 1 of myPowerText. Position n maps to level n + 1, so positions 0 to
     * 3 give levels 1 to 4.
     */
    public ArrayList<String> buildLevelNames(){
		if(AckAskJoinDialog.levels.size() > 0) AckAskJoinDialog.levels.clear();
		if(levelNames.size() > 0) levelNames.clear();
		PowerUtils.getPowerIndex(0);
    	for(int n = 0; n <= 3; n++){
    		levelNames.add(PowerUtils.myPowerText[1][n]);
    		AckAskJoinDialog.levels.add(n + 1);
    	}
		return levelNames;
    }
	
    protected void updateTitle(){
    	// Each listed chat type sets its own title. Type 2 reuses the friend request title, and
    	// any unlisted type gets the generic group title.
    	switch(chatType){
        case 11:
        	setTitle("有人申请加入社区");break;
        case 8:
            setTitle("有人申请加入班");break;
        case 5:
            setTitle("有人申请加入部门");break;
        case 6:
            setTitle("有人申请加入会议室");break;
        case 9:
            setTitle("有人申请加入俱乐部");break;
        case 2:
            setTitle("有人请求加我为好友");break;
        default:
            setTitle("有人申请加入群");break;
	    }
    }
    
    protected void bindViews(View view){
    	userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
    	userNameView = (TextView) view.findViewById(R.id.tv_user_username);
    	destIdView = (TextView) view.findViewById(R.id.tv_user_destid);
    	destNameView = (TextView) view.findViewById(R.id.tv_user_destname);
    	userImageView = (ImageView) view.findViewById(R.id.iv_user_image);
    	messageView = (TextView) view.findViewById(R.id.tv_edit_message);
    }
    
    protected void fillMessage(){
    	userIdView.setText(""+message.userid);
    	userNameView.setText(message.username);
    	destIdView.setText(""+message.destid);
    	destNameView.setText(message.destname);
    	// Negative ids are mirrored and ids above 80 are wrapped, so -85 becomes 85 and then 5.
    	int imageIndex = message.imageid; if (imageIndex < 0) imageIndex = -imageIndex;
    	if(imageIndex > 80) imageIndex = imageIndex % 80;
    	userImageView.setImageResource(ImagesUtils.images[imageIndex]);//设置头像
    	messageView.setText(message.reason);
    }
    
    protected void setupPicker(){
    	picker.setData(buildLevelNames());
		picker.setDefault(1);
		picker.setOnSelectListener(new ScrollerPicker.OnSelectListener(){
			@Override
			public void endSelect(int pos, String text) {
				// Empty text keeps the last level. Otherwise pos is mapped through levels, so
				// position 2 gives level 3.
				if(!text.equals("")) {
					selectedPosition = pos; selectedLevel = AckAskJoinDialog.levels.get(pos);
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
    	// For an answered request, the negative button stands for the status, and notifyResult
    	// ignores its clicks.
    	if(which == BUTTON_POSITIVE) {
    		notifyResult(1);
    	}else if(which == BUTTON_NEGATIVE) {
    		notifyResult(0);
    	}
    }

}
