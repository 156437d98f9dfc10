package com.valvira.pubqq.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvira.panqq.chat.BaseActivity;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.utils.HeadUtils;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 查看大图：本地有原图直接显示，否则先显示缩略图并下载原图；点击图片关闭
 */
public class ShowBigImageActivity extends BaseActivity {

	private ImageView image;
	private ProgressBar progressBar;
	private TextView txt_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_show_big_image);

		image = (ImageView) findViewById(R.id.image);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txt_status = (TextView) findViewById(R.id.statusView);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Uri uri = getIntent().getParcelableExtra("uri");
		if (uri != null && new File(uri.getPath()).exists()) {
			showImage(uri.getPath());
			return;
		}

		Uri thumbUri = getIntent().getParcelableExtra("uri1");
		if (thumbUri != null && new File(thumbUri.getPath()).exists()) {
			showImage(thumbUri.getPath());
		} else {
			image.setImageResource(R.drawable.default_image);
		}
		int destid = getIntent().getIntExtra("sendid", 10002);
		int chatType = getIntent().getIntExtra("chattype", 2);
		int msgid = getIntent().getIntExtra("message", 1);
		EMMessage message = EMChatManager.getInstance().getMessage(destid, chatType, msgid);
		if (message != null) {
			downloadImage(message);
		}
	}

	/**
	 * 下载原图，完成后显示
	 */
	private void downloadImage(final EMMessage message) {
		progressBar.setVisibility(View.VISIBLE);
		final ImageMessageBody body = (ImageMessageBody) message.getBody();
		body.setDownloadCallback(new msgCallBack() {
			@Override
			public void onSuccess(int code, Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
						txt_status.setText("");
						showImage(body.getLocalUrl());
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						txt_status.setText("下载图片: " + progress + "%");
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

	private void showImage(String path) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap bitmap = HeadUtils.decodeScaleImage(path, metrics.widthPixels, metrics.heightPixels);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}
}
