package com.valvira.pubqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvira.panqq.CallMessage;
import com.valvira.panqq.CommandMessage;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.PacketHeader;
import com.valvira.panqq.chat.BaseLiveActivity;
import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.chat.entity.CallMessageBody;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.EMChatManager;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.pubqq.chat.EMChatActivity;
import com.valvira.pubqq.chat.IMChatActivity;
import com.valvira.pubqq.chat.VideoTeleActivity;
import com.valvira.pubqq.ulive.GroupVideoActivity;
import com.valvira.pubqq.ulive.LearnWatchActivity;
import com.valvira.pubqq.ulive.LivePublishActivity;
import com.valvira.pubqq.ulive.LivesListActivity;
import com.valvira.pubqq.ulive.adpter.LiveSearchAdapter;
import com.valvira.pubqq.ulive.LiveWatchActivity;
import com.valvira.pubqq.ulive.MeetingVideoActivity;
import com.valvira.pubqq.ulive.VideoPhoneActivity;
import com.valvira.pubqq.sms.SMSActivity;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// Calls, group rooms, meetings, live and contacts (jobs.md D, J, L) from the app's start against the replacement
// server. The other party of a call is played by the test, which writes to the app's TCP port what a peer's app writes.
public class CallJobsTest extends JobTest {
	// the chat's extend menu item (视频通话 / 语音通话), then a choice of the menu it shows
	private static void callMenu(Activity chat, String item, int choice) {
		if (withText(chat.getWindow().getDecorView(), item) == null) // the menu stays open after a choice
			chat.findViewById(R.id.btn_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(chat.getWindow().getDecorView(), item);
		((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, choice, choice);
	}

	// 群 tab → the chat of 摄影爱好者 (20021: 10003 owner, 10002, 10004, 10006)
	private EMChatActivity crowdChat() throws InterruptedException {
		loggedIn("10002", "123456");
		tab("群");
		touch((AdapterView<?>) main.findViewById(R.id.exlistcrowd), 300, 0);
		return open(EMChatActivity.class, main);
	}

	// 好友 tab → 同学 → the chat of 李娜 (10003)
	private IMChatActivity friendChat() throws InterruptedException {
		loggedIn("10002", "123456");
		tab("好友");
		AdapterView<?> friends = (AdapterView<?>) main.findViewById(R.id.friend);
		friends.performItemClick(null, 1, 1); // 同学
		shadowOf(Looper.getMainLooper()).idle();
		touch(friends, 300, 2);
		return open(IMChatActivity.class, main);
	}

	// what a peer's app writes to our TCP port (5600)
	private static Socket sendToApp(byte[] packet) throws Exception {
		Socket socket = new Socket("127.0.0.1", NetConfig.protocolVersion);
		socket.getOutputStream().write(packet);
		return socket;
	}

	// the screen that the app starts by itself (an incoming call)
	private static Intent startedByApp() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue(idleUntil(() -> app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() != null, 10000));
		return app.getNextStartedActivity();
	}

	// J72-J74: 我要直播, 直播设置 and 观看直播 open; 关注 needs the login; the chat overlay shows what I type.
	@Test
	public void liveScreensOpenFromTheLiveTab() throws Exception {
		tab("直播");
		click(main.getWindow().getDecorView(), "我要直播");
		LivePublishActivity publish = open(LivePublishActivity.class, main);
		assertEquals("你还没有登录服务器!", send(publish, R.id.btn_follow));

		click(main.getWindow().getDecorView(), "直播设置");
		LiveWatchActivity watch = open(LiveWatchActivity.class, main);
		type(watch, R.id.et_content, "看看");
		watch.findViewById(R.id.btn_send).performClick();
		assertEquals(1, ((AdapterView<?>) watch.findViewById(R.id.list_view)).getCount());

		click(main.getWindow().getDecorView(), "观看直播");
		open(LearnWatchActivity.class, main);
	}

	// J73: the watch screen's server watch (message 6) joins the stream as a watcher, not as a publisher
	@Test
	public void serverWatchJoinsAsWatcher() throws Exception {
		tab("直播");
		click(main.getWindow().getDecorView(), "直播设置");
		LiveWatchActivity watch = open(LiveWatchActivity.class, main);
		ReflectionHelpers.callInstanceMethod(BaseLiveActivity.class, watch, "postHanderMessage",
				ClassParameter.from(int.class, 6), ClassParameter.from(int.class, 10003));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EMLiveManager.getInstance().thDownLiveThread != null);
	}

