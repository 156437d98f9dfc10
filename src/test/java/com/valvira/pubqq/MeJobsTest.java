package com.valvira.pubqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvira.panqq.Md5Base64Encoder;
import com.valvira.panqq.picker.ScrollerPicker;
import com.valvira.pubqq.nearby.NearbySetupActivity;
import com.valvira.pubqq.setup.SetupBasicActivity;
import com.valvira.pubqq.setup.SetupContactActivity;
import com.valvira.pubqq.setup.SetupExtendActivity;
import com.valvira.pubqq.setup.SetupMoneyActivity;
import com.valvira.pubqq.setup.SetupMoneyPswActivity;
import com.valvira.pubqq.setup.SetupPasswordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The Me tab and money jobs (jobs.md M: J80-J86, and J77 my nearby card) against the replacement server, as a user.
public class MeJobsTest extends JobTest {
	// a row of the Me tab ("我") and the page it opens
	private <T extends Activity> T me(int row, Class<T> page) {
		tab("我");
		main.findViewById(row).performClick();
		return open(page, main);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	// the toast after confirming the dialog shown
	private static String confirm() throws InterruptedException {
		Thread.sleep(1100);
		ShadowToast.reset();
		confirmDialog();
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	private Object user(int id, String field) {
		return ReflectionHelpers.getField(store("users").get(id), field);
	}

	// scrolls the picker of the dialog shown to item n with a tap on it, lets it settle, and confirms the dialog
	private static void pick(int n) {
		ScrollerPicker picker = (ScrollerPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker);
		int unit = ReflectionHelpers.getField(picker, "unitHeight"), at = ReflectionHelpers.getField(picker, "selected");
		float y = picker.getHeight() / 2f + (n - at) * unit;
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		for (int i = 0; i < 20; i++) { // the frames a device would draw
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			picker.computeScroll();
		}
		confirmDialog();
	}

	// the photo row of a page: 从相册选择, the gallery answers with a picture, and the upload is confirmed
	private static void photo(Activity page, int row) throws Exception {
		page.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		File file = File.createTempFile("face", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// J80: the page shows the seeded woman and her address; an empty name and an age out of range are refused.
	@Test
	public void editsTheBasicProfile() throws Exception {
		loggedIn("10003", "123456");
		SetupBasicActivity basic = me(R.id.txt_basicsetup, SetupBasicActivity.class);
		assertTrue(idleUntil(() -> text(basic, R.id.tv_user_username).equals("李娜"), 10000));
		assertEquals(R.id.rb_sex_female, ((RadioGroup) basic.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		assertEquals("北京海淀", text(basic, R.id.tv_user_address));
		type(basic, R.id.tv_user_username, "");
		assertEquals("请填写用户名！", send(basic, R.id.btn_modify));
		type(basic, R.id.tv_user_username, "李娜娜");
		type(basic, R.id.tv_user_age, "130");
		assertEquals("请输入正确的年龄！", send(basic, R.id.btn_modify));
		type(basic, R.id.tv_user_age, "26");
		basic.findViewById(R.id.rb_sex_male).performClick();
		assertEquals("修改成功", send(basic, R.id.btn_modify));
		assertEquals("李娜娜", user(10003, "name"));
		assertEquals(26, user(10003, "age"));
		assertEquals(1, user(10003, "sex"));
	}

	// J81: the page opens on the server's values, uploads a photo, and shows what was saved when opened again.
	@Test
	public void editsTheExtendedProfile() throws Exception {
		loggedIn("10002", "123456");
		SetupExtendActivity extend = me(R.id.txt_extendsetup, SetupExtendActivity.class);
		assertTrue(idleUntil(() -> text(extend, R.id.tv_user_school).isEmpty(), 10000)); // not 华中师范大学
		type(extend, R.id.tv_user_realname, "张大伟");
		type(extend, R.id.tv_user_info, "天天向上");
		extend.findViewById(R.id.rl_user_star).performClick();
		pick(7);
		assertEquals("天蝎座", text(extend, R.id.tv_user_star));
		photo(extend, R.id.rl_user_pic);
		assertEquals("上传成功", confirm());
		assertTrue(idleUntil(() -> user(10002, "head") != null, 5000));
		assertEquals("修改成功", send(extend, R.id.btn_modify));
		extend.finish();

		SetupExtendActivity again = me(R.id.txt_extendsetup, SetupExtendActivity.class);
		assertTrue(idleUntil(() -> text(again, R.id.tv_user_realname).equals("张大伟"), 10000));
		assertEquals("天天向上", text(again, R.id.tv_user_info));
		assertEquals("天蝎座", text(again, R.id.tv_user_star));
	}

	// J82: the address saved on the contact page comes back with the profile.
	@Test
	public void editsTheContactInfo() throws Exception {
		loggedIn("10004", "123456");
		SetupContactActivity contact = me(R.id.txt_contactsetup, SetupContactActivity.class);
		type(contact, R.id.tv_user_address, "武汉洪山");
		assertEquals("修改成功", send(contact, R.id.btn_modify));
		contact.finish();
		SetupBasicActivity basic = me(R.id.txt_basicsetup, SetupBasicActivity.class);
		assertTrue(idleUntil(() -> text(basic, R.id.tv_user_username).equals("王芳"), 10000));
		basic.finish();
		assertEquals("武汉洪山", text(me(R.id.txt_contactsetup, SetupContactActivity.class), R.id.tv_user_address));
	}

	// J82 with a comma in the address: the self-introduction after it keeps its place
	@Test
	public void contactAddressWithACommaKeepsTheFieldsAfterIt() throws Exception {
		loggedIn("10004", "123456");
		SetupContactActivity contact = me(R.id.txt_contactsetup, SetupContactActivity.class);
		type(contact, R.id.tv_user_address, "武汉,洪山");
		type(contact, R.id.tv_user_info, "天天向上");
		assertEquals("修改成功", send(contact, R.id.btn_modify));
		String[] saved = (String[]) user(10004, "contact");
		assertEquals("武汉，洪山", saved[5]);
		assertEquals("天天向上", saved[7]);
	}

	// J83: mismatched new passwords are refused; then the password changes and the new one logs in.
	@Test
	public void changesTheLoginPassword() throws Exception {
		loggedIn("10005", "123456");
		SetupPasswordActivity psw = me(R.id.txt_editpsw, SetupPasswordActivity.class);
		type(psw, R.id.tv_user_oldpsw, "123456");
		type(psw, R.id.tv_user_password, "654321");
		type(psw, R.id.tv_user_confirmpsw, "654322");
		assertEquals("两次输入的密码不一致！", send(psw, R.id.btn_confirm));
		type(psw, R.id.tv_user_confirmpsw, "654321");
		assertEquals("成功修改登录密码！", send(psw, R.id.btn_confirm));
		assertEquals(Md5Base64Encoder.md5Base64("654321").substring(0, 20), user(10005, "password"));
	}

	// J84: the first payment code is set from the default old code 0; mismatched codes and a wrong old code are refused.
	@Test
	public void setsAndChangesThePaymentCode() throws Exception {
		loggedIn("10002", "123456");
		SetupMoneyPswActivity psw = me(R.id.txt_check, SetupMoneyPswActivity.class);
		assertEquals("0", text(psw, R.id.tv_user_oldpsw));
		type(psw, R.id.tv_user_password, "123456");
		type(psw, R.id.tv_user_newpsw, "8888");
		type(psw, R.id.tv_user_confirmpsw, "8889");
		assertEquals("两次输入的密码不一致！", send(psw, R.id.btn_confirm));
		type(psw, R.id.tv_user_confirmpsw, "8888");
		assertEquals("成功修改支付密码！", send(psw, R.id.btn_confirm));
		assertEquals(8888, user(10002, "payCode"));
		type(psw, R.id.tv_user_oldpsw, "1234");
		type(psw, R.id.tv_user_newpsw, "6666");
		type(psw, R.id.tv_user_confirmpsw, "6666");
		assertEquals("修改支付密码失败！", send(psw, R.id.btn_confirm));
		assertEquals(8888, user(10002, "payCode"));
	}

	// J84 with the old code cleared: the form says so and stays open
	@Test
	public void paymentCodeFormCatchesAClearedOldCode() throws Exception {
		loggedIn("10002", "123456");
		SetupMoneyPswActivity psw = me(R.id.txt_check, SetupMoneyPswActivity.class);
		type(psw, R.id.tv_user_oldpsw, "");
		type(psw, R.id.tv_user_password, "123456");
		type(psw, R.id.tv_user_newpsw, "8888");
		type(psw, R.id.tv_user_confirmpsw, "8888");
		assertEquals("旧支付密码不是有效数字！", send(psw, R.id.btn_confirm));
		assertEquals(0, user(10002, "payCode"));
	}

	// J85 and J86: the wallet shows money and score; score is exchanged for coins, and a blue diamond is bought.
	@Test
	public void exchangesScoreAndBuysADiamond() throws Exception {
		loggedIn("10003", "123456");
		SetupMoneyActivity money = me(R.id.txt_money, SetupMoneyActivity.class);
		assertTrue(idleUntil(() -> text(money, R.id.tv_user_money).equals("1000"), 10000));
		money.findViewById(R.id.rl_user_score).performClick();
		assertEquals("8", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)));
		assertEquals("成功兑换PQ币。\n现有金钱:1008\n已兑积分:800", confirm());
		assertEquals("1008", text(money, R.id.tv_user_money));

		money.findViewById(R.id.rl_diamond_blue).performClick();
		assertEquals("100", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_level)));
		assertEquals("成功升级蓝盾。\n金钱余额:908\n钻石:0:1:0:0", confirm());
		assertEquals("1", text(money, R.id.tv_diamond_blue));
		assertEquals(1 << 8, user(10003, "diamonds"));
	}

	// J77: a custom signature of my nearby card is kept when the card is opened again, and its photo is published.
	@Test
	public void savesMyNearbyCard() throws Exception {
		loggedIn("10006", "123456");
		photo(me(R.id.txt_extendsetup, SetupExtendActivity.class), R.id.rl_user_pic); // my own head, to publish
		assertEquals("上传成功", confirm());
		tab("附近");
		main.findViewById(R.id.layout_public).performClick();
		NearbySetupActivity card = open(NearbySetupActivity.class, main);
		card.findViewById(R.id.rl_user_image).performClick();
		((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		type(card, R.id.tv_qianming, "海内存知己");
		card.findViewById(R.id.rb_c5).performClick();
		card.findViewById(R.id.btn_save).performClick();
		card.finish();
		main.findViewById(R.id.layout_public).performClick();
		NearbySetupActivity again = open(NearbySetupActivity.class, main);
		assertEquals("海内存知己", text(again, R.id.tv_qianming));
		assertEquals(R.id.rb_c5, ((RadioGroup) again.findViewById(R.id.rg_qianming)).getCheckedRadioButtonId());

		ReflectionHelpers.setField(store("users").get(10006), "headVersion", 0);
		photo(again, R.id.rl_user_head);
		assertEquals("str", confirm());
		assertTrue(idleUntil(() -> (int) user(10006, "headVersion") != 0, 5000));
	}
}
