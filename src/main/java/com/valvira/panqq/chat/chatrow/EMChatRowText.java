package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

/**
 * 文本消息显示类
 */
public class EMChatRowText extends EMChatRow {

	private TextView contentView;

	public EMChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct == 1 ? R.layout.row_received_message
				: R.layout.row_sent_message, this);
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		contentView.setOnLongClickListener(new OnLongClickListener() {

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
		if (message.direct == 0) {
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
			}
		} else {

			progressBar.setVisibility(View.GONE);

			// 这里只针对单聊来确认消息发送状态
			if (!message.isAcked && message.getChatMode() != 2) {
				try {
					EMSendManager.ackMessageRead(message);
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSetUpView() {
		TextMessageBody body = (TextMessageBody) message.getBody();
		contentView.setText(body.getMessage());
		updateStatusView();
	}
}
