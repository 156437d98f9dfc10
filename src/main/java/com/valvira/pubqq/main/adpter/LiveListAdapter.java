/*
 * Binds a list of LivePerson entries to layout_item_live rows, showing the room name, a nickname
 * line and the viewer count. A null list makes the adapter report zero rows.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.R;

import java.util.List;

public class LiveListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<LivePerson> mList;
	
    
	public LiveListAdapter(Context context, List<LivePerson> mList){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.mList = mList;
	}
	
	@Override
	public int getCount(){
		
		return mList == null?0:mList.size();
	}

	@Override
	public LivePerson  getItem(int position){
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position){
		
		return position;
	}
	
	
	/**
	 * Returns the nickname at position, so the list must be non-null and the position in range.
	 */
	public String getUser(int position) {
		
		return mList.get(position).getNickName();
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only for a new row and caches the looked-up views in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_item_live, null);
            holder.img_gridview = (ImageView) convertView.findViewById(R.id.img_item_gridview);
            holder.tv_roomname = (TextView) convertView.findViewById(R.id.tv_roomname);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_onlinenum  = (TextView) convertView.findViewById(R.id.tv_onlinenum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }      
        LivePerson item = getItem(position);

        holder.tv_roomname.setText(item.getRoomName());
        holder.tv_nickname.setText(item.getNickName());
        
        // This string replaces the nickname just set on tv_nickname, so that view ends up showing
        // the nickname followed by fixed comma-separated text.
        String desc = item.getNickName() + "," + "女" + "," + "18岁"
				+ "," +"云南大理";     
        holder.tv_nickname.setText(desc);
        // The viewer count follows a fixed label, so 12 viewers shows as 观看人数:12.
        holder.tv_onlinenum.setText("观看人数:" + item.getOnlineNum());
        return convertView;
    }

    private static class ViewHolder {
        public ImageView avator;
        public TextView name;
		Button command;
		TextView content;               
		public ImageView img_gridview;
		public TextView tv_roomname;
		public TextView tv_nickname;
		public TextView tv_onlinenum;
		public RelativeLayout rl_liveicon;
    }

}
