/*
 * Shows the user's joined groups of type 6 in an expandable list inside a scroll view, with header
 * rows for search, create, invite list and refresh. onCreate runs initControl, initData, initView,
 * initCaption and setListener in that order, because later steps use the views and the list that
 * earlier steps set up. A touch listener records where the last touch landed, and the group and
 * child click handlers use that x position to choose what to do. A touch on the left opens an info
 * screen and a touch further right opens a chat. MyPartys holds the list from
 * GloableParams.MyPartys and is read again when the list view reports success.
 */
package com.valvira.pubqq.extend;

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
import com.valvira.panqq.list.ExPartyListView;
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

public class PartyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back, img_right;
	private TextView txt_title, txt_right;
	private LinearLayout lay_right;
	private ExPartyListView PartyView;

	/**
	 * Starts as the same reference as the global list; it is reassigned only in the status
	 * callback, so index lookups in the click handlers follow whatever list it points to at that
	 * moment.
	 */
	private List<EMGroup> MyPartys = GloableParams.MyPartys;

	private GroupAdpter partyAdpter;
	/**
	 * Raw pixel coordinates of the latest touch on the list, written by the touch listener before
	 * the click callbacks run and read by them to pick an action.
	 */
	private float curTouchPosx, curTouchPosy;

	/**
	 * Comma-separated fallback captions, used only when the loaded caption is empty or 20
	 * characters or shorter. Entries 1 to 4 and 6 label the header rows, entry 7 becomes the
	 * refresh toast, and entries 0 and 5 are not read here.
	 */
	private String strCaption = "会议室,搜索会议室,创建会议室,部门结构,会议室申请,会议室通知,我加入的会议室,刷新我参加的会议室";
	private String[] arrCaption = null;
	private String strTip = "刷新我参加的会议室";
	private ScrollView qqScroll = null;

	protected void initCaption() 
	{
		String strCap = CaptionUtils.LoadCaption("IDS_PARTY_WELCOME");
		// A caption must be longer than 20 characters to be split; otherwise the built-in string
		// is used.
		if (!TextUtils.isEmpty(strCap) && strCap.length() > 20) arrCaption = CaptionUtils.SplitCaption(strCap);
		else if (!TextUtils.isEmpty(strCaption) && strCaption.length() > 20) arrCaption = CaptionUtils.SplitCaption(strCaption);

		// At least 8 entries are needed because index 7 is read. With fewer, the labels keep their
		// layout text and strTip keeps its default.
		if (arrCaption != null && arrCaption.length > 7)
		{
			((TextView) findViewById(R.id.txt_search)).setText(arrCaption[1]);
			((TextView) findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
			((TextView) findViewById(R.id.cap_group)).setText(arrCaption[3]);
			((TextView) findViewById(R.id.cap_public)).setText(arrCaption[4]);

			((TextView) findViewById(R.id.cap_table)).setText(arrCaption[6]);
			strTip = arrCaption[7];
		}
	}

	protected void initControl() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
	}

	protected void initData() 
	{
		PartyView = (ExPartyListView) findViewById(R.id.exlistcrowd);
		// On success MyPartys is pointed back at the global list. The adapter receives that
		// reference only when the refresh row later calls setData.
		PartyView.setStatusListener(new listCallBack() 
		{
			@Override
			public void onSuccess(final int msgid, byte[] bytes) 
			{
				MyPartys = GloableParams.MyPartys;
			}

			@Override
			public void onFailure(final int msgid, String msg) 
			{
			}
		});
		PartyView.initData();
		// Group type 6 matches the type passed in every intent this screen starts for groups.
		partyAdpter = new GroupAdpter(PartyActivity.this, MyPartys,6);
		PartyView.setAdapter(partyAdpter);
		PartyView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));

		// Called again after each expand and collapse, because the number of visible rows changes
		// each time.
		ListUtil.setListViewHeightBasedOnChildren(PartyView);
		PartyView.setDataAdapter(partyAdpter);

	}

	protected void initView() 
	{
		PartyView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returns false so the touch is not consumed and the list still delivers clicks,
				// which then read the stored coordinates.
				curTouchPosx = event.getX();
				curTouchPosy = event.getY();
				return false;
			}
		});

		PartyView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() 
		{
			public void onGroupExpand(int groupPosition) 
			{
				ListUtil.setListViewHeightBasedOnChildren(PartyView);
			}
		});
		PartyView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() 
		{
			@Override
			public void onGroupCollapse(int groupPosition) 
			{
				ListUtil.setListViewHeightBasedOnChildren(PartyView);
			}
		});

		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
		// Scrolls back to the top after the list has been placed and sized inside the scroll view.
		qqScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) 
		{
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.layout_search:
			intent.setClass(this, GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 6);
			// Opens the search screen for type 6 with request code 20.
			startActivityForResult(intent, 20);
			break;
		case R.id.layout_addfriend:
			intent.setClass(this, NewGroupActivity.class);
			intent.putExtra("Info_GroupType", 6);
			Utils.start_Activity(context, intent);
			break;
		case R.id.layout_group:
			// Clicks on this row are accepted but do nothing.
			break;
		case R.id.layout_public:
			intent.setClass(this, InviteListActivity.class);
			intent.putExtra("mSendId", 0);
			intent.putExtra("mChatType", 6);
			Utils.start_Activity(context, intent);
			break;
		case R.id.layout_refresh:
			Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
			// The list reloads first. The adapter then takes MyPartys only if it is non-null, so a
			// null list leaves the old rows shown.
			PartyView.refreshData();
			if (MyPartys != null) 
			{
				partyAdpter.setData(MyPartys);
				partyAdpter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);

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
		PartyView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return onMyItemLongClick(parent, view, position, id);
			}
		});

		PartyView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			int ret = 0;

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A touch left of 250 raw pixels returns false, letting the list expand or
				// collapse the group. For example, x=120 toggles the group and x=400 is consumed
				// and passed to onMyGroupClick.
				if (curTouchPosx < 250) {
					return false;
				}
				onMyGroupClick(parent, v, groupPosition, id);
				return true;
			}
		});

		PartyView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return onMyChildClick(parent, v, groupPosition, childPosition, id);
			}

		});

	}

	/**
	 * The packed type in id decides between the group menu and the member menu, and any other type
	 * returns false so default handling continues. The menu choices only toast their index, and
	 * showing a dialog returns true to consume the long press.
	 */
	public boolean onMyItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String[] items;
		MenuDialog.Builder dialog;
		if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) 
		{
			long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			items = new String[] { "刷新成员", "保密设置", "接待设置", "退出该群" };
			dialog = new MenuDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
				}
			});
		} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) 
		{
			long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
			// 找到childView在group的索引
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			// 找到childView在child的索引
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			items = new String[] { "个人资料", "加为好友", "赠送礼物", "给Ta评价", "修改昵称", "聘撤群委", "删除群友" };
			dialog = new MenuDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "I am " + which, Toast.LENGTH_SHORT).show();
				}
			});
		} 
		else 
		{
			return false;
		}
		dialog.show();

		return true;
	}

	/**
	 * Reached only when x is at least 250 px. x is converted to dip, and below 200 dip opens the
	 * type-6 info screen, otherwise a type-6 chat. At density 2.0, x=300 px is 150 dip and opens
	 * info, while x=500 px is 250 dip and opens chat. The returned false is ignored because the
	 * caller returns true.
	 */
	public boolean onMyGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// groupPosition indexes MyPartys directly, so this list must be in the same order as the
		// rows the adapter shows.
		EMGroup group = MyPartys.get(groupPosition);
		int ID = group.getId();
		String name = group.getName();
		if (DensityUtils.pxToDip(this, curTouchPosx) < 200) {
			Intent intent = new Intent(this, MytypeInfoActivity.class);
			intent.putExtra("TypeID", ID);
			intent.putExtra("Info_NickName", group.getName());
			intent.putExtra("Info_GroupType", 6);
			Utils.start_Activity(context, intent);
		} 
		else 
		{
			Intent intent = new Intent(this, EMChatActivity.class);
			intent.putExtra("Chat_ID", ID);
			intent.putExtra("Chat_Type", 6);
			intent.putExtra("Chat_Name", name);
			Utils.start_Activity(context, intent);
		}

		return false;
	}

	/**
	 * Uses the same dip split as group clicks. The info screen gets the group id with the member's
	 * user id and name, while the chat uses the member's id with chat type 2 instead of the group
	 * type.
	 */
	public boolean onMyChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Member member = MyPartys.get(groupPosition).members.get(childPosition);
		int ID = member.getUserId();
		String name = member.getName();
		
		if (DensityUtils.pxToDip(this, curTouchPosx) < 200) 
		{
			int GID = MyPartys.get(groupPosition).getId();
			String GName = MyPartys.get(groupPosition).getGroupName();
			Intent intent = new Intent(this, MemberInfoActivity.class);
			intent.putExtra("TypeID", GID);
			intent.putExtra("Info_GroupType", 6);
			intent.putExtra("Info_UserId", member.getUserId());
			intent.putExtra("Info_NickName", member.getName());
			Utils.start_Activity(context, intent);
		} 
		else 
		{
			Intent intent = new Intent(this, EMChatActivity.class);
			intent.putExtra("Chat_ID", ID);
			intent.putExtra("Chat_Type", 2);
			intent.putExtra("Chat_Name", name);
			Utils.start_Activity(context, intent);
		}
		return false;
	}

}
