package com.valvira.pubqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvira.panqq.ImageMessagePacket;
import com.valvira.panqq.TextMessagePacket;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.TcpListener;
import com.valvira.panqq.chat.entity.EMMessage;
import com.valvira.panqq.chat.entity.ImageMessageBody;
import com.valvira.panqq.chat.entity.TextMessageBody;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.panqq.server.PanServer;
import com.valvira.pubqq.extend.UserDetailActivity;
import com.valvira.pubqq.main.LoadingActivity;
import com.valvira.pubqq.main.LoginActivity;
import com.valvira.pubqq.main.MainActivity;
import com.valvira.pubqq.setup.SetupLogoffActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// The jobs' tests: the app started from its launcher against the replacement server on loopback, driven as a user would.
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected PanServer server;
	protected MainActivity main;
	protected ActivityController<MainActivity> mainScreen; // to take it through pause and resume

	@Before
	public void setUp() throws Exception {
		NetConfig.loginToken = GloableParams.m_szServerIp = "";
		GloableParams.RecentList.clear(); // the 消息 rows a fresh process starts with: the tests before left theirs
		server = new PanServer();
		server.start();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
		main = mainScreen.get();
	}

	@After
	public void tearDown() throws Exception {
		BaseApplication.getInstance().exitAllThread();
		// a stopped TcpListener can't bind again: free its port and instance for the tests after this one
		NetConfig.serverSocket.close();
		NetConfig.socket.close();
		ReflectionHelpers.setStaticField(TcpListener.class, "instance", null);
		server.stop();
	}

	// runs the looper while the network threads work, until the condition holds or the time is up
	protected static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	// the screen that the given one started, built and shown
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Class<T> type, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, next).setup().get();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	// clicks the button (typing the captcha the screen compares with, its checkNum, where it has one) and returns the
	// toast it shows
	protected static String send(Activity screen, int button) throws InterruptedException {
		if (screen.findViewById(R.id.tv_user_checkcode) != null)
			type(screen, R.id.tv_user_checkcode, String.join("", (String[]) ReflectionHelpers.getField(screen, "checkNum")));
		Thread.sleep(1100); // each client class drops a request within 1 s of its last one
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return ShadowToast.getTextOfLatestToast();
	}

	protected String logIn(String id, String password) throws InterruptedException {
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = open(LoginActivity.class, main);
		type(login, R.id.login_edit_account, id);
		type(login, R.id.login_edit_pwd, password);
		return send(login, R.id.login_btn_login);
	}

	// logs in and waits until the lists synced after the login are broadcast
	protected void loggedIn(String id, String password) throws InterruptedException {
		assertEquals("登陆成功！", logIn(id, password));
		String updata = BaseApplication.getInstance().getUpdataUserBroadcastAction();
		assertTrue(idleUntil(() -> Arrays.stream(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0]))
				.anyMatch(i -> updata.equals(i.getAction()) && i.getIntExtra("Chat_Type", -1) == 0), 15000)); // network threads add to the list
	}

	// the text that view of the screen shows
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// a touch X pixels from the left of the view, or of row N of a list, as a finger does it
	protected static void touch(View view, float x, int row) {
		View at = row < 0 ? view : ((AdapterView<?>) view).getChildAt(row - ((AdapterView<?>) view).getFirstVisiblePosition());
		float y = row < 0 ? view.getHeight() / 2 : at.getTop() + at.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	// a row of the setup page (the last tab)
	protected void clickSetup(int row) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tabs);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
	}

	// logs off (password 123456) and logs in as that user
	protected void logOffAndIn(String id) throws InterruptedException {
		clickSetup(R.id.txt_logoff);
		SetupLogoffActivity logoff = open(SetupLogoffActivity.class, main);
		type(logoff, R.id.tv_user_password, "123456");
		assertEquals("已经成功退出登录", send(logoff, R.id.btn_confirm));
		loggedIn(id, "123456");
	}

	// the tab of the bottom bar with that caption
	protected void tab(String caption) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (withText(tabs.getChildAt(i), caption) != null)
				tabs.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the visible text view showing that text, or null
	protected static TextView withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	// clicks the visible text, or the clickable row around it, as a user would
	protected static void click(View root, String text) {
		View view = withText(root, text);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog confirmDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	// the chat's peer → 传输模式 → the server route (the one the client takes with a server not on loopback)
	protected static void serverRoute(Activity chat) {
		chat.findViewById(R.id.right_layout).performClick();
		open(UserDetailActivity.class, chat).findViewById(R.id.btn_mode_trans).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.RadioBtn05)).setChecked(true);
		confirmDialog();
	}

	// the row of the 消息 tab for the chat with that user or group, or 0
	protected int recentRow(int id) {
		ListView recent = (ListView) main.findViewById(R.id.xListView);
		for (int i = 1; i < recent.getCount() - 1; i++)
			if (((RecentItem) recent.getItemAtPosition(i)).userId == id)
				return i;
		return 0;
	}

	// a map of the replacement server's state (users, groups, online, ...)
	protected Map<?, ?> store(String field) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), field);
	}

	// a user's text to a user or group, as ServerPlainSender hands it to the server to relay (kept while the receiver
	// is away); the message as the sender's chat keeps it (for its 撤回)
	protected EMMessage leftBy(int from, String name, String text, int chatType, int to) {
		return leftBy(from, name, new TextMessageBody(text), chatType, to);
	}

	// the same with a text's or a picture's body
	protected EMMessage leftBy(int from, String name, Object body, int chatType, int to) {
		EMMessage left = EMMessage.createSendMessage(from, body instanceof ImageMessageBody ? 2 : 1);
		left.addBody(body);
		left.setChatType(chatType);
		left.setFrom(name);
		left.setSendId(from);
		left.setRecvId(to);
		byte[] packet = (body instanceof ImageMessageBody ? new ImageMessagePacket(left, from, to) : new TextMessagePacket(left, from, to)).buildPacket();
		packet[1] = 0x22;
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "pusher"), "relay",
				ClassParameter.from(byte[].class, packet), ClassParameter.from(int.class, from), ClassParameter.from(int.class, to));
		return left;
	}

	// runs the action (a click that asks the server, say a dialog's button) and returns the toast it leads to
	protected static String toastOf(Runnable action) throws InterruptedException {
		Thread.sleep(1100); // each client class drops a request within 1 s of its last one
		ShadowToast.reset();
		action.run();
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return ShadowToast.getTextOfLatestToast();
	}

	// a free port below 32768 (the app keeps its server ports as short), where no server answers
	protected static short freePort() {
		for (short p = 6000;; p++)
			try (ServerSocket probe = new ServerSocket(p)) {
				return p;
			} catch (IOException e) {
			}
	}

	// whether the list can be pulled again: its last request has ended
	protected static boolean pullable(View list) {
		return ReflectionHelpers.<Boolean>getField(list, "mEnablePullRefresh");
	}
}
