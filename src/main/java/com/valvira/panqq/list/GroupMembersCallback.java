/*
 * Parses a member-list reply with SearMemberList and attaches it to the first group in
 * GloableParams.MyGroups whose Id equals groupId; a null parse, or no matching group, leaves every
 * group unchanged.
 */
package com.valvira.panqq.list;

import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

import java.util.List;

class GroupMembersCallback implements updataCallBack {
	int groupId;
	@Override
	public void onSuccess(int state, byte[] data) {
		List<Member> memlist = new SearMemberList(data).getMemberList();

		if (memlist == null)
			return;

		for (EMGroup m : GloableParams.MyGroups) {
			if (groupId == m.Id) {
				m.members = memlist;
				break;
			}
		}
	}

	@Override
	public void onFailure(int errorCode, String error) {

	}

}
