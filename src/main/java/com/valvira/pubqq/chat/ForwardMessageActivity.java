/*
 * Picks the user or group to forward a message to, building on PickFriendActivity's list. The
 * source message is identified by the "src_destid", "src_type" and "forward_msgid" extras.
 * Choosing a list entry asks for confirmation, then looks the message up and hands it to
 * EMChatManager.forwardMessage. Category rows reopen this activity with all the original extras
 * plus a "type" of 2, 5, 7 or 8, so the nested picker still knows which message to forward.
 */
package com.valvira.pubqq.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.edit.MyAlertDialog;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.pubqq.R;

/**
 *  转发消息到哪个群或用户
 *
 */
public class ForwardMessageActivity extends PickFriendActivity {
    private String forward_msg_id;
    private int forward_msgid;
    private int src_destid;
    private int src_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        forward_msg_id =  getIntent().getStringExtra("forward_msg_id");
        forward_msgid = getIntent().getIntExtra("forward_msgid", 10);
        src_destid = getIntent().getIntExtra("src_destid", 10000);
        src_type = getIntent().getIntExtra("src_type", 1);
        
		deaultTitle = "转发至";
		// The title view is only changed when mType is 0.
		if(mType == 0) ((TextView) findViewById(R.id.txt_title)).setText(deaultTitle);
	}

	@Override
	protected void onListItemSelected(final int nDestid, final int nType) {
        // A destination id of 0 is ignored and no dialog is shown.
        if (nDestid == 0) return;
        
        // The confirmation text is built from the confirm_forward_to string with the destination
        // id.
        String msg = getString(R.string.confirm_forward_to, "" + nDestid);
        new MyAlertDialog(ForwardMessageActivity.this, "转发至?",
            msg,  new MyAlertDialog.OnSetListener() {
                public void onSelect(int item) {
                    onForwardMessage(nDestid, nType);
                }
               }).show();     
	}
	
	@Override
    public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {		
		case R.id.img_back:
		    finish(this);
			break;
		case R.id.rl_pick_friend:
		    intent = new Intent(this, ForwardMessageActivity.class);
			// Copying every extra carries the source message ids into the nested picker.
			intent.putExtras(getIntent()); // 要转发的消息
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.rl_pick_depart:
		    intent = new Intent(this, ForwardMessageActivity.class);
			intent.putExtras(getIntent()); // 要转发的消息
			intent.putExtra("type", 5);
			startActivity(intent);
			break;
		case R.id.rl_pick_crowd:
		    intent = new Intent(this, ForwardMessageActivity.class);
			intent.putExtras(getIntent()); // 要转发的消息
			intent.putExtra("type", 7);
			startActivity(intent);
			break;
		case R.id.rl_pick_class:
		    intent = new Intent(this, ForwardMessageActivity.class);
			intent.putExtras(getIntent()); // 要转发的消息
			intent.putExtra("type", 8);
			startActivity(intent);
			break;
		}
	}
	
	/**
     * 转发消息到人或组
     * @param recvID
     */
    void onForwardMessage(int recvID, int nChatType) {
        if(recvID == 0) return;

        // 根据消息ID,获取消息体
        EMMessage message = EMChatManager.getInstance().getMessage(src_destid, src_type, forward_msgid);
        // Forwarding stops quietly if the source message can no longer be found.
        if(message == null) return;
        
        EMChatManager.getInstance().forwardMessage(recvID, nChatType, message);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success any open chat screen is closed; the exception is swallowed when
        // activityInstance is null. A new chat screen then opens with forward_msg_id, and this
        // picker finishes.
        if (resultCode == RESULT_OK) {
            try {
            	EMChatActivity.activityInstance.finish();
            } catch (Exception e) {
            }
            Intent intent = new Intent(ForwardMessageActivity.this, EMChatActivity.class);
            intent.putExtra("forward_msg_id", forward_msg_id);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
}
