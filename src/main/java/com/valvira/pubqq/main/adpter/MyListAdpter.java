/*
 * Shows groups of friends as one flat ListView. Each FriendType is a header row, and when that
 * group is expanded it is followed by the Friend rows whose type equals its typeId. getCount and
 * getItem walk the lists in the same order, and getItemViewType takes the row kind from the object
 * getItem returns, so getView knows whether to build a GroupView or a ChildView. Clicking a header
 * flips its expand flag and calls notifyDataSetChanged, which recounts and rebinds the rows, and
 * then tells any group listener.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.pubqq.R;

import java.util.List;

public class MyListAdpter extends BaseAdapter {

    /**
     * Holds whichever row view was created for this row, and the other field stays null. Because
     * the list only hands back a recycled view of the same view type, the field that is read is
     * the one that was set.
     */
    private class ViewHolder {
    	GroupView groupView;
    	ChildView childView;
    }

    /**
     * Wraps the inflated child layout in a RelativeLayout. Inflating with attachToRoot false and
     * then calling addView attaches the layout to this wrapper instead of to parent.
     */
    private static class ChildView extends RelativeLayout {
        private ImageView imgView;
        private TextView nameView;
        private TextView infoView;
        public ChildView(Context context, ViewGroup parent) {
            super(context);
            this.init(parent);
        }

        private void init(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            View view = layoutInflater.inflate(R.layout.layout_item_child, parent, false);
            this.addView(view);
            imgView = (ImageView) view.findViewById(R.id.contactIcon);
            nameView = (TextView) view.findViewById(R.id.name);  
            infoView = (TextView) view.findViewById(R.id.description);
        }

        public void setName(String name) {
        	nameView.setText(name);
        }
    }

    /**
     * Wraps the header layout the same way; setExpand swaps the arrow background between the
     * expand and normal drawables.
     */
    private static class GroupView extends RelativeLayout {
        private ImageView arrowView;
        private TextView nameView;
        private TextView countView;
        public GroupView(Context context, ViewGroup parent) {
            super(context);
            this.init(parent);
        }

        private void init(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            View view = layoutInflater.inflate(R.layout.layout_item_treegroup, parent, false);
            this.addView(view);
            nameView = (TextView) view.findViewById(R.id.groupName);           
            countView = (TextView) view.findViewById(R.id.groupCount);
            arrowView = (ImageView) view.findViewById(R.id.treeIcon);
        }

        public void setName(String name) {
        	nameView.setText(name);
        }

        public void setExpand(boolean isExpand) {
        	arrowView.setBackgroundResource(isExpand?R.drawable.expand:R.drawable.normal);
        }
    }

    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;

    private Context context;
    private List<FriendType> groupList;
    private List<Friend> childList;    

    public MyListAdpter(Context context,List<FriendType> group, List<Friend> child) {
    	this.context = context;
    	groupList=group;
    	childList=child;
    }

    /**
     * Drops references to the context, group list and listeners; after this, getCount returns 0
     * because groupList is null.
     */
    public void destroy() {
        this.context = null;
        this.groupList = null;
        this.groupListener = null;
        this.childListener = null;
    }

    @Override
    public int getCount() {
    	int count = 0;
    	if(groupList != null && groupList.size() > 0){
    		for (FriendType group : groupList) {
    			count++; 				
    			if(childList != null){
    				if(!group.isExpand()){ 
    					continue;
    				}
    				int type=group.typeId;   				
    				for(int j=0;j<childList.size();j++){
    					if(childList.get(j).type==type){
    						count++;
    					}
    				}
    				continue;	
    	    	}
         }
    }
    	return count;	
}

    @Override
    public Object getItem(int position) {
    	int count = 0;
    	if(groupList != null && groupList.size() > 0){
    		for (int i = 0; i < groupList.size(); i++) {
		        FriendType group = groupList.get(i);
		        if (position == count) {
		            return group;
		        }
		        count++;
		        if (group.isExpand()) {
		        	if(childList != null){
		        		int type=group.typeId;
		    			for(int j=0;j<childList.size();j++){
		    				if(childList.get(j).type==type){
		    					// The position is compared before count is incremented, so the
		    					// first matching child takes the position right after its header.
		    					if (position == count++) {
		    						return childList.get(j);
		    					}
		    				}
		    			}
		        	}
		        }
    		}
    	}
    	return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
    	Object obj = this.getItem(position);
        boolean isGroup = obj instanceof FriendType;
        return isGroup ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The view type decides which wrapper is created and stored in the holder, and that
        // wrapper is the row returned to the list.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            RelativeLayout view
            = (this.getItemViewType(position) == VIEW_TYPE_GROUP 
            ? (viewHolder.groupView = new GroupView(this.context, parent))
            : (viewHolder.childView  = new ChildView(this.context, parent)));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout view;
        View.OnClickListener onClickListener;
        if (this.getItemViewType(position) == VIEW_TYPE_GROUP) {
            GroupView groupView = viewHolder.groupView;
            FriendType groupBean = (FriendType) this.getItem(position);
            groupView.setName(groupBean.getName());
            groupView.setExpand(groupBean.isExpand());
            view = groupView;
            // The listener captures this row's bean and position. Flipping isExpand and then
            // notifying makes getCount and getItem include or drop the group's children at the
            // next layout.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupBean.setExpand(!groupBean.isExpand());
                    MyListAdpter.this.notifyDataSetChanged();
                    if (MyListAdpter.this.groupListener != null) {
                        MyListAdpter.this.groupListener.onGroupClicked(groupView, groupBean, position);
                    }
                }
            };
        } else {
            ChildView childView = viewHolder.childView;
            Friend childBean = (Friend) this.getItem(position);
            childView.setName(childBean.getName());
            view = childView;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyListAdpter.this.childListener != null) {
                        MyListAdpter.this.childListener.onChildClicked(childView, childBean, position);
                    }
                }
            };
        }
        // The listener is set again on every bind, so a recycled row acts on its current bean
        // rather than on an earlier one.
        view.setOnClickListener(onClickListener);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two VIEW_TYPE constants, so group and child rows are recycled in separate
        // pools.
        return 2;
    }

    private OnGroupClickListener groupListener;
    private OnChildClickListener childListener;
    public void setChildListener(OnChildClickListener childListener) {
        this.childListener = childListener;
    }
    public void setGroupListener(OnGroupClickListener groupListener) {
        this.groupListener = groupListener;
    }

    private interface OnChildClickListener {
        void onChildClicked(ChildView childView, Friend childBean, int position);
    }

    private interface OnGroupClickListener {
        void onGroupClicked(GroupView groupView, FriendType groupBean, int position);
    }
}
