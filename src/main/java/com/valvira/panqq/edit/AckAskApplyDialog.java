/*
 * Shows a user's request to become an administrator of a group, built from an InviteMessage, and
 * reports whether the user agrees or refuses. The message constructor picks the buttons by status
 * and fills the text and avatar views. A click then builds a UserInfo with fixed type and power
 * values and passes it to OnSetListener. A request that was already agreed or refused shows only a
 * status button, and clicking it is ignored.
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
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

public class AckAskApplyDialog extends AlertDialog implements DialogInterface.OnClickListener{
	public interface OnSetListener{
    	/**
    	 * answer is 1 for agree and 0 for refuse.
    	 */
    	public void onSelect(UserInfo info, int answer);
    }
	
	private TextView userIdView, userNameView;
	private TextView destIdView, destNameView, powerView;
	private ImageView userImageView;
	private TextView messageView;
    private InviteMessage message;
    private OnSetListener listener;
    private int chatType = 7;
    
    public AckAskApplyDialog(Context context, int theme) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        final Context mContext = this.getContext();
        setTitle("有人申请管理员");
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_ackaskapply, null);
        setView(layout);
        
        bindViews(layout);
    }
	
    /**
     * The chained constructor binds the views before fillMessage fills them from message.
     */
    public AckAskApplyDialog(Context context, InviteMessage message, OnSetListener listener){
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
    }
	
	/**
	 * No status check is done here; onClick filters the clicks instead.
	 */
	private void notifyResult(int answer){
    	if (listener != null) {
    		UserInfo info = new UserInfo();
    		info.userid = message.userid;
    		info.destid = message.destid;
    		info.nickname = message.username;
    		// The callback always receives type 2 and power 2, whatever the message holds.
    		info.type = 2;
    		info.power = 2;
    		info.imageid = message.imageid;
    		//调用回调
        	listener.onSelect(info, answer);
        }
    }
	
    protected void initExtra(){
    }
    
    protected void bindViews(View view){
    	userIdView = (TextView) view.findViewById(R.id.tv_user_userid);
    	userNameView = (TextView) view.findViewById(R.id.tv_user_username);
    	destIdView = (TextView) view.findViewById(R.id.tv_user_destid);
    	destNameView = (TextView) view.findViewById(R.id.tv_user_destname);
    	powerView = (TextView) view.findViewById(R.id.tv_user_power);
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
		// The power label is fixed text and does not come from the message.
		powerView.setText("群委");
    }
    
    /**
     * 响应点击事件,重新定义该方法以实现自己的逻辑
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The positive button exists only for pending requests, so it needs no status test. The
    	// negative button doubles as the status button, so it is filtered by status.
    	if(which == BUTTON_POSITIVE) {
    		notifyResult(1);
    	}else if(which == BUTTON_NEGATIVE
    			&& message.getStatus() != InviteMessage.InviteMesageStatus.AGREED
    			&& message.getStatus() != InviteMessage.InviteMesageStatus.REFUSED) {
    		notifyResult(0);
    	}
    }

}
