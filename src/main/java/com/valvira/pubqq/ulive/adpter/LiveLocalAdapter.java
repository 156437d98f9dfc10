/*
 * Binds a list of LivePerson entries to ListView rows and can patch a single visible row when a
 * person's name or photo changes. getView fills a recycled or new row through a ViewHolder, taking
 * the photo from the base class's bitmap cache keyed by the decimal send id. Each update method
 * maps a send id to a row index with getItemPosition and changes only the on-screen child, so
 * setListView must run first.
 */
package com.valvira.pubqq.ulive.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.list.adpter.BaseLiveLocalAdapter;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.R;

import java.util.List;

public class LiveLocalAdapter extends BaseLiveLocalAdapter{

	/**
	 * Sets the inflater, context and list fields after the base constructor; getView and getCount
	 * read the list passed here.
	 */
	public LiveLocalAdapter(Context context, List<LivePerson> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}
	
	@Override
	public void setData(Object data) {
	}
	public void setListView(ListView mListView)
	{
		this.mListView = mListView;
	}

private void setImageView(ImageView iv,String userId,int position)
 {
	
	Bitmap bitmap = getBitmapFromMemCache(userId);
	
	// On a cache miss the placeholder is set, so a recycled row does not keep the previous
	// person's photo.
	if(bitmap!=null) 
	{
		 iv.setImageBitmap(bitmap);
	
	}else
	{
		iv.setImageResource(R.drawable.empty_photo);
	}
	
 }

/**
 * 更新指定位置的 Item 昵称
 * @param position
 */
private void updateItem(int position)
{
	if(mListView == null)return;
	
	// Rows off screen have no child view; they get the new name when getView next binds them.
	if(position < mListView.getFirstVisiblePosition()||position > mListView.getLastVisiblePosition())
		return;
	
	int index = mListView.getFirstVisiblePosition();
	
	// ListView children are counted from the first visible row, so with first visible 5 and
	// position 7 the row is child 2.
	View view = mListView.getChildAt(position - index);
	
	LivePerson person = getItem(position);
	TextView tvNickName = (TextView)view.findViewById(R.id.tv_nickname);
	tvNickName.setText(person.getNickName());
}

@Override
public void updateItemThumb(int userId)
{
	if(mListView == null)return;

	int position = getItemPosition(userId);
	
	// An unknown send id gives -1, which is below any first visible position, so this check also
	// returns when nothing matches.
	if(position < mListView.getFirstVisiblePosition()||position > mListView.getLastVisiblePosition())
		return;
	
	int index = mListView.getFirstVisiblePosition();
	
	View view = mListView.getChildAt(position - index);
	
	Bitmap bitmap = getBitmapFromMemCache("" + userId);
	// With no cached bitmap the row keeps its current image instead of switching to the
	// placeholder.
	if(bitmap == null)return;
	((ImageView)view.findViewById(R.id.img_item_gridview)).setImageBitmap(bitmap);
	
}


public void updateItemData(int soundId, Bitmap bitmap) {
	
	int position = getItemPosition(soundId);
	if (position < 0)
		return;

	// Message.obtain takes a message from the shared pool; the handler passes arg1 to
	// updateItemNameAndThumb, which treats it as a send id.
	Message msg = Message.obtain();
	msg.arg1 = position;
	msg.arg1 = soundId;

	handler.sendMessage(msg);
}

/**
 * Created by the no-argument constructor while the adapter is built, so handleMessage runs on the
 * Looper of the thread that constructed the adapter.
 */
private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		int pos = msg.arg1;
		
		updateItemNameAndThumb(pos);
	};
};



private void updateItemNameAndThumb(int sendId)
{
	if(mListView == null)return;
	
	int position = getItemPosition(sendId);
	
	if(position < mListView.getFirstVisiblePosition()||position > mListView.getLastVisiblePosition())
		return;
	
	int index = mListView.getFirstVisiblePosition();
	
	View view = mListView.getChildAt(position - index);
	
	LivePerson person = getItem(position);
	//更新昵称
	TextView tvNickName = (TextView)view.findViewById(R.id.tv_nickname);
	tvNickName.setText(person.getNickName());
	//设置头像
	ImageView imageview = (ImageView)view.findViewById(R.id.img_item_gridview);
	String userId = "" + sendId;
	Bitmap bitmap = getBitmapFromMemCache(userId);
	if(bitmap == null)return;
	imageview.setImageBitmap(bitmap);
	
	
}
	@Override
	public int getCount() {
	// A null list counts as zero rows instead of failing.
	if (mList == null) {
			return 0;
	}
		return mList.size();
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
	public int getItemPosition(int sendId) 
	{
		// Linear scan returning the first row whose sendid matches, or -1 when none does.
		for (int i = 0; i < mList.size(); i++) 
		{
	
			LivePerson item  = mList.get(i);
			if (item.sendid==sendId) 
			{
				return i;
			}
		}
		return -1;

	}


	public String getUser(int position)
	{
		return mList.get(position).getNickName();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		
		// Replaces the nickname set just above; only the nickname comes from the person, the other
		// three parts are fixed text.
		String roomUser = person.getNickName() + "," + "女" + ","
				+ "18岁" + "," + "云南大理";
		
		holder.nickName.setText(roomUser);
		
		holder.onlineNum.setText("观看人数"+":"+person.getOnlineNum());

		// The send id is the cache key in decimal form, so id 1234 looks up the bitmap stored
		// under "1234".
		int soundId = person.getSendId();

		int pos = person.getImagePos();
		setImageView(holder.imageView, "" + soundId, pos);

		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView imageView;
		public TextView roomState;
		public TextView nickName;
		public TextView onlineNum;


	}
}
