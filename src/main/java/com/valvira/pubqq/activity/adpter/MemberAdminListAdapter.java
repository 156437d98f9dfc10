/*
 * Shows a list of UserAdminNode entries, one row each with an avatar, the name and user id, and a
 * two-line summary built from the node's fields. getView reuses rows through a ViewHolder tag and
 * unpacks three packed int fields into four byte-sized counters each. Every row has a command
 * button, and a tap passes the row position to the listener set with setButListener.
 */
package com.valvira.pubqq.activity.adpter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.UserAdminNode;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class MemberAdminListAdapter extends ExListAdapter {
	private List<UserAdminNode> mList;
	private OnMyButClickListener ButClickListener;
	
	public MemberAdminListAdapter(Context context,List<UserAdminNode> list) {
		super(context);
		mList = list;
	}
	
	/**
	 * The cast is unchecked, and nothing here notifies the list, so the caller must redraw it
	 * after swapping data.
	 */
	public void setData(Object data) {
		mList = (List<UserAdminNode>) data;
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public UserAdminNode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns only the name of the entry at position; it throws if the list is null or the
	 * position is out of range.
	 */
	public String getUser(int position){
		return mList.get(position).getName();
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_memberadminlist, null);
			
			holder.avator = (ImageView) view.findViewById(R.id.avator);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.command = (Button) view.findViewById(R.id.command);
			
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		UserAdminNode item = getItem(pos);
		
		int align = item.imageid;
		// Keeps non-negative image ids within 0..79; for example, 163 % 80 = 3.
		align = align%80;
		holder.avator.setImageResource(ImagesUtils.images[align]);
		
		String name = item.getName()+"("+item.getUserId()+")";
		
		// The position is shown 1-based, so the first row starts with 1.
		String str = (pos+1)+","+item.sex+","+item.age+"岁";
		
		// Each of diamond, market and report packs four 8-bit values, lowest byte first. Masking
		// with 0xff after each shift keeps every part in 0..255 even when the int is negative. For
		// example, 0x04030201 prints as 1:2:3:4.
		String money = "绿蓝红金："+(item.diamond&0xff)+":"+((item.diamond>>8)&0xff)+":"+((item.diamond>>16)&0xff)+":"+((item.diamond>>24)&0xff);

		String market = "花蛋救罚："+(item.market&0xff)+":"+((item.market>>8)&0xff)+":"+((item.market>>16)&0xff)+":"+((item.market>>24)&0xff);
		
		String report = "扰骗失空："+(item.report&0xff)+":"+((item.report>>8)&0xff)+":"+((item.report>>16)&0xff)+":"+((item.report>>24)&0xff);
		
		// The money part ends the first line; the market and report parts make up the second line,
		// separated by a comma.
		str += ","+money+"\n"+market+","+report;

		holder.name.setText(name);
		holder.content.setText(str);

		
		// The listener is rebound on each call so a recycled button reports the current pos.
		holder.command.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ButClickListener!=null){
					ButClickListener.onButClicked(pos);
				}
			}
		});
		
		return view;
	}

	private static class ViewHolder {
		public ImageView avator;
		public TextView name;
		TextView content;
		Button command;
	}

	public void setButListener(OnMyButClickListener listener){
		ButClickListener = listener;
	}
	
	public interface OnMyButClickListener {
		void onButClicked(int pos);
	}

}
