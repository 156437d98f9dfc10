/*
 * Class or room record with extra admin figures, diamond, report and market, each exposed through
 * a plain getter and setter. The name and image accessors read classname and imageid, getClassId
 * reads classId, and getPower reads power. address starts at 0 until set.
 */
package com.valvira.panqq.list.bean;

public class GroupAdminNode {
    public int classId;
    public int number;
    public String classname;
    public int keyword;
    public int power;
    public int address = 0;
    public int maxcount;
    public int status;
    public int imageid;
    public int diamond;
    public int report;
    public int market;

    public int getClassId() {
        return classId;
    }
    public void setClassId(int classId) {
        this.classId =classId;
    }


    public int getHeadImg() {
        return imageid;
    }

    public void setHeadImg(int imageid) {
        this.imageid =imageid;
    }

    /**
     * Returns null regardless of state; the image is reachable only through getHeadImg.
     */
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

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond =diamond;
    }
    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power =power;
    }
    public int getMarket() {
        return market;
    }

    public void setMarket(int market) {
        this.market =market;
    }
    public int getReport() {
        return report;
    }

    public void setReport(int report) {
        this.report =report;
    }

}
