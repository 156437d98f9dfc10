/*
 * Shows an incoming friend request taken from an InviteMessage, and lets the user answer it while
 * choosing a friend group on a ScrollerPicker. The first constructor inflates the layout and binds
 * the views. The message constructor then sets the buttons according to the message status, fills
 * the views, and loads the picker from GloableParams.FriendTypes. When the picker settles on a
 * choice, the chosen type id is stored. A button click then becomes a UserEditInfo that is passed
 * to OnSetListener with answer 0, 1 or 2. Requests that were already agreed or refused show a
 * single button, and clicking it never reaches the listener.
 */
package com.valvira.panqq.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.ArrayList;

public class AckAddFriendDialog extends AlertDialog implements DialogInterface.OnClickListener{
	/**
	 * answer is 0 for the negative button, 1 for the positive button and 2 for the neutral button,
	 * as mapped in onClick.
	 */
	public interface OnSetListener{
    	public void onSelect(UserEditInfo info, int answer);
    }
	/**
	 * This list is static, so every instance shares it. buildTypeNames refills it in the same
	 * order as typeNames, so one picker position indexes both lists.
	 */
	private static ArrayList<Integer> friendTypeIds = new ArrayList<Integer>();
	
	private TextView userIdView, userNameView;
	private ImageView userImageView;
	private TextView messageView;
	private ArrayList<String> typeNames = new ArrayList<String>();
	private int selectedPosition = 1;
	/**
	 * Starts at 1 and changes only when the picker reports a non-empty selection.
	 */
	private int selectedTypeId = 1;
	private ScrollerPicker picker;
    private InviteMessage message;
    private OnSetListener listener;
    public AckAddFriendDialog(Context context, int theme) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        final Context mContext = this.getContext();
        setTitle("有人请求加我为好友");
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_ackaddfriend, null);
        setView(layout);
        picker = (ScrollerPicker) layout.findViewById(R.id.picker);
        bindViews(layout);
    }
	
    /**
     * The chained constructor must run first so the views exist before fillMessage. message must
     * be set before the status check and fillMessage read it.
     */
    public AckAddFriendDialog(Context context, InviteMessage message, OnSetListener listener){
        this(context, AlertDialog.THEME_HOLO_LIGHT);
        this.message = message;
        if (this.message.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
        	setButton(AlertDialog.BUTTON_NEGATIVE, "已同意", this);
        } else if (this.message.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
        	setButton(AlertDialog.BUTTON_NEGATIVE, "已拒绝", this);
        } else {
        	setButton(AlertDialog.BUTTON_POSITIVE, "同意", this);
        	setButton(AlertDialog.BUTTON_NEGATIVE, "拒绝", this);
        	setButton(AlertDialog.BUTTON_NEUTRAL, "双方好友", this);
        }
        this.listener = listener;
        initExtra();
        fillMessage();
        setupPicker();
    }
	
	private void notifyResult(int answer){
    	// An answered request only shows a status button, so its clicks are ignored here.
    	if (this.message.getStatus() == InviteMessage.InviteMesageStatus.AGREED) return;
    	if (this.message.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) return;
    	if (listener != null) {
    		picker.clearFocus();
    		UserEditInfo info = new UserEditInfo();
    		info.userid = message.userid;
    		info.destid = message.destid;
    		info.username = message.username;
    		info.nickname = message.destname;
    		info.type = selectedTypeId;
    		// Neutral (answer 2) gives power 4, while agree (1) and refuse (0) give power 0.
    		info.power = (answer > 1) ? 4 : 0;
    		info.imageid = message.imageid;
    		//调用回调
        	listener.onSelect(info, answer);
        }
    }
	
	public ArrayList<String> buildTypeNames(){
		// Both lists are cleared first, so repeated calls do not append duplicates.
		if(friendTypeIds.size() > 0) friendTypeIds.clear();
		if(typeNames.size() > 0) typeNames.clear();
    	for(FriendType type : GloableParams.FriendTypes){
    		typeNames.add(type.getName());
    		friendTypeIds.add(type.typeId);
    	}
		return typeNames;
    }
	
    protected void initExtra(){
    }
    
    protected void bindViews(View view){
    	userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
    	userNameView = (TextView) view.findViewById(R.id.tv_user_username);
    	userImageView = (ImageView) view.findViewById(R.id.iv_user_image);
    	messageView = (TextView) view.findViewById(R.id.tv_edit_message);
    }
    
    protected void fillMessage(){
    	userIdView.setText(""+message.userid);
    	userNameView.setText(message.username);
    	// Negative ids are mirrored and ids above 80 are wrapped: -85 becomes 85, then 85 % 80 =
    	// 5.
    	int imageIndex = message.imageid; if (imageIndex < 0) imageIndex = -imageIndex;
    	if(imageIndex > 80) imageIndex = imageIndex % 80;
    	userImageView.setImageResource(ImagesUtils.images[imageIndex]);//设置头像
    	messageView.setText(message.reason);
    }
    
    protected void setupPicker(){
    	picker.setData(buildTypeNames());
		picker.setDefault(1);
		picker.setOnSelectListener(new ScrollerPicker.OnSelectListener(){
			@Override
			public void endSelect(int pos, String text) {
				// Empty text is skipped, so the previous selection stays. Otherwise pos is mapped
				// through friendTypeIds to the type id that notifyResult sends.
				if(!text.equals("")) {
					selectedPosition = pos; selectedTypeId = friendTypeIds.get(pos);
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
    	if(which == BUTTON_POSITIVE) {
    		notifyResult(1);
    	}else if(which == BUTTON_NEUTRAL) {
    		notifyResult(2);
    	}else if(which == BUTTON_NEGATIVE) {
    		notifyResult(0);
    	}
    }

}
