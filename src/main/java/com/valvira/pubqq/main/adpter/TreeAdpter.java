/*
 * Flattens a department tree into one scrolling list of top-level departments (Depart with type
 * 0), their sub-departments (Depart whose type equals the parent's Id) and members (DepartMent
 * whose type equals a department Id). getCount, getItem and getItemLevel each walk the lists in
 * the same order, so they must change together. That order is a top department; then, if it is
 * expanded, each sub-department followed by its members when that one is expanded too; then the
 * top department's direct members. getView builds group or member rows, shows counts, indents by
 * level, and uses the last touch x to decide whether a click toggles expansion or goes to a
 * listener. Expansion state lives in the Depart objects, so toggling it and calling
 * notifyDataSetChanged reshapes the list.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class TreeAdpter extends BaseAdapter {
    

    private Context context;
    
	private List<Depart> groupList;		//部门列表
	private List<DepartMent> childList;	//成员信息列表
    
    private OnMyGroupClickListener groupListener;
    private OnMyChildClickListener childListener;
    private OnMyChildLongClickListener childLongListener;
    private OnMyGroupLongClickListener groupLongListener;
    
    /**
     * X coordinate of the latest touch on any row. Each row's touch listener stores it before the
     * click fires, and the click listener reads it to decide which region was hit.
     */
    private float curTouchPosx;
    
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;
    
    public interface OnMyGroupClickListener{
    	boolean onGroupClicked(GroupView groupView, Depart group, int position);
    	boolean onGroupNameClicked(GroupView groupView, Depart group, int position);
    }
    
    public interface OnMyChildClickListener{
    	void onChildClicked(ChildView childView, DepartMent child, int position);
    	void onChildNameClicked(ChildView childView, DepartMent child, int position);
    }
    
    public interface OnMyGroupLongClickListener{
    	void onGroupLongClicked(GroupView groupView, Depart group, int position);
    }
    
    public interface OnMyChildLongClickListener{
    	void onChildLongClicked(ChildView childView, DepartMent child, int position);
    }
    
    
    /**
     * Clears the context, department list and click listeners; afterwards getCount returns 0
     * because groupList is null.
     */
    public void destroy(){
    	context = null;
    	groupList = null;
    	groupListener = null;
    	childListener = null;
    }
    
    
    @Override
    public int getItemViewType(int position) {
    
        // getItem walks the tree on every call, so this is linear in list size. A position past
        // the end gives null and is treated as a member row.
        if(getItem(position) instanceof Depart){
        	return VIEW_TYPE_GROUP;
        } else {
        	return VIEW_TYPE_CHILD;
        }
        

    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list recycles group views only for departments and member views only
        // for members. getView relies on this when it reads the holder from a recycled view's tag.
        return 2;
    }
    
    public TreeAdpter(Context context, List<Depart> groupList, List<DepartMent> childList) {
        this.context = context;	        
        this.groupList = groupList;
        this.childList = childList;
    }
    
    /**
     * Replaces both lists without refreshing, so callers must call notifyDataSetChanged for the
     * rows to change.
     */
    public void setData(List<Depart> groupList, List<DepartMent> childList)
    {
    	this.groupList = groupList;
    	this.childList = childList;
    }
    
    public void setGroupListener(OnMyGroupClickListener listener){
        this.groupListener=listener;
    }
    
    public void setChildListener(OnMyChildClickListener listener){
    	this.childListener = listener;
    }
    
    public void setGroupLongListener(OnMyGroupLongClickListener listener){
        this.groupLongListener=listener;
    }
    
    public void setChildLongListener(OnMyChildLongClickListener listener){
    	this.childLongListener = listener;
    }

    //顶层部门，展开时含子部门及成员
    @Override
    public int getCount()
    {
    	if (groupList == null || groupList.size() <= 0)
    	{
    		return 0;
    	}
    	
    	// Counts rows in display order. For example, one expanded top department with two
    	// sub-departments, one of them expanded with three members, plus four direct members,
    	// gives 1 + 2 + 3 + 4 = 10.
    	int nCount = 0;
    	for (int i = 0; i < groupList.size(); i++)
    	{
    		Depart group = groupList.get(i);
    		if (group.type != 0)
    		{
    			continue;
    		}
    		
    		nCount++;
    		if (!group.isExpand())
    		{
    			continue;
    		}
    		
    		// Sub-departments are found by scanning the whole group list for a type equal to this
    		// Id, so they appear in list order.
    		int nID = group.Id;
    		for (int j = 0; j < groupList.size(); j++)
    		{
    			Depart group0 = groupList.get(j);
    			if (group0.type != nID)
    			{
    				continue;
    			}
    			
    			nCount++;
    			// A collapsed sub-department, or a null member list, adds only the
    			// sub-department's own row.
    			if (!group0.isExpand() || childList == null) continue;
    			
    			int nCurID = group0.Id;
    			for (int m = 0; m < childList.size(); m++)
    			{
    				if (childList.get(m).type == nCurID)
    				{
    					nCount++;
    				}
    			}
    		}
    		
    		// Direct members of the top department are counted after all of its sub-departments
    		// and their members.
    		if (childList == null) continue;
    		
    		for (int k = 0; k < childList.size(); k++)
    		{
    			if (childList.get(k).type == nID)
    			{
    				nCount++;
    			}
    		}
    	}
    	
    	return nCount;
    }

    @Override
    public Object getItem(int position)
    {
    	if (groupList == null || groupList.size() <= 0)
    	{
    		return null;
    	}
    	
    	int nIndex = 0;
    	for (int i = 0; i < groupList.size(); i++)
    	{
    		Depart group = groupList.get(i);
    		if (group.type != 0)
    		{
    			continue;
    		}
    		
    		// Position is compared before nIndex advances, so nIndex always equals the row number
    		// of the item being examined. This follows getCount step for step.
    		if (position == nIndex)
    		{
    			return group;
    		}
    		nIndex++;
    		if (!group.isExpand())
    		{
    			continue;
    		}
    		
    		int nID = group.Id;
    		for (int j = 0; j < groupList.size(); j++)
    		{
    			Depart group0 = groupList.get(j);
    			if (group0.type != nID)
    			{
    				continue;
    			}
    			
    			if (position == nIndex)
    			{
    				return group0;
    			}
    			nIndex++;
    			if (!group0.isExpand() || childList == null) continue;
    			
    			int nCurID = group0.Id;
    			for (int m = 0; m < childList.size(); m++)
    			{
    				if (childList.get(m).type != nCurID)
    				{
    					continue;
    				}
    				
    				if (position == nIndex)
    				{
    					return childList.get(m);
    				}
    				nIndex++;
    			}
    		}
    		
    		if (childList == null) continue;
    		
    		for (int k = 0; k < childList.size(); k++)
    		{
    			if (childList.get(k).type != nID)
    			{
    				continue;
    			}
    			
    			if (position == nIndex)
    			{
    				return childList.get(k);
    			}
    			nIndex++;
    		}
    	}
    	
    	// Reached only when position is at or past the row count.
    	return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //0 顶层部门，1 子部门或部门成员，2 子部门成员
    public int getItemLevel(int position)
    {
    	if (groupList == null || groupList.size() <= 0)
    	{
    		return 0;
    	}
    	
    	// Follows the same walk as getItem. It returns 1 for sub-departments and for a top
    	// department's direct members, and 2 for members of a sub-department; an out-of-range
    	// position yields 0.
    	int nIndex = 0;
    	for (int i = 0; i < groupList.size(); i++)
    	{
    		Depart group = groupList.get(i);
    		if (group.type != 0)
    		{
    			continue;
    		}
    		
    		if (position == nIndex)
    		{
    			return 0;
    		}
    		nIndex++;
    		if (!group.isExpand())
    		{
    			continue;
    		}
    		
    		int nID = group.Id;
    		for (int j = 0; j < groupList.size(); j++)
    		{
    			Depart group0 = groupList.get(j);
    			if (group0.type != nID)
    			{
    				continue;
    			}
    			
    			if (position == nIndex)
    			{
    				return 1;
    			}
    			nIndex++;
    			if (!group0.isExpand() || childList == null) continue;
    			
    			int nCurID = group0.Id;
    			for (int m = 0; m < childList.size(); m++)
    			{
    				if (childList.get(m).type != nCurID)
    				{
    					continue;
    				}
    				
    				if (position == nIndex)
    				{
    					return 2;
    				}
    				nIndex++;
    			}
    		}
    		
    		if (childList == null) continue;
    		
    		for (int k = 0; k < childList.size(); k++)
    		{
    			if (childList.get(k).type != nID)
    			{
    				continue;
    			}
    			
    			if (position == nIndex)
    			{
    				return 1;
    			}
    			nIndex++;
    		}
    	}
    	
    	return 0;
    }

    /**
     * Counts members below a department whether or not it is expanded. For department 5 with
     * sub-department 7, which has sub-department 9, and with 2, 3 and 4 members typed 5, 7 and 9,
     * the inner loops add 4 then 3 and the final loop adds 2, giving 9.
     */
    public int getMemberCount(int type)
    {
    	if (groupList == null || groupList.size() <= 0)
    	{
    		return 0;
    	}
    	
    	int nMemberCount = 0;
    	for (int i = 0; i < groupList.size(); i++)
    	{
    		Depart group = groupList.get(i);
    		if (group.type != type)
    		{
    			continue;
    		}
    		
    		int nID = group.Id;
    		for (int j = 0; j < groupList.size(); j++)
    		{
    			Depart group0 = groupList.get(j);
    			if (group0.type != nID)
    			{
    				continue;
    			}
    			
    			int nCurID = group0.Id;
    			if (childList == null) continue;
    			
    			for (int m = 0; m < childList.size(); m++)
    			{
    				DepartMent child = childList.get(m);
    				if (child.type != nCurID)
    				{
    					continue;
    				}
    				
    				nMemberCount++;
    			}
    		}
    		
    		//--other member
    		if (childList == null) continue;
			
			for (int k = 0; k < childList.size(); k++)
			{
				DepartMent child = childList.get(k);
				if (child.type != nID)
				{
					continue;
				}
				
				nMemberCount++;
			}
    	}
    	
    	if (childList == null) return nMemberCount;
    	
    	for (int n = 0; n < childList.size(); n++)
		{
			DepartMent child = childList.get(n);
			if (child.type != type)
			{
				continue;
			}
			
			nMemberCount++;
		}
    	
    	return nMemberCount;
    }
    
    /**
     * Counts departments one and two levels below the given id. For example, subs 7 and 8 under 5,
     * plus 9 under 7, give 3; deeper levels are not counted.
     */
    public int getSubCount(int type)
    {
    	if (groupList == null || groupList.size() <= 0)
    	{
    		return 0;
    	}
    	
    	int nSubCount = 0;
    	for (int i = 0; i < groupList.size(); i++)
    	{
    		Depart group = groupList.get(i);
    		if (group.type != type)
    		{
    			continue;
    		}
    		
    		nSubCount++;
    		
    		int nID = group.Id;
    		for (int j = 0; j < groupList.size(); j++)
    		{
    			Depart group0 = groupList.get(j);
    			if (group0.type != nID)
    			{
    				continue;
    			}
    			
    			nSubCount++;
    		}
    	}
    	
    	return nSubCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is decided first so that a new row is built as a GroupView or a ChildView to
        // match the item.
        int viewType = getItemViewType(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (viewType == VIEW_TYPE_GROUP) {
                convertView = new GroupView(context,parent);
                viewHolder.groupView = (GroupView)convertView;
            } else {
                convertView = new ChildView(context,parent);
                viewHolder.childView = (ChildView)convertView;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        //设置等级
        int level = getItemLevel(position);

        
        if (viewType == VIEW_TYPE_GROUP) { //分组
            final GroupView groupView = viewHolder.groupView;
                        
            final Depart groupBean=(Depart) getItem(position);
            groupView.setName(groupBean.getName());
                        
            int deptID = groupBean.Id;
            int subCount = getSubCount(deptID);
            int mbrCount = getMemberCount(deptID);
            // Shown as sub-department count over member count, for example "[3/9]".
            String sCount = "[" + subCount + "/" + mbrCount + "]";
            groupView.setCount(sCount);
            
            // Only the arrow is indented, by 20 pixels per level, which shifts sub-departments
            // right of top departments.
            groupView.arrowView.setPadding(level * 20, 0, 0, 0);

            groupView.setExpand(groupBean.isExpand());


            groupView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					curTouchPosx = event.getX();
					// Returning false lets the event continue, so click and long-click still fire
					// after the position is saved.
					return false;
				}
            	
			});

            groupView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                	// Touches left of x 250 only toggle the arrow. From 250 up to 500 they go to
                	// onGroupNameClicked, and from 500 on to onGroupClicked.
                	if (curTouchPosx < 250) {
                		//箭头事件
                		groupBean.setExpand(!groupBean.isExpand());
            			TreeAdpter.this.notifyDataSetChanged();
            			return;
                	}
                	
                    boolean result=false;
                    if (groupListener!=null){
                    	if (curTouchPosx < 500) {
                    		//姓名
	                        result=groupListener.onGroupNameClicked(groupView, groupBean, position);
                    	} else {
                    		//整个区域
	                        result=groupListener.onGroupClicked(groupView, groupBean, position);
                    	}
                    }
                    if (!result){//result为true，代表已经处理过点击事件，adapter不再处理；否则是交由adapter进行处理，这种情况下点击分组title起到展开、折叠列表的作用。
                    	groupBean.setExpand(!groupBean.isExpand());
            			TreeAdpter.this.notifyDataSetChanged();
                    }
                }
            });

            groupView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    if (groupLongListener!=null){
                        groupLongListener.onGroupLongClicked(groupView, groupBean, position);
                    }
                    return true;//返回值true标示事件被处理
                }

            });

        } else {//子定义
            final ChildView childView = viewHolder.childView;
            
            final DepartMent childBean=(DepartMent) getItem(position);
            childView.setName(childBean.getName());
            
            int userID = childBean.userId;
            viewHolder.childView.infoView.setText("[" + userID + "]");
            
            // Image ids above 80 wrap by modulo, so 95 becomes 15.
            int picID = childBean.imageid;
            if (picID > 80) {
            	picID = picID % 80;
            }
            
            viewHolder.childView.imgView.setImageResource(ImagesUtils.images[picID]);
            
            // Unlike group rows, the whole member view is padded by 20 pixels per level, so direct
            // members (level 1) sit left of sub-department members (level 2).
            childView.setPadding(level * 20, 0, 0, 0);

            childView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					curTouchPosx = event.getX();
					return false;
				}
            	
			});
            
            childView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (childListener!=null){
                    	// Member rows split at x 400: left of it counts as the name, the rest as
                    	// the whole row. With no listener set, a click does nothing.
                    	if (curTouchPosx < 400) {
                    		//姓名
                    		childListener.onChildNameClicked(childView, childBean, position);
                    	} else {
                    		//整个区域
                    		childListener.onChildClicked(childView, childBean, position);
                    	}
                    }
                }
            });
            childView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    if (childLongListener!=null){
                        childLongListener.onChildLongClicked(childView, childBean, position);
                    }
                    return true;//返回值true标示事件被处理
                }

            });
        }
        return convertView;
    }
    
    /**
     * Holds whichever of the two views the row was built as; the other field stays null.
     */
    private class ViewHolder{
        ChildView childView;
        GroupView groupView;
    }
    public static class GroupView extends RelativeLayout{

    	private TextView nameView;
    	private TextView countView;
    	private ImageView arrowView;

        public GroupView(Context context,ViewGroup parent) {
            super(context);
            init(parent);
        }

        /**
         * Inflates the row layout without attaching it, then adds it as the child of this
         * RelativeLayout so the lookups below find its views.
         */
        private void init(ViewGroup parent) {
        	View groupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_treegroup, parent, false);
        	addView(groupView);
        	
        	nameView = (TextView)groupView.findViewById(R.id.groupName);
        	countView = (TextView)groupView.findViewById(R.id.groupCount);
        	arrowView = (ImageView)groupView.findViewById(R.id.treeIcon);
        	
        }

        public void setName(String name){
        	this.nameView.setText(name);
        }

        public void setCount(String count){
        	this.countView.setText(count);
        }
        
        /**
         * Sets the expanded or collapsed arrow image from the Depart's state on each bind.
         */
        public void setExpand(boolean expand){
            if (expand){
            	this.arrowView.setImageResource(R.drawable.expand);
            } else {
            	this.arrowView.setImageResource(R.drawable.normal);
            }
        }


    }

    public static class ChildView extends RelativeLayout{

    	private TextView nameView;
        private TextView infoView;
        private ImageView imgView;

        public ChildView(Context context,ViewGroup parent) {
            super(context);
            init(parent);
        }

        private void init(ViewGroup parent) {
        	View childView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_treechild, parent, false);
        	addView(childView);
        	
        	imgView = (ImageView)childView.findViewById(R.id.contactIcon);
        	nameView = (TextView)childView.findViewById(R.id.name);
        	infoView = (TextView)childView.findViewById(R.id.description);
        	
        }

        public void setName(String name){
        	this.nameView.setText(name);
        }
        

    }

}
