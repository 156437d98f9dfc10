package com.valvira.pubqq.chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 播放视频消息：本地有视频直接播放，否则先下载再播放
 */
public class ShowVideoActivity extends BaseActivity {

	private VideoView videoView;
	private ProgressBar progressBar;
	private TextView txt_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_show_video);

		videoView = (VideoView) findViewById(R.id.video_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txt_status = (TextView) findViewById(R.id.statusView);
		videoView.setMediaController(new MediaController(this));

		Uri uri = getIntent().getParcelableExtra("uri");
		if (uri != null) {
			playVideo(uri);
			return;
		}
		String localPath = getIntent().getStringExtra("localpath");
		if (localPath != null && new File(localPath).exists()) {
			playVideo(Uri.fromFile(new File(localPath)));
			return;
		}
		int destid = getIntent().getIntExtra("sendid", 10002);
		int chatType = getIntent().getIntExtra("chattype", 2);
		int msgid = getIntent().getIntExtra("message", 1);
		EMMessage message = EMChatManager.getInstance().getMessage(destid, chatType, msgid);
		if (message != null) {
			downloadVideo(message);
		}
	}

	/**
	 * 下载视频，完成后播放
	 */
	private void downloadVideo(final EMMessage message) {
		progressBar.setVisibility(View.VISIBLE);
		final VideoMessageBody body = (VideoMessageBody) message.getBody();
		body.setDownloadCallback(new msgCallBack() {
			@Override
			public void onSuccess(int code, Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
						txt_status.setText("");
						playVideo(Uri.fromFile(new File(body.getLocalUrl())));
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						txt_status.setText("下载视频: " + progress + "%");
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
				progressBar.setVisibility(View.GONE);
				txt_status.setText(msg);
			}
		});
	}

	private void playVideo(Uri uri) {
		videoView.setVideoURI(uri);
		videoView.start();
	}
}
