package com.valvira.pubqq.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.bean.RecentItem;
import com.valvira.pubqq.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static MainActivity startMain() {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.get().isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static int unreadCount() {
		int count = 0;
		for (RecentItem item : GloableParams.RecentList)
			count += item.newNum;
		return count;
	}

	// The loading screen leads to the tab bar; each tab shows its page and hides the one before.
	@Test
	public void startsAndOpensEveryTab() {
		MainActivity main = startMain();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tabs);
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		assertEquals(12, tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i + 1, container.getChildCount());
			for (int k = 0; k <= i; k++) {
				assertEquals(k == i, container.getChildAt(k).getVisibility() == View.VISIBLE);
				assertEquals(k == i, tabs.getChildAt(k).isSelected());
			}
		}

		View bar = main.findViewById(R.id.layout_bottom);
		main.setLayBottomVisible();
		assertEquals(View.GONE, bar.getVisibility());
		main.setLayBottomVisible();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	// The badge counts the unread messages of the recent chats.
	@Test
	public void showsUnreadCount() {
		MainActivity main = startMain();
		TextView badge = (TextView) main.findViewById(R.id.unread_label);
		GloableParams.RecentList.get(0).newNum += 3;
		main.updateUnreadLabel();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(unreadCount()), badge.getText().toString());
		for (RecentItem item : GloableParams.RecentList)
			item.newNum = 0;
		main.updateUnreadLabel();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	// Login and register are offered while no one is logged in, and go away after a login.
	@Test
	public void offersLoginWhileLoggedOut() {
		NetConfig.loginToken = "";
		MainActivity main = startMain();
		View entry = main.findViewById(R.id.layout_login);
		assertEquals(View.VISIBLE, entry.getVisibility());

		main.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		NetConfig.loginToken = GloableParams.m_szServerIp = "127.0.0.1";
		Intent login = new Intent(BaseApplication.getInstance().getNewUserLoginBroadcastAction());
		login.putExtra("mode", 1);
		main.sendBroadcast(login);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, entry.getVisibility());
		NetConfig.loginToken = GloableParams.m_szServerIp = "";
	}
}
