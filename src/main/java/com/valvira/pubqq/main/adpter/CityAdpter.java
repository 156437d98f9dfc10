/*
 * Flattens a two-level department tree plus its members into one scrolling list. Depart rows with
 * type 0 are top groups, Depart rows whose type equals a group's Id are its subgroups, and
 * DepartMent rows whose type equals a group or subgroup Id are its members. getCount, getItem and
 * getItemLevel each walk the same order: a top group, then, if it is expanded, each subgroup with
 * that subgroup's members when expanded, then the top group's direct members. getView builds or
 * reuses a group or child row. It indents the row by its level and uses the x of the last touch to
 * pick between toggling expansion and one of the listener callbacks.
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

import com.valvira.panqq.list.adpter.ExTreeAdapter;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

/**
 *
 * 城市列表的适配器
 *
 * 说明;
 *   1.申明一个内部接口监听分组及子项的点击事件;
 *   2.在getView()方法中进行判断,返回对应的View视图;
 *   3.添加子项的点击触发事件;
 */

public class CityAdpter extends ExTreeAdapter{

    /**
     * These two values are the only view types, matching getViewTypeCount returning 2, so the list
     * recycles a row only into a position of the same type.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;

    /**
     * Holds every Depart at both levels in one list; the parent link is the type field, with 0
     * marking a top group.
     */
    private List<Depart> groupList;
    /**
     * Holds members of any group or subgroup; each one's type is the Id of the group it belongs
     * to.
     */
    private List<DepartMent> childList;

    /**
     * Short-click callbacks; either may be null, in which case a group click just toggles
     * expansion and a child click does nothing.
     */
    private OnMyGroupClickListener groupListener;
    private OnMyChildClickListener childListener;

    /**
     * Long-click callbacks; a null one still lets the long click be consumed, so no short click
     * follows it.
     */
    private OnMyGroupLongClickListener groupLongListener;
    private OnMyChildLongClickListener childLongListener;
    /**
     * Holds the x of the most recent touch on any row, written by each row's touch listener before
     * its click listener reads it. Because every row shares this one field, the click logic
     * depends on the touch arriving first for the same gesture.
     */
    private float curTouchPosx;


    /**
     * Only one of the two fields is set, chosen by the view type when the row is first created.
     * Because rows are reused only within their type, the field read later is the one that was
     * filled.
     */
    private class ViewHolder {
        GroupView groupView;
        ChildView childView;
    }

    public CityAdpter(Context context) {
        super(context);
    }

