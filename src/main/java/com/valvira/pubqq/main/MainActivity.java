package com.valvira.pubqq.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.BaseFragmentActivity;
import com.valvira.pubqq.R;

/**
 * 主界面：底部标签栏下的十二个页面，未读消息数，未登录时的登录/注册入口
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Fragment_Recent recentFragment;
	private Fragment_Friend friendFragment;
	private Fragment_Crowd crowdFragment;
	private Fragment_Class classFragment;
	private Fragment_Depart departFragment;
	private Fragment_City cityFragment;
	private Fragment_Office officeFragment;
	private Fragment_Live liveFragment;
	private Fragment_Nearby nearbyFragment;
	private Fragment_Contact contactFragment;
	private Fragment_Movie movieFragment;
	private Fragment_Setup setupFragment;
	private Fragment[] fragments;

	private View layBottom;
	private ViewGroup layTabs;
	private View layLogin;

	private int currentTabIndex = -1;
	private int loginUserId = GloableParams.m_szUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		BaseApplication.getInstance().addActivity(this); // 完全退出时一起关闭
		GloableParams.WIN_WIDTH = getResources().getDisplayMetrics().widthPixels; // 聊天图片按屏幕缩放
		GloableParams.WIN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

		initData();
		initReceiver();
		initService();
		initTabView();
	}

	private void initTabView() {
		recentFragment = new Fragment_Recent();
		friendFragment = new Fragment_Friend();
		crowdFragment = new Fragment_Crowd();
		classFragment = new Fragment_Class();
		departFragment = new Fragment_Depart();
		cityFragment = new Fragment_City();
		officeFragment = new Fragment_Office();
		liveFragment = new Fragment_Live();
		nearbyFragment = new Fragment_Nearby();
		contactFragment = new Fragment_Contact();
		movieFragment = new Fragment_Movie();
		setupFragment = new Fragment_Setup();
		fragments = new Fragment[] { recentFragment, friendFragment, crowdFragment, classFragment,
				departFragment, cityFragment, officeFragment, liveFragment, nearbyFragment,
				contactFragment, movieFragment, setupFragment };

		layBottom = findViewById(R.id.layout_bottom);
		layTabs = (ViewGroup) findViewById(R.id.layout_tabs);
		for (int i = 0; i < layTabs.getChildCount(); i++)
			layTabs.getChildAt(i).setOnClickListener(this);
		unreaMsgdLabel = (TextView) findViewById(R.id.unread_label);

		layLogin = findViewById(R.id.layout_login);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		selectTab(0);
	}

	/**
	 * 切换到第index个标签页，页面在第一次打开时才加入
	 */
	private void selectTab(int index) {
		if (index == currentTabIndex)
			return;
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			trx.hide(fragments[currentTabIndex]);
			layTabs.getChildAt(currentTabIndex).setSelected(false);
		}
		if (!fragments[index].isAdded())
			trx.add(R.id.fragment_container, fragments[index]);
		trx.show(fragments[index]).commit();
		layTabs.getChildAt(index).setSelected(true);
		currentTabIndex = index;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login) {
			Utils.start_Activity(this, new Intent(this, LoginActivity.class));
		} else if (id == R.id.btn_register) {
			Utils.start_Activity(this, new Intent(this, RegisterActivity.class));
		} else {
			selectTab(layTabs.indexOfChild(v));
		}
	}

	/**
	 * 显示或隐藏底部标签栏（影视页双击）
	 */
	public void setLayBottomVisible() {
		layBottomVisible = 1 - layBottomVisible;
		layBottom.setVisibility(layBottomVisible == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 未登录时显示登录/注册入口（注销登录、注销账号只清服务器IP）
	 */
	private void showLoginEntry() {
		boolean out = TextUtils.isEmpty(NetConfig.loginToken) || TextUtils.isEmpty(GloableParams.m_szServerIp);
		layLogin.setVisibility(out ? View.VISIBLE : View.GONE);
	}

	/**
	 * 页面是否已经打开过（界面已建立）
	 */
	private boolean isOpened(Fragment fragment) {
		return fragment.getView() != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoginEntry();
		updateUnreadLabel();
	}

	@Override
	protected void NewMessageBroadcastonReceive(Context context, Intent intent) {
		if (isOpened(recentFragment))
			recentFragment.refresh();
		updateUnreadLabel();
	}

	@Override
	protected void SysMessageBroadcastonReceive(Context context, Intent intent) {
		if (isOpened(recentFragment))
			recentFragment.refresh();
		updateUnreadLabel();
	}

	@Override
	protected void ackMessageCastonReceive(Context context, Intent intent) {
		if (isOpened(recentFragment))
			recentFragment.refresh();
	}

	/**
	 * mode 0 掉线，1 登录或退出成功，2/3 状态或注销，4 本机有新用户上线
	 */
	@Override
	protected void NewUserLoginCastonReceive(Context context, Intent intent) {
		showLoginEntry();
		if (intent.getIntExtra("mode", 0) == 4) {
			if (isOpened(friendFragment))
				friendFragment.refresh();
			return;
		}
		if (loginUserId == GloableParams.m_szUserId)
			return;
		loginUserId = GloableParams.m_szUserId;

		if (isOpened(recentFragment))
			recentFragment.refreshNewUser();
		if (isOpened(friendFragment))
			friendFragment.refreshNewUser();
		if (isOpened(crowdFragment))
			crowdFragment.refreshNewUser();
		if (isOpened(classFragment))
			classFragment.refreshNewUser();
		if (isOpened(departFragment))
			departFragment.refreshNewUser();
		if (isOpened(cityFragment))
			cityFragment.refreshNewUser();
		if (isOpened(nearbyFragment))
			nearbyFragment.refreshNewuser();
		if (isOpened(setupFragment))
			setupFragment.refreshNewUser();
		updateUnreadLabel();
	}

	/**
	 * 服务器同步完一类列表（Chat_Type 0 表示全部）
	 */
	@Override
	protected void UpdataCastonReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("Chat_Type", 0);
		if ((type == 0 || type == 2) && isOpened(friendFragment))
			friendFragment.refreshNewUser();
		if ((type == 0 || type == 5) && isOpened(departFragment))
			departFragment.refreshNewUser();
		if ((type == 0 || type == 7) && isOpened(crowdFragment))
			crowdFragment.refreshNewUser();
		if ((type == 0 || type == 8 || type == 12) && isOpened(classFragment))
			classFragment.refreshNewUser();
		if ((type == 0 || type == 11) && isOpened(cityFragment))
			cityFragment.refreshNewUser();
		if (type == 0) { // 同步完成后取更新过的头像：先取好友的，自己的在头像请求忙时记入待更新列表
			updataUserHeadEx();
			updataMyUserHead();
		} else if (type == 2) // 刷新好友后，重画的行记下的新头像在画完后去取
			layTabs.post(new Runnable() {
				public void run() {
					updataUserHeadEx();
				}
			});
	}

	/**
	 * 本地修改了一类列表的成员
	 */
	@Override
	protected void EditUserCastonReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("Chat_Type", 0)) {
		case 2: // 列表可能已被刷新替换
			if (isOpened(friendFragment))
				friendFragment.refreshNewUser();
			break;
		case 5:
			if (isOpened(departFragment))
				departFragment.refresh();
			break;
		case 7:
			if (isOpened(crowdFragment))
				crowdFragment.refresh();
			break;
		case 8:
			if (isOpened(classFragment))
				classFragment.refresh();
			break;
		case 11:
			if (isOpened(cityFragment))
				cityFragment.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected void NewNearPeopleCastonReceive(Context context, Intent intent) {
		if (isOpened(nearbyFragment))
			nearbyFragment.refresh();
	}

	/**
	 * UserID 为 1 表示新增了直播者，否则更新该直播者的缩略图
	 */
	@Override
	protected void NewLivePersonCastonReceive(Context context, Intent intent) {
		if (!isOpened(liveFragment))
			return;
		int userId = intent.getIntExtra("UserID", 1);
		if (userId == 1)
			liveFragment.refresh();
		else
			liveFragment.updateItemData(userId);
	}

}
