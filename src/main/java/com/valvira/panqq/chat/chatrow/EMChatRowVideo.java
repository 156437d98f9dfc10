package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.VideoMessageBody;
import com.valvira.panqq.chat.utils.CommonUtils;
import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.utils.HeadUtils;
import com.valvira.panqq.chat.utils.ImageCache;
import com.valvira.panqq.chat.utils.TextFormater;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 视频消息显示类：缩略图、时长和大小
 */
public class EMChatRowVideo extends EMChatRow {

	private ImageView imageView;
	private TextView sizeView;
	private TextView timeLengthView;
	private View bubbleLayout;
	private VideoMessageBody videoBody;

	public EMChatRowVideo(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		imageView = (ImageView) findViewById(R.id.chatting_content_iv);
		sizeView = (TextView) findViewById(R.id.chatting_size_iv);
		timeLengthView = (TextView) findViewById(R.id.chatting_length_iv);
		percentText = (TextView) findViewById(R.id.percentage);
		bubbleLayout = findViewById(R.id.bubble);
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct == 1 ? R.layout.row_received_video
				: R.layout.row_sent_video, this);
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		bubbleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleClick(message);
				}
			}
		});
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleLongClick(message);
				}
				return true;
			}
		});
	}

	/**
	 * 显示缩略图；本地没有缩略图的一周内消息在发送失败时重新取缩略图
	 */
	private void showVideoThumbView(final String localThumb, final ImageView iv) {
		Bitmap bitmap = ImageCache.getInstance().get(localThumb);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		new AsyncTask<Object, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... args) {
				if (new File(localThumb).exists()) {
					return HeadUtils.decodeScaleImage(localThumb, GloableParams.WIN_WIDTH / 4, GloableParams.WIN_HEIGHT / 4);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null) {
					ImageCache.getInstance().put(localThumb, result);
					iv.setImageBitmap(result);
				} else {
					if (DateUtils.getTimeSpace(message.getMsgTime()) <= 60L * 60L * 24L * 7L) {
						if (message.status == EMMessage.Status.FAIL) {
							if (CommonUtils.isNetWorkConnected(activity)) {
								EMSendManager.fetchThumbnail(message);
							}
						}
					}
				}
			}
		}.execute();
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
			percentText.setVisibility(View.INVISIBLE);
			statusIcon.setVisibility(View.INVISIBLE);
			break;
		case FAIL:
			progressBar.setVisibility(View.INVISIBLE);
			percentText.setVisibility(View.INVISIBLE);
			statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			progressBar.setVisibility(View.VISIBLE);
			percentText.setVisibility(View.VISIBLE);
			percentText.setText(message.progress + "%");
			statusIcon.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSetUpView() {
		videoBody = (VideoMessageBody) message.getBody();
		imageView.setImageResource(R.drawable.default_image);
		timeLengthView.setText(DateUtils.toTime(videoBody.getTimeLength()));
		sizeView.setText(TextFormater.getDataSize(videoBody.getVideoFileLength()));

		if (message.direct == 1) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				// 接收方正在下载
				initCallback();
				videoBody.setDownloadCallback(callback);
			} else {
				progressBar.setVisibility(View.GONE);
				percentText.setVisibility(View.GONE);
				showVideoThumbView(videoBody.getLocalThumb(), imageView);
			}
			return;
		}

		showVideoThumbView(videoBody.getLocalThumb(), imageView);
		updateStatusView();
	}
}
