package com.valvira.panqq.list;

import android.content.Context;
import android.util.AttributeSet;

import com.valvira.panqq.client.MemberClient;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.EMGroupManager;

import java.util.List;

/**
 * 群（或好友分组）的成员列表：未登录时读本地数据，登录后向服务器取
 */
public class ExMemberList extends ExFetchList<Member> {

	public ExMemberList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExMemberList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExMemberList(Context context) {
		super(context);
	}

	private int groupId = 10058;

	@Override
	protected List<Member> loadLocal() {
		return EMGroupManager.getInstance().loadGroupMember(groupId, groupType);
	}

	@Override
	protected void request(updataCallBack callback) {
		MemberClient.updataMember(groupType, groupId, 0, callback);
	}

	@Override
	protected List<Member> parse(byte[] data) {
		return new SearMemberList(data).getMemberList();
	}

	public void setTypeAndId(int type, int target) {
		groupType = type;
		groupId = target;
	}

}
