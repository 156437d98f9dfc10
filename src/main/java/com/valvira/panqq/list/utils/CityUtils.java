/*
 * Applies add, rename, delete and move updates to the shared GloableParams.Citys (Depart groups)
 * and GloableParams.CityMates (DepartMent members), and answers name, type and power queries on
 * them. Most updates act on the first entry whose id matches and return 0 for not found and 1 for
 * updated, with newType and newMember returning 2 for a newly appended entry. New groups get index
 * 50, and new members have imageid folded into range by the same modulo rule.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.GroupEditInfo;
import com.valvira.panqq.common.bean.GroupInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.common.bean.UserInfo;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.List;

public class CityUtils {
	/**
	 * Matches on groupId, but the appended Depart takes its id from info.groupid; an existing
	 * entry only has its name replaced.
	 */
	public static int newType(int groupId, GroupInfo info) {
		List<Depart> citys = GloableParams.Citys;
		for (Depart city : citys) {
			if (city.getId() == groupId) {
				city.deptname = info.groupname;
				return 1;
			}
		}
		Depart city = new Depart();
		city.Id = info.groupid;
		city.deptname = info.groupname;
		city.type = info.type;
		city.index = 50;
		GloableParams.Citys.add(city);
		return 2;
	}

	/**
	 * Returning straight after remove avoids stepping the for-each iterator over the changed list.
	 */
	public static int deleteType(int groupId) {
		List<Depart> citys = GloableParams.Citys;
		for (Depart city : citys) {
			if (city.getId() == groupId) {
				GloableParams.Citys.remove(city);
				return 1;
			}
		}
		return 0;
	}

	public static int editTypeName(int groupId, String name, int index) {
		List<Depart> citys = GloableParams.Citys;
		for (Depart city : citys) {
			if (city.getId() == groupId) {
				city.setName(name);
				city.setIndex(index);
				return 1;
			}
		}
		return 0;
	}

	public static String getMemberName(int userId) {
		List<DepartMent> guests = GloableParams.CityMates;
		for (int i = 0; i < guests.size(); i++) {
			if (guests.get(i).userId == userId) {
				return guests.get(i).getName();
			}
		}
		return "";
	}

	public static int editMemberPower(int userId, int power) {
		List<DepartMent> guests = GloableParams.CityMates;
		for (DepartMent member : guests) {
			if (member.userId == userId) {
				member.setPower(power);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * The existing-member check compares userId with groupId, and a match only refreshes nickname
	 * and power; otherwise a member is appended with type set to info.destid.
	 */
	public static int newMember(int groupId, UserInfo info) {
		List<DepartMent> guests = GloableParams.CityMates;
		for (DepartMent member : guests) {
			if (member.userId == groupId) {
				member.nickname = info.nickname;
				member.power  = info.power;
				return 1;
			}
		}
		int imgid = info.imageid;
		// Values outside 0..120 are reduced modulo 120, e.g. 125 becomes 5 and 240 becomes 0; 120
		// itself is kept since the test is > 120.
		if (imgid < 0 || imgid > 120) {
			imgid = imgid % 120;
		}
		DepartMent member = new DepartMent();
		member.userId = info.userid;
		member.type = info.destid;
		member.nickname = info.nickname;
		member.imageid = imgid;
		member.userhead = info.userhead;
		member.index = info.index;
		member.power = info.power;
		GloableParams.CityMates.add(member);
		return 2;
	}

	public static int deleteMember(int userId) {
		List<DepartMent> guests = GloableParams.CityMates;
		for (DepartMent member : guests) {
			if (member.userId == userId) {
				GloableParams.CityMates.remove(member);
				return 1;
			}
		}
		return 0;
	}

	public static int editMemberName(int userId, String name, int index) {
		List<DepartMent> guests = GloableParams.CityMates;
		for (DepartMent member : guests) {
			if (member.userId == userId) {
				member.setName(name);
				member.setIndex(index);
				return 1;
			}
		}
		return 0;
	}

	public static int editMemberType(int userId, int groupId) {
		List<DepartMent> guests = GloableParams.CityMates;
		for (DepartMent member : guests) {
			if (member.userId == userId) {
				member.setType(groupId);
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Creates a group from info, named with info.nickname, if no Depart has destId, then always
	 * appends a new member without a duplicate check, so each call adds an entry; returns 1.
	 */
	public static int userJoin(int userId, int destId, UserEditInfo info) {
		int has = 0;
		List<Depart> citys = GloableParams.Citys;
		for (Depart city : citys) {
			if (city.getId() == destId) {
				has = 1;
			}
		}
		if(has==0)
		{
			Depart city = new Depart();
			city.Id = info.destid;
			city.deptname = info.nickname;
			city.type = info.type;
			city.index = 50;
			GloableParams.Citys.add(city);
		}
		int imgid = info.imageid;
		if (imgid < 0 || imgid > 120) {
			imgid = imgid % 120;
		}
		DepartMent member = new DepartMent();
		member.userId = info.userid;
		member.type = info.destid;
		member.nickname = info.username;
		member.imageid = imgid;
		member.userhead = info.userhead;
		member.index = info.index;
		member.power = info.power;
		GloableParams.CityMates.add(member);
		return 1;
	}
	
	/**
	 * Removes the current user's (GloableParams.m_szUserId) first entry from CityMates; 1 if
	 * removed, 0 if absent.
	 */
	public static int exitGroup(int destId) {
		int userid = GloableParams.m_szUserId;
		List<DepartMent> guests = GloableParams.CityMates;
		for (DepartMent member : guests) {
			if (member.userId == userid) {
				GloableParams.CityMates.remove(member);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * There is no break, so every Depart with id destId is renamed; a new one uses info.groupid as
	 * its id. Always returns 1.
	 */
	public static int userCreate(int destId, GroupEditInfo info) {
		int has = 0;
		List<Depart> citys = GloableParams.Citys;
		for (Depart city : citys) {
			if (city.getId() == destId) {
				city.deptname = info.groupname;
				has = 1;
			}
		}
		if(has==0)
		{
			Depart city = new Depart();
			city.Id = info.groupid;
			city.deptname = info.groupname;
			city.type = info.type;
			city.index = 50;
			GloableParams.Citys.add(city);
		}
		return 1;
	}
	
	/**
	 * Delegates to editMemberPower, whose first argument is matched against member userId.
	 */
	public static int userApply(int groupId, int power) {
		return editMemberPower(groupId, power);
	}

	/**
	 * Unknown ids and negative types give "不限"; otherwise the entry's own name, without a parent
	 * prefix.
	 */
	public static String getCityName(int id) {
		List<Depart> citys = GloableParams.Citys;
		String name = "";
		int type = -1;
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getId() == id) {
				name = citys.get(i).getName();
				type = citys.get(i).getType();
				break;
			}
		}
		if (type < 0)
			return "不限";
		return name;
	}

	/**
	 * Goes at most one level up: an unknown id or negative type gives 0, type 0 gives 0, otherwise
	 * the type of the entry with that id, e.g. 9 typed 3 and 3 typed 1 give 1; if no such entry
	 * exists, the first type is returned.
	 */
	public static int getCityType(int id) {
		int type = -1;
		List<Depart> citys = GloableParams.Citys;
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getId() == id) {
				String name = citys.get(i).getName();
				type = citys.get(i).getType();
				break;
			}
		}
		if (type < 0)
			return 0;
		if (type == 0)
			return type;
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getId() == type) {
				String name = citys.get(i).getName();
				type = citys.get(i).getType();
				break;
			}
		}
		return type;
	}

	/**
	 * Own name when type is 0, the name of the entry whose id equals the type when it is positive,
	 * and "" when that entry is missing.
	 */
	public static String getCityTypeName(int id) {
		String name = "";
		int type = -1;
		List<Depart> citys = GloableParams.Citys;
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getId() == id) {
				name = citys.get(i).getName();
				type = citys.get(i).getType();
				break;
			}
		}
		if (type < 0)
			return "不限";
		if (type == 0)
			return name;
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getId() == type) {
				return citys.get(i).getName();
			}
		}
		return "";
	}

	/**
	 * Same comparison as CityShopUtils.getCityPower(int,int): both ids are walked up through
	 * positive types, power is returned when they end at the same id, 0 when not, -1 for an
	 * unknown user or an id missing from Citys.
	 */
	public static int getMemberPower(int userId, int destId) {
		int power = -1;
		int my_group = 0;
		List<DepartMent> guests = GloableParams.CityMates;
		for (int i = 0; i < guests.size(); i++) {
			if (guests.get(i).userId == userId) {
				my_group = guests.get(i).getId();
				power = guests.get(i).power;
				break;
			}
		}
		if (my_group == 0)
			return -1;
		List<Depart> citys = GloableParams.Citys;
		int j = 0;
		myLoop:
		while (my_group > 0) {
			for (j = 0; j < citys.size(); j++) {
				if (citys.get(j).Id == my_group) {
					if (citys.get(j).type <= 0)
						break myLoop;
					my_group = citys.get(j).type;
					break;
				} else if (j == citys.size() - 1) {
					return -1;
				}
			}
		}
		destLoop:
		while (destId > 0) {
			for (j = 0; j < citys.size(); j++) {
				if (citys.get(j).Id == destId) {
					if (citys.get(j).type <= 0)
						break destLoop;
					destId = citys.get(j).type;
					break;
				} else if (j == citys.size() - 1) {
					return -1;
				}
			}
		}
		if (destId == my_group)
			return power;
		return 0;
	}

}
