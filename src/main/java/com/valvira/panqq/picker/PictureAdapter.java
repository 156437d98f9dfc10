/*
 * Backs an AdapterView with image tiles. The constructor turns an array of drawable resource ids
 * into PictureItem entries, each labelled "pic" plus its index. getView inflates picture_item rows
 * and keeps each row's ImageView in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.valvira.panqq.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvira.panqq.PictureItem;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	private List<PictureItem> items = new ArrayList<PictureItem>();

	private LayoutInflater inflater;

	
	/**
	 * Only paths drives the loop, so it must be non-null, and the names array has no effect on the
	 * items. For example, three ids give pic0, pic1 and pic2.
	 */
	public PictureAdapter(String names[],int paths[],Context context) {
		inflater = LayoutInflater.from(context);
		int length=paths.length;
		for(int i=0;i<length;i++){
			items.add(new PictureItem("pic"+i,paths[i]));
		}
	}

	// getCount()会被外部ListView调用，返回ListView所需要显示的数据项数
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picture_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.myprofile_avatarimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs for both new and recycled rows, so a reused view never keeps the image of the
		// position it showed before.
		holder.image.setImageResource(items.get(position).getImageId());
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
	}
}
