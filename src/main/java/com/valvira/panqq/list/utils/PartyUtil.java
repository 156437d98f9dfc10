/*
 * Provides read-only lookups over the shared GloableParams.MyPartys list, in the same way
 * GroupUtil works over MyGroups. Each method scans parties by id and, where needed, that party's
 * Member list by user id. A miss returns null, an empty string or 0 instead of throwing.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

import java.util.List;

public class PartyUtil {

	/**
	 * Returns the first party whose id equals groupId, or null when none matches.
	 */
	public static EMGroup getGroup(int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId)
				return partys;
		}
		return null;
	}

	public static int getGroupCount() {
		return GloableParams.MyPartys.size();
	}

	/**
	 * 获取分组列表
	 */
	public static List<EMGroup> getGroupList() {
		// Returns the shared list itself, so changes made through it affect GloableParams.MyPartys
		// everywhere.
		return GloableParams.MyPartys;
	}

	/**
	 * 根据id获取分组名称
	 * 
	 * @param groupId
	 */
	public static String getGroupName(int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId)
				return partys.getName();
		}
		return "";
	}

	/**
	 * The outer loop keeps going after a matching party that lacks the user, so a later party with
	 * the same id is also searched.
	 */
	public static Member getMember(int userId, int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId) {
				List<Member> members = partys.getMembers();
				for (int i = 0; i < members.size(); i++) {
					if (userId == members.get(i).getUserId())
						return members.get(i);
				}
			}
		}
		return null;
	}

	public static int getMemberCount(int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId)
				return partys.getMembers().size();
		}

		return 0;
	}

	public static List<Member> getMemberList(int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			// A matching party with a null member list is skipped, and the scan continues.
			if (partys.getId() == groupId && partys.getMembers() != null)
				return partys.getMembers();
		}
		return null;
	}

	public static String getMemberName(int userId, int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId) {
				List<Member> members = partys.getMembers();
				for (int i = 0; i < members.size(); i++) {
					if (userId == members.get(i).getUserId())
						return members.get(i).nickname;
				}
			}
		}
		return "";
	}

	public static int getMemberPower(int userId, int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId) {
				List<Member> members = partys.getMembers();
				for (int i = 0; i < members.size(); i++) {
					if (userId == members.get(i).getUserId())
						return members.get(i).getPower();
				}
			}
		}

		return 0;
	}

	/**
	 * Looks through all parties and returns the first positive power held by userId. Entries with
	 * power 0 or below are ignored, so 0 means none was found.
	 */
	public static int isPartner(int userId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			List<Member> members = partys.getMembers();
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).getUserId() == userId && members.get(i).getPower() > 0)
					return members.get(i).getPower();
			}
		}

		return 0;
	}
}
