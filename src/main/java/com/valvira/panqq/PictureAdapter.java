/*
 * Supplies an adapter view with one image per drawable id: the constructor wraps each entry of ids
 * in a PictureItem, and getView shows that item's image in a picture_item row that is reused when
 * the view recycles it.
 */
package com.valvira.panqq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	class ViewHolder
	{ 
		public ImageView image;   
	}  
   
	private LayoutInflater inflater;   
	  
	private List<PictureItem> items = new ArrayList<PictureItem>();

	public PictureAdapter(String[] names,int[] ids,Context context) {  
		inflater = LayoutInflater.from(context);//获取布局描述器     
		
		// Item count follows ids.length; item i is labelled "pic" plus i.
		int count = ids.length;
		for(int i=0;i<count;i++)
			items.add(new PictureItem("pic"+i,ids[i]));
	}  
	
	@Override  
	public int getCount() {  
		if(items!=null)
			return items.size();
		return 0;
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
	public View getView(int position, View view, ViewGroup parent) {  
		ViewHolder holder = null;  
		// Inflates a row only when no recycled view is offered and caches its ImageView in the
		// tag, so reused rows skip findViewById.
		if (view == null) {  
			view = inflater.inflate(R.layout.picture_item, null);  
			holder = new ViewHolder();  
			holder.image = (ImageView) view.findViewById(R.id.myprofile_avatarimage);  
			view.setTag(holder);  
		} else {  
			holder = (ViewHolder) view.getTag();  
		}
		
		holder.image.setImageResource(items.get(position).getImageId());

		return view;  
	}  

}
