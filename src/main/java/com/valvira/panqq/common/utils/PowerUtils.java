package com.valvira.panqq.common.utils;

import com.valvira.panqq.chat.utils.ExPowerUtils;
import com.valvira.panqq.list.utils.CityUtil;
import com.valvira.panqq.list.utils.ClassUtil;
import com.valvira.panqq.list.utils.CrowdUtil;
import com.valvira.panqq.list.utils.DepartUtil;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.list.utils.GroupUtil;
import com.valvira.panqq.list.utils.PartyUtil;

/**
 * 群成员的权限（1..4，4 是群主）和名称，好友、群友关系
 */
public class PowerUtils {

	// 权限 1..4 的名称：部门、群（会议室、俱乐部、社区同）、班
	public static String[][] myPowerText = {
			{ "职员", "主管", "副经理", "经理" },
			{ "成员", "管理员", "副群主", "群主" },
			{ "同学", "班干部", "副班长", "班长" } };

	/**
	 * 群类型对应 myPowerText 的行
	 */
	public static int getPowerIndex(int groupType) {
		if (groupType == 5)
			return 0;
		if (groupType == 8)
			return 2;
		return 1;
	}

	public static String getPowerText(int groupType, int power) {
		if (power < 1)
			return "非成员";
		if (power > 4)
			power = 4;
		return myPowerText[getPowerIndex(groupType)][power - 1];
	}

	public static int getMemberPower(int groupType, int groupId, int userId) {
		return ExPowerUtils.getMemberPower(groupType, groupId, userId);
	}

	/**
	 * 大于0是我的好友（值为好友分组）
	 */
	public static int isMyFriend(int userId) {
		return FriendUtils.getFriendList(userId);
	}

	/**
	 * 大于0是群友：在我的某个群、班、部门、会议室、俱乐部或社区里（值为他在那里的权限）
	 */
	public static int isTogether(int userId) {
		int power = CrowdUtil.isPartner(userId);
		if (power <= 0)
			power = ClassUtil.isPartner(userId);
		if (power <= 0)
			power = DepartUtil.isPartner(userId);
		if (power <= 0)
			power = PartyUtil.isPartner(userId);
		if (power <= 0)
			power = GroupUtil.isPartner(userId);
		if (power <= 0)
			power = CityUtil.isPartner(userId);
		return power;
	}
}
