/*
 * Shows a pull-to-refresh list of notice messages. The first initData call clears the list through
 * loadMessages, then fills it with the fixed notices from sampleMessages, publishes them in
 * GloableParams.InformList and tells the status listener. Refresh and load-more only run
 * loadMessages, which builds empty lists, so refresh leaves the list empty and load-more adds
 * nothing. Each path disables both pull gestures, and finishLoading turns them on again.
 */
package com.valvira.panqq.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.list.adpter.ExListAdapter;
import com.valvira.panqq.widget.list.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExInformList extends XListView implements XListView.IXListViewListener {

	protected static final String TAG = "ExMemberList";

	public ExInformList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExInformList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExInformList(Context context) {
		super(context);
	}

	private ExListAdapter adapter;

	private List<InformMessage> messages;

	public static final int FRIST_GET_DATE = 111;
	public static final int REFRESH_GET_DATE = 112;
	public static final int LOADMORE_GET_DATE = 113;

	/**
	 * Static page counter shared by every instance; first load or refresh sets it to 1, and each
	 * load-more raises it by one.
	 */
	private static int pageIndex;

	private int targetId = 10058;
	private int messageType = 7;

	/**
	 * Every branch starts from a new empty list, so newCount is always 0; in the load-more branch
	 * the local list shadows the field and the loop adds nothing. On refresh, messages becomes
	 * empty, so total 0 and count 0 go to the footer.
	 */
	private void loadMessages(final int action) {
		int newCount = 0;

		if (action == FRIST_GET_DATE) {

			messages = new ArrayList<InformMessage>();
			adapter.setData(messages);
			newCount = messages.size();

		} else if (action == REFRESH_GET_DATE) {
			messages = new ArrayList<InformMessage>();
			adapter.setData(messages);
			newCount = messages.size();
		} else {
			List<InformMessage> messages = new ArrayList<InformMessage>();
			newCount = messages.size();
			for (int i = 0; i < messages.size(); i++) {
				this.messages.add(messages.get(i));
			}
		}

		final int count = newCount;
		int total = messages.size();

		if (action == FRIST_GET_DATE) {
			finishLoading(total, count);
			pageIndex = 1;
		} else if (action == REFRESH_GET_DATE) {
			finishLoading(total, count);
			pageIndex = 1;
		} else if (action == LOADMORE_GET_DATE) {
			adapter.notifyDataSetChanged();
			finishLoading(total, count);
			pageIndex = pageIndex + 1;
		}
	}

	/** Sample notices, also shown by the Office tab (ExInformListView). */
	static List<InformMessage> sampleMessages() {
		// Builds seven notices, each timed 11 to 22 seconds before now with later entries older;
		// sendid and sendname are set only on entries with msgType 4, 5 or 6.
		List<InformMessage> messages = new ArrayList<InformMessage>();
		InformMessage m1 = new InformMessage();
		m1.msgType = 1;
		m1.destid = 304;
		m1.destname = "科技处";
		m1.title = "科研奖励制度第三稿";
		m1.content = "请大家仔细阅读，并投票赞成或者反对";
		m1.time = System.currentTimeMillis() - 11000;
		m1.imageid = 10;
		m1.chatType = 0;
		messages.add(m1);

		InformMessage m2 = new InformMessage();
		m2.sendid = 10151;
		m2.sendname = "陈安";
		m2.msgType = 4;
		m2.destid = 302;
		m2.destname = "教务处";
		m2.title = "申请法人印章使用";
		m2.content = "因与示例科技公司签订横向合同需要，申请使用学校法人公章。";
		m2.time = System.currentTimeMillis() - 12000;
		m2.imageid = 11;
		m2.chatType = 0;
		messages.add(m2);

		InformMessage m3 = new InformMessage();
		m3.msgType = 2;
		m3.destid = 318;
		m3.destname = "计算机学院";
		m3.title = "5月12日前上交实验大纲";
		m3.content = "5月12日前所有实验任课老师上交实验大纲";
		m3.time = System.currentTimeMillis() - 13000;
		m3.imageid = 12;
		m3.chatType = 0;
		messages.add(m3);

		InformMessage m4 = new InformMessage();
		m4.sendid = 10015;
		m4.sendname = "孙立";
		m4.msgType = 5;
		m4.destid = 303;
		m4.destname = "招生处";
		m4.title = "起草2018招生简章";
		m4.content = "着何军、高远二位同志起草2018招生简章";
		m4.time = System.currentTimeMillis() - 14000;
		m4.imageid = 13;
		m4.chatType = 0;
		messages.add(m4);

		InformMessage m5 = new InformMessage();
		m5.msgType = 3;
		m5.destid = 302;
		m5.destname = "教务处";
		m5.title = "５月８日全体教师会议";
		m5.content = "5月8日下午2:00在综合楼会议厅召开全体教师会议，有课声明，无课签到";
		m5.time = System.currentTimeMillis() - 15000;
		m5.imageid = 14;
		m5.chatType = 0;
		messages.add(m5);

		InformMessage m6 = new InformMessage();
		m6.sendid = 10315;
		m6.sendname = "吴华";
		m6.msgType = 6;
		m6.destid = 307;
		m6.destname = "总务处";
		m6.title = "用户报修";
		m6.content = "主教305教室灯管坏了";
		m6.time = System.currentTimeMillis() - 16000;
		m6.imageid = 15;
		m6.chatType = 0;
		messages.add(m6);

		InformMessage m7 = new InformMessage();
		m7.sendid = 10223;
		m7.sendname = "郑平";
		m7.msgType = 4;
		m7.destid = 310;
		m7.destname = "数理学院";
		m7.title = "申请财务报销签字";
		m7.content = "因数理学院和学校公派,9月12日至9月15日到北京出差,为期4天,车票、住宿费累计1234.56元，申请报销。";
		m7.time = System.currentTimeMillis() - 22000;
		m7.imageid = 19;
		m7.chatType = 0;
		messages.add(m7);
		return messages;
	}

	/**
	 * Publishes the samples in GloableParams.InformList before notifying the listener with status
	 * 0. Total and count are both the sample size, seven, so the footer treats all of them as new.
	 */
	private void loadSampleMessages() {
		messages = sampleMessages();

		GloableParams.InformList = messages;
		callback.onSuccess(0, null);

		int total = messages.size();
		int count = total;
		finishLoading(total, count);
	}

	/**
	 * Stops both pull animations, stamps the current time in the header, passes total and new
	 * count to the footer and re-enables both gestures; counts are sizes, so the oldCount test
	 * always passes here.
	 */
	@SuppressLint("SimpleDateFormat")
	private void finishLoading(int total, int oldCount) {
		stopRefresh();
		stopLoadMore();
		if (oldCount >= 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日   HH:mm:ss"); // 可以方便地修改日期格式
			String time = formatter.format(new Date(System.currentTimeMillis()));
			setRefreshTime(time);
			setFooterCount(total, oldCount);
		}

		setPullLoadEnable(true);
		setPullRefreshEnable(true);
	}

	/**
	 * Runs only while the list is null or empty; callback must already be set, since
	 * loadSampleMessages calls it.
	 */
	public void initData() {
		if (messages != null && messages.size() > 0) {

		} else {
			setPullLoadEnable(false);
			setPullRefreshEnable(false);
			loadMessages(FRIST_GET_DATE);
			loadSampleMessages();
		}
	}

	@Override
	public void onLoadMore() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		loadMessages(LOADMORE_GET_DATE);
	}

	@Override
	public void onRefresh() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		loadMessages(REFRESH_GET_DATE);
	}

	public void resetData() {
		setPullLoadEnable(false);
		setPullRefreshEnable(false);
		loadMessages(REFRESH_GET_DATE);
	}

	public void setDataAdapter(List<InformMessage> messages, ExListAdapter adapter) {
		this.adapter = adapter;
		this.messages = messages;
	}

	protected Context context;
	protected ListView listView;
	listCallBack callback;

	/**
	 * Also makes this view its own pull listener, so onRefresh and onLoadMore are not called
	 * before this runs.
	 */
	public void setStatusListener(listCallBack callback) {
		this.callback = callback;
		this.setXListViewListener(this);
	}

	public void setTypeAndId(int type, int target) {
		messageType = type;
		targetId = target;
	}

}
