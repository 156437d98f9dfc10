/*
 * Friend record in which getPower and getUserType both return type, so setUserType also changes
 * the power value; getName and setName use nickname, and index, imageid, age and address start at
 * 0.
 */
package com.valvira.panqq.list.bean;

public class Friend {
    public int index = 0;
    public int userId;
    public String nickname;
    public int type; 								//用户类型
    public int imageid=0;               //内置头像索引
    public long userhead;               //头像
    public String sex;                  //性别
    public int age=0;                   //年龄
    public int address =0;             //籍贯
    public long dwip;                   //公网IP
    public int status;                  //状态

    public int getIndex() {
        return index;
    }

    public String getName(){
        return  nickname;
    }

    public void setName(String nickname) {
        this.nickname = nickname;
    }

    public int getPower(){
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType(){
        return type;
    }

    public void setUserType(int type){
        this.type = type;
    }
}
