/*
 * Renders a big-expression message row in the chat list. The layout is picked from message.direct,
 * where 1 is received and 0 is sent. onSetUpView loads the sticker through Glide, from a nonzero
 * resource id or else from a file path, and uses the default expression drawable as placeholder or
 * fallback. updateStatusView then shows send progress for outgoing rows, or sends one read
 * acknowledgment for incoming rows whose chat mode is not 2.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.valvira.panqq.chat.entity.BigExpressMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;

/**
 * 聊天界面大表情显示类
 */
public class EMChatRowBigExpression extends EMChatRow {

	private ImageView expressionImage;

	public EMChatRowBigExpression(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		// 聊天框中的显示大表情的布局
		expressionImage = (ImageView) findViewById(R.id.iv_image);
	}

	@Override
	protected void inflateLayout() {
		// 根据message,判断是发送消息(0)还是接收消息(1)
		// 根据不同的界面关系，来及拿去不同的消息显示界面
		inflater.inflate(message.direct == 1 ? R.layout.row_received_bigexpression
				: R.layout.row_sent_bigexpression, this);
	}

	@Override
	protected void refresh() {
		// The whole list is redrawn through the adapter, not only this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		int msgDirect = message.direct;
		// A long press is always consumed by returning true, even when no item listener is set.
		expressionImage.setOnLongClickListener(new OnLongClickListener() {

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
				// A CREATE status calls resendMessage; the other statuses only toggle progressBar
				// and statusIcon.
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

			// An incoming row never shows the progress bar, whatever its status.
			progressBar.setVisibility(View.GONE);

			// 这里只针对单聊来确认消息发送状态
			if (!message.isAcked && message.getChatMode() != 2) {
				try {
					EMSendManager.ackMessageRead(message);
					// isAcked is set only after ackMessageRead returns without throwing, so a
					// failed ack is tried again the next time the row is set up.
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSetUpView() {
		BigExpressMessageBody body = (BigExpressMessageBody) message.getBody();
		if (body != null) {
			// A resource id of 0 sends the code to the path branch instead, and a null path shows
			// the default drawable without calling Glide.
			if (body.getBigIcon() != 0) {
				DrawableRequestBuilder<Integer> drawableRequestBuilder = Glide.with(activity)
						.load(body.getBigIcon());
				drawableRequestBuilder.placeholder(R.drawable.ease_default_expression).into(expressionImage);
			} else {
				String path = body.getBigIconPath();
				if (path == null) {
					expressionImage.setImageResource(R.drawable.ease_default_expression);
				} else {
					DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(activity).load(path);
					drawableRequestBuilder.placeholder(R.drawable.ease_default_expression).into(expressionImage);
				}
			}
		}
		// This runs even when the body is null, so status and read acknowledgment are still
		// handled.
		updateStatusView();
	}
}
