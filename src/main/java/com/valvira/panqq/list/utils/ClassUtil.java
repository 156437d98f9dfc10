/*
 * Queries the shared class list GloableParams.MyClasss, where each EMGroup carries its own member
 * list, by class id and user id. The per-member lookups (getMember, getMemberName, getMemberPower)
 * find classes with a matching id and then scan their members; if several classes share an id,
 * each is searched until the member is found.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

import java.util.List;

public class ClassUtil {
	/**
	 * 
	 * 获取班级总数
	 * 
	 * @return
	 */
	public static int getGroupCount() {
		List<EMGroup> list = GloableParams.MyClasss;
		return list.size();
	}

	/**
	 * 获取班级列表
	 * 
	 * @return
	 */
	public static List<EMGroup> getGroupList() {
		// Returns the shared list itself, so changes made through it alter GloableParams.MyClasss.
		return GloableParams.MyClasss;
	}

	public static EMGroup getGroup(int groupid) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupid) {
				return group;
			}
		}
		return null;
	}

	public static String getGroupName(int groupId) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupId) {
				return group.getName();
			}
		}
		return "";
	}
	

	public static Member getMember(int userid,int groupId) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupId) {
				List<Member> members = group.getMembers();
				for(int i=0;i<members.size();i++)
				{
					if(userid==members.get(i).getUserId())
					{
						return members.get(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取班级某个成员
	 * 
	 * @param userid
	 * @param groupId
	 * @return
	 */
	public static String getMemberName(int userid,int groupId) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupId) {
				List<Member> members = group.getMembers();
				for(int i=0;i<members.size();i++)
				{
					if(userid==members.get(i).getUserId())
					{
						// Reads the nickname field directly; "" when the user is not in any class
						// with this id.
						return members.get(i).nickname;
					}
				}
			}
		}
		return "";
	}

	/**
	 * 获取班级成员数量
	 * 
	 * @param groupId
	 * @return
	 */
	public static int getMemberCount(int groupId) {
		// Counts only the first class with this id; 0 when none matches.
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupId) {
				return group.getMembers().size();
			}
		}
		return 0;
	}

	/**
	 * 0 serves both for a missing member and for a zero power.
	 */
	public static int getMemberPower(int userid,int groupId) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupId) {
				List<Member> members = group.getMembers();
				for(int i=0;i<members.size();i++)
				{
					if(userid==members.get(i).getUserId())
					{
						return members.get(i).getPower();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Searches every class and returns the first positive power held by userid; 0 when none is
	 * positive.
	 */
	public static int isPartner(int userid) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			List<Member> members = group.getMembers();
			for(int i=0;i<members.size();i++)
			{
				if(members.get(i).getUserId()==userid&&members.get(i).getPower()>0)
				{
					return members.get(i).getPower();
				}
			}
		}
		return 0;
	}

	/**
	 * 获取班级成员列表
	 * 
	 * @param groupId
	 * @return
	 */
	public static List<Member> getMemberList(int groupId) {
		List<EMGroup> groups = GloableParams.MyClasss;
		for (EMGroup group : groups) {
			if (group.getId() == groupId) {
				// A matching class with a null member list is skipped and the search goes on; null
				// when nothing is found.
				if(group.getMembers()!=null)
					return group.getMembers();
			}
		}
		return null;
	}
}
