/*
 * Queries the shared lists GloableParams.Citys (Depart groups) and GloableParams.CityMates
 * (DepartMent members) without changing them, mostly by linear scans that stop at the first match.
 * Members are matched to a group through their type, and isSameParent compares the type values of
 * two Depart entries. getMemberPower(int,int) combines a member lookup with isSameParent to decide
 * whether a member's power reaches another group.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.ArrayList;
import java.util.List;

public class CityUtil {
	/**
	 * 
	 * 获取该同城总群数
	 * 
	 * @return
	 */
	public static int getGroupCount() {
		List<Depart> citys = GloableParams.Citys;
		return citys.size();
	}

	/**
	 * 获取群列表
	 * 
	 * @return
	 */
	public static List<Depart> getGroupList() {
		// Returns the shared list itself, so changes made through it alter GloableParams.Citys.
		return GloableParams.Citys;
	}

	public static Depart getDepart(int groupId) {
		List<Depart> citys = GloableParams.Citys;
		for (Depart depart : citys) {
			if (depart.getId() == groupId) {
				return depart;
			}

		}
		return null;
	}

	public static String getGroupName(int groupId) {
		List<Depart> citys = GloableParams.Citys;
		for (Depart depart : citys) {
			if (depart.getId() == groupId) {
				return depart.getName();
			}
		}
		return "";
	}

	public static DepartMent getDepartMent(int userId) {
		for (int i = 0; i < GloableParams.CityMates.size(); i++) {
			if (GloableParams.CityMates.get(i).userId == userId)
				return GloableParams.CityMates.get(i);
		}
		return null;
	}

	public static int getAllMemberCount() {
		List<DepartMent> mates = GloableParams.CityMates;
		return mates.size();
	}

	public static List<DepartMent> getAllMemberList() {
		return GloableParams.CityMates;
	}

	/**
	 * 获取群体成员列表
	 * 
	 * @param groupId
	 * @return
	 */
	public static List<DepartMent> getMemberList(int groupId) {
		// Stays null when no member matches, so callers get null rather than an empty list.
		List<DepartMent> members = null;
		List<DepartMent> mates = GloableParams.CityMates;
		for (DepartMent member : mates) {
			if (member.getType() == groupId) {
				if (members == null)
					members = new ArrayList<DepartMent>();
				members.add(member);
			}
		}
		return members;
	}

	/**
	 * 获取群体成员数量
	 * 
	 * @param groupId
	 * @return
	 */
	public static int getMemberCount(int groupId) {
		int cnt = 0;
		List<DepartMent> mates = GloableParams.CityMates;
		for (DepartMent member : mates) {
			if (member.getType() == groupId) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * 获取群体成员昵称
	 * 
	 * @param userId
	 * @return
	 */
	public static String getMemberName(int userId) {
		List<DepartMent> mates = GloableParams.CityMates;
		for (int i = 0; i < mates.size(); i++) {
			if (mates.get(i).userId == userId)
				return mates.get(i).getName();
		}
		return "";
	}

	/**
	 * 获取某人的权限
	 * 
	 * @param userId
	 * @return
	 */
	public static int getMemberPower(int userId) {
		List<DepartMent> mates = GloableParams.CityMates;
		for (int i = 0; i < mates.size(); i++) {
			if (mates.get(i).userId == userId)
				return mates.get(i).power;
		}
		return 0;
	}

	/**
	 * Same lookup as getMemberPower(int): the member's power, or 0 when userId is absent.
	 */
	public static int isPartner(int userId) {
		List<DepartMent> mates = GloableParams.CityMates;
		for (int i = 0; i < mates.size(); i++) {
			if (mates.get(i).userId == userId)
				return mates.get(i).power;
		}
		return 0;
	}

	public static int getMemberPower(int szUserId, int destId) {
		int power = 0;
		int group_id = 0;
		List<DepartMent> mates = GloableParams.CityMates;
		for (int i = 0; i < mates.size(); i++) {
			if (mates.get(i).userId == szUserId) {
				power = mates.get(i).power;
				group_id = mates.get(i).type;
				break;
			}
		}
		// An unknown user leaves power at 0, and any non-positive power is returned unchanged.
		if (power <= 0)
			return power;
		if (group_id == destId)
			return power;
		// Any non-zero code from isSameParent counts, including 2 and 3.
		if (isSameParent(group_id, destId) > 0)
			return power;
		return 0;
	}

	/**
	 * Returns 3 when groupId1's entry has a type equal to its own id, 2 when groupId2's does, 1
	 * when both entries have the same positive type, else 0; e.g. 4 with type 1 and 6 with type 1
	 * give 1.
	 */
	public static int isSameParent(int groupId1, int groupId2) {
		int first_parent = 0;
		int second_parent = 0;
		List<Depart> citys = GloableParams.Citys;
		for (Depart city : citys) {
			if (city.getId() == groupId1) {
				first_parent = city.type;
				if (city.type == groupId1)
					return 3;
				break;
			}
		}
		for (Depart city : citys) {
			if (city.getId() == groupId2) {
				second_parent = city.type;
				if (city.type == groupId2)
					return 2;
				break;
			}
		}
		// A zero second_parent, from a missing groupId2 entry or one whose type is 0, yields 0
		// even when first_parent is also 0.
		if (second_parent > 0) {
			if (second_parent == first_parent) {
				return 1;
			}
			return 0;
		}
		return 0;

	}
}
