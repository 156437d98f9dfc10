/*
 * Feeds an ExpandableListView from plain strings. Group holds the header labels, and Child holds,
 * at the same index, the labels of that header's rows. The list view sizes itself through
 * getGroupCount and getChildrenCount and binds rows in getGroupView and getChildView. Inflated
 * rows are reused through holders kept in their tags. Both lists are stored as passed in.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.pubqq.R;

import java.util.List;

/**
 * 对容器中所有的item视图进行操作
 */
public class ExListViewAdpter extends BaseExpandableListAdapter {


    private Context context;
    private List<String> Group;
    /**
     * Child needs an entry for every index of Group, because getChildrenCount reads
     * Child.get(groupPosition) for each header.
     */
    private List<List<String>> Child;

    /** 初始化source */
    public ExListViewAdpter(Context context, List<String> Group,
            List<List<String>> Child) {
        this.context = context;
        this.Group = Group;
        this.Child = Child;
    }


    // 下面这些都是返回对应的数据

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return Child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, so the same id repeats across groups; getGroupId
        // likewise returns the position.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder=null;
        // Views are inflated and cached only when there is no row to recycle.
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
        itemHolder.img.setImageResource(R.drawable.head);
        // The child string is the row's title; the image and the description text are the same for
        // every row.
        itemHolder.name.setText(Child.get(groupPosition).get(childPosition));
        itemHolder.description.setText("10023");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return Child.get(groupPosition).size();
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
        // toString on the stored String returns it unchanged; a null entry would throw
        // NullPointerException here.
        String groupName=getGroup(groupPosition).toString();
        groupHolder.groupName.setText(groupName);
        int count=getChildrenCount(groupPosition);
        // The count is the size of the matching Child list, e.g. three children show "[3]".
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
     * Tag holder for child rows, filled once when the row is inflated.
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