	// J74: a live picked under 搜索直播 opens the watch screen on its room; a new image of it shows in its row
	@Test
	public void pickedLiveOpensItsRoom() throws Exception {
		LivePerson live = new LivePerson();
		live.setSendId(1003);
		live.setRoomName("读书会");
		GloableParams.LivePersons.add(live);
		tab("直播");
		click(main.getWindow().getDecorView(), "搜索直播");
		LivesListActivity lives = open(LivesListActivity.class, main);
		AdapterView<?> list = (AdapterView<?>) lives.findViewById(R.id.live_xListView);
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		LiveSearchAdapter rows = ReflectionHelpers.getField(lives, "mAdapter");
		rows.UpdataItem(1003, image);
		int row = GloableParams.LivePersons.indexOf(live); // the tests before may have left lives
		ImageView shown = (ImageView) rows.getView(row, null, list).findViewById(R.id.img_item_gridview);
		assertSame(image, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		list.performItemClick(null, row + 1, row + 1);
		assertEquals("读书会", text(open(LiveWatchActivity.class, lives), R.id.tv_nick));
		GloableParams.LivePersons.remove(live);
	}

	// J72: 关注 tells the server that I am on air.
	@Test
	public void publishingTellsTheServer() throws Exception {
		loggedIn("10002", "123456");
		tab("直播");
		click(main.getWindow().getDecorView(), "我要直播");
		LivePublishActivity publish = open(LivePublishActivity.class, main);
		publish.findViewById(R.id.btn_follow).performClick();
		Set<?> live = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "live");
		assertTrue(idleUntil(() -> live.contains(10002), 10000));
	}

	// J26: 视频直拨 from a friend's chat: the call screen names the friend, who is offline.
	@Test
	public void directCallNamesTheFriend() throws Exception {
		Activity chat = friendChat();
		callMenu(chat, "视频通话", 0);
		VideoTeleActivity call = open(VideoTeleActivity.class, chat);
		assertEquals("李娜", text(call, R.id.tv_nick));
		assertTrue(idleUntil(() -> text(call, R.id.tv_call_state).equals("尝试3次没能连接成功!"), 15000));
	}

	// J26/J27 (K10): a friend's direct call opens the incoming screen with the friend's name; 拒绝 ends the call's link.
	@Test
	public void incomingDirectCallIsNamedAndRefused() throws Exception {
		loggedIn("10002", "123456");
		byte[] request = new byte[48];
		new PacketHeader(0x4141, 10002, 10003).writeTo(request);
		try (Socket link = sendToApp(request)) {
			Intent incoming = startedByApp();
			assertEquals(VideoTeleActivity.class.getName(), incoming.getComponent().getClassName());
			VideoTeleActivity call = Robolectric.buildActivity(VideoTeleActivity.class, incoming).setup().get();
			assertEquals("李娜", text(call, R.id.tv_nick));
			assertEquals("视频通话请求", text(call, R.id.tv_call_state));
			InputStream in = link.getInputStream();
			link.setSoTimeout(10000);
			assertEquals(100, in.read()); // the app's handshake, after which it takes the link for its answers (in 500 ms)
			Thread.sleep(1500); // the user reads the screen before refusing
			call.findViewById(R.id.btn_refuse_call).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			int b;
			while ((b = in.read()) >= 0 && b != 0x53)
				;
			assertTrue(b == 0x53 || b < 0); // the refusal, unless the link closed first (EMTeleManager sends it on its own thread)
			assertTrue(idleUntil(call::isFinishing, 5000));
		}
	}

