/*
 * Adapter that turns a list of notification messages (friend requests, group applications and
 * their outcomes) into list rows, each with avatar, sender, title, type, time, text and one status
 * button. Each row's text and button look depend on the message's status. Button clicks are passed
 * to a single registered listener by row position. The list can be swapped later through setData.
 */
package com.valvira.pubqq.activity.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;

import java.util.List;

public class InformListAdapter extends ExListAdapter {
	/**
	 * May be null, in which case the list shows no rows.
	 */
	private List<InformMessage> mList;

	// 定义每项的回调接口
	public interface OnMyButClickListener {
		public void onButClicked(int position);
	}

	/**
	 * Read when a click happens, not when a row is built, so a listener set later also serves rows
	 * already shown; while null, clicks are ignored.
	 */
	private OnMyButClickListener ButClickListener;

	/**
	 * Caches each row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView message;
		LinearLayout groupContainer;
		Button status;
		TextView type;
		TextView title;
		TextView time;
		/**
		 * Original button background, kept so a recycled row can get it back after an agreed or
		 * refused row cleared it.
		 */
		android.graphics.drawable.Drawable statusBg;
	}

	public InformListAdapter(Context context, List<InformMessage> informMessages) {
		super(context);
		this.mList = informMessages;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public InformMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_informlist, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.status = (Button) convertView.findViewById(R.id.user_state);
			// Captured once, at inflation, before any branch below can replace the background.
			holder.statusBg = holder.status.getBackground();
			holder.groupContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_group);
			holder.type = (TextView) convertView.findViewById(R.id.tv_oatype);
			holder.title = (TextView) convertView.findViewById(R.id.tv_oatitle);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InformMessage informMessage = getItem(pos);
		if (informMessage != null) {
			holder.title.setText(informMessage.getTitle());
			holder.message.setText(informMessage.getReason());
			holder.type.setText(informMessage.getType());
			holder.name.setText(informMessage.getFrom());
			// Avatar numbers above 80 wrap around: 85 gives index 5, 160 gives 0, while 80 itself
			// stays 80.
			int imageid = informMessage.getHeadImg();
			if(imageid > 80){
				imageid = imageid % 80;
			}
			holder.avator.setImageResource(ImagesUtils.images[imageid]);
			holder.time.setText(TimeUtil
					.getMsgTime(informMessage.getTime()));
			// Every branch sets the button fully, because a recycled view keeps whatever the
			// previous row left.
			if (informMessage.getStatus() == InformMessage.InformMesageStatus.BEAGREED) {
				// 对方已同意我的好友请求
				holder.status.setVisibility(View.INVISIBLE);
				holder.message.setText("已同意你的好友请求");
			} else if (informMessage.getStatus() == InformMessage.InformMesageStatus.BEINVITEED
					|| informMessage.getStatus() == InformMessage.InformMesageStatus.BEAPPLYED) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("处理");
				// Restores the cached background that an agreed or refused row may have set to
				// null.
				holder.status.setBackgroundDrawable(holder.statusBg);
				holder.status.setEnabled(true);
				if (informMessage.getStatus() == InformMessage.InformMesageStatus.BEINVITEED) {
					// 没有附言时显示成"请求加你为好友"
					if (informMessage.getReason() == null) {
						holder.message.setText("请求加你为好友");
					}
				} else if (informMessage.getStatus() == InformMessage.InformMesageStatus.BEAPPLYED) {
					// 没有附言时显示成"申请加入群：xxx"
					if (TextUtils.isEmpty(informMessage.getReason())) {
						holder.message.setText("申请加入群："
								+ informMessage.getGroupName());
					}
				}
			} else if (informMessage.getStatus() == InformMessage.InformMesageStatus.AGREED) {
				holder.status.setText("已同意");
				holder.status.setBackgroundDrawable(null);
				holder.status.setEnabled(false);
			} else if (informMessage.getStatus() == InformMessage.InformMesageStatus.REFUSED) {
				holder.status.setText("已拒绝");
				holder.status.setBackgroundDrawable(null);
				holder.status.setEnabled(false);
			}
			// From the fourth row on, a message with no status shows a handled label with no
			// background.
			if (pos > 2 && informMessage.getStatus() == null) {
				holder.status.setText("已处理");
				holder.status.setBackgroundDrawable(null);
			}
			// Copied into a final local so the click listener can capture it.
			final int position = pos;
			// 通知回调
			holder.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (ButClickListener != null)
						ButClickListener.onButClicked(position);
				}
			});

		}
		return convertView;
	}

	private void imageBrower(int position, String[] urls2) {
	}

	/**
	 * 设置按钮的监听器
	 * 
	 * @param listener
	 */
	public void setButListener(OnMyButClickListener listener) {
		this.ButClickListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setData(Object obj) {
		// The cast is unchecked, so an object that is not a list throws ClassCastException, while
		// null gives an empty list.
		this.mList = (List<InformMessage>) obj;

	}

}