    /**
     * The lists are kept as given, so later changes to them, such as toggled expand flags, show up
     * on the next notifyDataSetChanged.
     */
    public CityAdpter(Context context, List<Depart> groupList,
                            List<DepartMent> childList) {
        super(context);
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * Drops the context, the group list and the short-click listeners; once groupList is null,
     * getCount returns 0 and getItem returns null.
     */
    public void destroy() {
        mContext = null;
        groupList = null;
        groupListener = null;
        childListener = null;
    }

    /**
     * Counts visible rows in the same order getItem walks. For example, take top group A (Id 1,
     * expanded) with subgroup B (Id 5, type 1, expanded), member c1 of B (type 5) and member c2 of
     * A (type 1). The rows are A, B, c1, c2, so the count is 4. With B collapsed, c1 drops out and
     * the count is 3.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                Depart groupBean = groupList.get(i);
                // Only groups of type 0 start a branch; a Depart whose type points at a subgroup
                // rather than a top group is never counted here.
                if (groupBean.type == 0) {
                    count++;
                    // A collapsed top group adds only its own row, skipping its subgroups and
                    // direct members.
                    if (!groupBean.isExpand()) {
                        continue;
                    }
                    // This loop scans the whole group list again for every top group, so the cost
                    // grows with the square of the group count on each call.
                    int pGroupId = groupBean.Id;
                    for (int k = 0; k < groupList.size(); k++) {
                        Depart subGroup = groupList.get(k);
                        if (subGroup.type == pGroupId) {
                            count++;
                            if (!subGroup.isExpand()) {
                                continue;
                            }
                            int subGroupId = subGroup.Id;
                            if(childList != null) {
                                for (int n = 0; n < childList.size(); n++) {
                                    DepartMent childBean = childList.get(n);
                                    if (childBean.type == subGroupId) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    // Direct members of the top group come after all of its subgroups and their
                    // members, which puts them last in the branch.
                    if(childList != null) {
                        for (int n = 0; n < childList.size(); n++) {
                            DepartMent childBean = childList.get(n);
                            if (childBean.type == pGroupId) {
                                count++;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Repeats getCount's walk and returns the row whose running index equals position: a Depart
     * for a group or subgroup, a DepartMent for a member. In the example under getCount, position
     * 2 gives c1 and position 3 gives c2. A position past the end gives null.
     */
    @Override
    public Object getItem(int position) {
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                Depart groupBean = groupList.get(i);
                if (groupBean.type == 0) {
                    // The index is checked before it is incremented, so the first top group is
                    // position 0.
                    if(position == count) {
                        return groupBean;
                    }
                    count++;
                    if (!groupBean.isExpand()) {
                        continue;
                    }

                    int pGroupId = groupBean.Id;
                    for (int k = 0; k < groupList.size(); k++) {
                        Depart subGroup = groupList.get(k);
                        if (subGroup.type == pGroupId) {
                            if(position == count) {
                                return subGroup;
                            }
                            count++;
                            if (!subGroup.isExpand()) {
                                continue;
                            }
                            int subGroupId = subGroup.Id;
                            if(childList != null) {
                                for (int n = 0; n < childList.size(); n++) {
                                    DepartMent childBean = childList.get(n);
                                    if (childBean.type == subGroupId) {
                                        if (position == count) {
                                            return childBean;
                                        }
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    if(childList != null) {
                        for (int n = 0; n < childList.size(); n++) {
                            DepartMent childBean = childList.get(n);
                            if (childBean.type == pGroupId) {
                                if (position == count) {
                                    return childBean;
                                }
                                count++;
                            }
                        }
                    }
                }
            }
        }
        // Reached when position is negative or at least getCount(), or when groupList is null or
        // empty.
        return null;
    }

    /**
     * Ids are plain positions, so the id of a given department changes whenever a branch above it
     * expands or collapses.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the nesting depth used for indenting, following the same walk as getItem. A top
     * group gives 0, a subgroup gives 1, a subgroup's member gives 2 and a top group's direct
     * member gives 1. In the getCount example, the levels are A 0, B 1, c1 2, c2 1.
     */
    public int getItemLevel(int position) {
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                Depart groupBean = groupList.get(i);
                if (groupBean.type == 0) {
                    if(position == count) {
                        return 0;
                    }
                    count++;
                    if (!groupBean.isExpand()) {
                        continue;
                    }

                    int pGroupId = groupBean.Id;
                    for (int k = 0; k < groupList.size(); k++) {
                        Depart subGroup = groupList.get(k);
                        if (subGroup.type == pGroupId) {
                            if(position == count) {
                                return 1;
                            }
                            count++;
                            if (!subGroup.isExpand()) {
                                continue;
                            }

                            int subGroupId = subGroup.Id;
                            if(childList != null) {
                                for (int n = 0; n < childList.size(); n++) {
                                    DepartMent childBean = childList.get(n);
                                    if (childBean.type == subGroupId) {
                                        if (position == count) {
                                            return 2;
                                        }
                                        count++;
                                    }
                                }
                            }
                        }
                    }

                    // Direct members of a top group sit one level under it, the same depth as its
                    // subgroups.
                    if(childList != null) {
                        for (int n = 0; n < childList.size(); n++) {
                            DepartMent childBean = childList.get(n);
                            if (childBean.type == pGroupId) {
                                if (position == count) {
                                    return 1;
                                }
                                count++;
                            }
                        }
                    }
                }
            }
        }
        // An out-of-range position falls back to level 0 rather than failing.
        return 0;
    }

    /**
     * Anything that is not a Depart, including the null getItem returns for an out-of-range
     * position, is treated as a child row.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof Depart) {
            return VIEW_TYPE_GROUP;
        } else {
            return VIEW_TYPE_CHILD;
        }
    }

    /**
     * Counts members under groupId regardless of expansion. It adds the members of each subgroup
     * of groupId, the members of each group nested inside those subgroups, and the direct members
     * of groupId. In the getCount example, A gets 2 (c1 through B, c2 directly) and B gets 1.
     */
    public int getMemberCount(int groupId) {
        int pGroupId = groupId;
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                Depart groupBean = groupList.get(i);
                // Each Depart whose type is groupId is one subgroup; its Id is the parent key for
                // the next level down.
                if (groupBean.type == pGroupId) {
                    int parentGroupId = groupBean.Id;
                    for (int j = 0; j < groupList.size(); j++) {
                        Depart group = groupList.get(j);
                        if (group.type == parentGroupId) {
                            int subGroupId = group.Id;
                            if(childList != null) {
                                for (int k = 0; k < childList.size(); k++) {
                                    DepartMent childBean = childList.get(k);
                                    if (childBean.type == subGroupId) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    // Members hanging directly on the subgroup are added after those of its own
                    // nested groups.
                    if(childList != null) {
                        for(int k=0;k<childList.size();k++) {
                            DepartMent childBean = childList.get(k);
                            if(childBean.type == parentGroupId) {
                                count++;
                            }
                        }
                    }
                }
            }
            // Members whose type is groupId itself are counted once, outside the subgroup loop.
            if(childList != null) {
                for (int i=0;i<childList.size();i++) {
                    DepartMent childBean = childList.get(i);
                    if (childBean.type == pGroupId) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts groups nested under groupId: each direct subgroup adds one, and each group whose type
     * is that subgroup's Id adds one more. In the getCount example, A gives 1 and B gives 0.
     */
    public int getSubCount(int groupId) {
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                Depart groupBean = groupList.get(i);
                if (groupBean.type == groupId) {
                    count++;
                    int pGroupId = groupBean.Id;
                    for (int k = 0; k < groupList.size(); k++) {
                        Depart subGroup = groupList.get(k);
                        if (subGroup.type == pGroupId) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Creates or reuses the row, fills it from getItem, and then sets new touch, click and
     * long-click listeners every time. This is because the captured bean and position differ on
     * each bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        // A new row gets a holder stored as its tag; a recycled row is assumed to carry the holder
        // set here, since only these rows are returned.
        if (convertView == null) {
            holder = new ViewHolder();
            RelativeLayout itemView;
            if (viewType == VIEW_TYPE_GROUP) {
                itemView = new GroupView(mContext, parent);
                holder.groupView = (GroupView) itemView;
            } else {
                itemView = new ChildView(mContext, parent);
                holder.childView = (ChildView) itemView;
            }
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each level adds 20 pixels of left padding, so a member of a subgroup (level 2) is
        // indented by 40.
        int paddingCount = getItemLevel(position);

        if (viewType == VIEW_TYPE_GROUP) {
            GroupView groupView = holder.groupView;
            final Depart groupBean = (Depart) getItem(position);
            String pid = groupBean.getName();
            groupView.setName(pid);
            int groupId = groupBean.Id;
            // The count text reads "[subgroups/members]"; for A in the getCount example it is
            // "[1/2]".
            int subCount = getSubCount(groupId);
            int memberCount = getMemberCount(groupId);
            groupView.setCount("[" + subCount + "/" + memberCount + "]");
            // For groups only the arrow icon is padded, so the whole row is not shifted the way
            // child rows are.
            groupView.arrowView.setPadding(paddingCount * 20, 0, 0, 0);
            convertView = groupView;
            groupView.setExpand(groupBean.isExpand());
            final GroupView gView = groupView;
            final int pos = position;
            // Returning false leaves the touch unconsumed, so the click and long-click listeners
            // still run after the x has been stored.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    curTouchPosx = event.getX();
                    return false;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Touches left of x 150 always toggle expansion without calling the listener.
                    // For example, a tap at x 100 flips isExpand and refreshes the list, which
                    // reruns getCount so the branch appears or disappears.
                    if (curTouchPosx < 150) {
                        groupBean.setExpand(!groupBean.isExpand());
                        notifyDataSetChanged();
                    } else {
                        // Between x 150 and 300 the name callback is used, and from 300 on the
                        // general group callback is used. A callback returning true means it
                        // handled the click, which suppresses the toggle; with no listener, flag
                        // stays true and the group toggles.
                        boolean flag = true;
                        if (groupListener != null) {
                            if (curTouchPosx < 300)
                                flag = !groupListener.onGroupNameClicked(gView, groupBean, pos);
                            else
                                flag = !groupListener.onGroupClicked(gView, groupBean, pos);
                        }

                        if (flag) {
                            groupBean.setExpand(!groupBean.isExpand());
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            // Returning true consumes the long press, so the short-click logic above does not also
            // run.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)
                {
                    if(groupLongListener != null) {
                        groupLongListener.onGroupLongClicked(gView, groupBean, pos);
                    }
                    return true;
                }
            });

        } else {
            ChildView childView = holder.childView;
            final DepartMent childBean = (DepartMent) getItem(position);
            String pid = childBean.getName();
            childView.setName(pid);
            int uid = childBean.userId;
            // The nested view's private fields are reachable here because ChildView is a member of
            // this class.
            holder.childView.infoView.setText("[" + uid + "]");
            int uimage = childBean.imageid;
            // Image ids above 80 wrap with modulo 80: 85 gives 5 and 160 gives 0, while 80 and
            // below index ImagesUtils.images unchanged.
            if(uimage > 80) {
                uimage = uimage % 80;
            }
            holder.childView.imgView.setImageResource(ImagesUtils.images[uimage]);
            // Child rows pad the whole view, so the avatar and text shift right with the level.
            holder.childView.setPadding(paddingCount * 20, 0, 0, 0);
            convertView = childView;
            final ChildView cView = childView;
            final int pos = position;
            // Records the touch x for the click listener below, again without consuming the event.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    curTouchPosx = event.getX();
                    return false;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (childListener != null) {
                        // Touches left of x 350 go to the name callback and the rest go to the
                        // general child callback; with no listener set, the click has no effect.
                        if (curTouchPosx < 350) {
                            childListener.onChildNameClicked(cView, childBean, pos);
                        } else {
                            childListener.onChildClicked(cView, childBean, pos);
                        }
                    }
                }
            });
            // The long press is consumed whether or not a listener is set.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)
                {
                    if(childLongListener != null) {
                        childLongListener.onChildLongClicked(cView, childBean, pos);
                    }
                    return true;
                }
            });
        }

        return convertView;
    }

    /**
     * Must stay in step with the two VIEW_TYPE constants, or recycled rows could reach getView
     * with the wrong holder field filled.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setGroupListener(OnMyGroupClickListener listener) {
        groupListener = listener;
    }

    public void setChildListener(OnMyChildClickListener listener) {
        childListener = listener;
    }

    public void setGroupLongListener(OnMyGroupLongClickListener listener) {
        groupLongListener = listener;
    }

    public void setChildLongListener(OnMyChildLongClickListener listener) {
        childLongListener = listener;
    }

    /**
     * The casts are unchecked, so v1 must be a list of Depart and v2 a list of DepartMent. This
     * method does not refresh the list itself; the new data shows on the next notifyDataSetChanged
     * or relayout.
     */
    @Override
    public void setData(Object v1, Object v2) {
        groupList = (List<Depart>) v1;
        childList = (List<DepartMent>) v2;
    }

    /**
     * Each method returns true when it has handled the click, which stops the adapter from
     * toggling the group's expansion.
     */
    public interface OnMyGroupClickListener {
        boolean onGroupClicked(GroupView groupView, Depart groupBean, int position);
        boolean onGroupNameClicked(GroupView groupView, Depart groupBean, int position);
    }

    /**
     * These return nothing, so a child click never changes the tree state on its own.
     */
    public interface OnMyChildClickListener {
        void onChildClicked(ChildView childView, DepartMent childBean, int position);
        void onChildNameClicked(ChildView childView, DepartMent childBean, int position);
    }

    /**
     * Called on a long press of any group row, whether top level or subgroup.
     */
    public interface OnMyGroupLongClickListener {
        void onGroupLongClicked(GroupView groupView, Depart groupBean, int position);
    }

    public interface OnMyChildLongClickListener {
        void onChildLongClicked(ChildView childView, DepartMent childBean, int position);
    }

    /**
     * A row container that wraps the inflated group layout and exposes setters for its name, count
     * and arrow.
     */
    public static class GroupView extends RelativeLayout {

        private TextView nameView;
        private TextView countView;
        private ImageView arrowView;

        public GroupView(Context context, ViewGroup parent) {
            super(context);
            init(parent);
        }

        /**
         * The parent is passed only so the inflated layout gets matching layout parameters;
         * attachToRoot is false because the view is added to this RelativeLayout instead.
         */
        private void init(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View convertView = inflater.inflate(R.layout.layout_item_treegroup, parent, false);
            addView(convertView);

            nameView = (TextView) convertView.findViewById(R.id.groupName);
            countView = (TextView) convertView.findViewById(R.id.groupCount);
            arrowView = (ImageView) convertView.findViewById(R.id.treeIcon);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setCount(String count) {
            countView.setText(count);
        }

        /**
         * Shows the expanded arrow or the normal one; getView calls this on each bind, so a
         * recycled row never keeps another group's arrow state.
         */
        public void setExpand(boolean isExpand) {
            if (isExpand) {
                arrowView.setImageResource(R.drawable.expand);
            } else {
                arrowView.setImageResource(R.drawable.normal);
            }
        }

    }

    /**
     * A row container for a member, wrapping the inflated child layout with its avatar, name and
     * info text.
     */
    public static class ChildView extends RelativeLayout {

        private ImageView imgView;
        private TextView  nameView;
        private TextView  infoView;

        public ChildView(Context context, ViewGroup parent) {
            super(context);
            init(parent);
        }

        private void init(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View convertView = inflater.inflate(R.layout.layout_item_treechild, parent, false);
            addView(convertView);

            imgView = (ImageView) convertView.findViewById(R.id.contactIcon);
            nameView = (TextView) convertView.findViewById(R.id.name);
            infoView = (TextView) convertView.findViewById(R.id.description);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

    }

}
