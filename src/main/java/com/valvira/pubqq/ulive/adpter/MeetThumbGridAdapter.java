/*
 * Shows one page of a member list in a grid for the video layout, each cell a built-in avatar and
 * a name. The page number and size are fixed at construction, and every position the grid asks for
 * is offset by page times size into the shared list.
 */
package com.valvira.pubqq.ulive.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.BaseRoomAdapter;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class MeetThumbGridAdapter extends BaseRoomAdapter {



	private int mIndex,mPargerSize;

	public MeetThumbGridAdapter(Context context, List<Member> list, int index,
			int pargerSize) {
		// mContext and mList are inherited fields set again here; getCount and getItem read mList
		// directly.
		super(context, list);
		mContext = context;
		mList = list;
		mIndex = index;
		mPargerSize = pargerSize;
	}

	@Override
	public void setData(Object data) {
       
	}
	
	@Override
	public int getCount() {
		// With 7 members and size 3, page 0 reports 3 cells because 7 > 3, while page 2 reports 7
		// − 6 = 1 because 7 ≤ 9.
		int count = mList.size() <= (mIndex + 1) * mPargerSize ? mList.size()
				- mIndex * mPargerSize : mPargerSize;
		return count;
	}

	@Override
	public Member getItem(int position) {
		// Position 2 on page 1 with size 3 reads list index 5.
		return mList.get(position + mIndex * mPargerSize);
	}

	@Override
	public long getItemId(int position) {
		return (position + mIndex * mPargerSize);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_meetvideo_gridview, null);		
		}	
       
		
		ImageView image = (ImageView) convertView
				.findViewById(R.id.iv_avatar);
		TextView roomRole = (TextView) convertView
				.findViewById(R.id.tv_username);
		
		

		Member mem = getItem(position);
		String name = mem.getName();
		int userId = mem.getUserId();
		int headId = mem.getHeadImg();

		// Ids up to 1000 show the placeholder with no name.
		if (userId  <= 1000) {		
			image.setImageResource(R.drawable.empty_photo);
			roomRole.setText("");
			
		} else {
					
			if(headId<0||headId > 80)
			{
				// Negative or too-large numbers fold into range, so −3 becomes 3 and 85 becomes 5.
				headId = Math.abs(headId)%80;
			}
			
			roomRole.setText(name);
			image.setImageResource(ImagesUtils.images[headId]);

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		return convertView;
	}
	private static class ViewHolder
	{
		public ImageView imageView;
		public TextView nickName;
	}
}
