package com.valvira.panqq.list;

import android.content.Context;
import android.util.AttributeSet;

import com.valvira.panqq.AdminMemberListParser;
import com.valvira.panqq.client.AdminMemberClient;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.list.bean.UserAdminNode;
import com.valvira.panqq.main.EMGroupManager;

import java.util.List;

/**
 * 群（或好友分组）成员的管理列表：未登录时读本地数据，登录后向服务器取
 */
public class ExMemberAdminList extends ExFetchList<UserAdminNode> {

	public ExMemberAdminList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExMemberAdminList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExMemberAdminList(Context context) {
		super(context);
	}

	private int groupId = 10058;

	@Override
	protected List<UserAdminNode> loadLocal() {
		return EMGroupManager.getInstance().loadAdminGroupMember(groupId, groupType);
	}

	@Override
	protected void request(updataCallBack callback) {
		AdminMemberClient.updataMember(groupType, groupId, 0, callback);
	}

	@Override
	protected List<UserAdminNode> parse(byte[] data) {
		return new AdminMemberListParser(data).getUsers();
	}

	public void setTypeAndId(int type, int target) {
		groupType = type;
		groupId = target;
	}

}
