package com.valvira.pubqq.chat;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.utils.FileUtils;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 下载收到的小文件，完成后用系统程序打开并关闭页面
 */
public class ShowNormalFileActivity extends BaseActivity {

	private TextView txt_filename;
	private TextView txt_status;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_show_file);

		txt_filename = (TextView) findViewById(R.id.nameView);
		txt_status = (TextView) findViewById(R.id.statusView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		int sendid = getIntent().getIntExtra("sendid", 10002);
		int destid = getIntent().getIntExtra("recvid", 10001);
		int chatType = getIntent().getIntExtra("chattype", 5);
		if (chatType < 5)
			destid = sendid;
		int msgid = getIntent().getIntExtra("message", 1);

		final EMMessage message = EMChatManager.getInstance().getMessage(destid, chatType, msgid);
		if (message == null) {
			return;
		}
		final NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
		txt_filename.setText(body.getFileName());
		body.setDownloadCallback(new msgCallBack() {
			@Override
			public void onSuccess(int code, Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(100);
						FileUtils.openFile(new File(body.getLocalUrl()), ShowNormalFileActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			@Override
			public void onFailure(int code, final String msg) {
				showError(msg);
			}

			@Override
			public void onError(int code, final String msg) {
				showError(msg);
			}
		});
		new Thread() {
			@Override
			public void run() {
				EMSendManager.fetchMessageFile(message);
			}
		}.start();
	}

	private void showError(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				txt_status.setText(msg);
			}
		});
	}
}
