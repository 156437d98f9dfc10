/*
 * Keeps the in-memory class list GloableParams.MyClasss in step with group and member changes,
 * editing that shared list and its groups' member lists in place. Each operation first finds a
 * group by comparing its id with the given one, then reads or changes that group's members.
 * Results are ints: 1 when the group was found or the change was made, 0 when the group (or, for
 * lookups, the member) is missing, and 2 from newType when a new group had to be appended. Lookups
 * that find nothing return "" or 0 instead of throwing.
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

public class ClassUtils {
	/**
	 * Returns 0 only when no group has groupID; once the group is found it returns 1 whether or
	 * not userId was a member, and only the first member with that userId is removed.
	 */
	public static int deleteMember(int userId, int groupID) {
		List<Member> members = null;
		for (EMGroup group : GloableParams.MyClasss) {
			if (groupID == group.Id) {
				members = group.members;
				break;
			}
		}
		if (members == null)
			return 0;
		for (int i=0; i<members.size(); i++) {
			if (members.get(i).userId == userId) {
				// Leaving the loop straight after remove(i) matters, because every later element
				// has shifted down by one index.
				members.remove(i);
				break;
			}				
		}
		return 1;
	}
	
	/**
	 * Removes the first group whose id matches; returning right after remove stops the for-each
	 * from advancing over a list it has just changed, which a standard java.util list iterator
	 * rejects with ConcurrentModificationException.
	 */
	public static int deleteType(int groupId) {
		for (EMGroup group : GloableParams.MyClasss) {
			if (group.getId() == groupId) {
				GloableParams.MyClasss.remove(group);
				return 1;
			}
		}
		return 0;
	}
	
	public static int editGroupName(int groupId, String groupName) {
		for (EMGroup group : GloableParams.MyClasss) {
			if (group.getId() == groupId) {
				group.setName(groupName);
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Sets the string argument as the member's name and the int argument as its index; returns 0
	 * if the group is absent, otherwise 1 even when no member matched.
	 */
	public static int editMemberName(int userId, int groupId, String group, int type) {
		List<Member> members = null;
		for (EMGroup group1 : GloableParams.MyClasss) {
			if (groupId == group1.Id) {
				members = group1.members;
				break;
			}
		}
		if (members == null)
			return 0;
		for (int i=0; i<members.size(); i++) {
			if (members.get(i).userId == userId) {
				members.get(i).setName(group);
				members.get(i).setIndex(type);
				break;
			}				
		}
		return 1;
	}

	/**
	 * Same search as editMemberName, but writes only the power; 1 still means "group found", not
	 * "member changed".
	 */
	public static int editMemberPower(int userId, int groupId, int power) {
		List<Member> members = null;
		for (EMGroup group : GloableParams.MyClasss) {
			if (groupId == group.Id) {
				members = group.members;
				break;
			}
		}
		if (members == null)
			return 0;
		for (int i=0; i<members.size(); i++) {
			if (members.get(i).userId == userId) {
				members.get(i).setPower(power);				
				break;
			}				
		}
		return 1;
	}
	
	/**
	 * Same removal as deleteType: drops the first group with this id from MyClasss and returns 1,
	 * or returns 0 when none matches.
	 */
	public static int exitGroup(int groupId) {
		for (EMGroup group : GloableParams.MyClasss) {
			if (group.getId() == groupId) {
				GloableParams.MyClasss.remove(group);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Returns "" both for a missing group and for a missing member, so an empty result cannot tell
	 * the two apart.
	 */
	public static String getMemberName(int friend, int groupID) {
		List<Member> members = null;
		for (EMGroup group : GloableParams.MyClasss) {
			if (groupID == group.Id) {
				members = group.members;
				break;
			}
		}
		if (members == null)
			return "";
		for (int i=0; i<members.size(); i++) {
			if (members.get(i).userId == friend) {
				return members.get(i).getName();
			}				
		}
		return "";
	}
	
	/**
	 * 0 is returned for a missing group or member, the same value a member whose power is 0 would
	 * give.
	 */
	public static int getMemberPower(int friend, int groupID) {
		List<Member> members = null;
		for (EMGroup group : GloableParams.MyClasss) {
			if (groupID == group.Id) {
				members = group.members;
				break;
			}
		}
		if (members == null)
			return 0;
		for (int i=0; i<members.size(); i++) {
			if (members.get(i).userId == friend) {
				return members.get(i).getPower();
			}				
		}
		return 0;
	}

	//1：成功；0：失败
	public static int newMember(int userId, int groupID, UserInfo userInfo) {
		// The stored member id comes from userInfo.userid, and the member is appended without
		// checking for an existing entry, so a repeat call adds a second copy.
		List<Member> members = null;
		for (EMGroup group : GloableParams.MyClasss) {
			if (groupID == group.Id) {
				members = group.members;
				break;
			}
		}
		if (members == null)
			return 0;
		
		int imageId = userInfo.imageid;
		// Values from 0 to 120 pass unchanged; larger ones wrap, e.g. 125 % 120 = 5, while a
		// negative value keeps its sign under Java's %, e.g. -5 % 120 = -5.
		if(imageId < 0 || imageId > 120) imageId = imageId % 120;
    	Member member = new Member();
    	member.userId = userInfo.userid;
    	member.type = userInfo.destid;
    	member.nickname = userInfo.nickname;
    	member.imageid = imageId;
    	member.userhead = userInfo.userhead;
    	member.index = userInfo.index;
    	member.setPower(userInfo.power);
    	members.add(member);
		
		return 1;
    }
	
	/**
	 * If a group with groupID exists only its name is refreshed and 1 is returned; otherwise a new
	 * group with id groupInfo.groupid and index 50 is appended and 2 is returned, so callers can
	 * tell an update from an insert.
	 */
	public static int newType(int groupID, GroupInfo groupInfo) {
        for (EMGroup group : GloableParams.MyClasss) {
    		if (group.getId() == groupID) {
    			group.groupname = groupInfo.groupname;
    			return 1;
    		}
        }
    	EMGroup group = new EMGroup();
    	group.Id = groupInfo.groupid;
    	group.groupname = groupInfo.groupname;
    	group.type = groupInfo.type;
    	group.index = 50;
    	GloableParams.MyClasss.add(group);
    	return 2;
	}
	
	/**
	 * Delegates to editMemberPower, so it returns that method's 0/1 result.
	 */
	public static int userApply(int userId, int groupId, int power) {
		return editMemberPower(userId, groupId, power);
	}

	public static int userCreate(int groupId, GroupEditInfo groupEditInfo) {
		boolean bClass = false;
		List<Member> members = null;
        // The loop has no break, so every group with this id gets the new name, type and enyear,
        // and members ends up pointing at the last match's list.
        for (EMGroup group : GloableParams.MyClasss) {
            if (group.getId() == groupId) {
                group.groupname = groupEditInfo.groupname;
                group.type = groupEditInfo.type;
                group.enyear = groupEditInfo.enyear;
                members = group.members;
                bClass = true;
            }
        }
        
        if(!bClass) {
        	//先创建群
        	EMGroup group = new EMGroup();
        	group.Id = groupEditInfo.groupid;
        	group.groupname = groupEditInfo.groupname;
        	group.type = groupEditInfo.type;
        	group.enyear = groupEditInfo.enyear;
        	group.index = 50;
        	// The new group gets its own list here so the member added below has somewhere to go.
        	members = new ArrayList<Member>();
        	group.members = members;
        	GloableParams.MyClasss.add(group);
        }
        // Only a power of 4 also adds the creating user as a member; any other power returns 1
        // once the group step is done.
        if(groupEditInfo.power != 4)	//创建群那个人默认是大群或班级老板
        	return 1;
        //然后加入我自己
    	int imageId = groupEditInfo.imageid;
    	if(imageId < 0 || imageId > 120) imageId = imageId % 120;
    	Member member = new Member();
    	member.userId = groupEditInfo.userid;
    	member.type = groupEditInfo.groupid;
    	member.nickname = groupEditInfo.nickname;
    	member.imageid = GloableParams.m_szImage;
    	member.setPower(groupEditInfo.power);
    	members.add(member);
        return 1;
    }
	
	/**
	 * Adds the member described by userEditInfo to groupId's member list, creating the group first
	 * when MyClasss has none with that id; it always returns 1 and does not check for duplicates.
	 */
	public static int userJoin(int userId, int groupId, UserEditInfo userEditInfo) {
		boolean bClass = false;
		List<Member> members = null;
        for (EMGroup group : GloableParams.MyClasss) {
            if (group.getId() == groupId) {
            	members = group.members;
                bClass = true;
            }
        }
        
        if(!bClass) {
        	//先创建群
        	EMGroup group = new EMGroup();
        	// A group created here takes its id from userEditInfo.destid, its name from nickname
        	// and its enyear from nport, so it is found again under groupId only when destid
        	// equals groupId.
        	group.Id = userEditInfo.destid;
        	group.groupname = userEditInfo.nickname;
        	group.type = userEditInfo.type;
        	group.enyear = userEditInfo.nport;
        	group.index = 50;
        	members = new ArrayList<Member>();
        	group.members = members;
        	GloableParams.MyClasss.add(group);
        }
    	
    	int imageId = userEditInfo.imageid;
    	if(imageId < 0 || imageId > 120) imageId = imageId % 120;
    	Member member = new Member();
    	member.userId = userEditInfo.userid;
    	member.type = userEditInfo.destid;
    	member.nickname = userEditInfo.username;
    	member.imageid = imageId;
    	member.userhead = userEditInfo.userhead;
    	member.index = userEditInfo.index;
    	member.setPower(userEditInfo.power);
    	members.add(member);
        return 1;
    }
}
