/*
 * Shows the user's classes as an expandable list and routes taps to class info, member info, chat,
 * creation, invite, school-structure and search screens. onCreate runs initControl, initData,
 * initView, initCaption and setListener in that order. A touch listener records the last touch
 * point, and the group and child click handlers use its horizontal coordinate to choose between an
 * info screen and a chat. The MyClasss field mirrors GloableParams.MyClasss: the list view's
 * success callback re-reads it, the refresh button hands it to the adapter, and the click handlers
 * index into it by group and child position.
 */
package com.valvira.pubqq.extend;

import android.app.AlertDialog;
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
import com.valvira.panqq.list.ExClassListView;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.FriendType;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.utils.DensityUtils;
import com.valvira.pubqq.R;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.MytypeListActivity;
import com.valvira.pubqq.activity.NewGroupActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.main.adpter.GroupAdpter;

import java.util.List;

public class ClassActivity extends BaseActivity implements View.OnClickListener {

	private ExClassListView ClassView;

	private TextView txt_title;
	private TextView txt_right;

	private ImageView img_back;
	private ImageView img_right;
	private LinearLayout lay_right;

	private GroupAdpter classAdpter;
	/**
	 * Last touch position in raw pixels, written by the touch listener before the click callbacks
	 * run. Only the x value is read anywhere below.
	 */
	private float curTouchPosx;
	private float curTouchPosy;
	/**
	 * The click handlers index into this list with the list view's positions, so it must match
	 * what the adapter shows or get() throws IndexOutOfBoundsException.
	 */
	private List<EMGroup> MyClasss = GloableParams.MyClasss;
	private List<FriendType> Colleges = GloableParams.Colleges;
	
	/**
	 * Fallback captions for when IDS_CLASS_WELCOME is empty or at most 20 characters long. Entries
	 * 1, 2, 3, 4, 6 and 7 are applied.
	 */
	private String strCaption = "班,搜索班,新建班,校结构,班申请,班通知,我加入的班,刷新我加入的班";
	private String[] arrCaption = null;
	private String strTip = "刷新我加入的班";
	
	
	private ScrollView qqScroll = null;

	/**
	 * Same caption rule as the community screen: labels change only when the split yields more
	 * than seven entries, since index 7 is read.
	 */
	protected void initCaption() {

		String strTitle= CaptionUtils.LoadCaption("IDS_CLASS_WELCOME");
		if (!TextUtils.isEmpty(strTitle)&& strTitle.length()>20) {	
			this.arrCaption = CaptionUtils.SplitCaption(strTitle);
		}
		else if (!TextUtils.isEmpty(this.strCaption)&& this.strCaption.length()>20) {	
			this.arrCaption = CaptionUtils.SplitCaption(this.strCaption);
		}	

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

	protected void initControl() {
		// 得到顶部标签
		txt_title = (TextView) this.findViewById(R.id.txt_title);

		// Must be set before setListener, which registers the click handler on it.
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);

		// 得到滚动条
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
	}

	/**
	 * The adapter is built from the MyClasss field as it stood at construction, with 8 as its
	 * third argument.
	 */
	protected void initData() {
		// 第一步：找到ListView的组件
		ClassView = (ExClassListView) findViewById(R.id.exlistclass);

		// 第二步：为ClassView设置监听
		ClassView.setStatusListener(new listCallBack() {
			@Override
			public void onFailure(int arg0, String arg1) {

			}

			@Override
			public void onSuccess(int arg0, byte[] arg1) {
				// 得到班级
				MyClasss = GloableParams.MyClasss;

				
			}
		});

		// 第三步：tree数据赋值...
		ClassView.initData();

		// 第四步：为ListView配置显影
		classAdpter = new GroupAdpter(this, MyClasss,8);

		// 第五步：为ClassView设置Adpter
		ClassView.setAdapter(classAdpter);
		// 替换扩展列表View原来的图标
		ClassView.setGroupIndicator(getResources()
				.getDrawable(R.drawable.expander_ic_folder));

		// 第六步：根据子项设置高度
		ListUtil.setListViewHeightBasedOnChildren(ClassView);
		// 第七步：数据赋值...
		ClassView.setDataAdapter(classAdpter);

	}

