package com.valvira.pubqq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.ServerPingThread;
import com.valvira.panqq.chat.utils.ExPowerUtils;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.utils.LoginUtil;
import com.valvira.pubqq.main.AdminLogActivity;
import com.valvira.pubqq.main.LoginActivity;
import com.valvira.pubqq.main.RegisterActivity;
import com.valvira.pubqq.setup.SetupBasicActivity;
import com.valvira.pubqq.setup.SetupLogoffActivity;
import com.valvira.pubqq.setup.SetupRegoutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// The account jobs (jobs.md A: J2-J7) from the app's start against the replacement server, driven as a user would.
public class AccountJobsTest extends JobTest {
	// fills the form as a user: name, passwords, age, sex, and the server, avatar and address pickers
	private RegisterActivity registerForm(String name) {
		main.findViewById(R.id.btn_register).performClick();
		RegisterActivity reg = open(RegisterActivity.class, main);
		type(reg, R.id.tv_user_serverip, "");
		reg.findViewById(R.id.ImageButton01).performClick();
		confirmDialog();
		assertEquals("127.0.0.1", ((TextView) reg.findViewById(R.id.tv_user_serverip)).getText().toString());
		reg.findViewById(R.id.rl_user_image).performClick();
		((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		reg.findViewById(R.id.rl_user_address).performClick();
		confirmDialog();
		assertEquals("浙江", ((TextView) reg.findViewById(R.id.tv_user_address)).getText().toString());
		type(reg, R.id.tv_user_nickname, name);
		type(reg, R.id.tv_user_password, "654321");
		type(reg, R.id.tv_user_confirmpsw, "654321");
		type(reg, R.id.tv_user_age, "30");
		reg.findViewById(R.id.rb_sex_female).performClick();
		return reg;
	}

	// J3 then J2: the new id is saved as the last login, the id picker offers it, and it logs in.
	@Test
	public void registersAndLogsInWithTheNewId() throws Exception {
		String toast = send(registerForm("小明明"), R.id.btn_register);
		assertTrue(toast, toast.startsWith("注册成功,\n你的用户号码是10007,"));
		assertEquals("10007", LoginUtil.getLastLoginUserID("127.0.0.1"));
		Object user = store("users").get(10007);
		assertEquals("小明明", ReflectionHelpers.getField(user, "name"));
		assertEquals(5, (int) ReflectionHelpers.getField(user, "image"));

		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = open(LoginActivity.class, main);
		type(login, R.id.login_edit_account, "");
		login.findViewById(R.id.ImageButton02).performClick();
		confirmDialog();
		assertEquals("10007", ((TextView) login.findViewById(R.id.login_edit_account)).getText().toString());
		type(login, R.id.login_edit_pwd, "654321");
		assertEquals("登陆成功！", send(login, R.id.login_btn_login));
		assertTrue(login.isFinishing());
		assertTrue(store("online").containsKey(10007));
		assertEquals(View.GONE, main.findViewById(R.id.layout_login).getVisibility());
	}

	// The register checks: an empty field, and the same name again (the client refuses it before the server).
	@Test
	public void registerRefusesEmptyFieldsAndTheSameNameAgain() throws Exception {
		RegisterActivity reg = registerForm("");
		assertEquals("请填写用户名！", send(reg, R.id.btn_register));
		type(reg, R.id.tv_user_nickname, "小红红");
		assertTrue(send(reg, R.id.btn_register).startsWith("注册成功"));
		assertEquals("不能重复注册！", send(reg, R.id.btn_register));
		assertEquals(7, store("users").size());
	}

	// J3 with a name of two Chinese characters, which the form's message allows; one is refused
	@Test
	public void registersANameOfTwoChineseCharacters() throws Exception {
		RegisterActivity reg = registerForm("明");
		assertEquals("用户名至少要3个英文字符或者两个汉字！", send(reg, R.id.btn_register));
		type(reg, R.id.tv_user_nickname, "小明");
		assertTrue(send(reg, R.id.btn_register).startsWith("注册成功"));
		assertEquals("小明", ReflectionHelpers.getField(store("users").get(10007), "name"));
	}

	// J2's errors: an empty field (nothing sent), a wrong password, an unknown user.
	@Test
	public void loginShowsTheErrorsOfTheCode() throws Exception {
		assertEquals("请填写登录密码！", logIn("10002", ""));
		assertEquals("密码错误!", logIn("10002", "111111"));
		assertEquals("该用户不存在!", logIn("99999", "111111"));
		assertTrue(store("online").isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
	}

	// J2 again after a wrong password: the login screen stays for the retry, which logs in
	@Test
	public void wrongPasswordLeavesTheLoginForARetry() throws Exception {
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = open(LoginActivity.class, main);
		type(login, R.id.login_edit_account, "10002");
		type(login, R.id.login_edit_pwd, "111111");
		assertEquals("密码错误!", send(login, R.id.login_btn_login));
		assertFalse(login.isFinishing());
		type(login, R.id.login_edit_pwd, "123456");
		assertEquals("登陆成功！", send(login, R.id.login_btn_login));
		assertTrue(login.isFinishing());
	}

	// J2 to a server not used before: its message store starts empty, without what was kept while no server was used
	@Test
	public void aNewServerStartsWithAnEmptyMessageStore() throws Exception {
		File store = new File(PathUtil.SAVE_PATH, "127.0.0.1/msg.dat");
		store.delete();
		try (FileOutputStream out = new FileOutputStream(new File(PathUtil.SAVE_PATH, "msg.dat"), true)) {
			out.write("在吗".getBytes("GBK"));
		}
		assertEquals("登陆成功！", logIn("10002", "123456"));
		assertArrayEquals(RuntimeEnvironment.getApplication().getAssets().open("msg.dat").readAllBytes(), Files.readAllBytes(store.toPath()));
	}

	// J4: the admin logs in with admin name and password (a wrong one is refused), then leaves admin mode.
	@Test
	public void adminLogsInAndOut() throws Exception {
		assertEquals("登陆成功！", logIn("10001", "admin888"));
		clickSetup(R.id.txt_admin);
		AdminLogActivity admin = open(AdminLogActivity.class, main);
		type(admin, R.id.login_edit_admin, "admin");
		type(admin, R.id.login_edit_pwd, "wrong88");
		assertEquals("密码错误！", send(admin, R.id.login_btn_login));

		clickSetup(R.id.txt_admin);
		admin = open(AdminLogActivity.class, main);
		type(admin, R.id.login_edit_admin, "admin");
		type(admin, R.id.login_edit_pwd, "admin888");
		assertEquals("管理登陆成功!", send(admin, R.id.login_btn_login));
		assertEquals(9, ExPowerUtils.getAdminLevel());

		clickSetup(R.id.txt_admin);
		admin = open(AdminLogActivity.class, main);
		Button button = (Button) admin.findViewById(R.id.login_btn_login);
		assertEquals("退出管理", button.getText().toString());
		button.performClick();
		assertEquals(0, ExPowerUtils.getAdminLevel());
		assertTrue(admin.isFinishing());
	}

	// J5: log out from Setup → 注销登录 (password and captcha), then again from the 注销 button of a Setup page.
	@Test
	public void logsOutFromSetupAndFromTheSetupPages() throws Exception {
		assertEquals("登陆成功！", logIn("10002", "123456"));
		clickSetup(R.id.txt_logoff);
		SetupLogoffActivity logoff = open(SetupLogoffActivity.class, main);
		assertEquals("请填写登录密码！", send(logoff, R.id.btn_confirm));
		type(logoff, R.id.tv_user_password, "123456");
		assertEquals("已经成功退出登录", send(logoff, R.id.btn_confirm));
		assertTrue(logoff.isFinishing());
		assertFalse(store("online").containsKey(10002));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());

		assertEquals("登陆成功！", logIn("10002", "123456"));
		clickSetup(R.id.txt_basicsetup);
		SetupBasicActivity basic = open(SetupBasicActivity.class, main);
		Thread.sleep(1100);
		basic.findViewById(R.id.btn_logout).performClick();
		View entry = main.findViewById(R.id.layout_login);
		assertTrue(idleUntil(() -> entry.getVisibility() == View.VISIBLE, 10000));
		assertEquals("", NetConfig.loginToken);
		assertFalse(store("online").containsKey(10002));
	}

	// J6: Setup → 注销账号 closes the account on the server; logging in with it afterwards finds no such user.
	@Test
	public void deregistersTheAccount() throws Exception {
		assertEquals("登陆成功！", logIn("10006", "123456"));
		clickSetup(R.id.txt_regout);
		SetupRegoutActivity regout = open(SetupRegoutActivity.class, main);
		type(regout, R.id.tv_user_password, "123456");
		assertEquals("已经成功退出登录", send(regout, R.id.btn_confirm));
		assertFalse(store("users").containsKey(10006));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
		assertEquals("该用户不存在!", logIn("10006", "123456"));
	}

	// J7: Setup → 退出 logs out on the server, stops the listeners and threads and finishes the activities.
	@Test
	public void exitLogsOutAndStopsEverything() throws Exception {
		assertEquals("登陆成功！", logIn("10002", "123456"));
		Thread.sleep(1100);
		clickSetup(R.id.txt_exit);
		assertTrue(idleUntil(() -> !store("online").containsKey(10002), 10000));
		assertTrue(main.isFinishing());
		assertNull(NetConfig.datagramSocket);
		assertNull(ReflectionHelpers.getField(ServerPingThread.getInstance(), "thread"));
	}
}
