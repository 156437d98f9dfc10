/*
 * Shows members in a video grid with a name and a built-in avatar, and replaces the avatar of a
 * visible cell with a cached bitmap when updateItemThumb is called for that user. The grid must be
 * supplied through setGridView before those updates take effect. Avatar clicks go to the listener
 * set through setMyItemClickListener with the member's id, object and position.
 */
package com.valvira.pubqq.ulive.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.BaseRoomAdapter;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.panqq.widget.ExpandGridView;
import com.valvira.pubqq.R;

import java.util.List;

public class VideoPlayGridAdapter extends BaseRoomAdapter {

	/**
	 * These are declared again here and hide the same-named fields of BaseRoomAdapter; this class
	 * reads only its own copies, and setData replaces only this list.
	 */
	protected LayoutInflater mInflater;
	protected List<Member> mList;
	protected GridView mGridView;
	protected Context mContext;


	private OnMyItemClickListener clickListener;

	public VideoPlayGridAdapter(Context context, List<Member> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
	}

	/**
	 * Looks in the bitmap cache, then the head cache, both keyed by the id string, and uses the
	 * placeholder only when both miss.
	 */
	private void setImageView(ImageView iv, String userId,int position) {

		Bitmap bitmap = getBitmapFromMemCache(userId);

		if (bitmap == null) {
			bitmap = getHeadFromMemCache(userId);
		}
		
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.empty_photo);
		}
	}

	@Override
	public void setData(Object data) {
		mList = (List<Member>) data;
	}

	/**
	 * Without a grid, updateItemThumb returns at once.
	 */
	public void setGridView(ExpandGridView mGridView) {
		this.mGridView = mGridView;
	}

	@Override
	public void updateItemThumb(int userId) {
		if (mGridView == null)
			return;

		int position = getItemPosition(userId);

		// An unknown id gives -1 and fails this check, as does any cell scrolled out of view.
		if (position < mGridView.getFirstVisiblePosition()
				|| position > mGridView.getLastVisiblePosition())
			return;

		int index = mGridView.getFirstVisiblePosition();
		// Grid children are counted from the first visible cell, so with first visible 8 and
		// position 10 the cell is child 2.
		View view = mGridView.getChildAt(position - index);

		Bitmap bitmap = getBitmapFromMemCache("" + userId);
		// On a cache miss the cell keeps what it already shows.
		if (bitmap == null)
			return;

		ImageView imageView = (ImageView) view
				.findViewById(R.id.iv_avatar);

		imageView.setImageBitmap(bitmap);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemPosition(int userId) {
		for (int i = 0; i < mList.size(); i++) {
			Member item = mList.get(i);
			if (item.userId == userId) {
				return i;
			}
		}

		return -1;
	}

	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_groupvideo_gridview,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.tv_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads mList directly, the same list getItem and getCount use.
		final Member user = mList.get(position);

		holder.nickName.setText(user.getName());

		final int userid = user.getUserId();

		int headid = user.getHeadImg();

		// Ids up to 1000 get the placeholder and an empty name; the listener is cleared because a
		// recycled cell may still carry one from another member.
		if (userid <= 1000) {
			holder.imageView.setImageResource(R.drawable.empty_photo);
			holder.imageView.setOnClickListener(null);
			holder.nickName.setText("");
		} else {
			// Folds out-of-range numbers, so −82 becomes 2 and 83 becomes 3.
			if(headid<0||headid>80)
			{
				headid = Math.abs(headid)%80;
			}
			
			user.getHeadUrl();

			holder.nickName.setText(user.getName());
			

			// The cell always starts with the built-in avatar; cached bitmaps reach it only
			// through updateItemThumb.
			holder.imageView.setImageResource(ImagesUtils.images[headid]);

			// The captured values are final copies from this bind, and clickListener is read when
			// the click happens.
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (clickListener != null) {

						clickListener.onItemClicked(userid, user, position);
					}
				}
			});

		}

		return convertView;

	}

	private static class ViewHolder {
		public ImageView imageView;
		public TextView nickName;
	}

	/**
	 * Null makes avatar clicks do nothing.
	 */
	public void setMyItemClickListener(OnMyItemClickListener listener) {
		this.clickListener = listener;
	}

	public interface OnMyItemClickListener {
		public void onItemClicked(int userId, Member member, int pos);
	}

}
