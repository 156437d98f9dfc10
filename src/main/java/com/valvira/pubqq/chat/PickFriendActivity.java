/*
 * Lets the user pick a contact or group from one of five sources: recent chats, friends,
 * departments, classes or crowds. The int extra "type" read in onCreate chooses the layout and the
 * matching LookFrom method. Each LookFrom method binds adapters over lists held in GloableParams
 * and routes taps to onListItemSelected(id, style). The style is 2 for a single person, 5 for a
 * department, 8 for a class and 7 for a crowd; recent items pass their own chat type. Switching
 * source, or going back from a non-recent screen, starts a fresh instance through postNewIntent
 * instead of swapping views in place. The empty hooks receive the results.
 */
package com.valvira.pubqq.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;
import com.valvira.panqq.list.bean.EMGroup;
import com.valvira.panqq.list.bean.Friend;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.list.utils.FriendUtils;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.main.widght.MyListView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.main.adpter.FriendAdpter;
import com.valvira.pubqq.main.adpter.GroupAdpter;
import com.valvira.pubqq.main.adpter.RecentAdpter;
import com.valvira.pubqq.main.adpter.TreeAdpter;

/**
 * 
 * 描述：从最近、好友、部门、班级、群中选择联系人
 * 
 */
public class PickFriendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Type codes carried in the "type" extra. onCreate handles 0, 1, 2, 3, 5, 7 and 8. The numbers
	 * 5, 7 and 8 reappear as the style passed for a department, a crowd and a class.
	 */
	protected static final int LOOKTYPE_DEPART = 5;
	protected static final int LOOKTYPE_GROUP = 9;
	protected static final int LOOKTYPE_RECENT = 1;
	protected static final int LOOKTYPE_CLASS = 8;
	protected static final int LOOKTYPE_NEARBY = 4;
	protected static final int LOOKTYPE_FRIEND = 2;
	protected static final int LOOKTYPE_PARTY = 6;
	protected static final int LOOKTYPE_CROWD = 7;
	protected static final int LOOKTYPE_CONTACT = 3;
	/**
	 * Type this instance was opened with, where 0 and LOOKTYPE_RECENT both mean the recent screen.
	 * onClick reads it to decide whether back closes the picker or returns to the recent screen.
	 */
	protected int mType = 0;
	private ListView listView;
	private ExpandableListView exlistView;
	/**
	 * Title text for the recent screen. It is not assigned in this class, so whatever sets it must
	 * do so before onCreate reaches LookFromRecent.
	 */
	public String deaultTitle;
	private Button btn_input;
	private EditText txt_input;
	/**
	 * Trimmed text from the account box. It is stored before validation, so it keeps the last
	 * input even when that input is rejected.
	 */
	public String strUserId;
	/**
	 * UserId is the parsed account and bakUserId the last accepted one. Both start at 0, which can
	 * never pass the 10000 lower bound, so the first valid entry is never treated as a repeat.
	 */
	private int UserId = 0;
	private int bakUserId = 0;
	/**
	 * X position of the latest ACTION_DOWN on the expandable list, in pixels relative to that
	 * view. trackTouchX writes it, and the class and crowd group-click handlers read it.
	 */
	private float lastTouchX = 0;
	
	//内部函数
	protected void initExtendData() {
		// Extend this;
	}

	public void back(View view) {
		finish();
	}
	/**
	 * 从最近联系人中选择
	 */
	protected void LookFromRecent() {
		((TextView) findViewById(R.id.txt_title)).setText(deaultTitle);

		btn_input = (Button) findViewById(R.id.btn_input);
		txt_input = (EditText) findViewById(R.id.tv_user_input);

		// The list sits inside the qq_scroll ScrollView, so its height is fixed to its content
		// first. After that, the scroll view is moved back to the top.
		listView = (ListView) findViewById(R.id.list);
		RecentAdpter adapter = new RecentAdpter(this, GloableParams.RecentList);
		listView.setAdapter(adapter);
		ListUtil.setListViewHeightToFitChildren(listView);
		((ScrollView) findViewById(R.id.qq_scroll)).smoothScrollTo(0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position indexes GloableParams.RecentList directly, the same list the adapter
				// was built from. The item's chat type becomes the style, and its user id becomes
				// the id.
				RecentItem item = GloableParams.RecentList.get(position);
				int style = item.getChatType();
				int userId = item.getUserId(); 
				onListItemSelected(userId,style);
			}
		});
		// These four rows only get listeners on the recent screen. Each leads to onClick, which
		// opens a new picker of the matching type.
		RelativeLayout rl_pick_friend = (RelativeLayout) findViewById(R.id.rl_pick_friend);
		RelativeLayout rl_pick_depart = (RelativeLayout) findViewById(R.id.rl_pick_depart);
		RelativeLayout rl_pick_crowd = (RelativeLayout) findViewById(R.id.rl_pick_crowd);
		RelativeLayout rl_pick_class = (RelativeLayout) findViewById(R.id.rl_pick_class);
		rl_pick_friend.setOnClickListener(this);
		rl_pick_depart.setOnClickListener(this);
		rl_pick_crowd.setOnClickListener(this); 
		rl_pick_class.setOnClickListener(this);
		
		btn_input.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Checks run in order: not empty, at least 5 characters, digits by Utils.isNumber,
				// parses as an int, lies within 10000..99999999, and differs from the last
				// accepted ID. For example, "012345" passes the length check, parses to 12345 and
				// is accepted. "123456789" parses but exceeds 99999999. "99999999999" fails to
				// parse and shows the same error toast.
				strUserId = txt_input.getText().toString().trim();
				if(TextUtils.isEmpty(strUserId)){
					Utils.showShortToast(PickFriendActivity.this, "请填写用户账号！");
					txt_input.requestFocus();
					return;
				}
				if(strUserId.length() < 5){
					Utils.showShortToast(PickFriendActivity.this, "错误的用户账号！");
					txt_input.requestFocus();
					return;
				}
				if(!Utils.isNumber(strUserId)){
					Utils.showShortToast(PickFriendActivity.this, "错误的用户账号！");
					txt_input.requestFocus();
					return;
				}
				try{
					// The digit checks above put no limit on length, so a value beyond the int
					// range is caught here.
					UserId = Integer.parseInt(strUserId);
				}catch(NumberFormatException e){
					Utils.showShortToast(PickFriendActivity.this, "错误的用户账号！");
					txt_input.requestFocus();
					return;
				}
				if(UserId < 10000 || UserId > 99999999){
					Utils.showShortToast(PickFriendActivity.this, "错误的用户账号！");
					txt_input.requestFocus();
					return;
				}
				if(UserId == bakUserId){
					Utils.showShortToast(PickFriendActivity.this, "重复的用户账号！");
					txt_input.requestFocus();
					return;
				}
				// Stored only after every check passes. Entering the same ID twice in a row is
				// therefore refused, but an ID entered again after a different one is accepted.
				bakUserId = UserId;
				onUseridTextInput(UserId);
			}
		});
	}
	/**
	 * 从好友中选择
	 */
	protected void LookFromFriend() {
		((TextView) findViewById(R.id.txt_title)).setText("好友列表");
		// FriendAdpter is built from the friend categories and the friends in GloableParams.
		exlistView = (ExpandableListView) findViewById(R.id.exlist);
		FriendAdpter mAdapter = new FriendAdpter(this, GloableParams.FriendTypes,GloableParams.Friends);
		exlistView.setAdapter(mAdapter);
		exlistView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		// The expandable list gets a fixed height for its currently visible rows. That is why the
		// expand and collapse listeners below must recompute it whenever groups open or close.
		ListUtil.setListViewHeightBasedOnChildren(exlistView);
 
		exlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				// The tapped friend is resolved through FriendUtils.getChild by group and child
				// position, and its user id goes out with style 2.
				Friend node = FriendUtils.getChild(groupPosition, childPosition);
				int UserId = node.getUserId();
				String name = node.getName(); //  获取用户名
				int style = 2;
				onListItemSelected(UserId,style);
				return true;
			}
		});
		exlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
		exlistView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
	}
	/**
	 * 从部门中选择
	 */
	protected void LookFromDepart() {
		((TextView) findViewById(R.id.txt_title)).setText("部门列表");
		// The view is cast to MyListView but used as a plain ListView. TreeAdpter reports taps
		// through its own group and child listeners, not the list's item click.
		ListView treeView = (MyListView) findViewById(R.id.treeview);
		TreeAdpter adapter = new TreeAdpter(this,GloableParams.Departs,GloableParams.DepartMents);
		treeView.setAdapter(adapter);
		ListUtil.setListViewHeightBasedOnChildren(treeView);
		// 点击事件: 一个分组点击事件 一个子项点击事件
		adapter.setGroupListener(new TreeAdpter.OnMyGroupClickListener() {
			// Tapping a department row or its name both select the department itself, passing its
			// Depart id with style 5.
			public boolean onGroupClicked(TreeAdpter.GroupView arg0, Depart node,int itemId) {
				int UserId = node.getId();
				String Name = node.getName();
				int style = 5;
				onListItemSelected(UserId,style);
				return true;
			}
			public boolean onGroupNameClicked(TreeAdpter.GroupView arg0, Depart node,int itemId) {
				int UserId = node.getId();
				String Name = node.getName();
				int style = 5;
				onListItemSelected(UserId,style);
				return true;
			}
		});
		adapter.setChildListener(new TreeAdpter.OnMyChildClickListener() {
			public void onChildClicked(TreeAdpter.ChildView arg0, DepartMent node,
					int itemId) {
				// Child rows pass their DepartMent id with style 2, the same style the friend and
				// member lists use for a person.
				int UserId = node.getId();
				String name = node.getName();
				int style = 2;
				onListItemSelected(UserId,style);
			}
			public void onChildNameClicked(TreeAdpter.ChildView arg0, DepartMent node,
					int itemId) {
				int UserId = node.getId();
				String name = node.getName();
				int style = 2;
				onListItemSelected(UserId,style);
			}
		});
	}

	/**
	 * 从同学中选择
	 */
	protected void LookFromClass() {
		((TextView) findViewById(R.id.txt_title)).setText("同学列表");
		exlistView = (ExpandableListView) findViewById(R.id.exlist);
		// GroupAdpter gets the class list together with 8, the same number as LOOKTYPE_CLASS and
		// the style used for a class below.
		GroupAdpter mAdapter = new GroupAdpter(this, GloableParams.MyClasss,8);
		// Installs the touch listener that keeps lastTouchX current. The ACTION_DOWN it records
		// comes before the click, so the group-click handler sees the position of that tap.
		trackTouchX();
		exlistView.setAdapter(mAdapter);
		exlistView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		ListUtil.setListViewHeightBasedOnChildren(exlistView);
		
		exlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
		exlistView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
	
		exlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				// The member is read from the same MyClasss list the adapter shows, by group
				// position and then child position.
				Member node = GloableParams.MyClasss.get(groupPosition).members.get(childPosition);
				int UserId = node.getUserId();
				String name = node.getName();
				int style = 2;
				onListItemSelected(UserId,style);
				return true;
			}
		});
		
		//点击事件: 一个分组点击事件 一个子项点击事件
		exlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			int ret = 0;
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 点击位置靠左时交给默认处理（展开/收起）
				if(lastTouchX < 250){
					return false;
				}
				// Taps at x of 250 or more select the whole class with style 8. For example, a tap
				// at x=120 returns false and the group expands or collapses, while a tap at x=400
				// selects the class. The threshold is in raw pixels.
				EMGroup node = GloableParams.MyClasss.get(groupPosition);
				int UserId = node.getId();
				String name = node.getName();
				int style = 8;
				onListItemSelected(UserId,style);
				return true;
			}});
	}
	/**
	 * 从群友中选择
	 */
	protected void LookFromCrowd() {
		((TextView) findViewById(R.id.txt_title)).setText("群友列表"); 
		exlistView = (ExpandableListView) findViewById(R.id.exlist);
		// Same wiring as LookFromClass, but over MyCrowds, with 7 as both the adapter code and the
		// group style.
		GroupAdpter mAdapter = new GroupAdpter(this,GloableParams.MyCrowds,7);
		trackTouchX();
		exlistView.setAdapter(mAdapter);
		exlistView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		ListUtil.setListViewHeightBasedOnChildren(exlistView);
		
		exlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
		exlistView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// 重新计算列表高度
				ListUtil.setListViewHeightBasedOnChildren(exlistView);
			}
		});
	
		exlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				// The member is read from MyCrowds by group position and then child position,
				// matching the adapter's rows.
				Member node = GloableParams.MyCrowds.get(groupPosition).members.get(childPosition);
				int UserId = node.getUserId();
				String name = node.getName(); 
				int style = 2;
				onListItemSelected(UserId,style);
				return true;
			}
		});
		
		//点击事件: 一个分组点击事件 一个子项点击事件
		exlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			int ret = 0;
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 点击位置靠左时交给默认处理（展开/收起）
				if(lastTouchX < 250){
					return false;
				}
				// Taps on the right side of a crowd row select the crowd itself, passing its
				// EMGroup id.
				EMGroup node = GloableParams.MyCrowds.get(groupPosition);
				int UserId = node.getId();
				String name = node.getName(); 
				int style = 7;//群
				onListItemSelected(UserId,style);
				return true;
			}});
	}
	
	private void trackTouchX() {
		// Returns false so the list still handles the touch itself and its click listeners fire;
		// only the down position is kept.
		exlistView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					lastTouchX = event.getX();
				}
				return false;
			}
		});
	}
	// 以新的类型重新打开选择界面
	protected void postNewIntent(int type){
		// Starts another PickFriendActivity without finishing this one, so each switch adds a new
		// screen. The type travels in the "type" extra that onCreate reads.
		Intent intent = new Intent(this, PickFriendActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	//listener
	protected void onListItemClick(int position) {
		// Extend this;
    }
	/**
	 * Receives every selection. The id is a person, department, class or crowd id, and the style
	 * says which: 2, 5, 8 or 7, or a recent item's chat type.
	 */
	protected void onListItemSelected(int id,int style) {
		// Extend this;
    }
    /**
     * Receives an account number typed on the recent screen that passed every check there.
     */
    protected  void onUseridTextInput(int id) {}
	@Override
	public void onClick(View v) {
		//查看不同类型
		int id = v.getId();
		if(id == R.id.img_back){
			//返回到最近
			if(mType == LOOKTYPE_RECENT || mType == 0){
				// On the recent screen back goes through BaseActivity's finish overload. On any
				// other screen it opens a new recent picker on top instead of returning to the
				// earlier instance.
				finish(PickFriendActivity.this);
			}else{
				postNewIntent(LOOKTYPE_RECENT);
			}
		}else if(id == R.id.rl_pick_friend){
			postNewIntent(LOOKTYPE_FRIEND);
		}else if(id == R.id.rl_pick_depart){
			postNewIntent(LOOKTYPE_DEPART);
		}else if(id == R.id.rl_pick_crowd){
			postNewIntent(LOOKTYPE_CROWD);
		}else if(id == R.id.rl_pick_class){
			postNewIntent(LOOKTYPE_CLASS);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取类型-默认为最近状态
		Intent intent = getIntent();
		// A missing extra gives 0, which is treated like LOOKTYPE_RECENT. LOOKTYPE_CONTACT only
		// sets its layout, and no list is wired for it.
		int type = intent.getIntExtra("type", 0);
		mType = type;
		if(type == LOOKTYPE_RECENT  || type == 0){
			setContentView(R.layout.activity_pick_recent);  
			LookFromRecent();
		}else if(type == LOOKTYPE_FRIEND){
			setContentView(R.layout.activity_pick_friend);  
			LookFromFriend();
		}else if(type == LOOKTYPE_DEPART){
			setContentView(R.layout.activity_pick_friend);
			LookFromDepart(); 
		}else if(type == LOOKTYPE_CROWD){
			setContentView(R.layout.activity_pick_friend); 
			LookFromCrowd();
		}else if(type == LOOKTYPE_CLASS){
			setContentView(R.layout.activity_pick_friend); 
			LookFromClass();
		}else if(type == LOOKTYPE_CONTACT){
			setContentView(R.layout.activity_pick_contact); 
		}
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
	}
}
