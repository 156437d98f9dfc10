/*
 * Supplies an ExpandableListView with friends grouped by type. Each FriendType in Group is a
 * header, and its children are the Friend entries in the flat Child list whose type equals the
 * header's typeId, kept in list order. Child lookups rescan Child on every call. refresh hands
 * over the list view and posts a message, and the handler then redraws it; setData swaps both
 * lists.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.list.adpter.ExpandableLisAdapter;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class FriendAdpter extends ExpandableLisAdapter {

	public static class ItemHolder {
		ImageView img;
		TextView name;
		TextView description;
	}

	public static class GroupHolder {
		TextView groupName;
		TextView groupCount;
	}
	
	private ExpandableListView  expandableListView;
	
	/**
	 * handleMessage reads expandableListView, which only refresh sets before sending, so messages
	 * must come through refresh.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {           
			// Collapsing and then re-expanding the group at index 1 makes it lay out its children
			// again before the adapter notifies its observers.
			expandableListView.collapseGroup(1);
			expandableListView.expandGroup(1);
			FriendAdpter.this.notifyDataSetChanged();      
			super.handleMessage(msg);
		}

	};
	
	private List<FriendType> Group ;
	private List<Friend> Child;


	public FriendAdpter(Context context, List<FriendType> group, List<Friend> child) {
		super(context);
		this.Group = group;
		this.Child = child;
	}

	/**
	 * Finds the childPosition-th Friend whose type matches the group's typeId. Example: with Child
	 * types [2,1,2,2], typeId 2 and childPosition 1, j=0 matches with n=0 so n becomes 1, j=1 is
	 * skipped, and j=2 matches with n=1, giving index 2.
	 */
	public Object getChild(int groupPosition, int childPosition) {		
		int type=Group.get(groupPosition).typeId;
		int top=0;
		int n=0;
		for(int j=0;j<Child.size();j++){	
			if(Child.get(j).type==type){
				if(n==childPosition){			
					top=j;
					break;
				}else{
					n++;
				}
			}
		}
		return Child.get(top);
	}

	/**
	 * Runs the same scan as getChild but returns the index into Child instead of the Friend;
	 * getChildView uses that index to read Child directly.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		int type=Group.get(groupPosition).typeId;
		int top=0;
		int n=0;
		for(int j=0;j<Child.size();j++){	
			if(Child.get(j).type==type){
				if(n==childPosition){			
					top=j;
					break;
				}else{
					n++;
				}
			}
		}
		return top;
	}
	/**
	 * Runs the same scan again and returns the matched Friend's userId.
	 */
	public long getUserId(int groupPosition, int childPosition) {
		int type=Group.get(groupPosition).typeId;
		int top=0;
		int n=0;
		for(int j=0;j<Child.size();j++){	
			if(Child.get(j).type==type){
				if(n==childPosition){			
					top=j;
					break;
				}else{
					n++;
				}
			}
		}
		return Child.get(top).userId;
	}
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		ItemHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_child, null);
			holder = new ItemHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.contactIcon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		holder.img.setImageResource(R.drawable.page);
		
		int id=(int)getChildId(groupPosition, childPosition);	
		holder.name.setText(Child.get(id).nickname);   
		int images = Child.get(id).imageid;
		long userhead = Child.get(id).userhead;
		int userImage=images;
		// Image numbers above 80 wrap modulo 80 before indexing ImagesUtils.images, so 85 selects
		// 5.
		if(images>80){
			userImage=userImage%80;
		}
		holder.img.setImageResource(ImagesUtils.images[userImage]);  
		int userid = Child.get(id).userId;
		holder.description.setText("["+userid+"]");
		
		// showUserHead is called only when userhead is above 65536, with the ImageView and 2;
		// otherwise the built-in image set above stays.
		if(userhead > 65536){
			UserheadUtils.showUserHead(userid, userhead, holder.img,2);
		}
		
		return convertView;
	}

	/**
	 * Counts the Friends whose type equals the group's typeId with one full pass over Child.
	 */
	public int getChildrenCount(int groupPosition) {
		int cou=0;

		int type=Group.get(groupPosition).typeId;
		for(int j=0;j<Child.size();j++){		
			if(Child.get(j).type==type){
				cou+=1;
			}
		}

		return cou;
	}

	public Object getGroup(int groupPosition) {		
		return Group.get(groupPosition);
	}

	public int getGroupCount() {
		return Group == null||Group.size()<=0?0:Group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder holder;
	       if (convertView == null) {
	           convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_group, null);
	           holder = new GroupHolder();
	           holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
	           holder.groupCount = (TextView) convertView.findViewById(R.id.groupCount);
	           convertView.setTag(holder);
	       } else {
	           holder = (GroupHolder) convertView.getTag();
	       }
	       String name = Group.get(groupPosition).typename;
	       holder.groupName.setText(name);
	       int cou=getChildrenCount(groupPosition);
	       holder.groupCount.setText("["+cou+"]");	       
          return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Only sends a message here, so the collapse, expand and notify happen later, when the
	 * handler's looper processes it.
	 */
	public void refresh(ExpandableListView list){
		this.expandableListView=list;
		Message msg = new Message();
		handler.sendMessage(msg);
	 }
	
	/**
	 * These are unchecked casts, so any List passes here, and wrong element types fail only later
	 * when elements are read.
	 */
	public void setData(Object group, Object child){
		this.Group=(List<FriendType>) group;
		this.Child=(List<Friend>) child;
	}
}
