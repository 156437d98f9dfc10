/*
 * User record for administration views, adding diamond, report, market and power figures to the
 * usual profile fields. It keeps the place of origin twice, as the numeric address code, which
 * starts at 0, and as the text straddress. It also keeps the avatar twice: as the built-in index
 * imageid returned by getHeadImg, and as the long userhead written by setHeadUrl.
 */
package com.valvira.panqq.list.bean;

public class UserAdminNode {
    public int userId;
    public String username;

    public String sex;
    public int power;
    public int age =0; //年龄
    public int address = 0;

    public String straddress;           //text籍贯
    public int status;                  //状态
    public long dwip;
    public int market;
    public int diamond;
    public int report;
    public int imageid=0;               //内置头像索引
    public long userhead;               //头像

    public int getHeadImg() {
        return imageid;
    }

    public void setHeadImg(int imageid) {
        this.imageid =imageid;
    }

    /**
     * Returns null regardless of state.
     */
    public String getHeadUrl() {
        return null;
    }

    public void setHeadUrl(int userhead) {
        this.userhead = userhead;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return username;
    }

    public void setName(String username) {
        this.username = username;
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
