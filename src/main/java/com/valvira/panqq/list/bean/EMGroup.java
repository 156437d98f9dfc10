/*
 * Group record holding its number, names, power and member list. It keeps two names: getName
 * prefers nickname and getGroupName prefers groupname, each falling back to the other.
 */
package com.valvira.panqq.list.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 
 * 群组对象 
 */
public class EMGroup{
	public int Id;                   //群号
	public int imageid =1;               //群图片id
	public String nickname; //群名
	public String groupname;
	public int enyear;
	public int mypower;                 //管理身份
	public int index;
	public int type;
	/**
	 * getMembers hands out this list itself, so changes made through it by callers show up here.
	 */
	public List<Member> members; //成员
	public int getId(){
		return Id;
	}

	public List<Member> getMembers()
	{
		return members;
	}

	public void setId( int Id){
		this.Id =Id;
		
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so nickname "" with groupname "Team" returns
	 * "Team"; if both are empty, the groupname value is returned.
	 */
	public String getName() {
		if(!TextUtils.isEmpty(nickname))
			return nickname;
		return groupname;
	}
	
	
	
	public int getPower() {
		return mypower;
	}
	
	/**
	 * Writes nickname, not groupname, so it changes what getName returns first.
	 */
	public void setName(String name) {
		this.nickname=name;
	}
	

	
	public void setGroupName(String name) {
		this.groupname=name;
	}
	
	public String getGroupName() {
		if(!TextUtils.isEmpty(groupname))
			return groupname;
		return nickname;
	}
	
}
