/*
 * Chat row for a red-packet acknowledgement: it inflates a single layout for both directions,
 * binds the money text view and adds no behaviour of its own.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.pubqq.R;

public class ChatRowRedPacketAck extends EMChatRow {
    private TextView moneyMsg;

	public ChatRowRedPacketAck(Context context, EMMessage message,
			int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onSetUpView() {
	}

	@Override
	protected void onPrepareListeners() {
	}

	@Override
	protected void findViews() {
		moneyMsg = (TextView) findViewById(R.id.ease_tv_money_msg);
	}

	@Override
	protected void inflateLayout() {
		
		// Both branches name the same layout, so the message direction does not change what is
		// inflated.
		inflater.inflate((message.direct == 1) ? R.layout.row_ack_redpacket: R.layout.row_ack_redpacket, this);
	}

	@Override
	protected void refresh() {
	}

}
