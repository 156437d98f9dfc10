/*
 * Lists EMGroup entries, one row each with an avatar, a title, and a line holding the row number,
 * a power text for mypower, the type and the index. The title prefers the entry's nickname and
 * falls back to its group name, with the id in parentheses either way. getView reuses rows through
 * a ViewHolder tag. Each row's command button passes its position to the listener set with
 * setButListener.
 */
package com.valvira.pubqq.activity.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class MytypeListAdapter extends ExListAdapter {
	private List<EMGroup> mList;
	private OnMyButClickListener ButClickListener;
	
	public MytypeListAdapter(Context context,List<EMGroup> list) {
		super(context);
		mList = list;
	}
	
	/**
	 * The cast is unchecked and nothing here redraws, so the caller must notify the list
	 * afterwards; null gives an empty list.
	 */
	public void setData(Object data) {
		mList = (List<EMGroup>) data;
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public EMGroup getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns getName() of the entry at position; it throws if the list is null or the position is
	 * out of range.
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
			view = mInflater.inflate(R.layout.item_mytypelist, null);
			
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

		EMGroup item = getItem(pos);
		
		int align = item.imageid;
		// Keeps non-negative image ids within 0..79; for example, 90 becomes 10.
		align = align%80;
		holder.avator.setImageResource(ImagesUtils.images[align]);

		String nickname = item.nickname;
		
		String name = "";
		// TextUtils.isEmpty treats both a null and an empty nickname as missing, so either falls
		// back to the group name. For example, group name A with id 12 gives A(12).
		if(TextUtils.isEmpty(nickname)){
			name = item.getGroupName()+"("+item.getId()+")";
		}else{
			name = nickname+"("+item.getId()+")";
		}
		
		
		// The row number is 1-based; 7 is passed to getPowerText together with this entry's
		// mypower.
		String str = (pos+1)+","
				+PowerUtils.getPowerText(7, item.mypower)+","
				+item.type+","
				+item.index;


		holder.name.setText(name);
		holder.content.setText(str);
		
		// The listener is attached on every bind so a recycled button reports the current pos.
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

	public void setButListener(OnMyButClickListener listener){
		ButClickListener = listener;
	}
	
	public interface OnMyButClickListener {
		void onButClicked(int pos);
	}

	/**
	 * Child views cached once per inflated row and reused on every later bind of that row.
	 */
	private static class ViewHolder {
		public ImageView avator;
		public TextView name;
		TextView content;
		Button command;
	}

}
