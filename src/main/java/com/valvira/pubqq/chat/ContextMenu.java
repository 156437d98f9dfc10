/*
 * Shows a long-press menu for one chat message and reports the chosen action back to its caller.
 * The "type" extra picks the layout, and for text messages the "mode" and "sendtime" extras hide
 * the recall and mark rows. Each button handler returns one of the EMChatActivity result codes
 * with the message "position" in the result Intent, then closes. A touch the menu's views do not
 * consume closes it without setting any result.
 */
package com.valvira.pubqq.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.pubqq.R;

import java.util.Date;

public class ContextMenu extends BaseActivity {
    /**
     * List index of the message the menu acts on, echoed back in every result; -1 when the caller
     * passed none.
     */
    private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // Type values: 1 text, 2 image, 3 location, 4 voice, 5 video; any other value sets no
	     // layout at all.
	     int msgType = getIntent().getIntExtra("type", 0);
	     int msgMode = getIntent().getIntExtra("mode", 0);
	     int msgTime = getIntent().getIntExtra("sendtime", 0);
		 
		 // 1: 文本; 2: 图片; 3: 位置; 4: 语音; 5: 视频
		 if(msgType == 1) {
			setContentView(R.layout.context_menu_for_text);
			// 撤回仅限10分钟内
			if(msgMode < 1 || ((int)(new Date().getTime()/1000)) - msgTime > 600) {
				 (findViewById(R.id.rl_msg_cancel)).setVisibility(View.GONE);
			}
			// The mark row is shown only for modes 0 and 1.
			if(msgMode > 1) {
				(findViewById(R.id.rl_msg_mark)).setVisibility(View.GONE);		
			}
			
		 } else {
			 if(msgType == 3)
			     setContentView(R.layout.context_menu_for_location);
			 else if(msgType == 2)
			     setContentView(R.layout.context_menu_for_image);
			 else if(msgType == 4)
			     setContentView(R.layout.context_menu_for_voice);
			 else if(msgType == 5)
			     setContentView(R.layout.context_menu_for_video);
		}		
		position = getIntent().getIntExtra("position", -1);
	}

	/**
	 * Any touch reaching the activity itself dismisses the menu with no result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * copy
	 * @param view
	 */
	public void copy(View view){
		setResult(EMChatActivity.RESULT_CODE_COPY,new Intent().putExtra("position", position));
		finish();
	}
	
	/**
	 *  删除消息
	 * @param view
	 */
    public void delete(View view){
    	setResult(EMChatActivity.RESULT_CODE_DELETE,new Intent().putExtra("position", position));
		finish();
	}
    
    /**
     * 转发消息
     * @param view
     */
    public void forward(View view){
    	setResult(EMChatActivity.RESULT_CODE_FORWARD,new Intent().putExtra("position", position));
    	finish();
    }
    
    public void open(View view){
    	setResult(EMChatActivity.RESULT_CODE_OPEN,new Intent().putExtra("position", position));
    	finish();
    }
    
    public void download(View view){
    	setResult(EMChatActivity.RESULT_CODE_DWONLOAD,new Intent().putExtra("position", position));
    	finish();
    }
    
    public void toCloud(View view){
    	setResult(EMChatActivity.RESULT_CODE_TO_CLOUD,new Intent().putExtra("position", position));
    	finish();
    }
    
    public void cancel(View view){
    	setResult(EMChatActivity.RESULT_CODE_CANCEL,new Intent().putExtra("position", position));
    	finish();
    }
    
    public void mark(View view){
    	setResult(EMChatActivity.RESULT_CODE_MARK,new Intent().putExtra("position", position));
    	finish();
    }
}
