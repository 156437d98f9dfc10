/*
 * Reads the shared GloableParams.Colleges list to look up one college name by id, or to join every
 * college id into a comma-separated string.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.FriendType;

import java.util.List;

public class CollegeUtils {
	public static String getCollege(int groupId) {
		List<FriendType> colleges = GloableParams.Colleges;
		for (int i=0; i<colleges.size(); i++) {
			if (colleges.get(i).getId() == groupId)
				return colleges.get(i).getName();
		}
		return "";
	}
	
	/**
	 * Uses every college whatever groupId is and leaves a trailing comma: ids 3 and 7 give "3,7,",
	 * an empty list gives "".
	 */
	public static String getCollegeIds(int groupId) {
		List<FriendType> colleges = GloableParams.Colleges;
		String sColleges = "";
		for (int i=0; i<colleges.size(); i++) {
			sColleges += (colleges.get(i).getId() + ",");
		}
		return sColleges;
	}
}
