/*
 * Chat list row for a red-packet message: it picks the received or sent layout by message
 * direction, binds the greeting and sponsor text views and, for sent messages, shows send progress
 * or the status icon according to the message status.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.pubqq.R;

public class ChatRowRedPacket extends EMChatRow {

	/**
	 * Assigned in findViews, which runs from the base constructor; these fields have no
	 * initializer, so that assignment survives the subclass's own construction.
	 */
	private TextView moneyGreeting;
	private TextView sponsorName;

	public ChatRowRedPacket(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onSetUpView() {

		updateRedPacketStatus();
	}

	@Override
	protected void onPrepareListeners() {

	}

	@Override
	protected void findViews() {
		moneyGreeting = (TextView) findViewById(R.id.tv_money_greeting);
		sponsorName = (TextView) findViewById(R.id.tv_sponsor_name);
	}

	@Override
	protected void inflateLayout() {
		// direct 1: received, 0: sent
		 inflater.inflate((message.direct == 1) ? R.layout.row_received_redpacket: R.layout.row_sent_redpacket, this);

	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	protected void updateRedPacketStatus() {
		// Received messages (direct 1) keep both indicators as inflated; CREATE and FAIL show the
		// status icon, INPROGRESS the spinner, and SUCCESS neither.
		if (message.direct == 0) {
			switch (message.status) {
			case CREATE:
			case FAIL:
				progressBar.setVisibility(View.GONE);
				statusIcon.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				progressBar.setVisibility(View.GONE);
				statusIcon.setVisibility(View.GONE);
				break;
			case INPROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				statusIcon.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	}

}
