/*
 * Offers read-only lookups over the joined-crowd list GloableParams.MyCrowds: find a group by id,
 * then a member by user id, and read its name, power or count. Misses come back as null, "" or 0
 * rather than as exceptions. The list getters hand back the shared lists themselves, so changes a
 * caller makes to them change MyCrowds.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

import java.util.List;

public class CrowdUtil {
	public static EMGroup getGroup(int groupId) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupId)
				return group;
		}
		return null;
	}
	
	//我加入的群，包括各种兴趣群
	public static int getGroupCount() {
		return GloableParams.MyCrowds.size();
	}
	
	public static List<EMGroup> getGroupList() {
		return GloableParams.MyCrowds;
	}
	
	public static String getGroupName(int groupId) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupId)
				return group.getName();
		}
		return "";
	}
	
	/**
	 * If the first group with this id lacks the user, later groups with the same id are still
	 * searched; null means none had them.
	 */
	public static Member getMember(int userId, int groupId) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupId) {
				List<Member> members = group.getMembers();
				for (int i=0; i<members.size(); i++) {
					if (userId == members.get(i).getUserId())
						return members.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 0 stands for both a missing group and an empty one.
	 */
	public static int getMemberCount(int groupId) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupId)
				return group.getMembers().size();
		}
		return 0;
	}
	
	/**
	 * Returns the group's own member list; null when the group is absent or its list is null.
	 */
	public static List<Member> getMemberList(int groupId) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupId) {
				if (group.getMembers() != null) {
					return group.getMembers();
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads the nickname field directly rather than going through getName().
	 */
	public static String getMemberName(int friend, int groupID) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupID) {
				List<Member> members = group.getMembers();
				for (int i=0; i<members.size(); i++) {
					if (members.get(i).getUserId() == friend) {
						return members.get(i).nickname;
					}
				}
			}
		}
		return "";
	}
	
	public static int getMemberPower(int friend, int groupID) {
		for (EMGroup group : GloableParams.MyCrowds) {
			if (group.getId() == groupID) {
				List<Member> members = group.getMembers();
				for (int i=0; i<members.size(); i++) {
					if (members.get(i).getUserId() == friend) {
						return members.get(i).getPower();
					}
				}
			}
		}
		return 0;
	}
	
	//判断某个人是否群干部
	public static int isPartner(int friend) {
		for (EMGroup group : GloableParams.MyCrowds) {
			List<Member> members = group.getMembers();
			for (int i=0; i<members.size(); i++) {
				if (members.get(i).getUserId() == friend && members.get(i).getPower() > 0) {
					return members.get(i).getPower();
				}
			}
		}
		return 0;
	}
}
