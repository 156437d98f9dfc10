/*
 * Fills a list of live rooms with one row per LivePerson, showing room name, a nickname line,
 * viewer count and an avatar. Avatars arrive later through UpdataItem, which caches the bitmap
 * under the person's sendid as a decimal string and redraws the list. getView then looks the
 * bitmap up by that same key and falls back to the empty-photo drawable until it is present.
 */
package com.valvira.pubqq.ulive.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.BaseLiveSearchAdapter;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.R;

import java.util.List;

public class LiveSearchAdapter extends BaseLiveSearchAdapter{

	
	public LiveSearchAdapter(Context context, List<LivePerson> list) {
		super(context, list);
	}
	
	/**
	 * Rows whose bitmap is not yet cached get the empty-photo drawable, so a recycled row never
	 * keeps the previous person's image.
	 */
	private void setImageView(ImageView iv,String userId)
	{
		Bitmap bitmap = getBitmapFromMemCache(userId);

		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else
		{
			iv.setImageResource(R.drawable.empty_photo);
		}
	}

	/**
	 * Returns 1 if a row with this sendid exists and the bitmap was cached, or 0 if no such row
	 * exists; for example, userId 42 is cached under "42".
	 */
	public int UpdataItem(int userId,Bitmap bitmap)
	{
		int pos = getItemPosition(userId);
		if (pos < 0)
			return 0;
		
		liveBitmapCaches.put("" + userId, bitmap); // getView shows it in the row
		notifyDataSetChanged();
	        
	        return 1;
	}

	
	/**
	 * Linear scan returning the first index whose sendid matches, or -1 when none does, so
	 * duplicates resolve to the earliest row.
	 */
	public int getItemPosition(int userId)
	{
		for(int i=0 ;i<mList.size();i++)
		{
			LivePerson item = mList.get(i);
			if(item.sendid == userId)
			return i;
		}
		
		return -1;
				
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in the view's tag to skip findViewById on recycled rows.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_item_live, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_item_gridview);
			holder.roomState = (TextView) convertView
					.findViewById(R.id.tv_roomname);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.onlineNum = (TextView) convertView
					.findViewById(R.id.tv_onlinenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LivePerson person = getItem(position);
		
		holder.roomState.setText(person.getRoomName());
		holder.nickName.setText(person.getNickName());
		
		String roomUser = person.getNickName() + "," + "女" + ","
				+ "18岁" + "," + "云南大理";
		
		holder.nickName.setText(roomUser);
		holder.onlineNum.setText("观看人数"+":"+person.getOnlineNum());
		setImageView(holder.imageView, "" + person.sendid);

		return convertView;
	}

	@Override
	public void setData(Object data) {
		
		// Replaces the list without calling notifyDataSetChanged itself.
		mList = (List<LivePerson>)data;
	}

	@Override
	public LivePerson getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		if (mList == null) {
			return 0;
	    }
		return mList.size();
	}
	
	
	private static class ViewHolder {
		public ImageView imageView;
		public TextView roomState;
		public TextView nickName;
		public TextView onlineNum;

	}

}
