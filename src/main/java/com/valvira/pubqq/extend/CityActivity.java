/*
 * Shows the community tree and routes taps to chat, info, creation, invite and search screens.
 * onCreate inflates the layout, then calls initControl, initData, initView, initCaption and
 * setListener in that order. initData builds cityAdpter from the shared GloableParams lists, and
 * initView attaches the adapter's tap callbacks. initCaption relabels the header from a caption
 * list, and setListener wires the header controls to onClick. The Citys and CityMates fields
 * mirror GloableParams, are re-read when the list view reports a successful load, and are fed back
 * into the adapter by the refresh button.
 */
package com.valvira.pubqq.extend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExCityListView;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.CityAdpter;

import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener {

	private ExCityListView TreeView;

	private TextView txt_title;
	private TextView txt_right;

	private ImageView img_back;
	private ImageView img_right;

	private ScrollView qqScroll = null;

	/**
	 * Taken from GloableParams when the activity object is constructed. The status listener in
	 * initData reassigns both fields after each successful load, and the refresh case of onClick
	 * hands them to the adapter.
	 */
	private List<Depart> Citys = GloableParams.Citys;
	private List<DepartMent> CityMates = GloableParams.CityMates;
	private CityAdpter cityAdpter;
	
	/**
	 * Fallback captions, used when the loaded IDS_CITY_WELCOME caption is empty or at most 20
	 * characters long. initCaption reads entries 1, 2, 3, 4, 6 and 7 of the split result.
	 */
	private String strCaption = "社区,搜索社区,社区通知,俱乐部,社区申请,新建社区,我的社区,刷新我的社区";
	private String[] arrCaption = null;
	/**
	 * Toast text shown on refresh. initCaption replaces it with caption entry 7 when a caption
	 * list of more than seven entries is available.
	 */
	private String strTip = "刷新我的社区";

	/**
	 * Attaches four tap callbacks to cityAdpter, so it must run after initData has created the
	 * adapter, or it would dereference null.
	 */
	private void setAdpterListener() {
		cityAdpter.setGroupListener(new CityAdpter.OnMyGroupClickListener() {

			// Tapping a community row opens a chat with chat type 10, keyed by the community id
			// and name. Returning true reports the tap as handled.
			@Override
			public boolean onGroupClicked(CityAdpter.GroupView groupView, Depart department, int groupPos) {
				// 开启聊天!!!
				Intent intent = new Intent(CityActivity.this, EMChatActivity.class);
				intent.putExtra("Chat_ID", department.getId());
				intent.putExtra("Chat_Type", 10);
				intent.putExtra("Chat_Name", department.getName());
				Utils.start_Activity(context, intent);
				return true;
			}

			// Tapping the community name instead opens its info screen, with group type 11.
			@Override
			public boolean onGroupNameClicked(CityAdpter.GroupView groupView, Depart department, int groupPos) {
				Intent intent = new Intent(CityActivity.this, MytypeInfoActivity.class);

				intent.putExtra("TypeID", department.getId());
				intent.putExtra("Info_GroupType", 11);
				intent.putExtra("Info_NickName", department.getName());
				Utils.start_Activity(context, intent);

				return true;
			}
		});

		// A member tap shows a toast naming the member, then opens a one-to-one chat with chat
		// type 2, keyed by the member id and name.
		cityAdpter.setChildListener(new CityAdpter.OnMyChildClickListener() {
			@Override
			public void onChildClicked(CityAdpter.ChildView childView, DepartMent department, int childPos) {
				Toast.makeText(context, "I am " + department.getName(), Toast.LENGTH_SHORT).show();

				// get the userId
				int userId = department.getId();

				// get the userName
				String userName = department.getName();

				// 开启聊天!!!
				Intent intent = new Intent(CityActivity.this, EMChatActivity.class);
				intent.putExtra("Chat_ID", userId);
				intent.putExtra("Chat_Type", 2);
				intent.putExtra("Chat_Name", userName);

				Utils.start_Activity(context, intent);

			}

			// Tapping a member's name opens the member info screen. The member's own type field is
			// passed as TypeID, together with group type 11.
			@Override
			public void onChildNameClicked(CityAdpter.ChildView childView, DepartMent department, int childPos) {

				// get the userId
				int userId = department.getId();

				// get theTypeId
				int TypeId = department.type;

				// get the userName
				String userName = department.getName();

				Intent intent = new Intent(CityActivity.this, MemberInfoActivity.class);

				intent.putExtra("TypeID", TypeId);
				intent.putExtra("Info_GroupType", 11);
				intent.putExtra("Info_UserId", userId);
				intent.putExtra("Info_NickName", userName);
				Utils.start_Activity(context, intent);
			}
		});
		// Long-pressing a member shows a seven-item menu. The chosen index is reported in a toast
		// and nothing else happens.
		cityAdpter.setChildLongListener(new CityAdpter.OnMyChildLongClickListener() {

			@Override
			public void onChildLongClicked(CityAdpter.ChildView childView, DepartMent child, int groupPos) {
				new MenuDialog.Builder(CityActivity.this)
				.setItems(new String[] { "刷新同事", "刷新部门", "保密设置", "接待设置", "退出部门","申请创建", "申请主管"},
				// 为列表的每个元素添加监听器;
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 当用户选择其中一项时回调该方法
						Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
					}
				}).show(); // 显示菜单对话框
			}

		});
		// Long-pressing a community shows its own seven-item menu, whose selection is likewise
		// shown only as a toast with the index.
		cityAdpter.setGroupLongListener(new CityAdpter.OnMyGroupLongClickListener() {

			@Override
			public void onGroupLongClicked(CityAdpter.GroupView groupView, Depart depart, int groupPos) {

				new MenuDialog.Builder(CityActivity.this)
				.setItems(new String[] { "新建部门", "修改部门", "合并部门", "移动部门", "删除部门","添加成员","清空成员"},
				// 为列表的每个元素添加监听器;
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 当用户选择其中一项时回调该方法
						Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
					}
				}).show(); // 显示菜单对话框
			}

		});
	}

	/**
	 * The loaded IDS_CITY_WELCOME text wins if it is longer than 20 characters; otherwise the
	 * built-in strCaption is split. If neither qualifies, arrCaption stays null.
	 */
	protected void initCaption() {

		String strTitle= CaptionUtils.LoadCaption("IDS_CITY_WELCOME");
		if (!TextUtils.isEmpty(strTitle)&& strTitle.length()>20) {	
			this.arrCaption = CaptionUtils.SplitCaption(strTitle);
		}
		else if (!TextUtils.isEmpty(this.strCaption)&& this.strCaption.length()>20) {
			this.arrCaption = CaptionUtils.SplitCaption(this.strCaption);
		}	

		// At least eight entries are required because index 7 is read below. With a shorter list
		// or null, every label keeps its layout text and strTip keeps its default.
		if (this.arrCaption != null && this.arrCaption.length > 7) {
			TextView cap1= (TextView) this.findViewById(R.id.txt_search);
			cap1.setText(this.arrCaption[1]);

			TextView cap2= (TextView) this.findViewById(R.id.cap_addfriend);
			cap2.setText(this.arrCaption[2]);

			TextView cap3= (TextView) this.findViewById(R.id.cap_group);
			cap3.setText(this.arrCaption[3]);

			TextView cap4= (TextView) this.findViewById(R.id.cap_public);
			cap4.setText(this.arrCaption[4]);

			TextView cap5= (TextView) this.findViewById(R.id.cap_table);
			cap5.setText(this.arrCaption[6]);

			this.strTip=this.arrCaption[7];
		}

	}

	/**
	 * img_back must be looked up here, because setListener later registers the click handler on
	 * it.
	 */
	protected void initControl() {
		// 得到顶部标签
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);


		// 得到滚动条
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
	}

	/**
	 * The adapter is created straight from the GloableParams lists, so they must already hold the
	 * communities and members when this runs.
	 */
	protected void initData() {
		// 第一步：找到ListView的组件
		TreeView = (ExCityListView) findViewById(R.id.treeview);

		// 第二步：为TreeView设置监听
		TreeView.setStatusListener(new listCallBack() {
			@Override
			public void onFailure(int arg0, String arg1) {

			}

			@Override
			public void onSuccess(int arg0, byte[] arg1) {
				// 得到社区及成员
				Citys = GloableParams.Citys;
				CityMates = GloableParams.CityMates;

			}
		});

		// 第三步：tree数据赋值...
		TreeView.initData();

		// 第四步：为ListView配置显影
		cityAdpter = new CityAdpter(this, GloableParams.Citys, GloableParams.CityMates);

		// 第五步：根据子项设置高度
		ListUtil.setListViewHeightBasedOnChildren(TreeView);

		// 第六步：ListView数据赋值...
		TreeView.setAdapter(cityAdpter);

		// 第七步：数据Adpter赋值...
		TreeView.setDataAdapter(cityAdpter);

	}

	/**
	 * Runs after initData because setAdpterListener needs cityAdpter. The scroll view is reset to
	 * the top once the content is in place.
	 */
	protected void initView() {
		// 设定事件
		setAdpterListener();

		// 得到滚动条
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
		// 滚动到0位置，类似跳到顶部
		qqScroll.smoothScrollTo(0, 0);
	}


	/**
	 * Dispatches header taps by view id. One Intent is created up front, and each case sets its
	 * target class and extras before starting it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;

		case R.id.layout_addfriend:
			intent.setClass(CityActivity.this, NewGroupActivity.class);
			intent.putExtra("Info_GroupType", 7);
			Utils.start_Activity(context,intent);
			break;
		case R.id.layout_group:

			break;
		case R.id.layout_public:
			intent.setClass(CityActivity.this, InviteListActivity.class);
			intent.putExtra("mSendId",0);
			intent.putExtra("mChatType", 7);			
			Utils.start_Activity(context,intent);
			break;
		// Reloads the tree, then passes the lists last stored by the status listener to the
		// adapter and redraws it.
		case R.id.layout_refresh:
			Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();	
			TreeView.refreshData();		
			this.cityAdpter.setData(Citys, CityMates);			
			this.cityAdpter.notifyDataSetChanged();
			
			break;		
		// Started for a result with request code 20, search type 7 and REQUEST_FROM 0.
		case R.id.layout_search:

			intent.setClass(CityActivity.this, GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 7);
			startActivityForResult(intent, 20);

			break;
		default:
			break;
		}
	}

	/**
	 * The init order matters. Views must exist before initControl, the adapter before initView
	 * attaches callbacks, and img_back before setListener registers on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initControl();
		initData();
		initView();
		initCaption();

		setListener();
	}

	protected void setListener() {
		// 设置监听器
		img_back.setOnClickListener(this);
		findViewById(R.id.layout_addfriend).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);
		findViewById(R.id.layout_public).setOnClickListener(this);
		findViewById(R.id.layout_refresh).setOnClickListener(this);

	}
	
}
