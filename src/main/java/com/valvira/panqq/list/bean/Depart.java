/*
 * Department node for an expandable tree, holding its name, type, power and display state in
 * public fields. index and imageid start at 1, level starts at -1 until setLevel is called, and
 * both isExpand and show start false, so a fresh node is collapsed and not shown. getPower reads
 * mypower, and getName and setName use deptname.
 */
package com.valvira.panqq.list.bean;

public class Depart {
    public int Id ;
    public String deptname;
    public int type;
    public int mypower;
    public int site;

    public int imageid=1;
    public int index =1;
    public int level =-1;
    public boolean isExpand = false;


    public  int getId(){
        return Id;
    }
    public  String getName(){
        return deptname;
    }
    public  int getType(){
        return type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getPower() {
        return mypower;
    }

    public  boolean show = false;

    public  void setShow(boolean show){
        this.show =show;
    }

    public  boolean isShow(){
        return show;
    }

    public void setName(String deptname) {
        this.deptname =deptname;
    }
}
