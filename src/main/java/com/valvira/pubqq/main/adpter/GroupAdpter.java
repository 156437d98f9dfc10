/*
 * Supplies an ExpandableListView with groups. Each EMGroup is a header, and its own members list
 * supplies the children, so child lookups index straight into that list. nType is passed to
 * PowerUtils.getPowerText and UserheadUtils.showUserHead for every member row. Both setData
 * overloads replace only the group list.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.list.adpter.ExpandableLisAdapter;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class GroupAdpter extends ExpandableLisAdapter{
	
	private List<EMGroup> Group;
	private int nType;
	
	public static class ItemHolder {
		ImageView img;
		TextView name;
		TextView description;
	}
	
	public static class GroupHolder {
		TextView groupName;
		TextView groupCount;
	}
	
	public GroupAdpter(Context context,List<EMGroup> group,int nType){
		super(context);
		this.Group = group;
		this.nType = nType;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return Group.get(groupPosition).members.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the member's userId, while group ids are plain positions.
		return Group.get(groupPosition).members.get(childPosition).userId;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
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
		Member mem = Group.get(groupPosition).members.get(childPosition);
		int userid = mem.userId;
		int images = mem.imageid;
		// Here imageid always wraps modulo 80, so 85 selects image 5 and 80 selects 0.
		int userImage=images%80;
		holder.img.setImageResource(ImagesUtils.images[userImage]); 
		long userhead = mem.userhead;
		// A head picture is loaded only when userhead is above 65536, and nType is passed along
		// with it.
		if(userhead > 65536){
			UserheadUtils.showUserHead(userid, userhead, holder.img, nType);
		}
		String userName = mem.getName() + "(" + mem.getUserId() +")";
		// The row number is 1-based, so the first member's description starts with "1,", followed
		// by the power text, sex, age with its suffix, and index.
		String description = (childPosition+1)+ ","
				+ PowerUtils.getPowerText(nType, mem.getPower()) + "," + mem.sex + "," + mem.age
				+ "岁," + mem.index;
		holder.name.setText(userName);
		holder.description.setText(description);
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty members list gives zero children, but Group itself and the position must
		// be valid.
		return Group.get(groupPosition).members == null||Group.get(groupPosition).members.size()<=0?0:Group.get(groupPosition).members.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return Group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return Group == null||Group.size()<=0?0:Group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {	
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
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
	       String nickname = Group.get(groupPosition).nickname;
	       // Falls back to groupname when nickname is null or empty, since TextUtils.isEmpty
	       // checks both.
	       if(TextUtils.isEmpty(nickname)){
	    	   nickname = Group.get(groupPosition).groupname;
	       }
	       holder.groupName.setText(nickname);
	       int cou=getChildrenCount(groupPosition);
	       holder.groupCount.setText("["+cou+"]");	 
          return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * The cast is unchecked: an argument that is not a List throws at once, while a List of other
	 * elements fails only when an element is read.
	 */
	public void setData(Object group) {
		this.Group=(List<EMGroup>) group;		
	}

	@Override
	public void setData(Object group, Object child) {
		this.Group=(List<EMGroup>) group;	
		
	}

}
