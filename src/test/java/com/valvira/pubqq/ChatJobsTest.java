package com.valvira.pubqq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.chat.EMConversation;
import com.valvira.panqq.chat.entity.BigExpressMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.NormalFileMessageBody;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.list.ExRecentListView1;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.EMSendManager;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.pubqq.chat.ContextMenu;
import com.valvira.pubqq.chat.DownloadFileActivity;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.chat.ForwardMessageActivity;
import com.valvira.pubqq.chat.ShowBigImageActivity;
import com.valvira.pubqq.chat.UploadFileActivity;
import com.valvira.pubqq.extend.file.FileManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The chat jobs (jobs.md B and C: J8-J25, K8, K11) from the app's start against the replacement server, driven as a
// user would. 10002 writes to itself: the sending and the receiving code run in this one process, and a received
// message is one that came back over the network (direct 1), not the copy the sender keeps.
public class ChatJobsTest extends JobTest {
	private ActivityController<EMChatActivity> chatScreen; // the chat open, to take it through pause and resume
	private static IntentForResult menuRequest; // what the last long press asked for

	// 群 tab: the group row opens its chat on its right side; touched on its left it opens, and a member's row opens
	// the chat with the member
	private EMChatActivity chat(String group, String member) {
		tab("群");
		AbsListView crowds = (AbsListView) main.findViewById(R.id.exlistcrowd);
		if (member != null) {
			if (!((ExpandableListView) crowds).isGroupExpanded(0))
				touch(crowds, 50, 0);
			touch(crowds, 300, rowOf(crowds, member));
		} else
			touch(crowds, 300, rowOf(crowds, group));
		chatScreen = Robolectric.buildActivity(EMChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return chatScreen.get();
	}

	private static int rowOf(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (withText(list.getChildAt(i), text) != null)
				return list.getFirstVisiblePosition() + i;
		throw new AssertionError("no row " + text);
	}

	private static void say(EMChatActivity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the chat's + menu (opened unless it shows), then one of its items
	private static void more(EMChatActivity chat, String item) {
		if (!chat.findViewById(R.id.extend_menu).isShown())
			chat.findViewById(R.id.btn_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		click(chat.findViewById(R.id.extend_menu), item);
	}

	// the host's picker answers the chat's last request with a file
	private static void pick(EMChatActivity chat, File file) {
		IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the file manager the chat opened: the row of the file (scrolled to), and its answer back to the chat
	private static void choose(EMChatActivity chat, String name) {
		FileManager files = open(FileManager.class, chat);
		ListView list = (ListView) files.findViewById(R.id.list_files);
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				list.performItemClick(null, i, i);
		assertTrue(files.isFinishing());
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(files).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the chat's list scrolled to the last row that shows the text (a message's text or file name)
	private static View scrollTo(EMChatActivity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		for (int i = list.getCount() - 1; i >= 0; i--) {
			Object body = ((EMMessage) list.getItemAtPosition(i)).getBody();
			if (body instanceof TextMessageBody && text.equals(((TextMessageBody) body).getMessage())
					|| body instanceof NormalFileMessageBody && text.equals(((NormalFileMessageBody) body).getFileName())) {
				list.setSelection(i);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return withText(list, text);
	}

	// a long press on the bubble that shows the text, and the menu it opens for a result
	private static ContextMenu longPress(EMChatActivity chat, String text) {
		View view = scrollTo(chat, text);
		while (!view.isLongClickable())
			view = (View) view.getParent();
		view.performLongClick();
		menuRequest = shadowOf(chat).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ContextMenu.class, menuRequest.intent).setup().get();
	}

	// an item of the menu, whose answer goes back to the chat
	private static void menuItem(EMChatActivity chat, ContextMenu menu, String item) {
		click(menu.getWindow().getDecorView(), item);
		shadowOf(chat).receiveResult(menuRequest.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// back on the chat, which then shows what came meanwhile: a click on the bubble of the message
	private void clickBubble(EMChatActivity chat, EMMessage message) {
		chatScreen.pause().stop().restart().resume();
		ListView list = (ListView) chat.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int row = list.getCount() - 1;
		while (list.getItemAtPosition(row) != message)
			row--;
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.ll_container).performClick();
	}

	// waits for a message of the conversation that matches
	private static EMMessage waitFor(int id, int type, Predicate<EMMessage> match) throws InterruptedException {
		EMMessage[] found = new EMMessage[1];
		idleUntil(() -> {
			EMConversation c = EMChatManager.getInstance().getConversation(id, type);
			for (EMMessage m : c == null ? List.<EMMessage>of() : c.getMsgList())
				if (match.test(m))
					found[0] = m;
			return found[0] != null;
		}, 30000);
		assertNotNull(found[0]);
		return found[0];
	}

	private static String text(EMMessage m) {
		return m.getBody() instanceof TextMessageBody ? ((TextMessageBody) m.getBody()).getMessage() : null;
	}

	// the flags of the message's record in the message store (0x20: unread)
	private static int storedFlag(EMMessage m) throws Exception {
		try (RandomAccessFile store = new RandomAccessFile(PathUtil.getInstance().getUserPath() + "/msg.dat", "r")) {
			store.seek(m.getFilePos() + 21);
			return store.read();
		}
	}

	private static File file(String name, int size) throws Exception {
		File file = new File(PathUtil.startPath, name); // where the file manager starts
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7);
		Files.write(file.toPath(), data);
		return file;
	}

	// J11: a text to myself goes out and comes back over the network; an empty text sends nothing
	@Test
	public void textComesBackOverTheNetwork() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		int before = EMChatManager.getInstance().getConversation(10002, 2).getMsgCount();
		say(chat, "");
		assertEquals(before, EMChatManager.getInstance().getConversation(10002, 2).getMsgCount());
		say(chat, "你好");
		EMMessage sent = waitFor(10002, 2, m -> m.direct == 0 && "你好".equals(text(m)));
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && "你好".equals(text(m)));
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals(10002, got.getSendId());
	}

	// J25 and J11 to one offline: the chat says 10003 is offline; 传输方式 → 服务器 sends through the server, which keeps
	// the text until 10003 logs in and fetches it
	@Test
	public void textToAnOfflineFriendGoesThroughTheServer() throws Exception {
		loggedIn("10002", "123456");
		ShadowToast.reset();
		EMChatActivity chat = chat("摄影爱好者", "李娜(10003)");
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals(" 对方不在线或者隐身，你发送的消息对方可能接收不到！", ShadowToast.getTextOfLatestToast());
		serverRoute(chat);
		say(chat, "收到请回复");
		waitFor(10003, 2, m -> "收到请回复".equals(text(m)) && m.status == EMMessage.Status.SUCCESS);
		assertEquals(1, ((List<?>) store("messages").get(10003)).size());

		chat.finish();
		logOffAndIn("10003");
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && "收到请回复".equals(text(m)));
		assertEquals(10003, got.getRecvId());
		assertTrue(((List<?>) store("messages").get(10003)).isEmpty());
	}

	// the chat opened from the row of the 消息 tab for that chat
	private EMChatActivity openRecent(int id) {
		((ListView) main.findViewById(R.id.xListView)).performItemClick(null, recentRow(id), 0);
		EMChatActivity chat = open(EMChatActivity.class, main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return chat;
	}

	// J8, K8 and J12: texts 10003 left on the server for 10002 and for their group while 10002 was away come with the
	// fetch after login, are kept in the message store (the 消息 list is rebuilt from it) and open from their rows
	@Test
	public void textsLeftWhileAwayOpenFromTheRecentList() throws Exception {
		leftBy(10003, "李娜", "在吗", 2, 10002);
		leftBy(10003, "李娜", "群里在吗", 7, 20021);
		loggedIn("10002", "123456");
		waitFor(20021, 7, m -> "群里在吗".equals(text(m)));
		recentTabPulled();
		assertTrue(idleUntil(() -> recentRow(10003) > 0 && recentRow(20021) > 0, 10000));
		assertEquals("摄影爱好者", ((RecentItem) ((ListView) main.findViewById(R.id.xListView)).getItemAtPosition(recentRow(20021))).getName());
		EMChatActivity chat = openRecent(20021);
		assertNotNull(scrollTo(chat, "群里在吗"));
		chat.finish();
		chat = openRecent(10003);
		assertNotNull(scrollTo(chat, "在吗"));

		// J21: 标记 marks the received text unread again in the message store (opening the chat read it)
		EMMessage got = waitFor(10003, 2, m -> "在吗".equals(text(m)));
		assertEquals(0, storedFlag(got) & 0x20);
		menuItem(chat, longPress(chat, "在吗"), "标记");
		assertEquals(0x20, storedFlag(got) & 0x20);
	}

	// the 消息 tab, its list pulled down as a user does when a chat is missing: the rows as the message store has them
	// (the list reads the store when it is empty or a message comes in; a text sent or fetched at login is not one)
	private void recentTabPulled() {
		tab("消息");
		((ExRecentListView1) main.findViewById(R.id.xListView)).onRefresh();
	}

	// the unread badge the 消息 row of that chat shows, 0 when none shows
	private int badge(int id) {
		ListView recent = (ListView) main.findViewById(R.id.xListView);
		recent.setSelection(recentRow(id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		TextView badge = (TextView) recent.getChildAt(recentRow(id) - recent.getFirstVisiblePosition()).findViewById(R.id.unread_msg_number);
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	// J8: a row counts the received texts not read only: the text 10002 sends 王芳 gives her row none, the one 10003
	// left gives its row one; opening that chat clears its badge, and it stays 0 after logging off and on
	@Test
	public void rowsCountOnlyReceivedTextsNotRead() throws Exception {
		leftBy(10003, "李娜", "还没读", 2, 10002);
		loggedIn("10002", "123456");
		waitFor(10003, 2, m -> "还没读".equals(text(m)) && m.getFilePos() > 0);
		say(chat("摄影爱好者", "王芳(10004)"), "只是发出");
		waitFor(10004, 2, m -> "只是发出".equals(text(m)) && m.getFilePos() > 0); // kept in the store, which the tab reads
		recentTabPulled();
		assertTrue(idleUntil(() -> recentRow(10004) > 0 && recentRow(10003) > 0, 5000));
		assertEquals(0, badge(10004));
		assertTrue(badge(10003) > 0);
		openRecent(10003).finish();
		mainScreen.pause().stop().restart().resume();
		assertEquals(0, badge(10003));
		logOffAndIn("10002");
		assertEquals(0, badge(10003));
		assertEquals(0, badge(10004));
	}

	// J21 at the receiver: 10003's 撤回 of the text it left (its chat's EMSendManager.asyncCancelMessage) marks 10002's
	// copy cancelled in the message store: the 消息 row and the chat no longer show it, after logging off and on too
	@Test
	public void recallReachesTheReceiver() throws Exception {
		EMMessage left = leftBy(10003, "李娜", "撤回这条", 2, 10002);
		loggedIn("10002", "123456");
		EMMessage got = waitFor(10003, 2, m -> "撤回这条".equals(text(m)));
		EMSendManager.asyncCancelMessage(left);
		assertTrue(idleUntil(() -> got.isCancel, 20000)); // the sender waits 3 x 3 s for an answer before the tasks after it run
		assertEquals(0x08, storedFlag(got) & 0x48);
		ListView recent = (ListView) main.findViewById(R.id.xListView);
		BooleanSupplier rowLeftIt = () -> recentRow(10003) == 0 || !"撤回这条".equals(((RecentItem) recent.getItemAtPosition(recentRow(10003))).getMessage());
		assertTrue(idleUntil(rowLeftIt, 5000));
		logOffAndIn("10002");
		assertTrue(rowLeftIt.getAsBoolean());
		assertNull(scrollTo(chat("摄影爱好者", "李娜(10003)"), "撤回这条"));
	}

	// J12: the group chat finds its members with their addresses and my standing; a text goes to the members online
	@Test
	public void groupTextGoesToTheMembersOnline() throws Exception {
		loggedIn("10002", "123456");
		ShadowToast.reset();
		EMChatActivity chat = chat("摄影爱好者", null);
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals("当前该群在线人数！1人!", ShadowToast.getTextOfLatestToast());
		say(chat, "大家好");
		EMMessage sent = waitFor(20021, 7, m -> "大家好".equals(text(m)));
		assertTrue(idleUntil(() -> sent.status == EMMessage.Status.SUCCESS, 10000));
	}

	// J12 with a transfer mode picked in the group's settings (its first choice): the text still goes out
	@Test
	public void groupTextGoesOutInThePickedMode() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", null);
		EMChatManager.getInstance().getConversation(20021, 7).sendMode = 4;
		say(chat, "大家好");
		EMMessage sent = waitFor(20021, 7, m -> "大家好".equals(text(m)));
		assertTrue(idleUntil(() -> sent.status == EMMessage.Status.SUCCESS, 10000));
	}

	// J13: emoji of 表情's first page go into the text (😂 and 😍, beyond GBK) and arrive as themselves, in the chat and
	// on the 消息 row
	@Test
	public void emojiArriveInTheText() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		chat.findViewById(R.id.btn_face).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		GridView grid = (GridView) ((ViewPager) chat.findViewById(R.id.emojicon_pager)).getChildAt(0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(10), 10, 10);
		assertEquals("😂😍", text(chat, R.id.et_sendmessage));
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(10002, 2, m -> m.direct == 1 && "😂😍".equals(text(m)));
		tab("消息");
		assertTrue(idleUntil(() -> "😂😍".equals(((RecentItem) ((ListView) main.findViewById(R.id.xListView)).getItemAtPosition(recentRow(10002))).getMessage()), 5000));
	}

	// J13: the big-expression page of 表情 sends an expression, which arrives as one
	@Test
	public void bigExpressionArrives() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		chat.findViewById(R.id.btn_face).performClick();
		ViewPager pages = (ViewPager) chat.findViewById(R.id.emojicon_pager);
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		GridView grid = (GridView) pages.getChildAt(0);
		for (int i = 0; i < pages.getChildCount(); i++)
			if (((GridView) pages.getChildAt(i)).getCount() == 4) // the page of netEmojicon.ini
				grid = (GridView) pages.getChildAt(i);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		EMMessage sent = waitFor(10002, 2, m -> m.direct == 0 && m.getMsgType() == 9);
		assertTrue(idleUntil(() -> sent.status != EMMessage.Status.INPROGRESS && sent.status != EMMessage.Status.CREATE, 5000));
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 9);
		assertEquals("[大笑]", ((BigExpressMessageBody) got.getBody()).getEmojiText());
	}

	// J15 and K8: 图片 → the host's picker; the picture goes to the peer with its file, whose copy is saved and shown in
	// the chat; a picture the picker can't find is refused
	@Test
	public void pictureArrivesWithItsFile() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		more(chat, "图片");
		pick(chat, new File(PathUtil.SAVE_PATH, "none.jpg"));
		assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());
		File picture = file("pic.jpg", 5000);
		more(chat, "图片");
		pick(chat, picture);
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 2 && m.status == EMMessage.Status.SUCCESS);
		String saved = ((ImageMessageBody) got.getBody()).getLocalThumb();
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(saved).toPath()));
		ImageView shown = (ImageView) chat.findViewById(R.id.iv_sendPicture);
		assertTrue(idleUntil(() -> shown.getDrawable() != null, 5000));
	}

	// J15 and J20 in a group: a member's picture (sent whole as its thumbnail, which the server keeps) comes to the 消息
	// row as [图片]; its thumbnail is fetched, the chat's row shows it and a tap opens it
	@Test
	public void groupPictureShowsAndOpens() throws Exception {
		loggedIn("10002", "123456");
		File picture = file("group.png", 5000);
		((Map<String, byte[]>) store("files")).put("10003_7.th", Files.readAllBytes(picture.toPath()));
		leftBy(10003, "李娜", new ImageMessageBody("10003_7", "/sdcard/group.png", "10003_7.png", 5000, 5000), 7, 20021);
		EMMessage got = waitFor(20021, 7, m -> m.getMsgType() == 2 && m.status == EMMessage.Status.SUCCESS);
		tab("消息");
		assertTrue(idleUntil(() -> recentRow(20021) > 0, 5000));
		assertEquals("[图片]", ((RecentItem) ((ListView) main.findViewById(R.id.xListView)).getItemAtPosition(recentRow(20021))).getMessage());
		EMChatActivity chat = chat("摄影爱好者", null);
		ImageView shown = (ImageView) chat.findViewById(R.id.iv_sendPicture);
		assertTrue(idleUntil(() -> AppRunner.pictured(shown), 5000));
		shown.performClick();
		ImageView big = (ImageView) open(ShowBigImageActivity.class, chat).findViewById(R.id.image);
		assertTrue(idleUntil(() -> AppRunner.pictured(big), 5000));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(((ImageMessageBody) got.getBody()).getLocalUrl()).toPath()));
	}

	// J17 and K8: 文件 → the file manager; a small file goes with its message and is saved on the peer's side
	@Test
	public void smallFileArrivesWithItsMessage() throws Exception {
		smallFileArrives("notes.txt");
	}

	private void smallFileArrives(String name) throws Exception {
		loggedIn("10002", "123456");
		File small = file(name, 3000);
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		more(chat, "文件");
		choose(chat, name);
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 6 && m.status == EMMessage.Status.SUCCESS);
		String saved = ((NormalFileMessageBody) got.getBody()).getLocalUrl();
		assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(saved).toPath()));
	}

	// J17 and K8 with a file whose name has no extension: it goes and arrives like any other
	@Test
	public void fileWithoutExtensionArrives() throws Exception {
		smallFileArrives("README");
	}

	// J17, J20 and K11: a big file from 文件 is offered online; the peer's 下载 takes it over the link the offer keeps
	@Test
	public void bigFileGoesOverTheLinkItsOfferKeeps() throws Exception {
		loggedIn("10002", "123456");
		File big = file("big.bin", 300000);
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		more(chat, "文件");
		choose(chat, "big.bin");
		UploadFileActivity upload = open(UploadFileActivity.class, chat);
		assertEquals("在线文件", ((TextView) upload.findViewById(R.id.titleView)).getText().toString());
		upload.findViewById(R.id.btn_send).performClick();
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 7);

		upload.findViewById(R.id.btn_cancel).performClick();
		clickBubble(chat, got);
		DownloadFileActivity download = open(DownloadFileActivity.class, chat);
		download.findViewById(R.id.btn_send).performClick();
		assertTrue(idleUntil(() -> got.status == EMMessage.Status.SUCCESS, 15000));
		String saved = ((NormalFileMessageBody) got.getBody()).getLocalUrl();
		assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(saved).toPath()));
	}

	// J18 and J20: 离线文件 → the host's picker → 上传 puts the file on the server; the peer's 下载 fetches it from there
	@Test
	public void offlineFileGoesThroughTheServer() throws Exception {
		loggedIn("10002", "123456");
		File doc = file("offline.doc", 150000);
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		more(chat, "离线文件");
		pick(chat, doc);
		UploadFileActivity upload = open(UploadFileActivity.class, chat);
		assertEquals("离线文件", ((TextView) upload.findViewById(R.id.titleView)).getText().toString());
		upload.findViewById(R.id.btn_send).performClick();
		assertTrue(idleUntil(upload::isFinishing, 10000));
		chatScreen.pause().stop().restart().resume(); // back on the chat, whose new row sends the notice
		EMMessage got = waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 7);
		assertEquals(2, ((NormalFileMessageBody) got.getBody()).getIsOff());

		clickBubble(chat, got);
		DownloadFileActivity download = open(DownloadFileActivity.class, chat);
		assertEquals("离线文件", ((TextView) download.findViewById(R.id.titleView)).getText().toString());
		download.findViewById(R.id.btn_send).performClick();
		assertTrue(idleUntil(download::isFinishing, 10000));
		String saved = ((NormalFileMessageBody) got.getBody()).getLocalBigUrl();
		assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(new File(saved).toPath()));
	}

	// J18 in a group: 共享文件 → the host's picker → 上传 puts the file on the server under its name
	@Test
	public void sharedFileGoesToTheServer() throws Exception {
		loggedIn("10002", "123456");
		File doc = file("shared.doc", 150000);
		EMChatActivity chat = chat("摄影爱好者", null);
		more(chat, "共享文件");
		pick(chat, doc);
		UploadFileActivity upload = open(UploadFileActivity.class, chat);
		assertEquals("共享文件", ((TextView) upload.findViewById(R.id.titleView)).getText().toString());
		upload.findViewById(R.id.btn_send).performClick();
		assertTrue(idleUntil(upload::isFinishing, 10000));
		assertArrayEquals(Files.readAllBytes(doc.toPath()), (byte[]) store("files").get("shared.doc"));
	}

	// J19: 位置 knocks on the peer's window: the custom message arrives and its row says so
	@Test
	public void shakeArrives() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		more(chat, "位置");
		waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 10);
		chatScreen.pause().stop().restart().resume(); // the chat shows what came when it comes back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotNull(withText(chat.findViewById(R.id.list), "对方向你发送了一个窗口抖动"));
	}

	// J21: a long press on a bubble opens the menu of its kind: 复制 copies a text, 撤回 recalls it, 删除 takes it out of
	// the chat; a file's menu has no 复制
	@Test
	public void messageMenuActsOnTheMessage() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		say(chat, "复制我");
		EMMessage sent = waitFor(10002, 2, m -> m.direct == 0 && "复制我".equals(text(m)));
		menuItem(chat, longPress(chat, "复制我"), "复制");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", clipboard.getText().toString());
		menuItem(chat, longPress(chat, "复制我"), "撤回");
		assertTrue(sent.isCancel);
		say(chat, "删掉我");
		EMMessage gone = waitFor(10002, 2, m -> m.direct == 0 && "删掉我".equals(text(m)));
		menuItem(chat, longPress(chat, "删掉我"), "删除");
		assertFalse(EMChatManager.getInstance().getConversation(10002, 2).getMsgList().contains(gone));

		file("menu.txt", 2000);
		more(chat, "文件");
		choose(chat, "menu.txt");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ContextMenu menu = longPress(chat, "menu.txt");
		assertNotNull(withText(menu.getWindow().getDecorView(), "转发"));
		assertNull(withText(menu.getWindow().getDecorView(), "复制"));
	}

	// J22: 转发 → the crowd list of the forward screen → a member: the text goes to that chat (here back to 10002)
	@Test
	public void forwardedTextGoesToTheMemberPicked() throws Exception {
		loggedIn("10002", "123456");
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		say(chat, "转发我");
		waitFor(10002, 2, m -> m.direct == 1 && "转发我".equals(text(m)));
		forwardToMe(chat, "转发我");
		EMConversation c = EMChatManager.getInstance().getConversation(10002, 2);
		assertTrue(idleUntil(() -> c.getMsgList().stream().filter(m -> m.direct == 1 && "转发我".equals(text(m))).count() == 2, 10000));
		// the original bubble keeps a time of now, in seconds as the rows read it
		assertTrue(c.getMsgList().stream().filter(m -> "转发我".equals(text(m))).allMatch(m -> Math.abs(m.getMsgTime() - System.currentTimeMillis() / 1000) < 60));
	}

	// 转发 on the bubble → the crowd list of the forward screen → 张伟(10002) → confirmed
	private static void forwardToMe(EMChatActivity chat, String bubble) {
		menuItem(chat, longPress(chat, bubble), "转发");
		ForwardMessageActivity forward = open(ForwardMessageActivity.class, chat);
		forward.findViewById(R.id.rl_pick_crowd).performClick();
		ForwardMessageActivity crowds = open(ForwardMessageActivity.class, forward);
		ExpandableListView list = (ExpandableListView) crowds.findViewById(R.id.exlist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		int row = rowOf(list, "张伟(10002)");
		list.performItemClick(list.getChildAt(row), row, 0);
		confirmDialog();
	}

	// J22: a big file's offer (type 7, a file body like 6) forwards as its file; the member picked gets the offer again
	@Test
	public void forwardedBigFileOfferGoesToTheMemberPicked() throws Exception {
		loggedIn("10002", "123456");
		file("forward.bin", 300000);
		EMChatActivity chat = chat("摄影爱好者", "张伟(10002)");
		more(chat, "文件");
		choose(chat, "forward.bin");
		open(UploadFileActivity.class, chat).findViewById(R.id.btn_send).performClick();
		waitFor(10002, 2, m -> m.direct == 1 && m.getMsgType() == 7);
		chatScreen.pause().stop().restart().resume();
		forwardToMe(chat, "forward.bin");
		EMConversation c = EMChatManager.getInstance().getConversation(10002, 2);
		assertTrue(idleUntil(() -> c.getMsgList().stream().filter(m -> m.direct == 1 && m.getMsgType() == 7
				&& "forward.bin".equals(((NormalFileMessageBody) m.getBody()).getFileName())).count() == 2, 10000));
	}
}
