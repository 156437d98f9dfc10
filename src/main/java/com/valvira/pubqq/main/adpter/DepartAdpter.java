/*
 * Flattens a two-level department tree and its members into one scrolling list for ExTreeAdapter.
 * A Depart with type 0 is top-level, and a Depart whose type equals a top-level Id sits under that
 * entry. A DepartMent whose type equals a Depart Id belongs to that department. getCount, getItem
 * and getItemLevel each walk the lists in the same order: the top-level entry; then, if it is
 * expanded, each sub-department, followed by that sub-department's members when it is expanded;
 * then the top-level entry's own members. Because all three use this order, a position means the
 * same row in each. getView binds rows, indents them by level, and routes taps by their x
 * coordinate either to expansion or to the registered listeners.
 */
package com.valvira.pubqq.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvira.panqq.common.utils.UserheadUtils;
import com.valvira.panqq.list.adpter.ExTreeAdapter;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class DepartAdpter extends ExTreeAdapter {
    /**
     * View type values returned by getItemViewType. getViewTypeCount reports two, so a recycled
     * row only comes back to a row of the same kind.
     */
    private static final int VIEW_TYPE_CHILD = 1;
    private static final int VIEW_TYPE_GROUP = 0;

    private OnMyChildClickListener childListener;
    private OnMyChildLongClickListener childLongListener;
    private OnMyGroupClickListener groupListener;
    private OnMyGroupLongClickListener groupLongListener;
    private List<DepartMent> childList;
    private List<Depart> groupList;
    /**
     * X of the latest touch event on any row, in that row's own coordinates. This single field is
     * shared by all rows, and the click handlers read it to decide what a tap means.
     */
    private float curTouchPosx;

    public DepartAdpter(Context context) {
        super(context);
    }

    public DepartAdpter(Context context,List<Depart> dpartList,List<DepartMent> dpartMentList) {
        super(context);
        groupList = dpartList;
        childList = dpartMentList;
    }

    /**
     * Drops the context, the department list and the plain click listeners. Afterwards getCount
     * returns 0 because groupList is null, so the list shows no rows.
     */
    public void destroy() {
        mContext = null;
        groupList = null;
        groupListener = null;
        childListener = null;
    }

    @Override
    public int getCount() {
        // A null or empty department list yields no rows, even if members exist.
        if (groupList == null || groupList.size() <= 0) return 0;
        int count = 0;
        for (int i = 0; i < groupList.size(); i++) {
            Depart group = groupList.get(i);
            // Only top-level entries start a branch; sub-departments are reached through the inner
            // loop, and a Depart nested more than two levels deep is not counted.
            if(group.type!=0)continue;
            count++;
            // Example: a top-level Id 5 that is expanded, a collapsed sub-department Id 9 with
            // type 5, and one member with type 5. This branch adds 1 + 1 + 1 = 3 rows; if Id 9
            // were expanded, its members would come right after it.
            if (group.isExpand()) {
                int departid = group.Id;
                for (int i2 = 0; i2 < groupList.size(); i2++) {
                    Depart group2 = groupList.get(i2);
                    if(group2.type != departid)continue;
                    count++;
                    if (group2.isExpand()) {
                        int departid2 = group2.Id;
                        if(childList!=null){
                            for(int ci = 0;ci<childList.size();ci++){
                                DepartMent c = childList.get(ci);
                                if(c.type==departid2){
                                    count++;
                                }
                            }
                        }
                    }
                }
                // Direct members of the top-level department come after all of its
                // sub-departments.
                if(childList!=null){
                    for(int ci = 0;ci<childList.size();ci++){
                        DepartMent c = childList.get(ci);
                        if(c.type == departid){
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Mirrors getCount step for step, with count holding the position of the next row. A
        // change to one walk's order or filters has to be made in getCount and getItemLevel too,
        // or positions stop matching.
        if (groupList == null || groupList.size() <= 0) return null;
        int count = 0;
        for (int i = 0; i < groupList.size(); i++) {
            Depart group = groupList.get(i);
            if(group.type!=0)continue;
            if (position == count) {
                return group;
            }
            count++;
            if (group.isExpand()) {
                int departid = group.Id;
                for (int i2 = 0; i2 < groupList.size(); i2++) {
                    Depart group2 = groupList.get(i2);
                    if(group2.type!=departid)continue;
                    if (position == count) {
                        return group2;
                    }
                    count++;
                    if (group2.isExpand()) {
                        int departid2 = group2.Id;
                        if(childList!=null){
                            for(int ci = 0;ci<childList.size();ci++){
                                DepartMent c = childList.get(ci);
                                if(c.type!=departid2)continue;
                                if (position == count) {
                                    return c;
                                }
                                count++;
                            }
                         }
                    }
                }
                if(childList!=null){
                    for(int ci = 0;ci<childList.size();ci++){
                        DepartMent c = childList.get(ci);
                        if(c.type!=departid)continue;
                        if (position == count) {
                            return c;
                        }
                        count++;
                    }
                }
            }
        }
        // Positions at or past getCount match nothing and return null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever a branch above it opens or closes.
        return position;
    }

    /**
     * Returns the indentation depth for a position. A top-level department is 0, a sub-department
     * or a top-level department's member is 1, and a sub-department's member is 2. With the
     * example in getCount, positions 0, 1 and 2 give 0, 1 and 1.
     */
    public int getItemLevel(int position) {
        if (groupList == null || groupList.size() <= 0) return 0;
        int count = 0;
        for (int i = 0; i < groupList.size(); i++) {
            Depart group = groupList.get(i);
            if(group.type!=0)continue;
            if (position == count) {
                return 0;
            }
            count++;
            if (group.isExpand()) {
                int departid = group.Id;
                for (int i2 = 0; i2 < groupList.size(); i2++) {
                    Depart group2 = groupList.get(i2);
                    if(group2.type!=departid)continue;
                    if (position == count) {
                        return 1;
                    }
                    count++;
                    if (group2.isExpand()) {
                        int departid2 = group2.Id;
                        if(childList!=null){
                            for(int ci = 0;ci<childList.size();ci++){
                                DepartMent c = childList.get(ci);
                                if(c.type!=departid2)continue;
                                if (position == count) {
                                    return 2;
                                }
                                count++;
                            }
                        }
                    }
                }
                if(childList!=null){
                    for(int ci = 0;ci<childList.size();ci++){
                        DepartMent c = childList.get(ci);
                        if(c.type!=departid)continue;
                        if (position == count) {
                            return 1;
                        }
                        count++;
                    }
                }
            }
        }
        // Out-of-range positions report level 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any Depart is shown as a group row. Every other result, including null for a bad
        // position, is shown as a child row.
        if (getItem(position) instanceof Depart) {
            return VIEW_TYPE_GROUP;
        }
        return VIEW_TYPE_CHILD;
    }

    /**
     * Counts members at or below departid across three levels: its own members, members of
     * departments whose type is departid, and members of the departments one level below those.
     * Example: department 5 has one member and a sub-department 9 (type 5) with two members, so
     * the result is 3.
     */
    public int getMemberCount(int departid){
        if (groupList == null || groupList.size() <= 0) return 0;
        int count = 0;
        for (int i = 0; i < groupList.size(); i++) {
            Depart group = groupList.get(i);
            if(group.type!=departid)continue;
            int id2 = group.Id;
            for (int i2 = 0; i2 <  groupList.size(); i2++) {
                Depart group2 = groupList.get(i2);
                if(group2.type!=id2)continue;
                int cid = group2.Id;
                if(childList!=null){
                    for(int ci = 0;ci<childList.size();ci++){
                        DepartMent c = childList.get(ci);
                        if(c.type!=cid)continue;
                        count++;
                    }
                }
            }
            if(childList!=null) {
                for (int c = 0; c < childList.size(); c++) {
                    DepartMent child = childList.get(c);
                    if(child.type!=id2)continue;
                    count++;
                }
            }
        }
        if(childList!=null) {
            for (int c = 0; c < childList.size(); c++) {
                DepartMent child = childList.get(c);
                if(child.type!=departid)continue;
                count++;
            }
        }
        return count;
    }
    /**
     * Counts the departments below departid over two levels: those whose type is departid, plus
     * those whose type is one of their Ids. In the example above, department 5 has one
     * sub-department, so this returns 1 and the header reads [1/3].
     */
    public int getSubCount(int departid){
        if (groupList == null || groupList.size() <= 0) return 0;
        int count = 0;
        for (int i = 0; i < groupList.size(); i++) {
            Depart group = groupList.get(i);
            if(group.type!=departid)continue;
            count++;
            int id2 = group.Id;
            for (int i2 = 0; i2 <  groupList.size(); i2++) {
                Depart group2 = groupList.get(i2);
                if(group2.type!=id2)continue;
                    count++;
            }
        }
        return count;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is worked out before the recycled view is read, so the holder field used is the
        // one filled when that view was created for the same type.
        int type = getItemViewType(position);
        ViewHolder holder;
        // A new row gets a holder with only the matching field filled; the other field stays null.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == VIEW_TYPE_GROUP) {
                convertView = new GroupView(mContext, parent);
                holder.groupView = (GroupView) convertView;
            } else {
                convertView = new ChildView(mContext, parent);
                holder.childView = (ChildView) convertView;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int level = getItemLevel(position);
        if (type == VIEW_TYPE_GROUP) {
            final GroupView groupView = holder.groupView;
            final  Depart groupBean = (Depart) getItem(position);
            groupView.setName(groupBean.getName());
            int departid = groupBean.Id;
            // The header reads "[subdepartments/members]". Both numbers count the whole tree under
            // this department, whether or not it is expanded.
            groupView.setCount("["+getSubCount(departid)+"/" + getMemberCount(departid)+"]");
            // Group rows indent only their arrow image, while child rows below indent the whole
            // row. The indent is 20 pixels per level, so level 2 starts 40 pixels in.
            holder.groupView.arrowView.setPadding( 20*level, 0, 0, 0);
            groupView.setExpand(groupBean.isExpand());
            // Returning false lets the event go on to click and long-click handling; the stored x
            // is read when the click fires.
            groupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    curTouchPosx = event.getX();
                    return false;
                }
            });
            groupView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap with x below 150 only toggles expansion and skips the listener. From
                    // 150 up to 300 it goes to onGroupNameClicked, and from 300 on it goes to
                    // onGroupClicked. Example: x 200 calls onGroupNameClicked, and the branch
                    // toggles unless that call returns true.
                    if(curTouchPosx<150){
                        groupBean.setExpand(!groupBean.isExpand());
                        // Toggling changes getCount and every position below this row, so the list
                        // has to rebind.
                        notifyDataSetChanged();
                    } else {
                        // With no listener set, every tap toggles.
                        boolean canExpand = true;
                        if(groupListener!=null) {
                            if(curTouchPosx<300.0f) {
                                canExpand = !groupListener.onGroupNameClicked(groupView, groupBean, position);
                            }else{
                                canExpand = !groupListener.onGroupClicked(groupView,groupBean,position);
                            }
                        }
                        if (canExpand) {
                            groupBean.setExpand(!groupBean.isExpand());
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            groupView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (groupLongListener != null) {
                        groupLongListener.onGroupLongClicked(groupView, groupBean,position);
                    }
                    // Returns true even with no listener, so a long press does not also fire the
                    // click.
                    return true;
                }
            });
        } else {
            final ChildView childView = holder.childView;
            final DepartMent childBean = (DepartMent) getItem(position);
            childView.setName(childBean.getName());
            int userid = childBean.userId;
            holder.childView.infoView.setText("["+userid+"]");
            int headiconid = childBean.imageid;
            // Image ids above 80 wrap modulo 80, e.g. 85 selects entry 5 of ImagesUtils.images.
            if(headiconid>80){
                headiconid = headiconid%80;
            }
            holder.childView.imgView.setImageResource(ImagesUtils.images[headiconid]);
            long  useherid = childBean.userhead;
            // Only userhead values above 65536 are passed to UserheadUtils to fill the image;
            // otherwise the built-in image set just above stays.
            if(useherid > 65536){
                UserheadUtils.showUserHead(userid,useherid,holder.childView.imgView,5);
            }
            holder.childView.setPadding( 20*level, 0, 0, 0);
            childView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    curTouchPosx = event.getX();
                    return false;
                }
            });

            childView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (childListener != null) {
                        // Child taps split at x 300: the left part calls onChildNameClicked and
                        // the rest calls onChildClicked. With no listener set, a tap does nothing.
                        if (curTouchPosx<300){
                            childListener.onChildNameClicked(childView, childBean, position);
                        }else{
                            childListener.onChildClicked(childView, childBean, position);
                        }
                    }
                }
            });
            childView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (childLongListener != null) {
                        childLongListener.onChildLongClicked(childView, childBean, position);
                    }
                    return true;
                }
            });
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setChildListener(OnMyChildClickListener childListener) {
        this.childListener = childListener;
    }

    public void setChildLongListener(OnMyChildLongClickListener childLongListener) {
        this.childLongListener = childLongListener;
    }

    /**
     * Only swaps the list references; rows change when the list next asks for data. The casts are
     * unchecked, so a list with the wrong element type fails only when an element is read.
     */
    @Override
    public void setData(Object groupData, Object childrenData) {
        groupList = (List<Depart>) groupData;
        childList = (List<DepartMent>) childrenData;
    }

    public void setGroupListener(OnMyGroupClickListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setGroupLongListener(OnMyGroupLongClickListener groupLongListener) {
        this.groupLongListener = groupLongListener;
    }

    /**
     * 组视图
     */
    public static class GroupView extends RelativeLayout {
        private TextView nameView;
        private TextView countView;
        private ImageView arrowView;

        public GroupView(Context context, ViewGroup parent) {
            super(context);
            init(parent);
        }


        private void init(ViewGroup parent) {
            // Inflated with parent so its layout params resolve, but not attached. addView then
            // puts it inside this RelativeLayout, so the row content sits one layer down.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_treegroup, parent, false);
            addView(view);
            nameView = (TextView) view.findViewById(R.id.groupName);
            countView = (TextView) view.findViewById(R.id.groupCount);
            arrowView = (ImageView) view.findViewById(R.id.treeIcon);
        }

        //设置显示个数
        public void setCount(String count) {
            countView.setText(count);
        }

        /**
         * 设置显示箭头
         *
         * @param isExpand
         */
        public void setExpand(boolean isExpand) {
            // Set on every bind, because a recycled row may have shown another department's state.
            if (isExpand) {
                arrowView.setImageResource(R.drawable.expand);
            } else {
                arrowView.setImageResource(R.drawable.normal);
            }
        }

        public void setName(String name) {
            nameView.setText(name);
        }
    }
    /**
     * 子视图
     *
     */
    public static class ChildView extends RelativeLayout {
        private TextView nameView;
        private TextView infoView;
        private ImageView imgView;

        public ChildView(Context context, ViewGroup parent) {
            super(context);
            init(parent);
        }


        private void init(ViewGroup parent) {
            // Same pattern as GroupView: inflated against parent for layout params, then added as
            // the only child of this layout.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_treechild, parent, false);

            addView(view);
            imgView = (ImageView) view.findViewById(R.id.contactIcon);
            nameView = (TextView) view.findViewById(R.id.name);
            infoView = (TextView) view.findViewById(R.id.description);
        }

        public void setName(String name) {
            nameView.setText(name);
        }
    }
    public interface OnMyGroupClickListener {
        //返回true不自动展开子项
        boolean onGroupNameClicked(GroupView groupView, Depart dpartment, int groupPosition);
        /**
         * Follows the same return rule as onGroupNameClicked; it is called for taps at x 300 or
         * more.
         */
        boolean onGroupClicked(GroupView groupView, Depart dpartment, int groupPosition);
    }

    public interface OnMyGroupLongClickListener {
        void onGroupLongClicked(GroupView groupView, Depart dpartment, int groupPosition);
    }

    public interface OnMyChildClickListener {
        /**
         * Called for child taps at x 300 or more; the third argument is the flat list position,
         * not a group index.
         */
        void onChildClicked(ChildView childView, DepartMent departmentChild, int groupPosition);
        void onChildNameClicked(ChildView childView, DepartMent childBean, int position);
    }

    public interface OnMyChildLongClickListener {
        void onChildLongClicked(ChildView childView, DepartMent departmentChild, int groupPosition);
    }

    /**
     * Kept in each row's tag; only one of its fields is set, matching the row's view type.
     */
    private class ViewHolder {
        GroupView groupView;
        ChildView childView;
    }
}
