/*
 * Binds a list of InviteMessage entries to adapter rows, one row per message, each showing an
 * avatar, the sender, a reason line, an optional group row and a status button. getView recycles
 * rows through a ViewHolder tag, then picks the button's look and the reason text from the message
 * status. Only rows whose status is BEINVITEED or BEAPPLYED get an enabled button; a tap passes
 * the row position to the listener registered with setButListener. setData swaps the backing list
 * without redrawing, so refresh should follow it.
 */
package com.valvira.pubqq.activity.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.InviteMessage;
import com.valvira.panqq.common.bean.InviteMessage.InviteMesageStatus;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.Address;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class InviteListAdapter extends ExListAdapter {
	private List<InviteMessage> mList;
	/**
	 * Receives the row position when an enabled status button is tapped; it may stay null, and
	 * then taps do nothing.
	 */
	private OnMyButClickListener ButClickListener;
	
	
	/**
	 * Redraws the rows from the current list; this is needed after setData or after the list's
	 * contents change, since neither of those triggers a redraw here.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	
	public InviteListAdapter(Context context,List<InviteMessage> list) {
		super(context);
		mList = list;
	}

	/**
	 * The cast is unchecked: data must be a List, but its elements are only checked as
	 * InviteMessage when a row reads them. Null is allowed and makes getCount return 0.
	 */
	public void setData(Object data) {
		mList = (List<InviteMessage>) data;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public InviteMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// A null convertView means there is no row to recycle, so a new one is inflated from
		// mInflater, which comes from ExListAdapter. Its child views are cached in a ViewHolder
		// tag so later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_invitelist, null);

			holder.avator = (ImageView) view.findViewById(R.id.avatar);
			holder.reason = (TextView) view.findViewById(R.id.message);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.status = (Button) view.findViewById(R.id.user_state);
			holder.groupContainer = (LinearLayout) view
					.findViewById(R.id.ll_group);
			holder.groupname = (TextView) view.findViewById(R.id.tv_groupName);
			holder.time = (TextView) view.findViewById(R.id.time);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		InviteMessage item = getItem(pos);
		
		// A null entry returns the row unbound, so a recycled row keeps whatever it last showed.
		if(item == null){
			return view;
		}
		
		// A chattype of 5 or more shows the group-name row; lower values hide it with GONE, so it
		// takes no space.
		if (item.chattype >= 5) {
			holder.groupContainer.setVisibility(View.VISIBLE);
			holder.groupname.setText(item.getGroupName());
		} else {
			holder.groupContainer.setVisibility(View.GONE);
		}
		
		// The reason is set first so the status branches below can overwrite it with fixed text.
		holder.reason.setText(item.getReason());
		holder.name.setText(item.getFrom());
		int align = item.getHeadImg();
		// Only values above 80 are wrapped into the images table; for example, 85 becomes 85 % 80
		// = 5.
		if(align>80){
			align = align%80;
		}
		holder.avator.setImageResource(ImagesUtils.images[align]);
		
		// BEAGREED hides the button with INVISIBLE, which keeps its space, and replaces the reason
		// with fixed text.
		if (item.getStatus() == InviteMesageStatus.BEAGREED) {
			holder.status.setVisibility(View.INVISIBLE);
			holder.reason.setText("已同意你的请求");
		} else {
			if (item.getStatus() == InviteMesageStatus.BEINVITEED||item.getStatus() == InviteMesageStatus.BEAPPLYED) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setEnabled(true);
				holder.status.setText("同意");
				
					if (item.getStatus() == InviteMesageStatus.BEINVITEED) {
						// For BEINVITEED only a null reason gets the default text; an empty string
						// is shown as it is.
						if (item.getReason() == null) {
							// 如果没写理由
							holder.reason.setText("请求加你为好友");
						}
					} else{ // application to join group
						
						// For BEAPPLYED, a null or an empty reason falls back to text built from
						// the group name.
						if(TextUtils.isEmpty(item.getReason())){
							holder.reason.setText("申请加入群："+ item.getGroupName());
						}
							
					} 

					// A fresh listener is attached on every bind, so a recycled button reports
					// this row's pos rather than the one it was first built for.
					holder.status.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ButClickListener != null) {
								ButClickListener.onButClicked(pos);
							}
						}
					});
			} else {
				// Statuses other than AGREED, REFUSED and BEREFUSED leave the button text empty.
				String str = "";

				if (item.getStatus() == InviteMesageStatus.AGREED) {
					str = "已同意";
				} else if (item.getStatus() == InviteMesageStatus.REFUSED) {
					str = "已拒绝";
				}else if (item.getStatus() == InviteMesageStatus.BEREFUSED) {
					str = "已拒绝你的请求";
				}
				holder.status.setText(str);
				// Removing the background and disabling the button makes it act as a plain label.
				holder.status.setBackgroundDrawable(null);
				holder.status.setEnabled(false);
			}
		}
		return view;
	}

	/**
	 * Child views looked up once when a row is inflated and reused on every later bind of that
	 * row.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView groupname;
		TextView reason;
		Button status;
		LinearLayout groupContainer;
		TextView time;
	}
	
	public void setButListener(OnMyButClickListener listener) {
		ButClickListener = listener;
	}
	
	public interface OnMyButClickListener {
		void onButClicked(int pos);
	}
	
	
	private void imageBrower(int position, String[] urls) {}
	
	private String getAddress(int address) {
		List<Address> list;
		list = GloableParams.AddressList;

		String name1 = "";
		int addressid = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == address) {
				name1 = list.get(i).getName();
				addressid = list.get(i).gettype();
			}
		}

		if(addressid<0){
			return "";
		}
		
		if (addressid == 0) {
			return name1;
		}

		String name2 = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == addressid) {
				name2 = list.get(i).getName();
				addressid = list.get(i).gettype();
			}
		}

		return name2 + name1;
	}
}
