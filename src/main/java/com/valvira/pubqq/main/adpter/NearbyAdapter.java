/*
 * Binds NearPeople entries to layout_item_nearby rows, showing an avatar, the name, the ids with
 * the send IP, and the sex, IP and signal text. Each row records the x coordinate of its latest
 * touch in one field shared by the whole adapter. Its click handler then uses that value to pick
 * one of the two OnMyClickListener callbacks.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class NearbyAdapter extends BaseAdapter{
	
	private List<NearPeople>  UserInfos;
	private Context mContext;
	private OnMyClickListener childListener;
    /**
     * Shared by all rows; the touch listener writes it before the click that reads it.
     */
    private float curTouchPosx;
	
	public NearbyAdapter(Context context,List<NearPeople> group){
		this.mContext = context;
		this.UserInfos = group;
	}
	
	@Override
	public int getCount() {
		// The list given to the constructor must be non-null.
		return UserInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return UserInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_item_nearby, null);		
		}
		final View itemView = convertView;
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.contactIcon);
		TextView verify = (TextView) convertView.findViewById(R.id.name);
		TextView userid = (TextView) convertView.findViewById(R.id.userid);
		TextView description = (TextView) convertView.findViewById(R.id.description);		
		int imagePos=UserInfos.get(position).getImagePos();
		int userImage=imagePos;
		// Image numbers above 80 wrap modulo 80, so 83 selects 3.
		if(imagePos>80){
			userImage=userImage%80;
		}
		imgIcon.setImageResource(ImagesUtils.images[userImage]);
		int sendid = UserInfos.get(position).getSendId();
		// Called with only the sender id and the ImageView, after the built-in image has been set.
		UserheadUtils.showUserHead(sendid, imgIcon);
		
		verify.setText(UserInfos.get(position).getName());
		userid.setText("["+sendid+"]["+
		UserInfos.get(position).getRecvId()+"]["+UserInfos.get(position).getSendIp()+"]");
		String ip = UserInfos.get(position).getIp();
		String body ="["+UserInfos.get(position).getSexText()+"]"+ip+"["+UserInfos.get(position).getSignal()+"]";
		description.setText(body);
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				curTouchPosx=event.getX();
				return false;
			}         
         });
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No callback is made while no listener has been set.
				if (NearbyAdapter.this.childListener != null) {
					    // A touch with x below 300 in the row's own coordinates counts as a name
					    // click: x=120 calls onMyNameClicked, and x=450 calls onMyClicked.
					    if(curTouchPosx<300){
					    	NearbyAdapter.this.childListener.onMyNameClicked(itemView, position);
					    }else{
					        NearbyAdapter.this.childListener.onMyClicked(itemView, position);	
					    }
                }
			}
		});
		return convertView;
	}
	
    public void setMyClickListener(OnMyClickListener childListener) {
        this.childListener = childListener;
    }

	public interface OnMyClickListener {
		 public void onMyNameClicked(View view,int position);
		 public void onMyClicked(View view,int position);		 
	}
	
	
}
