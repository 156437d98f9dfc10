package com.valvira.pubqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.client.AdminMemberClient;
import com.valvira.panqq.client.callback.updataCallBack;
import com.valvira.panqq.client.entity.SearMemberList;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.bean.InformMessage;
import com.valvira.panqq.list.ExGroupList;
import com.valvira.panqq.list.ExMemberList;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.pubqq.activity.AddnewMemberActivity;
import com.valvira.pubqq.activity.GroupEditActivity;
import com.valvira.pubqq.activity.GroupInfoActivity;
import com.valvira.pubqq.activity.GroupListActivity;
import com.valvira.pubqq.activity.GroupSearchActivity;
import com.valvira.pubqq.activity.InformListActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberAdminListActivity;
import com.valvira.pubqq.activity.MemberInfoActivity;
import com.valvira.pubqq.activity.MemberListActivity;
import com.valvira.pubqq.activity.MytypeInfoActivity;
import com.valvira.pubqq.activity.MytypeListActivity;
import com.valvira.pubqq.activity.adpter.InformListAdapter;
import com.valvira.pubqq.extend.ClassActivity;
import com.valvira.pubqq.extend.GroupActivity;
import com.valvira.pubqq.extend.PartyActivity;
import com.valvira.pubqq.main.AdminLogActivity;
import com.valvira.pubqq.setup.NewApplyActivity;
import com.valvira.pubqq.setup.NewNoticeActivity;
import com.valvira.pubqq.setup.ReplyListActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The group jobs (jobs.md G, H, I: J47-J70) from the app's start against the replacement server, driven as a user would.
public class GroupJobsTest extends JobTest {
	// a finger on row N of a tab's group list, X pixels from the left: left of 100 opens a group, then up to 240 its info
	private void touch(Activity screen, int list, float x, int row) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		view.performItemClick(view.getChildAt(row), row, view.getItemIdAtPosition(row));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity screen, String text) {
		click(screen.getWindow().getDecorView(), text);
	}

	// the info of my first crowd, once the server's data is shown
	private MytypeInfoActivity crowdInfo(String power) throws InterruptedException {
		tab("群");
		touch(main, R.id.exlistcrowd, 150, 0);
		MytypeInfoActivity info = open(MytypeInfoActivity.class, main);
		assertTrue(idleUntil(() -> text(info, R.id.tv_user_power).equals(power) && !info.getLoadingDialog("").isShowing(), 10000));
		return info;
	}

	// the member on row N (from 1) of my first crowd
	private MemberInfoActivity crowdMember(int row) throws InterruptedException {
		tab("群");
		touch(main, R.id.exlistcrowd, 50, 0);
		touch(main, R.id.exlistcrowd, 150, row);
		MemberInfoActivity member = open(MemberInfoActivity.class, main);
		assertTrue(idleUntil(() -> !member.getLoadingDialog("").isShowing(), 10000));
		return member;
	}

	// clicks a dialog's button (after the 1 s each client class waits between requests) and returns the toast
	private static String answer(AlertDialog dialog, int button) throws InterruptedException {
		Thread.sleep(1100);
		ShadowToast.reset();
		dialog.getButton(button).performClick();
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static AlertDialog opens(Activity screen, int button) {
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Map<?, ?> group(int id, String field) {
		return ReflectionHelpers.getField(store("groups").get(id), field);
	}

	private Object groupValue(int id, String field) {
		return ReflectionHelpers.getField(store("groups").get(id), field);
	}

	// J47: 班 → 校结构 → the school structure list; a row opens the class's info with my power in it.
	@Test
	public void schoolStructureRowOpensTheClassInfo() throws Exception {
		loggedIn("10002", "123456");
		tab("班");
		click(main, "校结构");
		ClassActivity school = open(ClassActivity.class, main);
		school.findViewById(R.id.layout_group).performClick();
		MytypeListActivity list = open(MytypeListActivity.class, school);
		assertTrue(idleUntil(() -> withText(list.getWindow().getDecorView(), "软件工程一班(20031)") != null, 10000));
		((AdapterView<?>) list.findViewById(R.id.user_xListView)).performItemClick(null, 1, 0);
		MytypeInfoActivity info = open(MytypeInfoActivity.class, list);
		assertTrue(idleUntil(() -> text(info, R.id.tv_user_power).equals("班长"), 10000));
		assertEquals("软件工程一班", text(info, R.id.tv_groupname));
	}

	// J48: 部门 → 部门通知 lists the notices; 会议室 lists my meeting rooms.
	@Test
	public void departTabOpensNoticesAndMeetingRooms() throws Exception {
		loggedIn("10002", "123456");
		tab("部门");
		assertNotNull(withText(main.findViewById(R.id.treeview), "技术部"));
		click(main, "部门通知");
		InformListActivity notices = open(InformListActivity.class, main);
		assertNotNull(withText(notices.getWindow().getDecorView(), "科研奖励制度第三稿"));
		click(main, "会议室");
		PartyActivity rooms = open(PartyActivity.class, main);
		assertTrue(idleUntil(() -> withText(rooms.getWindow().getDecorView(), "周例会") != null, 10000));
	}

	// J49: 社区 → 社区通知 lists the notices; 俱乐部 lists my clubs.
	@Test
	public void cityTabOpensNoticesAndClubs() throws Exception {
		loggedIn("10001", "admin888");
		tab("社区");
		assertNotNull(withText(main.findViewById(R.id.treeview), "北京"));
		click(main, "社区通知");
		assertNotNull(withText(open(InformListActivity.class, main).getWindow().getDecorView(), "申请法人印章使用"));
		click(main, "俱乐部");
		GroupActivity clubs = open(GroupActivity.class, main);
		assertTrue(idleUntil(() -> withText(clubs.getWindow().getDecorView(), "读书俱乐部") != null, 10000));
	}

	// J49: 刷新我的社区 takes my cities from the server and leaves my departments as they are.
	@Test
	public void cityRefreshKeepsTheDepartments() throws Exception {
		loggedIn("10002", "123456");
		tab("社区");
		List<Depart> before = GloableParams.Citys;
		((Fragment) ReflectionHelpers.getField(main, "cityFragment")).getView().findViewById(R.id.layout_refresh).performClick();
		assertTrue(idleUntil(() -> GloableParams.Citys != before, 10000));
		assertEquals("北京", GloableParams.Citys.get(0).deptname);
		assertEquals("技术部", GloableParams.Departs.get(0).deptname);
	}

	// J50: 搜索群 finds a crowd by part of its name and by its id; the screen's checks refuse an empty id, and an id of
	// 0 with an empty name. Pulling for more under one group found keeps it. A name no group has ends the list's request.
	@Test
	public void searchFindsGroupsByNameAndById() throws Exception {
		loggedIn("10002", "123456");
		tab("群");
		click(main, "搜索群");
		GroupSearchActivity search = open(GroupSearchActivity.class, main);
		search.findViewById(R.id.rb_search_base).performClick();
		type(search, R.id.tv_groupid, "");
		assertEquals("群组ID不能为空！\n如果要按照群组名查找,请置此项为0", send(search, R.id.btn_startsearch));
		type(search, R.id.tv_groupid, "0");
		type(search, R.id.tv_groupname, "");
		assertEquals("请输入群ID！", send(search, R.id.btn_startsearch));
		// a name no group has: the list's request ends, and it can be pulled again
		type(search, R.id.tv_groupname, "没有这个群");
		search.findViewById(R.id.btn_startsearch).performClick();
		View none = open(GroupListActivity.class, search).findViewById(R.id.group_xListView);
		assertTrue(idleUntil(() -> pullable(none), 10000));
		Thread.sleep(1100);
		click(main, "搜索群");
		search = open(GroupSearchActivity.class, main);
		search.findViewById(R.id.rb_search_base).performClick();
		type(search, R.id.tv_groupid, "0");
		type(search, R.id.tv_groupname, "羽毛球");
		search.findViewById(R.id.btn_startsearch).performClick();
		GroupListActivity found = open(GroupListActivity.class, search);
		assertTrue(idleUntil(() -> withText(found.getWindow().getDecorView(), "羽毛球群(20022)") != null, 10000));
		// pulling for more under the one group found asks again and keeps it shown
		((ExGroupList) found.findViewById(R.id.group_xListView)).onLoadMore();
		assertNotNull(withText(found.getWindow().getDecorView(), "羽毛球群(20022)"));
	}

	// J51, J52: a found group's info; asking to join it (owner offline), then its owner logs in, finds the request
	// under 群申请 and agrees: the asker is a member.
	@Test
	public void askToJoinAndTheOwnersApproval() throws Exception {
		loggedIn("10002", "123456");
		tab("群");
		click(main, "搜索群");
		GroupSearchActivity search = open(GroupSearchActivity.class, main);
		search.findViewById(R.id.rb_search_base).performClick();
		type(search, R.id.tv_groupid, "20022");
		search.findViewById(R.id.btn_startsearch).performClick();
		GroupListActivity found = open(GroupListActivity.class, search);
		assertTrue(idleUntil(() -> withText(found.getWindow().getDecorView(), "羽毛球群(20022)") != null, 10000));
		((AdapterView<?>) found.findViewById(R.id.group_xListView)).performItemClick(null, 1, 0);
		GroupInfoActivity info = open(GroupInfoActivity.class, found);
		assertEquals("羽毛球群", text(info, R.id.tv_groupname));
		assertEquals("您的请求已经提交。\n负责审核的群主不在线。", answer(opens(info, R.id.btn_joingroup), AlertDialog.BUTTON_POSITIVE));
		assertFalse(group(20022, "members").containsKey(10002));

		logOffAndIn("10005");
		tab("群");
		click(main, "群申请");
		InviteListActivity asks = open(InviteListActivity.class, main);
		assertTrue(idleUntil(() -> withText(asks.getWindow().getDecorView(), "(10002)张伟") != null, 10000));
		((AdapterView<?>) asks.findViewById(R.id.user_xListView)).performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		confirmDialog();
		assertTrue(idleUntil(() -> group(20022, "members").containsKey(10002), 10000));
		assertNotNull(withText(asks.getWindow().getDecorView(), "已同意"));
	}

	// J54, J55: my crowd's info shows my power; I rename the group for me and give it a place, which the server keeps
	// for my list.
	@Test
	public void myGroupInfoAndMyNameAndPlaceForIt() throws Exception {
		loggedIn("10003", "123456");
		MytypeInfoActivity info = crowdInfo("群主");
		assertEquals("摄影爱好者", text(info, R.id.tv_groupname));
		AlertDialog name = opens(info, R.id.rl_user_nickname);
		type(name, R.id.tv_user_nickname, "摄友");
		type(name, R.id.tv_user_index, "3");
		assertEquals("服务器修改成功!", answer(name, AlertDialog.BUTTON_POSITIVE));
		assertEquals("摄友", group(20021, "remarks").get(10003));
		assertEquals(3, group(20021, "orders").get(10003));
		assertEquals("摄影爱好者", groupValue(20021, "name"));
	}

	// J56: a member asks its crowd's owner (offline) for admin rights.
	@Test
	public void memberAppliesForAdminRights() throws Exception {
		loggedIn("10002", "123456");
		MytypeInfoActivity info = crowdInfo("成员");
		assertEquals("您的请求已经提交。\n负责审核的群主不在线。", answer(opens(info, R.id.btn_askapply), AlertDialog.BUTTON_POSITIVE));
		assertTrue(store("asks").containsKey("A:20021:10002"));
	}

	// J58: the owner invites a friend: 邀请 → 好友 → the friend → 确定.
	@Test
	public void ownerInvitesAFriend() throws Exception {
		loggedIn("10003", "123456");
		MytypeInfoActivity info = crowdInfo("群主");
		info.findViewById(R.id.btn_invite).performClick();
		AddnewMemberActivity pick = open(AddnewMemberActivity.class, info);
		click(pick, "好友");
		AddnewMemberActivity friends = open(AddnewMemberActivity.class, pick);
		AdapterView<?> list = (AdapterView<?>) friends.findViewById(R.id.exlist);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("服务器修改成功!", answer((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, group(20021, "members").get(10001));
	}

	// J60: the owner's 成员管理 lists the members with their details.
	@Test
	public void ownerAdministersMembers() throws Exception {
		loggedIn("10003", "123456");
		MytypeInfoActivity info = crowdInfo("群主");
		info.findViewById(R.id.btn_adminmember).performClick();
		MemberAdminListActivity members = open(MemberAdminListActivity.class, info);
		assertTrue(idleUntil(() -> withText(members.getWindow().getDecorView(), "陈静(10006)") != null, 10000));
		assertNotNull(withText(members.getWindow().getDecorView(), "张伟(10002)"));
	}

	// J60's client asks by the list's own command: the members of my department come back as that list's reply.
	@Test
	public void adminMemberClientAsksForTheListItNames() throws Exception {
		loggedIn("10002", "123456");
		Thread.sleep(1100);
		int[] reply = new int[1];
		List<Integer> ids = new ArrayList<Integer>();
		assertTrue(AdminMemberClient.updataJoinDepart(20001, new updataCallBack() {
			public void onSuccess(int code, byte[] data) {
				for (Member member : new SearMemberList(data).getMemberList())
					ids.add(member.getUserId());
				reply[0] = code;
			}

			public void onFailure(int code, String text) {
				reply[0] = code;
			}
		}));
		assertTrue(idleUntil(() -> reply[0] != 0, 10000));
		assertEquals(0x721, reply[0]);
		assertTrue(ids.contains(10002) && ids.contains(10003));
	}

	// J59: my crowd's members. A server that takes the request and never answers ends it with a failure, and the list
	// asks again and shows the members once the server answers.
	@Test
	public void crowdMembersAfterAServerThatNeverAnswers() throws Exception {
		loggedIn("10003", "123456");
		MytypeInfoActivity info = crowdInfo("群主");
		short port = NetConfig.serverPortE;
		ServerSocket silent = new ServerSocket(NetConfig.serverPortE = freePort());
		Thread.sleep(1100);
		info.findViewById(R.id.btn_listmember).performClick();
		MemberListActivity members = open(MemberListActivity.class, info);
		ExMemberList list = (ExMemberList) members.findViewById(R.id.user_xListView);
		try {
			assertTrue(idleUntil(() -> pullable(list), 10000));
		} finally {
			silent.close();
			NetConfig.serverPortE = port;
		}
		Thread.sleep(1100);
		list.onRefresh();
		assertTrue(idleUntil(() -> withText(members.getWindow().getDecorView(), "陈静(10006)") != null, 10000));
	}

	// J61: the owner renames the crowd in 修改资料; my crowd list shows the new name.
	@Test
	public void ownerEditsTheGroup() throws Exception {
		loggedIn("10003", "123456");
		MytypeInfoActivity info = crowdInfo("群主");
		Thread.sleep(1100); // the edit screen asks getClient again, which drops a request within 1 s of its last one
		info.findViewById(R.id.btn_editgroup).performClick();
		GroupEditActivity edit = open(GroupEditActivity.class, info);
		assertTrue(idleUntil(() -> !edit.getLoadingDialog("").isShowing(), 10000));
		type(edit, R.id.tv_groupname, "摄影之友");
		assertEquals("服务器修改成功!", answer(opens(edit, R.id.btn_editgroup), AlertDialog.BUTTON_POSITIVE));
		assertEquals("摄影之友", groupValue(20021, "name"));
		assertEquals("摄影之友", GloableParams.MyCrowds.stream().filter(g -> g.getId() == 20021).findFirst().get().getName());
	}

	// J61's check: a member's edit is refused by the screen (and nothing changes).
	@Test
	public void aMembersEditIsRefused() throws Exception {
		loggedIn("10002", "123456");
		MytypeInfoActivity info = crowdInfo("成员");
		Thread.sleep(1100); // the edit screen asks getClient again, which drops a request within 1 s of its last one
		info.findViewById(R.id.btn_editgroup).performClick();
		GroupEditActivity edit = open(GroupEditActivity.class, info);
		assertTrue(idleUntil(() -> !edit.getLoadingDialog("").isShowing(), 10000));
		type(edit, R.id.tv_groupname, "摄影之友");
		assertEquals("你不是系统管理员也不是群组管理员，\n无权修改!", answer(opens(edit, R.id.btn_editgroup), AlertDialog.BUTTON_POSITIVE));
		assertEquals("摄影爱好者", groupValue(20021, "name"));
	}

	// J62: the administrator (after the admin login) dissolves a department from its edit screen.
	@Test
	public void administratorDissolvesAGroup() throws Exception {
		loggedIn("10001", "admin888");
		tab("我");
		main.findViewById(R.id.txt_admin).performClick();
		AdminLogActivity admin = open(AdminLogActivity.class, main);
		type(admin, R.id.login_edit_admin, "admin");
		type(admin, R.id.login_edit_pwd, "admin888");
		assertEquals("管理登陆成功!", send(admin, R.id.login_btn_login));
		tab("部门");
		View row = withText(main.findViewById(R.id.treeview), "技术部");
		while (!row.isClickable())
			row = (View) row.getParent();
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 1, 0));
		row.performClick();
		MytypeInfoActivity info = open(MytypeInfoActivity.class, main);
		Thread.sleep(1100); // the edit screen asks getClient again, which drops a request within 1 s of its last one
		info.findViewById(R.id.btn_editgroup).performClick();
		GroupEditActivity edit = open(GroupEditActivity.class, info);
		assertTrue(idleUntil(() -> !edit.getLoadingDialog("").isShowing(), 10000));
		assertEquals("服务器修改成功!", answer(opens(edit, R.id.btn_deletegroup), AlertDialog.BUTTON_POSITIVE));
		assertFalse(store("groups").containsKey(20001));
	}

	// J63: the owner mutes the whole crowd (the dialog's preset 30 days).
	@Test
	public void ownerMutesTheGroup() throws Exception {
		loggedIn("10003", "123456");
		MytypeInfoActivity info = crowdInfo("群主");
		assertEquals("服务器修改成功！", answer(opens(info, R.id.btn_toblack), AlertDialog.BUTTON_POSITIVE));
		assertEquals(720, groupValue(20021, "banHours"));
	}

	// J63: the owner mutes the crowd for the 7 days picked in the dialog.
	@Test
	public void ownerMutesTheGroupForAWeek() throws Exception {
		loggedIn("10003", "123456");
		AlertDialog ban = opens(crowdInfo("群主"), R.id.btn_toblack);
		ban.findViewById(R.id.RadioBtn05).performClick();
		assertEquals("服务器修改成功！", answer(ban, AlertDialog.BUTTON_POSITIVE));
		assertEquals(168, groupValue(20021, "banHours"));
	}

	// J64: a vote for the crowd; the toast counts my votes of the day against the day's most.
	@Test
	public void memberRatesTheGroup() throws Exception {
		loggedIn("10002", "123456");
		AlertDialog rate = opens(crowdInfo("成员"), R.id.btn_markgroup);
		assertEquals("摄影爱好者", ((TextView) rate.findViewById(R.id.tv_user_groupname)).getText().toString());
		rate.findViewById(R.id.RadioBtn03).performClick();
		assertEquals("投票成功。\n你今天已经投票1次，\n还可以投票19次\n", answer(rate, AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, groupValue(20021, "votes"));
	}

	// J65: money lifts the crowd a level; the toast shows my money left and the level.
	@Test
	public void memberLiftsTheGroupWithMoney() throws Exception {
		loggedIn("10002", "123456");
		AlertDialog lift = opens(crowdInfo("成员"), R.id.btn_liftgroup);
		type(lift, R.id.tv_user_point, "1");
		type(lift, R.id.tv_user_level, "1");
		assertEquals("成功升级群组。\n自己金钱:999\n对方级别:1", answer(lift, AlertDialog.BUTTON_POSITIVE));
	}

	// J66: the owner renames a member in the crowd and makes it an officer (管理员, picked on the scroller).
	@Test
	public void ownerRenamesAMemberAndChangesItsPower() throws Exception {
		loggedIn("10003", "123456");
		MemberInfoActivity member = crowdMember(1);
		assertEquals("10002", text(member, R.id.tv_user_userid));
		AlertDialog name = opens(member, R.id.rl_user_nickname);
		type(name, R.id.tv_user_nickname, "小张");
		assertEquals("服务器修改成功!", answer(name, AlertDialog.BUTTON_POSITIVE));
		assertEquals("小张", group(20021, "nicknames").get(10002));

		AlertDialog power = opens(member, R.id.rl_user_power);
		Object picker = ReflectionHelpers.getField(power, "picker");
		((ScrollerPicker.OnSelectListener) ReflectionHelpers.getField(picker, "onSelectListener")).endSelect(1, "管理员");
		assertEquals("服务器修改成功!", answer(power, AlertDialog.BUTTON_POSITIVE));
		assertEquals("管理员", text(member, R.id.tv_user_power));
		assertEquals(2, group(20021, "members").get(10002));
	}

	// J67: the owner removes a member.
	@Test
	public void ownerRemovesAMember() throws Exception {
		loggedIn("10003", "123456");
		MemberInfoActivity member = crowdMember(1);
		touch(main, R.id.exlistcrowd, 50, 0); // the tab behind is laid out here (not on a device): close its group
		assertEquals("服务器修改成功!", answer(opens(member, R.id.btn_delmember), AlertDialog.BUTTON_POSITIVE));
		assertFalse(group(20021, "members").containsKey(10002));
	}

	// J68: the owner mutes a member for a day; the dialog opened again shows the ban.
	@Test
	public void ownerMutesAMember() throws Exception {
		loggedIn("10003", "123456");
		MemberInfoActivity member = crowdMember(1);
		AlertDialog ban = opens(member, R.id.btn_toblack);
		ban.findViewById(R.id.RadioBtn05).performClick();
		assertEquals("服务器修改成功！", answer(ban, AlertDialog.BUTTON_POSITIVE));
		assertEquals(24, ((int[]) group(20021, "bans").get(10002))[0]);
		AlertDialog again = opens(member, R.id.btn_toblack);
		assertTrue(idleUntil(() -> ((TextView) again.findViewById(R.id.tv_user_days)).getText().toString().equals("1"), 10000));
	}

	// J69: a notice's button opens its vote dialog; the row opens the replies to it.
	@Test
	public void noticesOpenTheirDialogsAndReplies() throws Exception {
		loggedIn("10002", "123456");
		tab("部门");
		click(main, "部门通知");
		InformListActivity notices = open(InformListActivity.class, main);
		AlertDialog vote = opens(notices, R.id.user_state);
		assertEquals("通知：科研奖励制度第三稿", ((TextView) vote.findViewById(R.id.tv_title)).getText().toString());
		vote.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		((AdapterView<?>) notices.findViewById(R.id.user_xListView)).performItemClick(null, 2, 0);
		ReplyListActivity replies = open(ReplyListActivity.class, notices);
		assertEquals("申请：申请法人印章使用", text(replies, R.id.tv_title));
	}

	// J69: a request still to handle below the third notice keeps its 处理 button.
	@Test
	public void pendingRequestBelowTheThirdNoticeIsNotHandled() {
		List<InformMessage> notices = new ArrayList<InformMessage>();
		for (int i = 0; i < 4; i++)
			notices.add(new InformMessage());
		notices.get(3).setStatus(InformMessage.InformMesageStatus.BEAPPLYED);
		View row = new InformListAdapter(main, notices).getView(3, null, null);
		assertEquals("处理", ((TextView) row.findViewById(R.id.user_state)).getText().toString());
	}

	// J70: the office tab shows the notices; 通知 and 申请 open their forms, 搜索 the member list.
	@Test
	public void officeTabShowsNoticesAndForms() throws Exception {
		loggedIn("10002", "123456");
		tab("办公");
		assertNotNull(withText(main.findViewById(R.id.treeview), "起草2018招生简章"));
		click(main, "通知");
		NewNoticeActivity notice = open(NewNoticeActivity.class, main);
		// published with the pickers' defaults, not dragged: the row names the group shown
		notice.findViewById(R.id.rl_target).performClick();
		confirmDialog();
		notice.findViewById(R.id.rl_belongs).performClick();
		confirmDialog();
		String shown = text(notice, R.id.tv_belongs);
		type(notice, R.id.et_title, "期末考试安排");
		type(notice, R.id.et_content, "下周一考试");
		assertEquals("通知已发布", toastOf(() -> notice.findViewById(R.id.btn_send).performClick()));
		mainScreen.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) main.findViewById(R.id.treeview).findViewById(R.id.name)).getText().toString().endsWith(")" + shown));
		click(main, "申请");
		NewApplyActivity apply = open(NewApplyActivity.class, main);
		apply.findViewById(R.id.rl_affair).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择事务"));
		click(main, "搜索");
		open(MemberListActivity.class, main);
	}
}
