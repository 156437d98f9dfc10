/*
 * Lets the user fetch the file attached to one chat message. onCreate binds the views, then
 * initData finds the message from the intent extras and derives nMode, then the buttons are wired;
 * initView must run first because initData writes to the text views. Pressing send uses
 * recvBigFile for mode 1 and downloadFile otherwise. Both pass emMessage to EMSendManager with a
 * callback that moves every update onto the UI thread: progress moves the bar, errors and failures
 * show the message text, and success fills the bar and closes the screen.
 */
package com.valvira.pubqq.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

/**
 * 下载文件
 *
 */
public class DownloadFileActivity extends BaseActivity  implements OnClickListener{
    /**
     * Named forms of the values nMode takes: 1, 2 and 3.
     */
    static final int FILE_ONLINE = 1;
    static final int FILE_OFFLINE = 2;
    static final int FILE_SHARE = 3;
		
	private String filePath;
	private TextView txt_title;
	private TextView txt_filename;
	private TextView txt_status;
	private ProgressBar progressBar;
	private Button btn_send;
	private Button btn_cancel;
	private EMMessage emMessage;
	
	/**
	 * These defaults match the intent defaults in initData, which overwrites them.
	 */
	private int sendid = 10002;
	private int destid = 10001;
	private int chatType = 2;
	private int nMode = 0; // 1: 在线文件; 2: 离线文件; 3: 共享文件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download_file);

		initView();
		initData();
		setListener();		
	}
	
	protected void addtoView() {
		
	}

	protected void downloadFile() {
		// With no server address the download is skipped silently and the screen stays open.
		if(TextUtils.isEmpty(GloableParams.m_szServerIp)) return;

        //下载文件
        EMSendManager.DownloadBigFile(emMessage, new msgCallBack() {
            public void onSuccess(int code, Object obj) {
                // Callbacks may arrive off the main thread, so view changes are posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setProgress(100);     
                        addtoView();
                        Utils.finish(DownloadFileActivity.this);
                    }
                });
            }
            public void onError(final int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        txt_status.setText(message);
                    }
                });
            }
            public void onProgress(final int progress, final String status) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
            
            @Override
            public void onFailure(final int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        txt_status.setText(message);
                    }
                });
            }
        } );
	        
	       
	}
	
	/**
	 * Extras used: "sendid", "recvid", "chattype" (default 5) and "message" (message id, default
	 * 1).
	 */
	protected void initData() {
        sendid = getIntent().getIntExtra("sendid", 10002);
        destid = getIntent().getIntExtra("recvid", 10001);
        chatType = getIntent().getIntExtra("chattype", 5);
        // For chat types below 5 the message is looked up under the sender id rather than the
        // receiver id.
        if(chatType < 5) 
            destid = sendid;
        int msgid = getIntent().getIntExtra("message", 1);
        
        emMessage = EMChatManager.getInstance().getMessage(destid, chatType, msgid);
        // If the message is not found, nMode stays 0 and the title and file name are left unset.
        if(emMessage == null) {
            return;
        }
        
        NormalFileMessageBody body = (NormalFileMessageBody)emMessage.getBody();
        filePath = body.getFileName();
        String url = body.getSaveUrl();
        int nIsOff = body.getIsOff();

        // Chat type 5 or more is always mode 3; otherwise an isOff value below 2 gives mode 1 and
        // 2 or more gives mode 2, e.g. chat type 2 with isOff 2 gives mode 2, which goes through
        // downloadFile.
        if(chatType >= 5) nMode = 3;
        else nMode = nIsOff < 2 ? 1 : 2;
	    
        // The second setText replaces the first, so the view ends up showing the save URL.
        txt_filename.setText(filePath);
        txt_filename.setText(url);
        if(nMode == 1) txt_title.setText("在线文件");
        else if(nMode == 2) txt_title.setText("离线文件");
        else txt_title.setText("共享文件");
    }
	
	protected void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txt_title = (TextView) findViewById(R.id.titleView);
		txt_filename = (TextView) findViewById(R.id.nameView);
		txt_status = (TextView) findViewById(R.id.statusView);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			Utils.finish(DownloadFileActivity.this);
			break;
		// Only mode 1 uses the receive path; modes 2, 3 and 0 all go through downloadFile.
		case R.id.btn_send:
		     if(nMode == 1) recvBigFile();           // 在线文件
		     else downloadFile();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 下载在线文件
	 */
	protected void recvBigFile() {
	    //接收大文件
	    EMSendManager.RecvBigFile(emMessage, new msgCallBack() {
	        public void onSuccess(int code, Object obj) {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    progressBar.setProgress(100);     
	                    addtoView();
	                    Utils.finish(DownloadFileActivity.this);
	                }
	            });
	        }
	        public void onError(final int code, final String message) {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    txt_status.setText(message);
	                }
	            });
	        }
	        public void onProgress(final int progress, final String status) {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    progressBar.setProgress(progress);
	                }
	            });
	        }
            
            @Override
            public void onFailure(final int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        txt_status.setText(message);
                    }
                });
            }
	    } );
    }
	
	protected void setListener() {
		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
}
