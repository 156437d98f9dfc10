/*
 * Changes the shared GloableParams.MyPartys list and the Member lists inside each party, in the
 * same way GroupUtils works on MyGroups. Most methods locate a party by id and then work on its
 * members. Results are ints: 1 for success or a found party, 0 when no party matched, and 2 from
 * newType after it creates a party. PartyUtil reads the same list, so its lookups see these
 * changes directly.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

import java.util.ArrayList;
import java.util.List;

public class PartyUtils {

	/**
	 * 删除分组成员
	 */
	public static int deleteMember(int userId, int groupId) {
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (groupId == partys.Id) {
				members = partys.members;
				break;
			}
		}
		if (members == null)
			return 0;
		// Removes by index and breaks, so only the first entry with this userId is removed. The
		// method returns 1 whenever the party exists, even if the user was absent.
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).userId == userId) {
				members.remove(i);
				break;
			}
		}
		return 1;

	}

	public static int deleteType(int typeId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == typeId) {
				// Returning right after the removal means the for-each never advances over the
				// list it has just altered.
				GloableParams.MyPartys.remove(partys);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 修改分组名称
	 * 
	 * @param typeId
	 */
	public static int editGroupName(int typeId, String typeName) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == typeId) {
				partys.setName(typeName);
				return 1;
			}
		}
		return 0;
	}

	public static int editMemberName(int userId, int groupId, String nickName, int index) {
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (groupId == partys.Id) {
				members = partys.members;
				break;
			}
		}
		if (members == null)
			return 0;
		// The member's index is replaced along with its name. The method returns 1 whenever the
		// party exists, matched member or not.
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).userId == userId) {
				members.get(i).setName(nickName);
				members.get(i).setIndex(index);
				break;
			}
		}
		return 1;
	}

	public static int editMemberPower(int userId, int groupId, int power) {
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (groupId == partys.Id) {
				members = partys.members;
				break;
			}
		}
		if (members == null)
			return 0;
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).userId == userId) {
				members.get(i).setPower(power);
				break;
			}
		}
		return 1;

	}

	public static int exitGroup(int groupId) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId) {
				GloableParams.MyPartys.remove(partys);
				return 1;
			}
		}
		return 0;
	}

	public static String getMemberName(int userId, int groupId) {
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (groupId == partys.Id) {
				members = partys.members;
				break;
			}
		}
		if (members == null)
			return "";
		// Returns getName(), whereas PartyUtil.getMemberName returns the nickname field.
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).userId == userId)
				return members.get(i).getName();
		}
		return "";
	}

	public static int getMemberPower(int userId, int groupId) {
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (groupId == partys.Id) {
				members = partys.members;
				break;
			}
		}
		if (members == null)
			return 0;
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).userId == userId)
				return members.get(i).getPower();
		}
		return 0;
	}

	/**
	 * 增加分组成员
	 */
	public static int newMember(int ownerId, int groupId, UserInfo userinfo) {
		// Appends a Member built from userinfo to the party's list, without checking for an entry
		// that already has the same userId.
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (groupId == partys.Id) {
				members = partys.members;
				break;
			}
		}
		if (members == null)
			return 0;
		int imageId = userinfo.imageid;
		// Ids outside the range are reduced with %. For example, 250 becomes 10, while exactly 120
		// is kept because the test is > 120.
		if (imageId < 0 || imageId > 120)
			imageId = imageId % 120;
		Member member = new Member();
		member.userId = userinfo.userid;
		member.type = userinfo.destid;
		member.nickname = userinfo.nickname;
		member.imageid = imageId;
		member.userhead = userinfo.userhead;
		member.index = userinfo.index;
		member.setPower(userinfo.power);
		members.add(member);
		return 1;
	}

	/**
	 * ownerId, not partyinfo.groupid, is compared with party ids, and a hit only renames that
	 * party and returns 1. Otherwise a party with partyinfo's id, name and type and index 50 is
	 * appended, and 2 is returned. No member list is set on it here.
	 */
	public static int newType(int ownerId, GroupInfo partyinfo) {
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == ownerId) {
				partys.groupname = partyinfo.groupname;
				return 1;
			}
		}
		EMGroup partys = new EMGroup();
		partys.Id = partyinfo.groupid;
		partys.groupname = partyinfo.groupname;
		partys.type = partyinfo.type;
		partys.index = 50;
		GloableParams.MyPartys.add(partys);
		return 2;
	}

	public static int userApply(int userId, int groupId, int power) {
		// Delegates to editMemberPower, so the return codes are the same.
		return editMemberPower(userId, groupId, power);
	}

	public static int userCreate(int userId, GroupEditInfo info) {
		boolean isUpdate = false;
		List<Member> members = null;
		// There is no break, so every party whose id equals userId gets the new name, type and
		// enyear, and members refers to the last such party's list.
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == userId) {
				isUpdate = true;
				partys.groupname = info.groupname;
				partys.type = info.type;
				partys.enyear = info.enyear;
				members = partys.members;
			}
		}
		// If nothing matched, a new party keyed by info.groupid is created with an empty member
		// list, so the add below has a list to append to.
		if (!isUpdate) {
			EMGroup partys = new EMGroup();
			partys.Id = info.groupid;
			partys.groupname = info.groupname;
			partys.type = info.type;
			partys.enyear = info.enyear;
			partys.index = 50;
			members = new ArrayList<Member>();
			partys.members = members;
			GloableParams.MyPartys.add(partys);
		}
		// A member is added only when info.power is 4. Its imageid is taken from
		// GloableParams.m_szImage.
		if (info.power == 4) {
			int imageId = info.imageid;
			if (imageId < 0 || imageId > 120)
				imageId = imageId % 120;
			Member member = new Member();
			member.userId = info.userid;
			member.type = info.groupid;
			member.nickname = info.nickname;
			member.imageid = GloableParams.m_szImage;
			member.setPower(info.power);
			members.add(member);
		}
		return 1;
	}

	public static int userJoin(int userId, int groupId, UserEditInfo info) {
		boolean isUpdate = false;
		List<Member> members = null;
		for (EMGroup partys : GloableParams.MyPartys) {
			if (partys.getId() == groupId) {
				isUpdate = true;
				members = partys.members;
			}
		}
		// When groupId is not found, a party is built from info: its Id is info.destid, its name
		// is info.nickname and its enyear is info.nport.
		if (!isUpdate) {
			EMGroup partys = new EMGroup();
			partys.Id = info.destid;
			partys.groupname = info.nickname;
			partys.type = info.type;
			partys.enyear = info.nport;
			partys.index = 50;
			members = new ArrayList<Member>();
			partys.members = members;
			GloableParams.MyPartys.add(partys);
		}
		int imageId = info.imageid;
		if (imageId < 0 || imageId > 120)
			imageId = imageId % 120;
		// A member is appended whether the party existed or was just created, with no duplicate
		// check, so repeated calls for one user add repeated entries.
		Member member = new Member();
		member.userId = info.userid;
		member.type = info.destid;
		member.nickname = info.username;
		member.imageid = imageId;
		member.userhead = info.userhead;
		member.index = info.index;
		member.setPower(info.power);
		members.add(member);
		return 1;
	}
}
