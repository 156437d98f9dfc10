package com.valvira.pubqq.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.list.ExMemberList;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.adpter.MemberListAdapter;
import com.valvira.pubqq.chat.EMChatActivity;

import java.util.List;

/**
 * 通知的回复情况：通知列表第 Position 条通知，下面是要回复它的成员（TypeType/TypeID 组的成员），点成员发消息
 */
public class ReplyListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView txt_title;
	private TextView tv_title, tv_name, tv_time, tv_content;

	private ExMemberList mListView;
	private List<Member> userList;
	private MemberListAdapter mAdapter;

	private int groupId = 10058;
	private int groupType = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_replylist);
		super.onCreate(savedInstanceState);
		initControl();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.reply_list);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		mListView = (ExMemberList) findViewById(R.id.user_xListView);
	}

	@Override
	protected void initView() {
		int position = getIntent().getIntExtra("Position", 0);
		if (position < 0 || position >= GloableParams.InformList.size())
			return;
		InformMessage item = GloableParams.InformList.get(position);
		tv_title.setText(item.getType() + item.getTitle());
		tv_name.setText(item.getFrom());
		tv_time.setText(TimeUtil.getMsgTime(item.getTime()));
		tv_content.setText(item.getContent());
	}

	@Override
	protected void initData() {
		groupType = getIntent().getIntExtra("TypeType", 7);
		groupId = getIntent().getIntExtra("TypeID", 10058);

		mListView.setPullLoadEnable(true);
		mListView.setTypeAndId(groupType, groupId);
		mAdapter = new MemberListAdapter(this, userList);
		mListView.setAdapter(mAdapter);
		mListView.setDataAdapter(userList, mAdapter);
		mListView.setStatusListener(new listCallBack() {

			@Override
			public void onSuccess(int cmdId, byte[] cmdData) {
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Utils.showShortToast(context, errorMsg);
			}
		});
		mListView.initData();
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首行为下拉刷新头部，故位置减一
				if (position < 1 || position > mAdapter.getCount())
					return;
				Member member = mAdapter.getItem(position - 1);
				Intent intent = new Intent(ReplyListActivity.this, EMChatActivity.class);
				intent.putExtra("Chat_ID", member.getUserId());
				intent.putExtra("Chat_Type", 2);
				intent.putExtra("Chat_Name", member.getName());
				Utils.start_Activity(context, intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back)
			Utils.finish(this);
	}
}
