/*
 * Record for a user listed under a department: getId returns userId, getImage returns imageid and
 * getName returns nickname. index, imageid, age, address and power all start at 0 until set.
 */
package com.valvira.panqq.list.bean;

public class DepartMent {
    public int userId;
    public int type;
    public int index = 0;//部门下排列序号

    public String nickname;
    public int imageid=0;                //内置头像索引
    public long userhead;                //头像
    public String sex;                  //性别
    public int age =0; //年龄
    public int address=0;

    public int status;                  //状态
    /**
     * Held as a long, wider than the int fields around it.
     */
    public long dwip;                    //公网IP
    public int power=0;

    public void setType(int type ){
        this.type =type;
    }

    public int getType(){
        return type;
    }

    public int getId() {
        return userId;
    }

    public void setPower(int power){
        this.power =power;
    }

    public int getImage() {
        return imageid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return nickname;
    }

    public void setName(String nickname) {
        this.nickname =nickname;
    }

    public int getPower() {
        return power;
    }
}
