/*
 * Group member record: getName reads nickname, and getUserId is what getItemPosition in the
 * adapters matches on. getHeadImg returns imageid, which ExGridViewAdapter folds when it is
 * negative or over 80 before picking a drawable.
 */
package com.valvira.panqq.list.bean;

/**
 * 某个群的成员
 */
public class Member {
	public int index = 0;
	public int userId;
	public String nickname;
	public int type;
	public int imageid=0;                //内置头像索引
	public long userhead;               //头像
	public String sex;                  //性别
	public int age =0; //年龄
	public int address = 0;

	public long dwip;                    //公网IP
	public int status;                  //状态
	/**
	 * Unlike the other fields, power is private and starts at 0, so it changes only through
	 * setPower.
	 */
	private int power = 0;

	public int getHeadImg() {
		return imageid;
	}

	public void setHeadImg(int imageid) {
		this.imageid = imageid;
	}

	public String getHeadUrl() {
			return null;

	}

	/**
	 * The int argument is widened into the long userhead.
	 */
	public void setHeadUrl(int userhead) {
		this.userhead =userhead;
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

	public void setPower(int power) {
		this.power =power;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
