/*
 * Class or room record like GroupAdminNode, but with openlevel and index instead of power and the
 * admin figures; getName reads classname, getHeadImg reads imageid, and address starts at 0.
 */
package com.valvira.panqq.list.bean;

public class GroupNode {
    public int classId;
    public int number;
    public String classname;
    public int keyword;
    public int address = 0;
    public int maxcount;
    public int status;
    public int openlevel;
    public int index;
    public int imageid;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }


    public int getHeadImg() {
        return imageid;
    }

    public void setHeadImg(int imageid) {
        this.imageid = imageid;
    }

    public String getHeadUrl() {
        return null;
    }

    public void setHeadUrl(int userhead) {
    }

    public String getName() {
        return classname;
    }

    public void setName(String classname) {
        this.classname = classname;
    }
}
