package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 直播列表：GloableParams.LivePersons
 */
public class ExLivesList extends XListView implements XListView.IXListViewListener {

	protected static final String TAG = "ExLivesList";

	public ExLivesList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExLivesList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExLivesList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<LivePerson> lives;

	private int groupType = 7;

	listCallBack callback;

	private void showLives() {
		lives = GloableParams.LivePersons;
		adapter.setData(lives);
		callback.onSuccess(1, null);
		adapter.notifyDataSetChanged();
		finishLoading(lives.size());
	}

	@SuppressLint("SimpleDateFormat")
	private void finishLoading(int total) {
		stopRefresh();
		stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
		setFooterCount(total, 0);
		setPullLoadEnable(true);
		setPullRefreshEnable(true);
	}

	public void initData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		showLives();
	}

	public void resetData() {
		onRefresh();
	}

	/**
	 * 直播者由局域网广播得到，都在本地，没有更多可加载
	 */
	@Override
	public void onLoadMore() {
		finishLoading(lives == null ? 0 : lives.size());
	}

	@Override
	public void onRefresh() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		showLives();
	}

	public void setDataAdapter(List<LivePerson> lives, ExListAdapter adapter) {
		this.adapter = adapter;
		this.lives = lives;
	}

	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

	public void setType(int groupType) {
		this.groupType = groupType;
	}

}
