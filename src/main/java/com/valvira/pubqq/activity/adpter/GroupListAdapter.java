/*
 * Turns a list of GroupNode entries into rows showing an avatar, the name with its class ID, and a
 * line with the row number, address and member count. A click on a row's button is passed to an
 * OnMyButClickListener by position. setData swaps the list, and a null list counts as zero rows.
 */
package com.valvira.pubqq.activity.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.GroupNode;
import com.valvira.panqq.list.utils.AddressUtils;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class GroupListAdapter extends ExListAdapter {
	private List<GroupNode> mList;
	private OnMyButClickListener ButClickListener;

	// 定义每项的回调接口
	public interface OnMyButClickListener {
		public void onButClicked(int position);
	}

	private static class ViewHolder {
		public ImageView avator;
		public TextView name;
		TextView content;
		Button command;

	}

	public GroupListAdapter(Context context, List<GroupNode> m) {
		super(context);
		this.mList = m;

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GroupNode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getUser(int position) {
		return mList.get(position).getName();
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are reused through the ViewHolder kept in the view tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_grouplist, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.avator);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.command = (Button) convertView.findViewById(R.id.command);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupNode group = getItem(pos);

		// The modulo keeps the avatar index below 80 for non-negative ids, e.g. imageid 85 uses
		// picture 5.
		int imageid = group.imageid % 80;
		holder.avator.setImageResource(ImagesUtils.images[imageid]);

		String name = group.getName() + "(" + group.getClassId() + ")";
		// The row number is one-based: position 0 gives "1,<address>,<number>/<maxcount>".
		String content = (pos + 1) + "," + AddressUtils.getAddress(group.address)
				+ "," + group.number + "/" + group.maxcount;
		holder.name.setText(name);
		holder.content.setText(content);

		// The listener is replaced on each bind, so a reused row reports its current position, not
		// the one it was built for.
		holder.command.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ButClickListener != null)
					ButClickListener.onButClicked(pos);
			}
		});

		return convertView;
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
		this.mList = (List<GroupNode>) obj;
	}

}
