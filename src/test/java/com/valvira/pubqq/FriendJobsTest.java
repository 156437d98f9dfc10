package com.valvira.pubqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.valvira.panqq.common.DefineMedia;
import com.valvira.panqq.list.ExUserList;
import com.valvira.panqq.list.utils.FriendUtil;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.utils.TimeUtil;
import com.valvira.pubqq.activity.FriendInfoActivity;
import com.valvira.pubqq.activity.FriendTypeInfoActivity;
import com.valvira.pubqq.activity.InviteListActivity;
import com.valvira.pubqq.activity.MemberAdminListActivity;
import com.valvira.pubqq.activity.MemberListActivity;
import com.valvira.pubqq.activity.UserDetailInfoActivity;
import com.valvira.pubqq.activity.UserInfoActivity;
import com.valvira.pubqq.activity.UserListActivity;
import com.valvira.pubqq.activity.UserSearchActivity;
import com.valvira.pubqq.activity.UserSuperInfoActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// The friend jobs (jobs.md E, F: J30-J45) and the head-image sync (K9) against the replacement server. 10002's friends:
// 我的好友 (type 1) 管理员 10001 and 王芳 10004, 同学 (type 2) 李娜 10003.
public class FriendJobsTest extends JobTest {
	// the screen that the given one started, past the permission requests of the host
	private static <T extends Activity> T opened(Class<T> type, Activity from) {
		while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null)
			shadowOf(from).getNextStartedActivity();
		return open(type, from);
	}

	private ExpandableListView friends() {
		tab("好友");
		return (ExpandableListView) main.findViewById(R.id.friend);
	}

	// the left part of a friend's row on the Friend tab opens the profile, loaded from the server
	private FriendInfoActivity profile(int group, int child) throws InterruptedException {
		ExpandableListView list = friends();
		touch(list, 20, group);
		touch(list, 20, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
		FriendInfoActivity info = opened(FriendInfoActivity.class, main);
		assertTrue(idleUntil(() -> !text(info, R.id.tv_user_power).isEmpty(), 10000));
		return info;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String confirm(AlertDialog dialog) throws InterruptedException {
		return toastOf(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
	}

	// the picker stops at that row, as after a flick
	private static void pick(AlertDialog dialog, int picker, int row) {
		ScrollerPicker p = (ScrollerPicker) dialog.findViewById(picker);
		p.setDefault(row);
		ScrollerPicker.OnSelectListener l = ReflectionHelpers.getField(p, "onSelectListener");
		l.endSelect(row, p.getSelectedText());
	}

	private Object user(int id) {
		return store("users").get(id);
	}

	@SuppressWarnings("unchecked")
	private <T> T of(int id, String field) {
		return (T) ReflectionHelpers.getField(user(id), field);
	}

	// J30, J31: the tab shows the synced categories; 刷新 asks again; a friend's profile shows its category and join time.
	@Test
	public void showsFriendsByCategoryAndAProfile() throws Exception {
		loggedIn("10002", "123456");
		ExpandableListView list = friends();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("刷新我的好友", toastOf(() -> main.findViewById(R.id.layout_refresh).performClick()));
		FriendInfoActivity info = profile(1, 0);
		assertEquals("10003", text(info, R.id.tv_user_userid));
		assertEquals("同学", text(info, R.id.tv_user_power));
		assertFalse(text(info, R.id.tv_user_jointime).isEmpty());
	}

	// J32, J33: the remark and order, then the category, are kept by the server and shown on the tab at once; then the
	// friend is deleted.
	@Test
	public void editsMovesAndDeletesAFriend() throws Exception {
		loggedIn("10002", "123456");
		FriendInfoActivity info = profile(0, 0);
		info.findViewById(R.id.rl_user_nickname).performClick();
		AlertDialog edit = dialog();
		((EditText) edit.findViewById(R.id.tv_user_nickname)).setText("老大");
		((EditText) edit.findViewById(R.id.tv_user_index)).setText("3");
		assertEquals("服务器修改成功!", confirm(edit));
		assertEquals("老大", ((Map<?, ?>) of(10002, "remarks")).get(10001));
		assertEquals(3, ((Map<?, ?>) of(10002, "orders")).get(10001));
		assertNotNull(withText(main.findViewById(R.id.friend), "老大"));

		info.findViewById(R.id.rl_user_power).performClick();
		AlertDialog move = dialog();
		pick(move, R.id.picker, 1);
		assertEquals("服务器修改成功!", confirm(move));
		assertEquals(2, ((Map<?, ?>) of(10002, "friends")).get(10001));
		assertEquals(2, FriendUtil.getFriend(10001).type);

		info.findViewById(R.id.btn_delfriend).performClick();
		assertEquals("服务器修改成功!", confirm(dialog()));
		assertFalse(((Map<?, ?>) of(10002, "friends")).containsKey(10001));
		assertNull(FriendUtil.getFriend(10001));
	}

	// J34: the privacy boxes and the treatment pickers are kept for that friend.
	@Test
	public void keepsPrivacyAndTreatmentPerFriend() throws Exception {
		loggedIn("10002", "123456");
		FriendInfoActivity info = profile(0, 0);
		info.findViewById(R.id.btn_setsight).performClick();
		AlertDialog sight = dialog();
		for (int box : new int[] { R.id.CheckBox01, R.id.CheckBox02, R.id.CheckBox03, R.id.CheckBox04, R.id.CheckBox05,
				R.id.CheckBox06, R.id.CheckBox07, R.id.CheckBox08 })
			((CheckBox) sight.findViewById(box)).setChecked(box == R.id.CheckBox01 || box == R.id.CheckBox03);
		assertEquals("服务器修改成功!", confirm(sight));
		assertEquals(5, ((Map<?, ?>) of(10002, "options")).get("1667:10001"));

		info.findViewById(R.id.btn_setguard).performClick();
		AlertDialog guard = dialog();
		pick(guard, R.id.picker1, 0); // 响铃提醒 3
		pick(guard, R.id.picker2, 3); // 丢弃 0
		pick(guard, R.id.picker3, 1); // 前台显示 2
		pick(guard, R.id.picker4, 2); // 静静排队 1
		assertEquals("服务器修改成功!", confirm(guard));
		assertEquals(3 | 0 << 2 | 2 << 4 | 1 << 6, ((Map<?, ?>) of(10002, "options")).get("1668:10001"));
	}

	// J35, J36: a rating is counted by its kind for the friend and in my ratings of the day; a gift of PQ coins moves the
	// amount worked out in the dialog; a diamond gift of a colour I lack fails with a message, of one I have (the 4th
	// button: gold) that colour is given.
	@Test
	public void ratesAndGivesToAFriend() throws Exception {
		loggedIn("10002", "123456");
		FriendInfoActivity info = profile(0, 0);
		info.findViewById(R.id.btn_markuser).performClick();
		AlertDialog mark = dialog();
		mark.findViewById(R.id.RadioBtn04).performClick();
		assertEquals("投票成功。\n你今天已经投票1次，\n还可以投票19次\n", confirm(mark));
		assertEquals(1, ((int[]) of(10001, "marks"))[3]);

		info.findViewById(R.id.btn_givemoney).performClick();
		AlertDialog gift = dialog();
		((EditText) gift.findViewById(R.id.tv_user_point)).setText("5");
		((EditText) gift.findViewById(R.id.tv_user_level)).setText("1");
		gift.findViewById(R.id.RadioBtn01).performClick();
		assertEquals("成功赠送PQ币。\n自己金钱:995\n对方金钱:5005", confirm(gift));

		info.findViewById(R.id.btn_givemoney).performClick();
		AlertDialog diamond = dialog();
		((EditText) diamond.findViewById(R.id.tv_user_point)).setText("0");
		((EditText) diamond.findViewById(R.id.tv_user_level)).setText("1");
		ReflectionHelpers.setField(user(10002), "diamonds", 1 | 1 << 24); // a green and a gold one
		diamond.findViewById(R.id.RadioBtn04).performClick();
		assertEquals("用户权限不够", confirm(diamond));
		diamond.show();
		diamond.findViewById(R.id.RadioBtn05).performClick();
		assertEquals("成功赠送金钻。\n自己金钱余额:995\n对方钻石:0:0:0:1", confirm(diamond));
		assertEquals(1, (int) of(10002, "diamonds"));
	}

	// J35 from a found user's profile: 举报 rates the user, as on a friend's profile
	@Test
	public void reportsAFoundUser() throws Exception {
		loggedIn("10002", "123456");
		found("10006").findViewById(R.id.btn_jubao).performClick();
		AlertDialog mark = dialog();
		mark.findViewById(R.id.RadioBtn05).performClick();
		assertEquals("投票成功。\n你今天已经投票1次，\n还可以投票19次\n", confirm(mark));
		assertEquals(1, ((int[]) of(10006, "marks"))[4]);
	}

	// J37: the detailed profile shows the money, score and time fields.
	@Test
	public void showsTheDetailedProfile() throws Exception {
		loggedIn("10002", "123456");
		FriendInfoActivity info = profile(0, 0);
		info.findViewById(R.id.btn_detail).performClick();
		UserDetailInfoActivity detail = opened(UserDetailInfoActivity.class, info);
		assertTrue(idleUntil(() -> text(detail, R.id.tv_user_money).equals("5000"), 10000));
		assertEquals("0", text(detail, R.id.tv_user_score));
	}

	// the list of users that the search on the Friend tab finds by that id
	private UserListActivity foundUsers(String id) throws InterruptedException {
		friends();
		main.findViewById(R.id.layout_search).performClick();
		UserSearchActivity search = opened(UserSearchActivity.class, main);
		search.findViewById(R.id.rb_search_base).performClick();
		type(search, R.id.tv_userid, id);
		search.findViewById(R.id.btn_startsearch).performClick();
		return opened(UserListActivity.class, search);
	}

	// J43: pulling for more under a search that found one user asks again and keeps the user shown
	@Test
	public void loadMoreUnderOneFoundUser() throws Exception {
		loggedIn("10002", "123456");
		View list = foundUsers("10006").findViewById(R.id.user_xListView);
		assertTrue(idleUntil(() -> withText(list, "陈静(10006)") != null, 10000));
		((ExUserList) list).onLoadMore();
		assertNotNull(withText(list, "陈静(10006)"));
	}

	// J43: a search that finds no one ends, and the list can be pulled again
	@Test
	public void aSearchThatFindsNoOneEnds() throws Exception {
		loggedIn("10002", "123456");
		View list = foundUsers("99999").findViewById(R.id.user_xListView);
		assertTrue(idleUntil(() -> pullable(list), 10000));
	}

	// the profile of the user with that id, found by the search on the Friend tab
	private UserInfoActivity found(String id) throws InterruptedException {
		UserListActivity users = foundUsers(id);
		AdapterView<?> list = (AdapterView<?>) users.findViewById(R.id.user_xListView);
		assertTrue(idleUntil(() -> list.getCount() > 2, 10000));
		list.performItemClick(null, 1, 0);
		return opened(UserInfoActivity.class, users);
	}

	// J42: a user put on the blacklist stays there after logging in again: the friend request and the text it left
	// while I was away are not shown, another's text is.
	@Test
	public void dropsWhatABlacklistedUserSends() throws Exception {
		loggedIn("10002", "123456");
		UserInfoActivity chen = found("10006");
		chen.findViewById(R.id.btn_toblack).performClick();
		assertEquals("移入黑名单成功", confirm(dialog()));

		logOffAndIn("10006");
		found("10002").findViewById(R.id.btn_addfriend).performClick();
		assertEquals("您的请求已经提交。\n添加的好友不在线。", confirm(dialog()));
		leftBy(10006, "陈静", "在吗", 2, 10002);
		leftBy(10003, "李娜", "在吗", 2, 10002);
		logOffAndIn("10002");
		tab("消息");
		assertTrue(idleUntil(() -> recentRow(10003) > 0 && store("waiting").get(10002) == null, 10000));
		assertEquals(0, recentRow(10006));
		assertNull(withText(main.findViewById(R.id.xListView), "陈静请求加你为好友"));
	}

	// J38: the administrator's view of a user online shows the address and time of its login, and how long it is on.
	@Test
	public void showsTheLoginToTheAdministrator() throws Exception {
		loggedIn("10001", "admin888");
		UserInfoActivity me = found("10001");
		Thread.sleep(1100); // on for a second at least
		me.findViewById(R.id.btn_admin).performClick();
		UserSuperInfoActivity view = opened(UserSuperInfoActivity.class, me);
		assertTrue(idleUntil(() -> text(view, R.id.tv_user_logip).equals("127.0.0.1"), 10000));
		long login = ReflectionHelpers.getField(store("online").get(10001), "loginTime");
		assertEquals(TimeUtil.getMinTime(login / 1000 * 1000), text(view, R.id.tv_user_logtime));
		assertFalse(text(view, R.id.tv_user_timelong).equals("0:0:0"));
	}

	// J39: a category is made, renamed and deleted from the right part of its header; one that holds friends is not.
	@Test
	public void managesFriendCategories() throws Exception {
		loggedIn("10002", "123456");
		touch(friends(), 300, 0);
		FriendTypeInfoActivity type = opened(FriendTypeInfoActivity.class, main);
		type.findViewById(R.id.btn_deltype).performClick();
		assertTrue(confirm(dialog()).startsWith("该分类不为空,不能被删除!"));

		type.findViewById(R.id.btn_newtype).performClick();
		AlertDialog made = dialog();
		((EditText) made.findViewById(R.id.tv_new_typename)).setText("老朋友");
		assertEquals("服务器修改成功!", confirm(made));
		assertEquals("老朋友", ((Map<?, ?>) of(10002, "types")).get(3));
		assertEquals("老朋友", FriendUtil.getGroupName(3));

		type.findViewById(R.id.btn_edittype).performClick();
		AlertDialog renamed = dialog();
		((EditText) renamed.findViewById(R.id.tv_new_typename)).setText("好朋友");
		assertEquals("服务器修改成功!", confirm(renamed));
		assertEquals("好朋友", ((Map<?, ?>) of(10002, "types")).get(1));
		assertNotNull(withText(main.findViewById(R.id.friend), "好朋友"));

		touch(friends(), 300, 2);
		FriendTypeInfoActivity made3 = opened(FriendTypeInfoActivity.class, main);
		made3.findViewById(R.id.btn_deltype).performClick();
		assertEquals("服务器修改成功!", confirm(dialog()));
		assertFalse(((Map<?, ?>) of(10002, "types")).containsKey(3));
		assertEquals("", FriendUtil.getGroupName(3));
	}

	// J39: a category made with its optional ID left empty gets one from the server.
	@Test
	public void makesACategoryWithoutAnId() throws Exception {
		loggedIn("10002", "123456");
		touch(friends(), 300, 0);
		opened(FriendTypeInfoActivity.class, main).findViewById(R.id.btn_newtype).performClick();
		AlertDialog made = dialog();
		((EditText) made.findViewById(R.id.tv_new_typename)).setText("老朋友");
		((EditText) made.findViewById(R.id.tv_new_typeid)).setText("");
		assertEquals("服务器修改成功!", confirm(made));
		assertEquals("老朋友", ((Map<?, ?>) of(10002, "types")).get(3));
	}

	// J40, J41: 粉丝列表 lists who have me among their friends; 好友秘密 lists my friends to the administrator.
	@Test
	public void listsFollowersAndFriendSecrets() throws Exception {
		loggedIn("10001", "admin888");
		friends();
		main.findViewById(R.id.layout_addfriend).performClick();
		MemberListActivity fans = opened(MemberListActivity.class, main);
		View fanList = fans.findViewById(R.id.user_xListView);
		assertTrue(idleUntil(() -> withText(fanList, "张伟(10002)") != null, 10000));
		assertNotNull(withText(fanList, "李娜(10003)"));

		main.findViewById(R.id.layout_group).performClick();
		MemberAdminListActivity secrets = opened(MemberAdminListActivity.class, main);
		View secretList = secrets.findViewById(R.id.user_xListView);
		assertTrue(idleUntil(() -> withText(secretList, "李娜(10003)") != null, 10000));
		assertNotNull(withText(secretList, "张伟(10002)"));
	}

	// J43, J44, J45: the search's checks (an empty id) and its sex filter; a friend request asked twice is refused; the
	// request agreed to.
	@Test
	public void searchesBySexAndRefusesARepeatedRequest() throws Exception {
		loggedIn("10002", "123456");
		friends();
		main.findViewById(R.id.layout_search).performClick();
		UserSearchActivity search = opened(UserSearchActivity.class, main);
		search.findViewById(R.id.rb_search_base).performClick();
		type(search, R.id.tv_userid, "");
		assertTrue(send(search, R.id.btn_startsearch).startsWith("用户ID不能为空！"));

		search.findViewById(R.id.rb_search_super).performClick();
		search.findViewById(R.id.rb_sex_male).performClick();
		search.findViewById(R.id.rl_chengshi).performClick();
		pick(dialog(), R.id.province, 0); // 不限
		confirmDialog();
		search.findViewById(R.id.btn_startsearch).performClick();
		UserListActivity users = opened(UserListActivity.class, search);
		View list = users.findViewById(R.id.user_xListView);
		assertTrue(idleUntil(() -> withText(list, "刘洋(10005)") != null, 10000));
		assertNull(withText(list, "陈静(10006)"));

		View row = withText(list, "刘洋(10005)");
		while (row.findViewById(R.id.command) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.command).performClick();
		assertEquals("您的请求已经提交。\n添加的好友不在线。", confirm(dialog()));
		row.findViewById(R.id.command).performClick();
		assertEquals("重复添加好友!", confirm(dialog()));

		logOffAndIn("10005"); // the one asked agrees under 好友申请, and the asker, back online, sees the answer
		friends();
		click(main.getWindow().getDecorView(), "好友申请");
		InviteListActivity asks = open(InviteListActivity.class, main);
		assertTrue(idleUntil(() -> withText(asks.getWindow().getDecorView(), "(10002)张伟") != null, 10000));
		((AdapterView<?>) asks.findViewById(R.id.user_xListView)).performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		confirmDialog();
		assertTrue(idleUntil(() -> this.<Map<?, ?>>of(10005, "friends").containsKey(10002), 10000));
		logOffAndIn("10002");
		tab("消息");
		assertTrue(idleUntil(() -> withText(main.findViewById(R.id.xListView), "已同意你的请求") != null, 10000));
	}

	// J43: the age picker of the search opens on the ages the search shows and keeps them when confirmed
	@Test
	public void searchAgePickerKeepsTheAgesShown() throws Exception {
		friends();
		main.findViewById(R.id.layout_search).performClick();
		UserSearchActivity search = opened(UserSearchActivity.class, main);
		search.findViewById(R.id.rb_search_super).performClick();
		String ages = text(search, R.id.tv_ageandage); // 15-28 at first
		search.findViewById(R.id.rl_nianling).performClick();
		assertEquals(ages.split("-")[0], ((ScrollerPicker) dialog().findViewById(R.id.province)).getSelectedText());
		confirmDialog();
		assertEquals(ages, text(search, R.id.tv_ageandage));
	}

	// J45: 好友申请 closed with its back arrow no longer takes the system messages' broadcasts
	@Test
	public void closedInviteListLetsGoOfItsReceiver() throws Exception {
		friends();
		click(main.getWindow().getDecorView(), "好友申请");
		ActivityController<InviteListActivity> asks = Robolectric.buildActivity(InviteListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		asks.get().findViewById(R.id.img_back).performClick();
		asks.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == InviteListActivity.class));
	}

	// K9: after the sync, a friend's head image newer than the file kept is fetched.
	@Test
	public void fetchesNewHeadImagesAfterTheSync() throws Exception {
		byte[] jpeg = new byte[2000];
		ReflectionHelpers.setField(user(10001), "head", jpeg);
		ReflectionHelpers.setField(user(10001), "headVersion", (int) (System.currentTimeMillis() / 1000));
		touch(friends(), 20, 0);
		loggedIn("10002", "123456");
		PathUtil.curPlayId = 10001;
		File head = new File(PathUtil.getInstance().getHeadPath() + "/10001.jpg");
		assertTrue(DefineMedia.HeadUpdataList.stream().anyMatch(e -> e.mediaId == 10001));
		assertTrue(idleUntil(() -> head.length() == jpeg.length, 10000));
	}

	// K9: a friend's head changed while I am logged in is fetched on the Friend tab's 刷新.
	@Test
	public void fetchesANewHeadOnRefresh() throws Exception {
		loggedIn("10002", "123456");
		touch(friends(), 20, 0);
		byte[] jpeg = new byte[2500];
		ReflectionHelpers.setField(user(10004), "head", jpeg);
		ReflectionHelpers.setField(user(10004), "headVersion", (int) (System.currentTimeMillis() / 1000) + 5);
		assertEquals("刷新我的好友", toastOf(() -> main.findViewById(R.id.layout_refresh).performClick()));
		PathUtil.curPlayId = 10004;
		File head = new File(PathUtil.getInstance().getHeadPath() + "/10004.jpg");
		assertTrue(idleUntil(() -> head.length() == jpeg.length, 10000));
	}

	// K9: my own head, newer on the server (its version comes with the login), is fetched after the sync.
	@Test
	public void fetchesMyNewerHeadAfterTheSync() throws Exception {
		byte[] jpeg = new byte[3000];
		ReflectionHelpers.setField(user(10002), "head", jpeg);
		ReflectionHelpers.setField(user(10002), "headVersion", (int) (System.currentTimeMillis() / 1000));
		loggedIn("10002", "123456");
		PathUtil.curPlayId = 10002; // each user's head files stand in a folder of their own
		File head = new File(PathUtil.getInstance().getHeadPath() + "/10002.jpg");
		assertTrue(idleUntil(() -> head.length() == jpeg.length, 10000));
	}
}
