/*
 * Changes the shared Departs and DepartMents lists in GloableParams in place: it adds, renames,
 * reparents and removes departs and members, and answers a few parent-chain queries. Each update
 * first scans for an existing entry by id, then either edits it or appends a new record. Most
 * methods return 1 when an entry was found and changed, 2 when one was appended and 0 when nothing
 * matched; userJoin and userCreate always return 1. DepartUtil and GroupManger read the same
 * lists, so they see these changes at once.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.Iterator;
import java.util.List;

public class DepartUtils {

	/**
	 * An existing depart with typeId is only renamed. Otherwise a new depart is appended with its
	 * id taken from groupInfo.groupid, so a later call with the same typeId finds it only when the
	 * two values are equal.
	 */
	public static int newType(int typeId, GroupInfo groupInfo) {

		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		while (Departs.hasNext()) {
			Depart depart = Departs.next();
			if (depart.getId() == typeId) {
				depart.deptname = groupInfo.groupname;
				return 1;
			}
		}
		Depart newDepart = new Depart();
		newDepart.Id = groupInfo.groupid;
		newDepart.deptname = groupInfo.groupname;
		newDepart.type = groupInfo.type;
		newDepart.index = 50;
		GloableParams.Departs.add(newDepart);

		return 2;
	}

	public static int deleteType(int typeId) {
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		while (Departs.hasNext()) {
			Depart depart = Departs.next();
			if (depart.getId() == typeId) {

				// Returning right after the removal means the iterator is never advanced over the
				// changed list.
				GloableParams.Departs.remove(depart);
				return 1;
			}
		}
		return 0;

	}

	public static int editTypeName(int typeId, String typeName, int typeIndex) {
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		while (Departs.hasNext()) {
			Depart depart = Departs.next();
			if (depart.getId() == typeId) {

				depart.setName(typeName);
				depart.setIndex(typeIndex);
				return 1;
			}
		}

		return 0;
	}

	/**
	 * For a known user, only nickname and power are updated; type, image and index stay as they
	 * were. A new member takes userId from userInfo.userid and type from userInfo.destid.
	 */
	public static int newMember(int userId,UserInfo userInfo) {
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == userId) {
				departMent.nickname = userInfo.nickname;
				departMent.power = userInfo.power;
				return 1;
			}
		}
		int imageid = userInfo.imageid;
		// Ids above 120 wrap, e.g. 250 % 120 = 10. A negative id stays negative, e.g. -5 % 120 =
		// -5, since Java's remainder keeps the sign of the dividend. 120 itself is kept.
		if (imageid < 0 || imageid > 120) {
			imageid = imageid % 120;
		}

		DepartMent newDepartMent = new DepartMent();
		newDepartMent.userId = userInfo.userid;
		newDepartMent.type = userInfo.destid;
		newDepartMent.nickname = userInfo.nickname;
		newDepartMent.imageid = imageid;
		newDepartMent.userhead = userInfo.userhead;
		newDepartMent.index = userInfo.index;
		newDepartMent.power = userInfo.power;
		GloableParams.DepartMents.add(newDepartMent);

		return 2;
	}

	public static int deleteMember(int userId) {
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == userId) {
				GloableParams.DepartMents.remove(departMent);
				return 1;
			}
		}

		return 0;

	}

	public static int editMemberName(int userId, String typeNickName,
			int memberIndex) {
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == userId) {
				departMent.setName(typeNickName);
				departMent.setIndex(memberIndex);
				return 1;
			}
		}

		return 0;

	}

	/**
	 * The typeId argument is stored as the member's power through setPower.
	 */
	public static int editMemberPower(int userId, int typeId) {
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == userId) {
				departMent.setPower(typeId);
				return 1;
			}
		}

		return 0;

	}

    public static int editMemberType(int userId, int typeId) {
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == userId) {
				departMent.setType(typeId);
				return 1;
			}
		}

		return 0;

	}
	/**
	 * The fixed label is returned when no depart matches, because mydepartType stays at -1, and
	 * also when the matching depart has a negative type.
	 */
	public static String getDepartName(int departid) {
		String departName = "";
		int mydepartType = -1;
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		Depart typedp = null;
		while (Departs.hasNext()) {
			 typedp = Departs.next();
			if (typedp.getId() == departid) {
				departName = typedp.getName();
				mydepartType = typedp.getType();
				break;
			}
		}
		if(mydepartType<0)
		{
			return "不限";
		}
		return departName;
	}
	/**
	 * Climbs two levels: for depart 9 with type 4, where depart 4 has type 1, the result is 1. A
	 * top-level depart (type 0) and an unknown id both give 0. When the parent is not in the list,
	 * the parent id itself is returned.
	 */
	public static int getDepartType(int departid)
	{
		int mydepartType = -1;
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		Depart typedp = null;
		Iterator<Depart> Departsp = GloableParams.Departs.iterator();
		while (Departs.hasNext()) {
			 typedp = Departs.next();
			if (typedp.getId() == departid) {
				String departName = typedp.getName();
				mydepartType = typedp.getType();
				break;
			}
		}
		if(mydepartType<0)
		{
			return 0;
		}
		else if(mydepartType==0)
		{
			return mydepartType;
		}
		while (Departsp.hasNext()) {
			typedp = Departsp.next();
			if (typedp.getId() == mydepartType) {
				String departName = typedp.getName();
				int type = typedp.getType();
				return type;
			}
		}
		return mydepartType;
	}
	/**
	 * Returns the fixed label for an unknown id, the depart's own name when its type is 0, and
	 * otherwise the parent's name. The result is an empty string when the parent is not in the
	 * list.
	 */
	public static String getDepartTypeName(int departid)
	{ 
		String departtypeName="";
		String departName = "";
		int mydepartType = -1;
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		Depart typedp = null;
		Iterator<Depart> Departsp = GloableParams.Departs.iterator();
		while (Departs.hasNext()) {
			 typedp = Departs.next();
			if (typedp.getId() == departid) {
				departName = typedp.getName();
				mydepartType = typedp.getType();
				break;
			}
		}
		if(mydepartType<0)
		{
			return "不限";
		}
		else if(mydepartType==0)
		{
			return departName;
		}
		while (Departsp.hasNext()) {
			typedp = Departsp.next();
			if (typedp.getId() == mydepartType) {
				departtypeName = typedp.getName();
				typedp.getType();
				break;
			}
		}
		return departtypeName;
	}

	/**
	 * The whole list is scanned without stopping, only to learn whether a depart with typeId
	 * exists; if none does, one is created from userEditInfo with destid as its id.
	 */
	public static int userJoin(int myId, int typeId, UserEditInfo userEditInfo) {
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		boolean flag=false;
		while (Departs.hasNext()) {
			Depart depart = Departs.next();
			if (depart.getId() == typeId) {
				flag=true;
			}
		}
		if(!flag)
		{
			Depart newDepart = new Depart();
			newDepart.Id = userEditInfo.destid;
			newDepart.deptname = userEditInfo.nickname;
			newDepart.type = userEditInfo.type;
			newDepart.index = 50;
			GloableParams.Departs.add(newDepart);
		}

		int imageid = userEditInfo.imageid;
		if (imageid < 0 || imageid > 120) {
			imageid = imageid % 120;
		}

		// The member is appended without checking for an existing entry for the same user. It is
		// named from username rather than nickname and filed under destid.
		DepartMent newDepartMent = new DepartMent();
		newDepartMent.userId = userEditInfo.userid;
		newDepartMent.type = userEditInfo.destid;
		newDepartMent.nickname = userEditInfo.username;
		newDepartMent.imageid = imageid;
		newDepartMent.userhead = userEditInfo.userhead;
		newDepartMent.index = userEditInfo.index;
		newDepartMent.power = userEditInfo.power;
		
		GloableParams.DepartMents.add(newDepartMent);
		
		return 1;
	}

	/**
	 * Delegates to editMemberPower, so typeId ends up as the member's power.
	 */
	public static int userApply(int myId, int typeId) {
		return editMemberPower(myId, typeId);
	}

	/**
	 * Renames every depart whose id equals myId, not groupEditInfo.groupid. Only when none matches
	 * is a new depart appended, with groupid as its id.
	 */
	public static int userCreate(int myId, GroupEditInfo groupEditInfo) {
		Iterator<Depart> Departs = GloableParams.Departs.iterator();
		boolean flag=false;
		while (Departs.hasNext()) {
			Depart depart = Departs.next();
			if (depart.getId() == myId) {
				depart.deptname = groupEditInfo.groupname;
				flag=true;
			}
		}
		if(!flag)
		{
			Depart newDepart = new Depart();
			newDepart.Id = groupEditInfo.groupid;
			newDepart.deptname = groupEditInfo.groupname;
			newDepart.type = groupEditInfo.type;
			newDepart.index = 50;
			GloableParams.Departs.add(newDepart);
		}
		return 1;
	}
	/**
	 * Removal is keyed on GloableParams.m_szUserId, not on groupId, and only the first matching
	 * member is removed.
	 */
	public static int exitGroup(int groupId) {

		int userId =  GloableParams.m_szUserId;
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == userId) {
				GloableParams.DepartMents.remove(departMent);
				return 1;
			}
		}

		return 0;

	}

	
	/**
	 * Returns -1 when the member is missing, when its getId() value is 0, or when either chain
	 * reaches an id that is not in Departs. Otherwise it returns power when both ids lead to the
	 * same top-level depart, and 0 when they do not.
	 */
	public static int getMemberPower(int myId, int destGroupId) {
		int power = -1;
		int groupId =  0;
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMent = departMembers.next();
			if (departMent.userId == myId) {
				groupId = departMent.getId();
				power = departMent.power;
             break;
			}
		}
		if(groupId==0)
		{
			return -1;
		}
		// 判断群的上级
		List<Depart> groups = GloableParams.Departs;
		int steps = 0;
		// Each pass moves groupId to the parent stored in that depart's type. A type of 0 or less
		// ends the walk with groupId holding the top id. steps limits the walk to size + 1 passes,
		// so a cycle returns -1.
		myTop:
		while (groupId > 0) {
			if (steps++ > groups.size()) {
				return -1;
			}

			for (int index = 0; index < groups.size(); index++) {
				Depart group = groups.get(index);
				if (group.Id == groupId) {
					if (group.type > 0) {
						groupId = group.type;
						break;
					} else {
						break myTop;
					}
				} else {
					// A miss on the last index means the id is not in the list at all.
					if (index == (groups.size() - 1)) {
						return -1;
					}
				}
			}
		}
		// 判断父群的上级与群
		destTop:
		while (destGroupId > 0) {
			for (int index = 0; index < groups.size(); index++) {
				Depart group = groups.get(index);
				if (group.Id == destGroupId) {
					if (group.type > 0) {
						destGroupId = group.type;
						break;
					} else {
						break destTop;
					}
				} else {
					if (index == (groups.size() - 1)) {
						return -1;
					}
				}
			}
		}
		// 群关系判断
		if (destGroupId == groupId) {
			return power;
		} else {
			return 0;
		}
	}
}
