/*
 * Fills the shared lists in GloableParams: two city lists from CityDataLoader, departments and
 * friends read from area.json through the given Context, and four group lists. Each group loader
 * fetches the groups for one type code, attaches members queried with that code and each group's
 * Id, and then fills any empty group name from UserDataFile with the same code. Only loadDeparts
 * and loadFriends use the Context argument.
 */
package com.valvira.panqq;

import android.content.Context;
import android.text.TextUtils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;

/**
 * 集中加载的类
 */
public class DataLoader {

	/**
	 * 加载 城市
	 */
	public static void loadCities(Context ctx) {
		GloableParams.Citys = CityDataLoader.loadDeparts(11);
		GloableParams.CityMates = CityDataLoader.loadDepartMents(11);
	}

	/**
	 * 加载 班级
	 */
	public static void loadClasses(Context ctx) {
		GloableParams.MyClasss = GroupListLoader.loadGroupsByType(8);
		// The list was just replaced, so every group gets members from a fresh query keyed by its
		// own Id; an empty list leaves both loops with nothing to do.
		for (EMGroup lg : GloableParams.MyClasss) {
			lg.members = GroupMemberLoader.findMembersByLevel(8, lg.Id);
		}
		for (EMGroup lg : GloableParams.MyClasss) {
			int gid = lg.Id;
			// A name already set by the group query is kept; only null or empty names cost one
			// UserDataFile lookup per group.
			if (TextUtils.isEmpty(lg.groupname)) {
				lg.groupname = UserDataFile.loadClassName(8, gid);
			}
		}
	}

	/**
	 * 加载 小组
	 */
	public static void loadCrowds(Context ctx) {
		GloableParams.MyCrowds = GroupListLoader.loadGroupsByType(7);
		for (EMGroup lg : GloableParams.MyCrowds) {
			lg.members = GroupMemberLoader.findMembersByLevel(7, lg.Id);
		}
		for (EMGroup lg : GloableParams.MyCrowds) {
			int gid = lg.Id;
			if (TextUtils.isEmpty(lg.groupname)) {
				lg.groupname = UserDataFile.loadClassName(7, gid);
			}
		}
	}

	/**
	 * 加载 组织机构
	 */
	public static void loadDeparts(Context ctx) {
		// Departs and DepartMents come from two separate calls that are both given the same file
		// name.
		GloableParams.Departs = CityDataLoader.loadDepartsWithContext(ctx, "area.json");
		GloableParams.DepartMents = CityDataLoader.loadDepartMentsWithContext(ctx, "area.json");
	}

	/**
	 * 加载 好友
	 */
	public static void loadFriends(Context ctx) {
		// Friend types and friends are read by two calls on area.json, the same file name the
		// department loader uses.
		GloableParams.FriendTypes = FriendFileReader.readFriendTypes(ctx, "area.json");
		GloableParams.Friends = FriendFileReader.readFriends(ctx, "area.json");
	}

	/**
	 * 加载 讨论组
	 */
	public static void loadGroups(Context ctx) {
		GloableParams.MyGroups = GroupListLoader.loadGroupsByType(9);
		for (EMGroup lg : GloableParams.MyGroups) {
			lg.members = GroupMemberLoader.findMembersByLevel(9, lg.Id);
		}
		for (EMGroup lg : GloableParams.MyGroups) {
			int gid = lg.Id;
			if (TextUtils.isEmpty(lg.groupname)) {
				lg.groupname = UserDataFile.loadClassName(9, gid);
			}
		}
	}

	/**
	 * 加载 团队
	 */
	public static void loadParties(Context ctx) {
		GloableParams.MyPartys = GroupListLoader.loadGroupsByType(6);
		for (EMGroup lg : GloableParams.MyPartys) {
			lg.members = GroupMemberLoader.findMembersByLevel(6, lg.Id);
		}
		for (EMGroup lg : GloableParams.MyPartys) {
			int gid = lg.Id;
			if (TextUtils.isEmpty(lg.groupname)) {
				lg.groupname = UserDataFile.loadClassName(6, gid);
			}
		}
	}

}