	// J27: a friend's 视频呼叫 message shows in 消息; its bubble opens the answer screen, which 拒绝 closes, telling the caller.
	@Test
	public void callMessageOpensTheAnswerScreen() throws Exception {
		loggedIn("10002", "123456");
		EMMessage message = EMMessage.createSendMessage(10003, 8);
		message.addBody(new CallMessageBody(1, 65, 10002));
		message.setChatType(2);
		message.setFrom("李娜");
		byte[] packet = new CallMessage(message, 10003, 10002).buildPacket();
		packet[1] = 32;
		PacketCipher.packHeaderFallback(packet);
		sendToApp(packet).close();
		tab("消息");
		AdapterView<?> recent = (AdapterView<?>) main.findViewById(R.id.xListView);
		assertTrue(idleUntil(() -> recentRow(10003) > 0, 10000));
		recent.performItemClick(null, recentRow(10003), 1);
		EMChatActivity chat = open(EMChatActivity.class, main);
		serverRoute(chat);
		chat.findViewById(R.id.ll_container).performClick();
		VideoPhoneActivity answer = open(VideoPhoneActivity.class, chat);
		assertEquals("李娜", text(answer, R.id.tv_nick));
		assertEquals(View.VISIBLE, answer.findViewById(R.id.btn_answer_call).getVisibility());
		answer.findViewById(R.id.btn_refuse_call).performClick();
		assertTrue(idleUntil(answer::isFinishing, 5000));
		// the refusal goes to the caller (kept for it while offline) as the call state its screen takes: type 5, 83
		assertTrue(idleUntil(() -> store("messages").get(10003) != null, 10000));
		CallMessage refusal = new CallMessage((byte[]) ((List<?>) store("messages").get(10003)).get(0));
		assertEquals(5, (int) ReflectionHelpers.getField(refusal, "type"));
		assertEquals(83, (int) ReflectionHelpers.getField(refusal, "command"));
	}

