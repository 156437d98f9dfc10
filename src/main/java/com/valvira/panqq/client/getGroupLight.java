package com.valvira.panqq.client;

import com.valvira.panqq.ContactRecord;
import com.valvira.panqq.common.DefineChat;

import java.util.List;

/** Asks the server for a group's online members with their addresses (on the caller's thread). */
public class getGroupLight {
	private getGroupIPPort query;

	public getGroupLight(int chatType, int groupId) {
		int command = 0;
		switch (chatType) {
		case 5:
			command = DefineChat.USER_GETLIGNT_DEPART;
			break;
		case 6:
			command = DefineChat.USER_GETLIGNT_PARTY;
			break;
		case 7:
			command = DefineChat.USER_GETLIGNT_CROWD;
			break;
		case 8:
			command = DefineChat.USER_GETLIGNT_CLASS;
			break;
		case 9:
			command = DefineChat.USER_GETLIGNT_GROUP;
			break;
		case 10:
		case 11:
			command = DefineChat.USER_GETLIGNT_CITY;
			break;
		}
		query = new getGroupIPPort(command, command + 1, groupId);
	}

	/** The online members, or null when the server could not be asked or refused. */
	public List<ContactRecord> fetchLightList() {
		return query.fetchIpList();
	}
}
