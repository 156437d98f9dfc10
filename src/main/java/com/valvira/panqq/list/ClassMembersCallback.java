/*
 * Parses a member reply and attaches it to the class group whose Id equals groupId in the global
 * class list.
 */
package com.valvira.panqq.list;

import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;

import java.util.List;

class ClassMembersCallback implements updataCallBack {
    int groupId;

    @Override
    public void onFailure(int statusCode, String errMsg) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] msg) {
        List<Member> mates = new SearMemberList(msg).getMemberList();
        if (mates == null) {
            return;
        }
        // GloableParams.MyClasss must be non-null here. Only the first group with a matching Id is
        // updated, and if no group matches, the parsed members are dropped.
        for (EMGroup group : GloableParams.MyClasss) {
            if (groupId == group.Id) {
                group.members = mates;
                return;
            }
        }
    }
}