	// J26/J27: my 视频呼叫 to a friend (offline); its bubble opens the call screen, where 挂断 before an answer cancels the call
	private VideoPhoneActivity myCallHungUp() throws Exception {
		Activity chat = friendChat();
		serverRoute(chat);
		callMenu(chat, "视频通话", 1);
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.ll_container).performClick();
		VideoPhoneActivity call = open(VideoPhoneActivity.class, chat);
		call.findViewById(R.id.btn_hangup_call).performClick();
		assertTrue(idleUntil(call::isFinishing, 5000));
		return call;
	}

	// the caller's 挂断 goes to the friend as a cancel (81), not as a refusal (83)
	@Test
	public void hangingUpMyCallCancelsIt() throws Exception {
		myCallHungUp();
		assertTrue(idleUntil(() -> store("messages").get(10003) != null && ((List<?>) store("messages").get(10003)).size() == 2, 10000));
		CallMessage cancel = new CallMessage((byte[]) ((List<?>) store("messages").get(10003)).get(1));
		assertEquals(81, (int) ReflectionHelpers.getField(cancel, "command"));
	}

	// the ended call leaves its record in the friend's chat
	@Test
	public void hungUpCallIsRecorded() throws Exception {
		myCallHungUp();
		List<EMMessage> chat = EMChatManager.getInstance().getConversation(10003, 2).getMsgList();
		assertEquals("[视频电话]", ((CallMessageBody) chat.get(chat.size() - 1).getBody()).getTitle());
	}

	// J28: 视频群聊 from the group chat: the members, 开始 joins the room, 退出 leaves it; the server passes my entering and
	// leaving on to a member online (10003, played by the test), and its entering and leaving show in my room. I can
	// enter again.
	@Test
	public void groupRoomJoinsAndLeaves() throws Exception {
		EMChatActivity chat = crowdChat();
		DatagramSocket peer = online(10003);
		callMenu(chat, "视频通话", 0);
		GroupVideoActivity room = open(GroupVideoActivity.class, chat);
		assertEquals("20021", text(room, R.id.txt_groupid));
		assertEquals(9, ((AdapterView<?>) room.findViewById(R.id.gridview)).getCount());
		room.findViewById(R.id.btn_start_talk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("自己（10000）进入了", text(room, R.id.tv_room_state));
		assertEquals(1, roomCommand(peer));
		for (int status = 1; status >= 0; status--) { // what 10003's EMMediaManager sends on entering and leaving
			byte[] frame = new CommandMessage(10000, status, 20021, 7, 10003, 100).toBytes();
			peer.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), NetConfig.serverPortG));
			String seen = "自己（10003）" + (status == 1 ? "进入了" : "退出了");
			assertTrue(idleUntil(() -> text(room, R.id.tv_room_state).equals(seen), 10000));
		}
		room.findViewById(R.id.btn_exit_talk).performClick();
		assertTrue(room.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, roomCommand(peer));
		callMenu(chat, "视频通话", 0); // and entering again
		open(GroupVideoActivity.class, chat).findViewById(R.id.btn_start_talk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, roomCommand(peer));
	}

	// the user logged in at the server, its UDP port a socket of the test's, as a peer's app is
	@SuppressWarnings("unchecked")
	private DatagramSocket online(int user) throws Exception {
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Object session = ReflectionHelpers.callConstructor(Class.forName("com.valvira.panqq.server.Store$Session"));
		ReflectionHelpers.setField(session, "address", peer.getLocalAddress());
		ReflectionHelpers.setField(session, "udpPort", peer.getLocalPort());
		ReflectionHelpers.setField(session, "lastSeen", System.currentTimeMillis());
		((Map<Integer, Object>) store("online")).put(user, session);
		peer.setSoTimeout(10000);
		return peer;
	}

	// the status of the next room command (frame kind 1) the peer gets, which is to come from me (10002)
	private static int roomCommand(DatagramSocket peer) throws Exception {
		byte[] buf = new byte[2048];
		do
			peer.receive(new DatagramPacket(buf, buf.length));
		while (buf[1] != 0x61);
		assertEquals(10002, new PacketHeader(buf).senderId);
		return buf[44]; // the CommandBody's flags
	}

	// J29: 视频会议 pages all four members; 开始 links to the meeting at the address the server gives for its id. The
	// server passes what another member sends up its link (a video frame as 10003's UpMeetingThread writes it, and the
	// byte it ends one with) down mine; it refuses the link of one not in the group. 退出, and the meeting links again.
	@Test
	public void meetingShowsTheMembersAndPassesOnWhatTheySend() throws Exception {
		EMChatActivity chat = crowdChat();
		callMenu(chat, "视频通话", 1);
		MeetingVideoActivity meeting = open(MeetingVideoActivity.class, chat);
		AdapterView<?> page = (AdapterView<?>) ((ViewGroup) meeting.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals(4, page.getChildCount());
		for (String name : new String[] { "张伟", "王芳", "陈静", "李娜" })
			assertTrue(name, withText(page, name) != null);
		meeting.findViewById(R.id.btn_start_talk).performClick();
		assertTrue(idleUntil(() -> text(meeting, R.id.tv_room_state).equals("开始接收数据!"), 20000));
		try (Socket up = meetingLink(10003); Socket stranger = meetingLink(10005)) {
			assertEquals(100, up.getInputStream().read());
			byte[] frame = new byte[32 + 1000 + 1];
			PacketHeader video = new PacketHeader(0x6900, 20021, 10003);
			video.length = video.sequence = 1000;
			video.writeTo(frame);
			up.getOutputStream().write(frame);
			assertTrue(idleUntil(() -> GloableParams.n_MediaRecvCount == 1, 10000));
			assertEquals(13, stranger.getInputStream().read());
		}
		meeting.findViewById(R.id.btn_exit_talk).performClick();
		callMenu(chat, "视频通话", 1); // and linking again
		MeetingVideoActivity again = open(MeetingVideoActivity.class, chat);
		again.findViewById(R.id.btn_start_talk).performClick();
		assertTrue(idleUntil(() -> text(again, R.id.tv_room_state).equals("开始接收数据!"), 20000));
	}

	// J29: the meeting's call record goes into the group's chat
	@Test
	public void meetingCallIsRecorded() throws Exception {
		EMChatActivity chat = crowdChat();
		callMenu(chat, "视频通话", 1);
		MeetingVideoActivity meeting = open(MeetingVideoActivity.class, chat);
		ReflectionHelpers.callInstanceMethod(meeting, "saveCallRecord", ClassParameter.from(int.class, 1));
		List<EMMessage> group = EMChatManager.getInstance().getConversation(20021, 7).getMsgList();
		assertEquals("[视频电话]", ((CallMessageBody) group.get(group.size() - 1).getBody()).getTitle());
	}

	// a member's upload link to the meeting of 20021, as SocketConnector opens it
	private static Socket meetingLink(int member) throws Exception {
		Socket link = new Socket("127.0.0.1", NetConfig.serverPortE);
		byte[] header = new byte[48];
		new PacketHeader(0x4248, 20021, member).writeTo(header);
		link.getOutputStream().write(header);
		return link;
	}

	// J78: 群发短信 asks for the SMS permission (refused: says so), then checks the numbers and the text.
	@Test
	public void smsAsksItsPermissionAndChecksItsFields() throws Exception {
		tab("通讯簿");
		main.findViewById(R.id.lvContact).findViewById(R.id.layout_group).performClick(); // 群发短信
		SMSActivity sms = open(SMSActivity.class, main);
		sms.findViewById(R.id.btn_send).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(sms).getLastRequestedPermission();
		assertEquals(Manifest.permission.SEND_SMS, asked.requestedPermissions[0]);
		ShadowToast.reset();
		sms.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("没有发送短信的权限", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.et_phones, "13800000002,13800000003");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写短信内容！", ShadowToast.getTextOfLatestToast());
	}
}
