package com.valvira.panqq;

import com.valvira.panqq.list.bean.Member;

import java.util.List;

/**
 * Group members read from user.dat as Member (twin of UserFileReader: the lists at offsets 96 and 120).
 */
public class ClassCrowdMemberReader {

	public static List<Member> findClassMembers(String fileName, int groupId) {
		return GroupMemberLoader.findMembersByLevel(8, groupId);
	}

	public static List<Member> findCrowdMembers(String fileName, int groupId) {
		return GroupMemberLoader.findMembersByLevel(7, groupId);
	}
}