	/**
	 * The touch listener returns false, so the list still turns the same event into a click; it
	 * only records where the finger was.
	 */
	protected void initView() {
		// 注册一个事件，获取当前所触摸的坐标点
		ClassView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				curTouchPosx = event.getX();
				curTouchPosy = event.getY();
				return false;
			}
		});

		// 设定页面View的事件监听...
		ClassView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// Expanding or collapsing a group changes how many rows are visible, so the list
			// height is recomputed on both events.
			@Override
			public void onGroupExpand(int groupPosition) {
				ListUtil.setListViewHeightBasedOnChildren(ClassView);
			}
		});
		ClassView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				ListUtil.setListViewHeightBasedOnChildren(ClassView);
			}
		});
		
		// 得到滚动条
		qqScroll = (ScrollView) findViewById(R.id.qq_scroll);
		// 滚动到0位置，类似跳到顶部
		qqScroll.smoothScrollTo(0, 0);
	}


	/**
	 * Header taps are dispatched by view id onto one shared Intent. Search starts for a result
	 * with request code 20 and search type 8.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;

		case R.id.layout_addfriend:
			intent.setClass(ClassActivity.this, NewGroupActivity.class);
			intent.putExtra("Info_GroupType", 8);
			Utils.start_Activity(context,intent);
			break;
		// Opens the type list for the fixed type id 1645 with type type 8.
		case R.id.layout_group:		
			intent.setClass(ClassActivity.this, MytypeListActivity.class);
			intent.putExtra("TypeID", 1645);
			intent.putExtra("TypeType", 8);
			Utils.start_Activity(context,intent);
			break;
		case R.id.layout_public:
			intent.setClass(ClassActivity.this, InviteListActivity.class);
			intent.putExtra("mSendId",0);
			intent.putExtra("mChatType", 8);			
			Utils.start_Activity(context,intent);
			break;
			
		// Reloads the list, then gives the adapter the MyClasss list last stored by the success
		// callback and redraws.
		case R.id.layout_refresh:
			Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();	
			ClassView.refreshData();
			
			
			this.classAdpter.setData(MyClasss);
			
			this.classAdpter.notifyDataSetChanged();

			break;	
			
		case R.id.layout_search:

			intent.setClass(ClassActivity.this, GroupSearchActivity.class);
			intent.putExtra("REQUEST_FROM", 0);
			intent.putExtra("SEARCH_TYPE", 8);
			startActivityForResult(intent, 20);

			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		initControl();
		initData();
		initView();
		initCaption();
		
		setListener();
	}

	/**
	 * Child taps open member info or a one-to-one chat, depending on where the finger was.
	 * Returning false leaves the click reported as unhandled to the list.
	 */
	public boolean onMyChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		/* 点击的用户的ID */
		int userId = 0;
		String userName = "";

		// 从组列表中得到用户成员
		Member member = MyClasss.get(groupPosition).members
				.get(childPosition);

		userId = member.getUserId();
		userName = member.getName();
			
	    // curTouchPosx is converted with DensityUtils.pxToDip, so the 200 threshold below applies
	    // to the converted value, not to raw pixels.
	    int position = DensityUtils.pxToDip(this,curTouchPosx);
	    
	    if (position < 200) {
			// 得到部门ID
			int TypeID = MyClasss.get(groupPosition).getId();
			// 得到部门Name
			String TypeName = MyClasss.get(groupPosition).getGroupName();

			Intent intent = new Intent(ClassActivity.this,
					MemberInfoActivity.class);
			intent.putExtra("TypeID", TypeID);
			intent.putExtra("Info_GroupType", 8);
			intent.putExtra("Info_UserId", member.userId);
			intent.putExtra("Info_NickName", member.getName());
			Utils.start_Activity(context, intent);

		} else {
			// 开启聊天!!!
			Intent intent = new Intent(ClassActivity.this,
					EMChatActivity.class);
			intent.putExtra("Chat_ID", userId);
			intent.putExtra("Chat_Type", 2);
			intent.putExtra("Chat_Name", userName);

			Utils.start_Activity(context, intent);
		}

		return false;
	}

	/**
	 * Reached only for taps at x of 250 pixels or more, because the group click listener filters
	 * the rest. The converted x then picks the class info screen (below 200) or a group chat of
	 * type 8.
	 */
	public boolean onMyGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		EMGroup emGroup = MyClasss.get(groupPosition);
		int TypeID = emGroup.getId();
		String TypeName = emGroup.getName();
			
	    int position = DensityUtils.pxToDip(this,curTouchPosx);
	    
	    if (position < 200) {
			
			Intent intent = new Intent(ClassActivity.this,
					MytypeInfoActivity.class);
			intent.putExtra("TypeID", TypeID);
			intent.putExtra("Info_GroupType", 8);
			intent.putExtra("Info_NickName", emGroup.getName());
			Utils.start_Activity(context, intent);

		} else {

			// 开启聊天!!!
			Intent intent = new Intent(ClassActivity.this,
					EMChatActivity.class);
			intent.putExtra("Chat_ID", TypeID);
			intent.putExtra("Chat_Type", 8);
			intent.putExtra("Chat_Name", TypeName);

			Utils.start_Activity(context, intent);

		}

		return false;
	}

	/**
	 * Long presses are classified by the packed position type of id. A group press is consumed
	 * with no action, a child press shows a four-option dialog, and anything else returns false.
	 */
	public boolean onMyItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {

		int groupPosition = 0, childPosition = 0;

		if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { // 为组项
			long packedPosition = ((ExpandableListView) parent)
					.getExpandableListPosition(position);
			groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			childPosition = ExpandableListView
					.getPackedPositionChild(packedPosition);

			return true;
		} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) { // 为子项
			long packedPosition = ((ExpandableListView) parent)
					.getExpandableListPosition(position);
			groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			childPosition = ExpandableListView
					.getPackedPositionChild(packedPosition);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作用户");
			builder.setItems(new String[] { "查看资料", "查看共享", "移至分组", "权限设置" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();

			return true;
		}
		return false;
	}

	/**
	 * Besides the header controls, this also registers the long-press, group-click and child-click
	 * handlers that forward to the onMy* methods.
	 */
	protected void setListener() {
		// 设置监听器
		img_back.setOnClickListener(this);

		findViewById(R.id.layout_addfriend).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
		findViewById(R.id.layout_group).setOnClickListener(this);
		findViewById(R.id.layout_public).setOnClickListener(this);
		findViewById(R.id.layout_refresh).setOnClickListener(this);

		ClassView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return onMyItemLongClick(parent, view, position, id);
					}
				});

		ClassView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					int ret = 0;

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Taps with x below 250 pixels return false, so the list expands or
						// collapses the group as usual. Taps further right are consumed, so the
						// group does not toggle, and go to onMyGroupClick. For example, x = 100
						// toggles the group, while x = 400 calls onMyGroupClick.
						if (curTouchPosx < 250.0f) {
							return false;
						}

						onMyGroupClick(parent, v, groupPosition, id);
						return true;

					}
				});

		// Forwards the child tap, and onMyChildClick's false result is returned to the list.
		ClassView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						return onMyChildClick(parent, v, groupPosition,
								childPosition, id);
					}
				});

	}

}
