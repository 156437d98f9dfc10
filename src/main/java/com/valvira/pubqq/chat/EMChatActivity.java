/*
 * Hosts the chat screen by adding an EMChatFragment and passing it this activity's intent extras
 * as its arguments. It defines the result codes that ContextMenu returns for message actions. The
 * running instance is kept in a static field, set in onCreate and cleared in onDestroy, so other
 * screens can close it. The display size is copied into static fields each time it is created.
 */
package com.valvira.pubqq.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.valvira.pubqq.R;

/**
 * 聊天页面
 *
 */
public class EMChatActivity extends FragmentActivity{
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;
	public static final int RESULT_CODE_OPEN = 4;
	public static final int RESULT_CODE_DWONLOAD = 5;
	public static final int RESULT_CODE_TO_CLOUD = 6;
	public static final int RESULT_CODE_EXIT_GROUP = 7;
	public static final int RESULT_CODE_CANCEL = 8;
	public static final int RESULT_CODE_MARK = 9;
		
	/**
	 * Null whenever no chat screen is alive, so callers must expect null.
	 */
	public static EMChatActivity activityInstance = null;
	
    private EMChatFragment chatFragment;
	/**
	 * Defaults of 480 by 640 apply until the first onCreate stores the real pixel size.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 640;
	public static int resendPos;
    public String toChatUsername;
    
    public String getToChatUsername() {
        return toChatUsername;
    }
	    
    @Override
    public void onBackPressed() {
    	// Back presses are handed to the fragment, which decides whether to leave.
    	chatFragment.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;

        chatFragment = new EMChatFragment();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        
        DisplayMetrics metric = this.getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // The same user keeps this screen; a different "userId" finishes it and starts a fresh one
        // with the new intent, so only one chat screen is active.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }
}
