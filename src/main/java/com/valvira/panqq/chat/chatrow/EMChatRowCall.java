/*
 * Renders a voice or video call record in the chat list. inflateLayout picks one of four layouts
 * from the message's read flag and its direction. onSetUpView sets the title and a state line that
 * MediaUtils builds from the body's type and state. When type is 0, the body's own message text
 * replaces that line. Outgoing rows hide their progress and status views, and call
 * updateStatusView only when the type is 1 or 3 and the command is 65 or 66.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.utils.MediaUtils;
import com.valvira.pubqq.R;

/**
 * 语音/视频通话消息显示类
 */

public class EMChatRowCall extends EMChatRow {

	protected TextView fileNameView;
	protected TextView fileSizeView;
	protected TextView fileStateView;
	private ImageView callIconView;
	protected View containerView;

	public EMChatRowCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		fileSizeView = (TextView) findViewById(R.id.tv_file_size);
		fileStateView = (TextView) findViewById(R.id.tv_file_state);
		// percentText is a field of the base row and is assigned here so the base class and this
		// row share it.
		percentText = (TextView) findViewById(R.id.percentage);
		containerView = findViewById(R.id.ll_container);
		callIconView = (ImageView) findViewById(R.id.iv_call_icon);
	}

	@Override
	protected void inflateLayout() {
		// 未读标记区分语音通话与视频通话布局
		if (!message.isRead) {
			// An unread message gets the voice layout and a read one gets the video layout;
			// direction then picks the received or sent variant.
			inflater.inflate(message.direct == 1 ? R.layout.row_received_voice_call
					: R.layout.row_sent_voice_call, this);
		} else {
			inflater.inflate(message.direct == 1 ? R.layout.row_received_video_call
					: R.layout.row_sent_video_call, this);
		}
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		containerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleClick(message);
				}
			}
		});
		// Unlike a click, a long press returns false when no listener is set, so the event is not
		// consumed.
		containerView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleLongClick(message);
					return true;
				}
				return false;
			}
		});
	}

	protected void updateStatusView() {
		// Incoming call rows have no send status to show.
		if (message.direct == 1) {
			return;
		}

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

	@Override
	protected void onSetUpView() {
		CallMessageBody callMessageBody = (CallMessageBody) message.getBody();
		fileNameView.setText(callMessageBody.getTitle());
		if (message.direct == 1) {
			fileNameView.setText(callMessageBody.getTitle());

			int type = callMessageBody.getType();
			int state = callMessageBody.getState();
			// Incoming rows use getRecvMessage and outgoing rows use getSendMessage, each with the
			// same (type, state) pair.
			String contentMsg = MediaUtils.getRecvMessage(type, state);
			fileStateView.setText(contentMsg);
			// For type 0, the MediaUtils text just set is replaced by the body's message.
			if (type == 0) {
				String systemMsg = callMessageBody.getMessage();
				fileStateView.setText(systemMsg);
			}
			return;
		}

		// Both views start hidden and stay hidden unless updateStatusView runs below.
		progressBar.setVisibility(View.GONE);
		statusIcon.setVisibility(View.GONE);

		fileNameView.setText(callMessageBody.getTitle());
		int type = callMessageBody.getType();
		int state = callMessageBody.getState();
		String sendMessage = MediaUtils.getSendMessage(type, state);
		fileStateView.setText(sendMessage);

		if (type == 0) {
			String systemMsg = callMessageBody.getMessage();
			fileStateView.setText(systemMsg);
		}

		int command = callMessageBody.getCommand();
		// For example, type 3 with command 66 reaches updateStatusView, while type 2, or type 1
		// with command 64, leaves the views hidden.
		if ((type == 1) || (type == 3)) {
			if ((command == 65) || (command == 66)) {
				updateStatusView();
			}
		}
	}
}
