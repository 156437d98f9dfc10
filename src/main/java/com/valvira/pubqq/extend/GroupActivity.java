/*
 * Shows the user's groups in an expandable list inside a scroll view and routes taps, long presses
 * and toolbar buttons to other screens. The list and its adapter share the group list taken from
 * GloableParams.MyGroups, and a status callback re-reads that global into MyGroups. A touch
 * listener stores the x of the latest touch, and the group and child click handlers read it to
 * choose between an info screen and a chat screen. onCreate runs initControl, initData, initView,
 * initCaption, then setListener. initView and setListener depend on GroupView from initData, and
 * setListener also needs img_back from initControl.
 */
package com.valvira.pubqq.extend;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvira.panqq.client.callback.listCallBack;
import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.list.ExGroupListView;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.picker.MenuDialog;
import com.valvira.panqq.utils.DensityUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.GroupAdpter;

import java.util.List;

public class GroupActivity extends BaseActivity implements View.OnClickListener{
	private ExGroupListView GroupView;
	private ImageView img_back, img_right;
	private TextView txt_title, txt_right;
	private LinearLayout lay_right;
	/**
	 * Holds the global list reference at construction; it follows a replaced global list only when
	 * the status callback reassigns it.
	 */
	private List<EMGroup> MyGroups = GloableParams.MyGroups;
	private GroupAdpter groupAdpter;
	/**
	 * Set by MyOnTouchListener in raw view pixels before the click callbacks read it.
	 */
	private float curTouchPosx,curTouchPosy;
	private String strCaption = "俱乐部,搜索俱乐部,创建俱乐部,社区结构,俱乐部申请,俱乐部通知,我加入的俱乐部,刷新我参加的俱乐部";
	private String[] arrCaption = null;
	private String strTip = "刷新我参加的俱乐部";

	private ScrollView qqScroll = null;

	/**
	 * Prefers the loaded caption over the built-in strCaption, using either only if it is longer
	 * than 20 characters. Labels and strTip change only when the split gives more than 7 entries;
	 * otherwise the layout text and the default tip stay.
	 */
	protected void initCaption() {
		String spaceCaption = CaptionUtils.LoadCaption("IDS_GROUP_WELCOME");
		if (!TextUtils.isEmpty(spaceCaption) && spaceCaption.length() > 20)
			arrCaption = CaptionUtils.SplitCaption(spaceCaption);
		else {
			if (!TextUtils.isEmpty(strCaption) && strCaption.length() > 20)
				arrCaption = CaptionUtils.SplitCaption(strCaption);
		}
		// A length above 7 guarantees index 7 exists; entries 0 and 5 are not used here.
		if (arrCaption != null && arrCaption.length > 7) {
			((TextView) findViewById(R.id.txt_search)).setText((arrCaption[1]));
			((TextView) findViewById(R.id.cap_addfriend)).setText((arrCaption[2]));
			((TextView) findViewById(R.id.cap_group)).setText((arrCaption[3]));
			((TextView) findViewById(R.id.cap_public)).setText((arrCaption[4]));
			((TextView) findViewById(R.id.cap_table)).setText((arrCaption[6]));
			strTip = arrCaption[7];
		}
	}

