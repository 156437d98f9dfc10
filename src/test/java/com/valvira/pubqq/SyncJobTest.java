package com.valvira.pubqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvira.panqq.ConnectionManager;
import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ServerPingThread;
import com.valvira.panqq.TcpListener;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.server.PanServer;
import com.valvira.panqq.thread.service.MyOnTimerService;
import com.valvira.pubqq.extend.PartyActivity;
import com.valvira.pubqq.main.LoadingActivity;
import com.valvira.pubqq.main.LoginActivity;
import com.valvira.pubqq.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// K5 and K6 from the app's start against the replacement server: the lists synced after login, the heartbeat.
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
	private PanServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = new PanServer();
		// the app's own UDP ports, whatever tests before this one set
		NetConfig.serverPortG = 5033;
		ConnectionManager.listenPort = NetConfig.versionCode;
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
	private static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	private static boolean broadcast(String action, String extra, int value) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) // network threads add to it
			if (action.equals(intent.getAction()) && intent.getIntExtra(extra, -1) == value)
				return true;
		return false;
	}

	// start the app, open login from the main screen, type and click, until the sync has broadcast its end
	private void logIn(String id, String password) throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		String[] code = ReflectionHelpers.getField(login.findViewById(R.id.checkView), "checkNum");
		((EditText) login.findViewById(R.id.login_edit_account)).setText(id);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		((EditText) login.findViewById(R.id.tv_user_checkcode)).setText(String.join("", code));
		login.findViewById(R.id.login_btn_login).performClick();
		String updata = BaseApplication.getInstance().getUpdataUserBroadcastAction();
		assertTrue(idleUntil(() -> broadcast(updata, "Chat_Type", 0), 15000));
		assertTrue(login.isFinishing());
	}

	// the group rows (name and count) of the tab opened by the bottom-bar button with that caption
	private List<String> openTab(String caption) {
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (texts(tabs.getChildAt(i)).contains(caption))
				tabs.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return texts(main.findViewById(R.id.fragment_container));
	}

	private static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return found;
		if (view instanceof TextView && (view.getId() == View.NO_ID || view.getId() == R.id.groupName
				|| view.getId() == R.id.groupCount))
			found.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	// clicks the visible text (or the clickable row around it), as a user would
	private static boolean click(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return false;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			while (!view.isClickable())
				view = (View) view.getParent();
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (click(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	// After logging in as 10002 every list tab shows 10002's lists from seed.txt, and so does the meeting-room page.
	@Test
	public void tabsShowTheListsSyncedAfterLogin() throws Exception {
		server.start();
		logIn("10002", "123456");
		assertEquals(Arrays.asList("我的好友", "[2]", "同学", "[1]"), openTab("好友"));
		assertEquals(Arrays.asList("摄影爱好者", "[4]"), openTab("群"));
		assertEquals(Arrays.asList("软件工程一班", "[3]"), openTab("班"));
		assertEquals(Arrays.asList("技术部", "[0/3]"), openTab("部门"));
		assertEquals(Arrays.asList("北京", "[0/3]"), openTab("社区"));

		openTab("部门");
		click(main.findViewById(R.id.fragment_container), "会议室");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PartyActivity.class.getName(), next.getComponent().getClassName());
		Activity party = Robolectric.buildActivity(PartyActivity.class, next).setup().get();
		assertEquals(Arrays.asList("周例会", "[3]"), texts(party.findViewById(R.id.exlistcrowd)));
	}

	// The server's 0x0290 pushes reset the heartbeat counters; once the client falls silent the server takes it
	// offline and stops pushing, and 70 s later MyOnTimerService reports the client offline (mode 0).
	@Test
	public void heartbeatKeepsTheClientOnlineUntilItFallsSilent() throws Exception {
		Object pusher = ReflectionHelpers.getField(server, "pusher");
		ReflectionHelpers.setField(pusher, "pingMillis", 1000L);
		ReflectionHelpers.setField(pusher, "timeoutMillis", 3000L);
		server.start();
		logIn("10002", "123456");
		Map<?, ?> online = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "online");
		assertTrue(online.containsKey(10002));

		Robolectric.buildService(MyOnTimerService.class).create().startCommand(0, 1);
		NetConfig.heartbeatInterval = 60;
		NetConfig.reconnectDelay = 60;
		assertTrue(idleUntil(() -> NetConfig.heartbeatInterval < 5 && NetConfig.reconnectDelay < 5, 3000));

		ServerPingThread.getInstance().stop();
		assertTrue(idleUntil(() -> !online.containsKey(10002), 6000));
		String login = BaseApplication.getInstance().getNewUserLoginBroadcastAction();
		assertFalse(broadcast(login, "mode", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
		assertTrue(NetConfig.heartbeatInterval > 70);
		assertTrue(broadcast(login, "mode", 0));
	}
}
