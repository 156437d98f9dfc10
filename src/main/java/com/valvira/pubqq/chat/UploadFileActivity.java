package com.valvira.pubqq.chat;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 上传文件（DownloadFileActivity 的发送端）：在线文件直接传给对方，离线文件与共享文件传到服务器
 *
 */
public class UploadFileActivity extends BaseActivity  implements OnClickListener{
    static final int FILE_ONLINE = 1;
    static final int FILE_OFFLINE = 2;
    static final int FILE_SHARE = 3;

	private TextView txt_title;
	private TextView txt_filename;
	private TextView txt_status;
	private ProgressBar progressBar;
	private Button btn_send;
	private Button btn_cancel;
	private EMMessage emMessage;

	private int sendid = 10002;
	private int destid = 10001;
	private int chatType = 2;
	private int nMode = 0; // 1: 在线文件; 2: 离线文件; 3: 共享文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upload_file);

		initView();
		initData();
		setListener();
	}

	protected void initData() {
        sendid = getIntent().getIntExtra("sendid", 10002);
        chatType = getIntent().getIntExtra("chattype", 5);

        if (getIntent().hasExtra("message")) {
            // 重新打开已发送的文件消息
            destid = getIntent().getIntExtra("recvid", 10001);
            int msgid = getIntent().getIntExtra("message", 1);
            emMessage = EMChatManager.getInstance().getMessage(destid, chatType, msgid);
            if (emMessage == null) {
                return;
            }
            NormalFileMessageBody body = (NormalFileMessageBody) emMessage.getBody();
            if (chatType >= 5) nMode = FILE_SHARE;
            else nMode = body.getIsOff() < 2 ? FILE_ONLINE : FILE_OFFLINE;
        } else {
            // 新文件：建大文件消息加入会话
            destid = getIntent().getIntExtra("destid", 10001);
            nMode = getIntent().getIntExtra("mode", FILE_ONLINE);
            String filePath = getIntent().getStringExtra("filepath");
            if (filePath == null) {
                filePath = getFilePath((Uri) getIntent().getParcelableExtra("uri"));
            }
            if (filePath == null || !new File(filePath).exists()) {
                txt_status.setText(R.string.File_does_not_exist);
                return;
            }
            EMConversation conversation = EMChatManager.getInstance().getornewConversation(destid, chatType);
            emMessage = EMMessage.createSendMessage(sendid, 7);
            // 服务器上的文件名（remoteUrl）即文件名
            NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath), conversation.getTimeStamp());
            body.setIsOff(nMode);
            emMessage.addBody(body);
            conversation.addSendMessage(emMessage);
            EMChatManager.saveToRecent(destid, chatType, "[文件]" + body.getFileName());
        }

        NormalFileMessageBody body = (NormalFileMessageBody) emMessage.getBody();
        txt_filename.setText(body.getFileName());
        if(nMode == FILE_ONLINE) txt_title.setText("在线文件");
        else if(nMode == FILE_OFFLINE) txt_title.setText("离线文件");
        else txt_title.setText("共享文件");
    }

	/**
	 * 选择器返回的 Uri 对应的本地文件路径
	 */
	private String getFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String filePath = null;
		String[] filePathColumn = { MediaStore.Files.FileColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
			}
			cursor.close();
		}
		return filePath;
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
			Utils.finish(UploadFileActivity.this);
			break;
		case R.id.btn_send:
			if (emMessage == null) break;
			if (nMode == FILE_ONLINE) EMSendManager.SendBigFile(emMessage, uploadCallback);     // 在线文件
			else EMSendManager.UploadBigFile(emMessage, uploadCallback);
			break;

		default:
			break;
		}
	}

	private msgCallBack uploadCallback = new msgCallBack() {
		public void onSuccess(int code, Object obj) {
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setProgress(100);
					Utils.finish(UploadFileActivity.this);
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
	};

	protected void setListener() {
		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
}