	@Override
	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
	}

	@Override
	protected void initData() {
		GroupView = (ExGroupListView) findViewById(R.id.exlistcrowd);
		// Registered before initData so a status reported during loading updates MyGroups.
		GroupView.setStatusListener(new listCallBack() {
			@Override
			public void onSuccess(int code, byte[] data) {
				MyGroups = GloableParams.MyGroups;
			}

			@Override
			public void onFailure(int code, String errorMsg) {
			}
		});
		GroupView.initData();

		// The adapter receives the MyGroups reference as it stands now; later reassignments reach
		// it only through setData.
		groupAdpter = new GroupAdpter(GroupActivity.this, MyGroups, 9);
		GroupView.setAdapter(groupAdpter);
		GroupView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expander_ic_folder));// 设置分组样式
		// Sizes the list to its full content height so it lays out completely inside the
		// ScrollView; expand and collapse repeat this because the content height changes.
		ListUtil.setListViewHeightBasedOnChildren(GroupView);

		GroupView.setDataAdapter(groupAdpter);
	}
	@Override
	protected void initView() {
		GroupView.setOnTouchListener(new MyOnTouchListener());
		GroupView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPostion) {
				ListUtil.setListViewHeightBasedOnChildren(GroupView);
			}
		});
		GroupView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPostion) {
				ListUtil.setListViewHeightBasedOnChildren(GroupView);
			}
		});

		// Scrolls to the top after the list height has been set, so the page opens at its first
		// row.
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(GroupActivity.this);
			break;
		case R.id.layout_addfriend: {
			mIntent.setClass(GroupActivity.this, NewGroupActivity.class);
			// The same type value 9 goes to every group-related screen started from this activity.
			mIntent.putExtra("Info_GroupType", 9);
			Utils.start_Activity(context, mIntent);
		}
		break;
		case R.id.layout_public: {
			mIntent.setClass(GroupActivity.this, InviteListActivity.class);
			mIntent.putExtra("mSendId", 0);
			mIntent.putExtra("mChatType", 9);
			Utils.start_Activity(context, mIntent);
		}
		break;
		case R.id.layout_group:
			break;
		case R.id.layout_search: {
			Intent mIntent0 = new Intent(GroupActivity.this, GroupSearchActivity.class);
			mIntent0.putExtra("REQUEST_FROM", 0);
			mIntent0.putExtra("SEARCH_TYPE", 9);
			// Request code 20 marks results coming back from the search screen.
			startActivityForResult(mIntent0, 20);
		}
		break;
		case R.id.layout_refresh: {
			Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();

			// Asks the list to reload, then hands the adapter whatever MyGroups currently points
			// to.
			GroupView.refreshData();
			groupAdpter.setData(MyGroups);
			groupAdpter.notifyDataSetChanged();
		}
		break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);

		initControl();
		initData();
		initView();
		initCaption();
		setListener();
	}

	protected void setListener() {
		img_back.setOnClickListener(this);
		findViewById(R.id.layout_addfriend).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);
		findViewById(R.id.layout_public).setOnClickListener(this);
		findViewById(R.id.layout_refresh).setOnClickListener(this);

		GroupView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				return onMyItemLongClick(parent, view, position, id);
			}
		});

		GroupView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Stays 0 in the shown code, so the check below depends only on the touch x.
			int ret = 0;// 0:不处理这个listener 1: 处理

			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Uses raw pixels: a touch at x=100 returns false and the list toggles the group
				// normally, while x=300 consumes the click and opens a screen for the group.
				if (ret == 0 && curTouchPosx >= 250) {
					onMyGroupClick(parent, v, groupPosition, id);

					return true;
				} else
					// 默认的value的做法去处理展开关闭，我们仅仅改变全局的ret变量值初始化改变
					ret = 0;

				return false;
			}
		});

		GroupView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return onMyChildClick(parent, v, groupPosition, childPosition, id);
			}
		});
	}

	/**
	 * Converts the stored touch x to dip and compares it with 200: the left part opens the group's
	 * info screen, and the rest opens a group chat. Assuming the usual px/density conversion at
	 * density 2, a 300 px touch gives 150 dip and opens info, while 500 px gives 250 dip and opens
	 * chat.
	 */
	public boolean onMyGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		final EMGroup mItem = MyGroups.get(groupPosition);
		int mGroupId = mItem.getId();
		String mGroupName = mItem.getName();
		int px = DensityUtils.pxToDip(GroupActivity.this, curTouchPosx);
		if (px < 200) {
			Intent intent = new Intent(GroupActivity.this, MytypeInfoActivity.class);
			intent.putExtra("TypeID", mGroupId);
			intent.putExtra("Info_NickName", mItem.getName());
			intent.putExtra("Info_GroupType", 9);
			Utils.start_Activity(context, intent);
		} else {//群聊对话
			Intent intent = new Intent(GroupActivity.this, EMChatActivity.class);
			intent.putExtra("Chat_ID", mGroupId);
			intent.putExtra("Chat_Type", 9);
			intent.putExtra("Chat_Name", mGroupName);
			Utils.start_Activity(context, intent);
		}
		return false;
	}

	/**
	 * Unlike group clicks, no pixel threshold comes first, so every child tap opens a screen. A
	 * tap below 200 dip opens the member's info for this group; any other tap opens a one-to-one
	 * chat (type 2) keyed by the member's user id. Returning false leaves the list's default
	 * child-click handling in place.
	 */
	public boolean onMyChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		Member mMember = MyGroups.get(groupPosition).members.get(childPosition);
		int mContactsId = mMember.getUserId();
		String mContactsName = mMember.getName();

		int px = DensityUtils.pxToDip(GroupActivity.this, curTouchPosx);
		if (px < 200) {
			int mGroupId = MyGroups.get(groupPosition).getId();
			String mGroupName = MyGroups.get(groupPosition).getGroupName();
			Intent intent = new Intent(GroupActivity.this, MemberInfoActivity.class);
			intent.putExtra("TypeID", mGroupId);
			intent.putExtra("Info_GroupType", 9);
			intent.putExtra("Info_UserId", mMember.userId);
			intent.putExtra("Info_NickName", mMember.getName());
			Utils.start_Activity(context, intent);
		} else {
			Intent intent = new Intent(GroupActivity.this, EMChatActivity.class);
			intent.putExtra("Chat_ID", mContactsId);
			intent.putExtra("Chat_Type", 2);
			intent.putExtra("Chat_Name", mContactsName);
			Utils.start_Activity(context, intent);
		}

		return false;
	}

	/**
	 * Picks the menu from the packed position type decoded from id. Group rows and child rows each
	 * get a menu, and every choice only shows its index in a toast. Returning true consumes the
	 * long press; any other type returns false so the normal handling goes on.
	 */
	public boolean onMyItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		int itemType = ExpandableListView.getPackedPositionType(id);
		MenuDialog.Builder builder = null;

		if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {// Long Click for Group
			// Decodes the flat list position into a group and child index.
			long Id = ((ExpandableListView) parent).getExpandableListPosition(position);
			@SuppressWarnings("unused")
			int groupPosition = ExpandableListView.getPackedPositionGroup(Id);
			@SuppressWarnings("unused")
			int childPosition = ExpandableListView.getPackedPositionChild(Id);
			String[] versionArray = new String[]{"刷新成员", "保密设置","接待设置", 
					"退出该群" };
			builder = new MenuDialog.Builder(GroupActivity.this)
					.setItems(versionArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
						}
					});
			builder.show();
		} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {// Long Click for Contacts
			long Id = ((ExpandableListView) parent).getExpandableListPosition(position);
			@SuppressWarnings("unused")
			int groupPosition = ExpandableListView.getPackedPositionGroup(Id);
			@SuppressWarnings("unused")
			int childPosition = ExpandableListView.getPackedPositionChild(Id);
			String[] versionArray = new String[] { "个人资料", "加为好友", "赠送礼物","给Ta评价", "修改昵称","聘撤群委", "删除群友" };
			builder = new MenuDialog.Builder(GroupActivity.this)
			.setItems(versionArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
				}
			});
			builder.show();
		} else {
			return false;
		}

		return true;
	}
	/**
	 * Returns false so the list still scrolls and fires clicks. Because it runs on every motion
	 * event, the x used by the click handlers comes from the event just before the click.
	 */
	@SuppressLint("ClickableViewAccessibility")
	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			curTouchPosx = motionevent.getX();
			curTouchPosy = motionevent.getY();

			return false;
		}
	}
}
