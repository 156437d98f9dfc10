/*
 * Renders an image message row. loadThumbnail checks the shared ImageCache, keyed by thumbnail
 * path, for a bitmap. On a miss it decodes a scaled bitmap off the UI thread with an AsyncTask and
 * caches it. When nothing can be decoded, it asks EMSendManager to fetch the thumbnail for failed
 * messages within the time limit while a network is connected. onSetUpView routes incoming rows to
 * a download callback or loadThumbnail, and outgoing rows to loadThumbnail plus updateStatusView.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.utils.CommonUtils;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.utils.ImageCache;
import com.valvira.panqq.chat.utils.HeadUtils;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 自定义图片类型显示类
 */
public class EMChatRowImage extends EMChatRow {

	protected ImageView pictureView;
	private ImageMessageBody imageBody;

	public EMChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	/**
	 * Returns true on every path; the bitmap appears at once from the cache or later, when the
	 * background task ends.
	 */
	private boolean loadThumbnail(final String thumbnailUrl, final ImageView iv, final String filePath,
			final EMMessage message) {

		Bitmap bitmap = ImageCache.getInstance().get(thumbnailUrl);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return true;
		}

		ImageMessageBody messageBody = (ImageMessageBody) message.getBody();

		new AsyncTask<Object, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... args) {
				// The decode bounds are a quarter of the window, e.g. a 1080x1920 window gives
				// 270x480.
				int defaultSize = GloableParams.WIN_WIDTH / 4;
				int defaultHeight = GloableParams.WIN_HEIGHT / 4;
				File file = new File(thumbnailUrl);
				if (file.exists()) {
					return HeadUtils.decodeScaleImage(thumbnailUrl, defaultSize, defaultHeight);
				} else {
					// 接收的消息在原文件不存在时不解码
					if (message.direct != 0 && !new File(filePath).exists()) {
						return null;
					}
					return HeadUtils.decodeScaleImage(filePath, defaultSize, defaultHeight);
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so the view is set there, and a good bitmap
				// is cached under the same thumbnail key used for the lookup.
				if (result != null) {
					iv.setImageBitmap(result);
					ImageCache.getInstance().put(thumbnailUrl, result);
				} else {
					// 取下缩略图 只针对一周内的消息
					if (DateUtils.getTimeSpace(message.getMsgTime()) <= 60L * 60L * 24L * 7L) {
						if (message.status == EMMessage.Status.FAIL) {
							if (CommonUtils.isNetWorkConnected(activity)) {
								// A fetch starts only for a FAIL status with a connected network;
								// otherwise the default image stays.
								EMSendManager.fetchThumbnail(message);
							}
						}
					}
				}
			}
		}.execute();

		return true;
	}

	@Override
	protected void findViews() {
		percentText = (TextView) findViewById(R.id.percentage);
		pictureView = ((ImageView) findViewById(R.id.iv_sendPicture));
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct == 1 ? R.layout.row_received_picture
				: R.layout.row_sent_picture, this);
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		pictureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleClick(message);
				}
			}
		});
		
		pictureView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleLongClick(message);
				}
				return true;
			}
		});
	}

	protected void updateStatusView() {

		// 接收消息暂时不考虑状态,对应接收消息只有查看或者下载
		if (message.direct == 1) {
			return;
		}

		// 如果是发送消息，则需要显示发送状态。
		switch (message.status) {
		case CREATE:
			resendMessage();
			break;
		case SUCCESS:
			progressBar.setVisibility(View.INVISIBLE);
			if (percentText != null) {
				percentText.setVisibility(View.INVISIBLE);
			}
			statusIcon.setVisibility(View.INVISIBLE);
			break;
		case FAIL:
			progressBar.setVisibility(View.INVISIBLE);
			if (percentText != null) {
				percentText.setVisibility(View.INVISIBLE);
			}
			statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			progressBar.setVisibility(View.VISIBLE);
			if (percentText != null) {
				percentText.setVisibility(View.VISIBLE);
				percentText.setText(message.progress + "%");
			}
			statusIcon.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSetUpView() {
		imageBody = (ImageMessageBody) message.getBody();
		if (message.direct == 1) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				// 接收方正在下载
				pictureView.setImageResource(R.drawable.default_image);
				initCallback();
				imageBody.setDownloadCallback(callback);
			} else {
				// 非下载状态判断是否已下载,下载则显示图片
				progressBar.setVisibility(View.GONE);
				percentText.setVisibility(View.GONE);
				pictureView.setImageResource(R.drawable.default_image);

				// Loading goes ahead if either path is set; loadThumbnail falls back to the local
				// file when the thumbnail file is missing.
				if (imageBody.getLocalUrl() != null || imageBody.getThumbnailUrl() != null) {
					String thumbpath = imageBody.getThumbnailUrl();
					String filePath = imageBody.getLocalUrl();
					loadThumbnail(thumbpath, pictureView, filePath, message);
				}
			}
			return;
		}

		// Outgoing rows pass the remote URL as the file path, and it is decoded only when the
		// thumbnail file does not exist.
		String filePath = imageBody.getRemoteUrl();
		loadThumbnail(imageBody.getThumbnailUrl(), pictureView, filePath, message);

		updateStatusView();
	}
}
