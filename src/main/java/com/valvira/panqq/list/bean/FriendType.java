/*
 * Friend group heading for an expandable list: getId returns typeId, typeId and index start at 0,
 * and the group starts collapsed.
 */
package com.valvira.panqq.list.bean;

/**
 * 好友分组
 */
public class FriendType {

    public String typename;

    public int typeId=0;
    public int index=0;
    public boolean isExpand=false;

    public int getId(){
        return typeId;
    }
    public int getIndex(){
        return index;
    }
    public String getName(){
        return typename;
    }
    public void setName(String typename) {
        this.typename =typename;
    }
    public boolean isExpand(){
        return isExpand;
    }
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
    public void setIndex(int index) {
        this.index=index;
    }
}
