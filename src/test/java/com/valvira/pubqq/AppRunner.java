package com.valvira.pubqq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.panqq.server.PanServer;
import com.valvira.panqq.widget.CheckView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the app as its host does (README): the replacement server on loopback, BaseApplication and the manifest's
 * launcher activity; runs the looper until the screen settles and prints the activity reached with the texts it
 * shows. Then it stays there and takes lines on standard input: click ID (or a shown text; click LIST N picks item N of a list),
 * touch ID X [N] (a touch X pixels from the left of the view, or of row N of a list), long ID [N] (a long press, on row
 * N of a list), turn ID N (a drag that brings item N, from 0, of a picker to its middle), pick PATH (the host's picker answers
 * the screen's last open request with that file), type ID TEXT, back, wait SECONDS, show, quit. Each line acts on the
 * view shown on the screen. A screen started for a result hands its result back to its caller when it closes; when
 * the app has finished its activities, it says so and ends.
 * The permissions the manifest declares are granted, as the user does when the app asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Activity, IntentForResult> callers = new HashMap<>(); // screen -> what started it, for its result
	private IntentForResult picker; // the last request no screen of the app answers (a picker of the host)
	private Activity pickerCaller;
	private int toasts;

	@Test
	public void run() throws Exception {
		PanServer server = new PanServer();
		server.start();
		// the user grants the permissions the app declares when it asks for them
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>()); // what a granted scan finds here
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		open(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		settle(3000);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		while (true) {
			String line = in.ready() ? in.readLine() : null;
			if (line == null) {
				settle(100);
				continue;
			}
			String[] words = line.trim().split(" ", 3);
			if (words[0].equals("quit"))
				break;
			try {
				act(words);
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settle(1000);
			if (stack.peek().get().isFinishing()) // the last screen left: the app has finished its activities
				break;
			show();
		}
		if (stack.peek().get().isFinishing())
			System.out.println("== the app has finished its activities");
		server.stop();
	}

	private void act(String[] words) throws Exception {
		Activity top = stack.peek().get();
		switch (words[0]) {
		case "click":
			View view = pressed(find(top, words[1]));
			if (view instanceof AdapterView && words.length > 2)
				((AdapterView<?>) view).performItemClick(null, Integer.parseInt(words[2]), 0);
			else
				view.performClick();
			break;
		case "touch":
		case "long":
			String[] args = words.length > 2 ? words[2].split(" ") : new String[0];
			View target = pressed(find(top, words[1]));
			int row = args.length > (words[0].equals("touch") ? 1 : 0) ? Integer.parseInt(args[args.length - 1]) : -1;
			View child = row < 0 ? target : ((AdapterView<?>) target).getChildAt(row - ((AdapterView<?>) target).getFirstVisiblePosition());
			if (words[0].equals("long") && row >= 0)
				ReflectionHelpers.callInstanceMethod(AbsListView.class, target, "performLongPress", ClassParameter.from(View.class, child),
						ClassParameter.from(int.class, row), ClassParameter.from(long.class, ((AdapterView<?>) target).getItemIdAtPosition(row)));
			else if (words[0].equals("long"))
				target.performLongClick();
			else {
				float x = Float.parseFloat(args[0]), y = row < 0 ? target.getHeight() / 2 : child.getTop() + child.getHeight() / 2;
				long now = SystemClock.uptimeMillis();
				target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
			break;
		case "pick":
			shadowOf(pickerCaller).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(words[1]))));
			break;
		case "turn": // a drag that brings item N of the picker to its middle, held still before it is let go
			View picker = find(top, words[1]);
			float x = picker.getWidth() / 2, y = picker.getHeight() / 2, to = y - (Integer.parseInt(words[2])
					- (Integer) ReflectionHelpers.getField(picker, "selected")) * (Integer) ReflectionHelpers.getField(picker, "unitHeight");
			long down = SystemClock.uptimeMillis();
			picker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, x, to, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, x, to, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, to, 0));
			break;
		case "type":
			((EditText) find(top, words[1])).setText(words.length > 2 ? words[2] : "");
			break;
		case "back":
			top.onBackPressed();
			break;
		case "wait":
			settle(Integer.parseInt(words[1]) * 1000);
			break;
		default:
		}
	}

	private View find(Activity top, String name) {
		int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
		id = id != 0 ? id : top.getResources().getIdentifier(name, "id", "android");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog = dialog != null && dialog.isShowing() ? dialog : null;
		View view = dialog != null ? shown(dialog.getWindow().getDecorView(), id, name) : null;
		view = view != null ? view : shown(top.getWindow().getDecorView(), id, name);
		view = view != null || dialog == null ? view : shown(dialog.getWindow().getDecorView(), 0, name);
		view = view != null ? view : shown(top.getWindow().getDecorView(), 0, name);
		if (view == null)
			throw new IllegalArgumentException("no view " + name);
		return view;
	}

	// the view itself, or the one around it that takes a press
	private static View pressed(View view) {
		while (!view.isClickable() && !view.isLongClickable() && !(view instanceof AdapterView) && view.getParent() instanceof View)
			view = (View) view.getParent();
		return view;
	}

	// the view shown on the screen with that id, or with that text when id is 0
	private static View shown(View view, int id, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private void open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty())
			stack.peek().pause().stop();
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * Runs the main looper for the given time, following the activities that are started and finished: the screen left
	 * is paused and stopped, a finished one is destroyed, and the one it returns to gets its result and is resumed.
	 */
	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			Activity top = stack.peek().get();
			frame(top.getWindow().getDecorView());
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
				frame(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next == null)
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			IntentForResult request = next == null ? null : shadowOf(top).getNextStartedActivityForResult();
			if (next != null && next.getComponent() != null) {
				open(next);
				callers.put(stack.peek().get(), request);
			} else if (request != null && request.requestCode >= 0) {
				picker = request;
				pickerCaller = top;
			}
			ActivityController<? extends Activity> shown = stack.peek();
			for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
				ActivityController<? extends Activity> screen = it.next();
				if (!screen.get().isFinishing() || stack.size() == 1)
					continue;
				it.remove();
				if (screen == shown)
					screen.pause().stop();
				screen.destroy();
				IntentForResult from = callers.remove(screen.get());
				if (from != null && from.requestCode >= 0 && stack.peek().get() != null)
					shadowOf(stack.peek().get()).receiveResult(from.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
			}
			if (stack.peek() != shown)
				stack.peek().restart().resume();
		} while (System.currentTimeMillis() < end);
	}

	// what drawing a frame does to scrolling views on a device (the host draws none): each visible view computes its scroll
	private static void frame(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		view.computeScroll();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			frame(((ViewGroup) view).getChildAt(i));
	}

	private void show() {
		Activity top = stack.peek().get();
		System.out.println("== " + top.getClass().getName());
		print(top.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++)
			System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
		System.out.flush();
	}

	// the view shows a picture set from a file, not a resource (as a view starts with)
	static boolean pictured(View view) {
		return view instanceof ImageView && ((ImageView) view).getDrawable() != null && (int) ReflectionHelpers.getField(view, "mResource") == 0;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(indent + "[" + id + "] " + ((TextView) view).getText());
		if (pictured(view))
			System.out.println(indent + "[" + id + "] picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight());
		if (view instanceof AdapterView)
			System.out.println(indent + "[" + id + "] list of " + ((AdapterView<?>) view).getCount());
		if (view instanceof ScrollerPicker) // its items, and the one in its middle
			System.out.println(indent + "[" + id + "] " + String.join(" / ", (List<String>) ReflectionHelpers.getField(view, "dataList"))
					+ ": " + ((ScrollerPicker) view).getSelectedText());
		if (view instanceof CheckView)
			System.out.println(indent + "[" + id + "] " + String.join("", (String[]) ReflectionHelpers.getField(view, "checkNum")));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
