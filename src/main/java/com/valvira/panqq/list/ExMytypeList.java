package com.valvira.panqq.list;

import android.content.Context;
import android.util.AttributeSet;

import com.valvira.panqq.ListPacketParser;
import com.valvira.panqq.client.MyTypeClient;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.main.EMGroupManager;

import java.util.List;

/**
 * 我加入的某类群的列表：未登录时读本地数据，登录后向服务器取
 */
public class ExMytypeList extends ExFetchList<EMGroup> {

	public ExMytypeList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExMytypeList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExMytypeList(Context context) {
		super(context);
	}

	@Override
	protected List<EMGroup> loadLocal() {
		return EMGroupManager.getInstance().loadMytype(groupType);
	}

	@Override
	protected void request(updataCallBack callback) {
		MyTypeClient.updataMyType(groupType, GloableParams.m_szUserId, 0, callback);
	}

	@Override
	protected List<EMGroup> parse(byte[] data) {
		return new ListPacketParser(data).getGroups();
	}

	public void setType(int groupType) {
		this.groupType = groupType;
	}

}
