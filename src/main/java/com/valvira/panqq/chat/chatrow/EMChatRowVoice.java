package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.VoiceMessageBody;
import com.valvira.panqq.client.callback.msgCallBack;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

import java.io.File;

/**
 * 语音消息显示类：点击播放/停止，收到的语音未听时显示红点
 */
public class EMChatRowVoice extends EMChatRow {

	/** 同一时间只播放一条语音 */
	private static MediaPlayer mediaPlayer;
	private static EMMessage playingMessage;

	private ImageView voiceImageView;
	private TextView voiceLengthView;
	private ImageView readStatusView;
	private View bubbleLayout;
	private VoiceMessageBody voiceBody;

	public EMChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		voiceImageView = (ImageView) findViewById(R.id.iv_voice);
		voiceLengthView = (TextView) findViewById(R.id.tv_length);
		readStatusView = (ImageView) findViewById(R.id.iv_unread_voice);
		bubbleLayout = findViewById(R.id.bubble);
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct == 1 ? R.layout.row_received_voice
				: R.layout.row_sent_voice, this);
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
				if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
					return;
				}
				onVoiceClick();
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

	@Override
	protected void onSetUpView() {
		voiceBody = (VoiceMessageBody) message.getBody();
		voiceLengthView.setText(voiceBody.getDuration() + "\"");
		voiceImageView.setImageResource(playingMessage == message ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);

		if (message.direct == 1) {
			readStatusView.setVisibility(message.isRead ? View.INVISIBLE : View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			return;
		}

		// 发送消息
		switch (message.status) {
		case CREATE:
			resendMessage();
			break;
		case SUCCESS:
			progressBar.setVisibility(View.GONE);
			statusIcon.setVisibility(View.GONE);
			break;
		case FAIL:
			progressBar.setVisibility(View.GONE);
			statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			progressBar.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击正在播放的语音则停止，否则播放；收到的语音文件还不在本地时先下载
	 */
	private void onVoiceClick() {
		if (playingMessage == message) {
			stopPlayVoice();
			refresh();
			return;
		}
		stopPlayVoice();

		String filePath = voiceBody.getLocalUrl();
		if (filePath != null && new File(filePath).exists()) {
			playVoice(filePath);
		} else if (message.direct == 1) {
			Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
			voiceBody.setDownloadCallback(new msgCallBack() {

				@Override
				public void onSuccess(int code, Object obj) {
					updateStatus();
				}

				@Override
				public void onFailure(int code, String msg) {
				}

				@Override
				public void onError(int code, String msg) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
			new Thread() {
				@Override
				public void run() {
					EMSendManager.fetchMessageFile(message);
				}
			}.start();
		}
		refresh();
	}

	private void playVoice(String filePath) {
		final EMMessage playMessage = message;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (playingMessage == playMessage) {
						stopPlayVoice();
						refresh();
					}
				}
			});
			mediaPlayer.start();
			playingMessage = message;
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
			playingMessage = null;
			return;
		}

		// 收到的语音听过后确认已读
		if (message.direct == 1 && !message.isRead) {
			EMConversation conversation = EMChatManager.getInstance().getornewConversation(message.getDestId(),
					message.getChatType());
			conversation.ackReadMessage(message.getMsgId());
		}
	}

	private static void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingMessage = null;
	}
}
