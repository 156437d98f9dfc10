/*
 * Renders a shared-location message row that shows the address text. onSetUpView reads the
 * location body, sets the address and handles the status inline. Outgoing rows toggle the progress
 * bar and status icon, and incoming rows send one read acknowledgment when the chat mode is not 2.
 * Tapping the address opens BaiduMapActivity with latitude, longitude and address extras, and a
 * long press goes to the item listener.
 */
package com.valvira.panqq.chat.chatrow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.LocationMessageBody;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.pubqq.R;
import com.valvira.pubqq.chat.BaiduMapActivity;

/**
 * 地图分享显示类
 *
 */
public class EMChatRowLocation extends EMChatRow {
	
	private LocationMessageBody locationBody;
	private TextView addressView;

	public EMChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void findViews() {
		addressView = (TextView) findViewById(R.id.tv_location);
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct == 1 ? R.layout.row_received_location
				: R.layout.row_sent_location, this);
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrepareListeners() {
		// locationBody is assigned only in onSetUpView, so that method must have run before this
		// one or the field is still null.
		LatLng latlng = new LatLng(locationBody.getLatitude(), locationBody.getLongitude());
		addressView.setOnClickListener(new MapClickListener(latlng, locationBody.getAddress()));
		addressView.setOnLongClickListener(new OnLongClickListener() {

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

		locationBody = (LocationMessageBody) message.getBody();
		addressView.setText(locationBody.getAddress());

		// The status is handled here directly, because this row has no separate updateStatusView.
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
		} else if (!message.isAcked && message.getChatMode() != 2) {
			// 这里只针对单聊来确认消息发送状态
			try {
				EMSendManager.ackMessageRead(message);
				// isAcked is set only after a successful ack, so an exception leaves the message
				// to be acked again on a later setup.
				message.isAcked = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * The coordinates and address are captured when listeners are prepared; later changes to the
	 * body do not reach an existing listener.
	 */
	class MapClickListener implements OnClickListener {

		LatLng location;
		String address;

		public MapClickListener(LatLng _location, String _address) {
			location = _location;
			address = _address;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, BaiduMapActivity.class);
			// The latitude and longitude are put as doubles taken from the LatLng fields.
			intent.putExtra("latitude", location.latitude);
			intent.putExtra("longitude", location.longitude);
			intent.putExtra("address", address);
			activity.startActivity(intent);
		}

	}

}
