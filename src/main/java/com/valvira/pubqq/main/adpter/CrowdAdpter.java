/*
 * Feeds an ExpandableListView from a list of EMGroup objects, with one expandable header per group
 * and one row per entry in that group's members list. The list view sizes itself through
 * getGroupCount and getChildrenCount, then binds rows through getGroupView and getChildView. Both
 * bind methods reuse inflated rows through holder objects kept in the view tag. The adapter keeps
 * the caller's list reference itself, so edits to that list appear only after the list view is
 * told the data changed.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.common.utils.PowerUtils;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.pubqq.R;

import java.util.List;

/**
 * 对容器中所有的item视图进行操作
 */
public class CrowdAdpter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Indexed by group position, and each group's members list is indexed by child position; no
     * bounds check is made here.
     */
    private List<EMGroup> Group;

    /** 初始化source */
    public CrowdAdpter(Context context,List<EMGroup> emempGroup) {
        this.context = context;
        this.Group = emempGroup;
    }

    // 下面这些都是返回对应的数据

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Group.get(groupPosition).members.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the member's userId, so a member keeps its id when rows shift;
        // hasStableIds below reports these ids as stable.
        return Group.get(groupPosition).members.get(childPosition).userId;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder=null;
        // A null convertView means there is no row to recycle, so one is inflated and its three
        // views are cached in an ItemHolder tag; a recycled row then skips the findViewById
        // lookups.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_item_child,
                    null);
            itemHolder=new ItemHolder();
            itemHolder.img= (ImageView) convertView.findViewById(R.id.contactIcon);
            itemHolder.name= (TextView) convertView.findViewById(R.id.name);
            itemHolder.description= (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(itemHolder);
        }else{
            itemHolder= (ItemHolder) convertView.getTag();
        }
        // Every row gets the same built-in head image.
        itemHolder.img.setImageResource(R.drawable.head);
        Member em = Group.get(groupPosition).members.get(childPosition);
        // The name is followed by the user id in brackets, e.g. userId 42 gives "<name>(42)".
        String name = em.getName()+"("+em.getUserId()+")";
        // Starts with the 1-based row number, so childPosition 0 gives "1,". Then come the
        // PowerUtils text for the member's power, sex, age with the 岁 suffix, and the index field,
        // all joined by commas.
        String description=(childPosition+1)+","+ PowerUtils.getPowerText(7,em.getPower())+","+em.sex+","+em.age+"岁,"+em.index;
        itemHolder.name.setText(name);
        itemHolder.description.setText(description);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return Group.get(groupPosition).members.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return Group.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return Group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder groupHolder=null;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_item_group,
                    null);
            groupHolder=new GroupHolder();
            groupHolder.groupName= (TextView) convertView.findViewById(R.id.groupName);
            groupHolder.groupCount= (TextView) convertView.findViewById(R.id.groupCount);
            convertView.setTag(groupHolder);
        }else{
            groupHolder= (GroupHolder) convertView.getTag();
        }
        String groupName = Group.get(groupPosition).nickname;
        // Only an exactly empty nickname falls back to groupname.
        if("".equals(groupName))groupName = Group.get(groupPosition).groupname;
        groupHolder.groupName.setText(groupName);
        int count=getChildrenCount(groupPosition);
        // The header count is the member total, e.g. three members show "[3]".
        groupHolder.groupCount.setText("["+count+"]");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Holder stored in a child row's tag; it is created only when a row is first inflated.
     */
    public static class ItemHolder{
        ImageView img;
        TextView name;
        TextView description;
    }
    public static class GroupHolder{
        TextView groupName;
        TextView groupCount;
    }
}
