/*
 * Mutable user record whose accessor names differ from the fields they touch: getHeadImg reads
 * imageid and getName reads username.
 */
package com.valvira.panqq.list.bean;

public class DbUserList{

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    public int userId;
    public String username;
    public int userhead;                //头像
    public String sex;                  //性别
    /**
     * age, address and imageid all start at 0 until set.
     */
    public int age =0; //年龄
    public int address=0;
    public int status;                  //状态
    public int imageid=0;                //内置头像索引
    public int getHeadImg() {
        return imageid;
    }

    public void setHeadImg(int imageid) {
        this.imageid =imageid;
    }

    public String getHeadUrl() {
        return null;
    }

    /**
     * Writes userhead, a field separate from the imageid that getHeadImg returns.
     */
    public void setHeadUrl(int userhead) {
        this.userhead = userhead;
    }

    public String getName() {
        return username;
    }

    public void setName(String username) {
        this.username = username;
    }
}
