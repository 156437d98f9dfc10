/*
 * Routes list queries to a helper chosen by a numeric groupType: 2 goes to FriendUtil, 5 to
 * DepartUtil, 6 to PartyUtil, 7 to CrowdUtil, 8 to ClassUtil, 9 to GroupUtil and 11 to CityUtil.
 * Each method forwards its arguments unchanged and returns the helper's answer. The set of cases
 * differs per method, and a groupType a method does not handle gives 0, an empty string or null.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

public class GroupManger {

	/**
	 * Kind 2 counts friend types and kind 5 counts departs; an unhandled kind gives 0.
	 */
	public static int getGroupCount(int groupType) {
		int num = 0;
		switch (groupType) {
		case 2:
			return FriendUtil.getGroupCount();
		case 11:
			return CityUtil.getGroupCount();
		case 5:
			return DepartUtil.getGroupCount();
		case 6:
			return PartyUtil.getGroupCount();
		case 8:
			return ClassUtil.getGroupCount();
		case 7:
			return CrowdUtil.getGroupCount();
		case 9:
			return GroupUtil.getGroupCount();

		default:
			break;
		}

		return num;
	}

	public static int getMemberCount(int groupType, int groupId) {
		int num = 0;
		switch (groupType) {
		case 2:
			return FriendUtil.getMemberCount(groupId);
		case 11:
			return CityUtil.getMemberCount(groupId);
		case 5:
			return DepartUtil.getMemberCount(groupId);
		case 6:
			return PartyUtil.getMemberCount(groupId);
		case 8:
			return ClassUtil.getMemberCount(groupId);
		case 7:
			return CrowdUtil.getMemberCount(groupId);
		case 9:
			return GroupUtil.getMemberCount(groupId);

		default:
			break;
		}

		return num;
	}

	/**
	 * recordType is passed only for kinds 6, 7, 8 and 9; the other helpers look up by userId
	 * alone.
	 */
	public static String getMemberName(int groupType, int userId, int recordType) {
		String name = "";
		switch (groupType) {
		case 2:
			return FriendUtil.getMemberName(userId);
		case 11:
			return CityUtil.getMemberName(userId);
		case 5:
			return DepartUtil.getMemberName(userId);
		case 6:
			return PartyUtil.getMemberName(userId, recordType);
		case 8:
			return ClassUtil.getMemberName(userId, recordType);
		case 7:
			return CrowdUtil.getMemberName(userId, recordType);
		case 9:
			return GroupUtil.getMemberName(userId, recordType);

		default:
			break;
		}

		return name;

	}

	/**
	 * For kind 2, the result is the friend's type from FriendUtil.getMemberType. For kind 5, it is
	 * DepartUtil's shared-parent check, not the ancestor walk in DepartUtils.getMemberPower.
	 */
	public static int getMemberPower(int groupType, int myId, int groupId) {
		int power = 0;
		switch (groupType) {
		case 9:
			return  GroupUtil.getMemberPower(myId,groupId);
		case 7:
			return CrowdUtil.getMemberPower(myId,groupId);
		case 5:
			return DepartUtil.getMemberPower(myId,groupId);
		case 6:
			return PartyUtil.getMemberPower(myId,groupId);
		case 8:
			return ClassUtil.getMemberPower(myId,groupId);
		
		case 11:
			return CityUtil.getMemberPower(myId,groupId);
		case 2:
			return FriendUtil.getMemberType(myId);
		default:
			break;
		}
		return power;

	}

	public static int getMyAdminPower() {
		return NetConfig.retryTimes;
	}

	/**
	 * Only kinds 5 and 11 are handled; any other groupType yields null.
	 */
	public static Depart getDepart(int groupType, int typeId) {
		switch (groupType) {
		case 5:
			return DepartUtil.getDepart(typeId);
			
		case 11:
			return CityUtil.getDepart(typeId);
			
		default:
			break;
		}
		return null;

	}

	public static DepartMent getDepartMent(int groupType, int userId) {
		switch (groupType) {
		case 5:
			return DepartUtil.getDepartMent(userId);
			
		case 11:
			return CityUtil.getDepartMent(userId);
			
			
		default:
			break;
		}
		return null;

	}

	/**
	 * Handles kinds 6 to 9 only, passing the group id and the index i through unchanged.
	 */
	public static Member getMember(int groupType, int groupid, int i) {
		switch (groupType) {
		case 8:
			return ClassUtil.getMember(groupid,i);
		case 9:
			return  GroupUtil.getMember(groupid,i);
		case 7:
			return CrowdUtil.getMember(groupid,i);
		case 6:
			return PartyUtil.getMember(groupid,i);
		default:
			break;
		}
		return null;

	}

	public static String getGroupName(int groupType, int groupid) {
		switch (groupType) {
		case 9:
			return  GroupUtil.getGroupName(groupid);
		case 7:
			return CrowdUtil.getGroupName(groupid);
		case 5:
			return DepartUtil.getGroupName(groupid);
		case 6:
			return PartyUtil.getGroupName(groupid);
		case 8:
			return ClassUtil.getGroupName(groupid);
		
		case 11:
			return CityUtil.getGroupName(groupid);
		case 2:
			return FriendUtil.getGroupName(groupid);
		default:
			break;
		}
		return "";

	}

	/**
	 * Handles kinds 6 to 9 only; other kinds, including 5 and 11, yield null.
	 */
	public static EMGroup getGroup(int groupType, int groupid) {
		switch (groupType) {
		case 9:
			return  GroupUtil.getGroup(groupid);
		case 7:
			return CrowdUtil.getGroup(groupid);
		case 6:
			return PartyUtil.getGroup(groupid);
		case 8:
			return ClassUtil.getGroup(groupid);
		default:
			break;
		}
		return null;
		
	}

}
