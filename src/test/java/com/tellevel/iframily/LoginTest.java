/*
 * Exercises quick login, password login and registration screens end to end against the test
 * backend. The static helpers are shared with other test classes. code reads the verification code
 * the app stores in shared preferences. loggedIn waits for the success message and the delayed
 * start of NewMainActivity, then checks LoginHelper's state. register creates a user directly over
 * HTTP, and tab finds a ViewPager page's fragment. Each quick login ends with a logout, so the
 * next one starts from a logged-out app.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtilsSimple;
import com.tellevel.iframily.activity.LoginActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.activity.QuickLoginActivity;
import com.tellevel.iframily.activity.Register2Activity;
import com.tellevel.iframily.activity.RegisterActivity;
import com.tellevel.iframily.bean.APIResultUser;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.fragment.GroupFragment;
import com.tellevel.iframily.fragment.NewLoginFragment;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Job 1: quick login by phone from the 亲友团 and 我 tabs and from QuickLoginActivity; empty phone or code, a wrong code and another phone's code refused. */
	@Test
	public void quickLoginFromTabsAndQuickLoginActivity() {
		TestApp.backend();
		// t serves both as the pager position (1 and 2, the tabs that show a login form when
		// logged out) and as the phone's last digit, so each pass uses a different number.
		for (int t = 1; t <= 2; t++) {
			NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(t);
			// Lookups start from the fragment's view because both tabs use the same view ids;
			// searching the whole activity could hit the other tab's form.
			View form = tab(main, t).getView();
			form.findViewById(R.id.quick_login).performClick();
			assertTrue(TestApp.texts(main).contains(main.getString(R.string.resgister_tips_phone)));
			type(form, R.id.quicklog_telphone, "1373000000" + t);
			form.findViewById(R.id.quick_login).performClick();
			assertTrue(TestApp.texts(main).contains(main.getString(R.string.resgister2_tips_code)));
			quickLogin(main, form, "1373000000" + t);
		}
		QuickLoginActivity q = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
		View form = q.findViewById(R.id.quicklog_content_phone);
		// a phone the server refuses
		type(form, R.id.quicklog_telphone, "1373000");
		form.findViewById(R.id.quicklog_gettoken).performClick();
		type(form, R.id.quicklog_codetv, code("1373000"));
		// that code is not another phone's
		type(form, R.id.quicklog_telphone, "13730000003");
		form.findViewById(R.id.quick_login).performClick();
		assertTrue(TestApp.texts(q).contains(q.getString(R.string.resgister2_tips_error)));
		type(form, R.id.quicklog_telphone, "1373000");
		form.findViewById(R.id.quick_login).performClick();
		// With the original number restored, the stored code matches, so the request reaches the
		// server and its failure message appears asynchronously.
		TestApp.waitFor(() -> TestApp.texts(q).contains("登录失败"));
		quickLogin(q, form, "13730000003");
	}

	private void quickLogin(Activity host, View form, String phone) {
		type(form, R.id.quicklog_telphone, phone);
		form.findViewById(R.id.quicklog_gettoken).performClick();
		String code = code(phone);
		// Chooses a wrong code that surely differs from the real one: if the real code is 123456,
		// it types 654321 instead.
		type(form, R.id.quicklog_codetv, code.equals("123456") ? "654321" : "123456");
		form.findViewById(R.id.quick_login).performClick();
		assertTrue(TestApp.texts(host).contains(host.getString(R.string.resgister2_tips_error)));
		type(form, R.id.quicklog_codetv, code);
		form.findViewById(R.id.quick_login).performClick();
		Intent next = loggedIn(host, "登录成功", phone);
		assertTrue(host.isFinishing());
		// The intent returned by loggedIn is replayed. Once logged in, the pager's position 1 must
		// hold GroupFragment.
		NewMainActivity shown = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
		assertTrue(tab(shown, 1) instanceof GroupFragment);
		// Logging out here restores the logged-out state that the next loop pass or
		// QuickLoginActivity run expects.
		new LoginHelper(host).loginOut();
	}

	/** Waits for the code the server sent this device for the phone. */
	private static String code(String phone) {
		SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		// Waiting for the phone key first keeps the code from being read while the prefs still
		// hold an earlier phone's code.
		TestApp.waitFor(() -> sp.getString("reg_temp_phone", "").equals(phone));
		return sp.getString("reg_temp_code", "");
	}

	/** Job 2: password login in LoginActivity: empty fields' tips, the server's message, login, back to main, reset. */
	@Test
	public void passwordLoginInLoginActivity() throws Exception {
		register("13730000010", "pw0010");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// tv_getcodebtn is this screen's login button. Each tip below appears synchronously, one
		// per missing field, in the order phone then password.
		a.findViewById(R.id.tv_getcodebtn).performClick();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.login_tips_phone)));
		View form = a.getWindow().getDecorView();
		type(form, R.id.username, "13730000010");
		a.findViewById(R.id.tv_getcodebtn).performClick();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.login_tips_pass)));
		type(form, R.id.pwd, "wrong");
		a.findViewById(R.id.tv_getcodebtn).performClick();
		TestApp.waitFor(() -> TestApp.texts(a).contains("用户名或密码错误"));
		type(form, R.id.username, "137 3000 0010"); // the phone typed with spaces still makes a body the server can read
		type(form, R.id.pwd, "pw0010");
		a.findViewById(R.id.tv_getcodebtn).performClick();
		loggedIn(a, "登录成功", "13730000010");
		assertTrue(a.isFinishing());

		// A fresh instance tests the two navigation buttons. Each getNextStartedActivity consumes
		// one intent, so the checks must follow the clicks one by one.
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		b.findViewById(R.id.tv_loginoutresetpwd).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		b.findViewById(R.id.loginbtnbacktomain).performClick();
		assertEquals(NewMainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	/** Job 2: password login in NewLoginFragment, which nothing hosts, in a plain FragmentActivity. */
	@Test
	public void passwordLoginInNewLoginFragment() throws Exception {
		register("13730000011", "pw0011");
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewLoginFragment()).commit();
		// Idling runs the pending commit, so the fragment's views exist before findViewById.
		shadowOf(Looper.getMainLooper()).idle();
		View form = a.getWindow().getDecorView();
		a.findViewById(R.id.fg_login).performClick();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.resgister_tips_phone)));
		type(form, R.id.fg_username, "13730000011");
		type(form, R.id.fg_pwd, "wrong");
		a.findViewById(R.id.fg_login).performClick();
		TestApp.waitFor(() -> TestApp.texts(a).contains("用户名或密码错误"));
		type(form, R.id.fg_username, "137 3000 0011");
		type(form, R.id.fg_pwd, "pw0011");
		a.findViewById(R.id.fg_login).performClick();
		loggedIn(a, "登录成功", "13730000011");
		a.findViewById(R.id.fg_resetpwd).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// leaving the screen in the 2 s after a login: nothing is started, nothing crashes
		LoginHelper login = new LoginHelper(a);
		// After logout the fields still hold the right phone and password, so clicking again logs
		// in anew; the wait on the invite code shows that login has finished.
		login.loginOut();
		a.findViewById(R.id.fg_login).performClick();
		TestApp.waitFor(() -> !login.getInvoCodeOfMine().isEmpty());
		// The fragment is removed before the two-second delayed step runs; idling three seconds
		// lets that step fire with no host, and it must start nothing.
		a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().findFragmentById(android.R.id.content)).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** Job 4: register with a password (Register2Activity, which nothing starts; phone, password and code from the prefs). */
	@Test
	public void registerWithPassword() {
		TestApp.backend();
		SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		// Register2Activity takes the phone, password and expected code from these keys, so
		// setting them stands in for the earlier registration step.
		sp.setString("reg_temp_phone", "13730000030");
		sp.setString("reg_temp_password", "pw0030");
		sp.setString("reg_temp_code", "246810");
		Register2Activity a = Robolectric.buildActivity(Register2Activity.class).setup().get();
		View form = a.getWindow().getDecorView();
		a.findViewById(R.id.send_code).performClick();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.resgister2_tips_code)));
		type(form, R.id.username, "135791");
		a.findViewById(R.id.send_code).performClick();
		// A code other than the stored 246810 is refused locally, with no wait.
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.resgister2_tips_error)));
		type(form, R.id.username, "246810");
		a.findViewById(R.id.send_code).performClick();
		loggedIn(a, "注册成功", "13730000030");
		// The password read from the prefs is kept by LoginHelper after registration.
		assertEquals("pw0030", new LoginHelper(a).GetUserPwd());
		// the same phone again: the server's refusal is shown
		Register2Activity b = Robolectric.buildActivity(Register2Activity.class).setup().get();
		// b reads the same prefs, so it tries to register the same phone a second time.
		type(b.getWindow().getDecorView(), R.id.username, "246810");
		b.findViewById(R.id.send_code).performClick();
		TestApp.waitFor(() -> TestApp.texts(b).contains("注册失败:该手机号已注册"));
	}

	/** Waits for the message, then for the delayed step; checks NewMainActivity opens and the app is logged in as the phone. */
	static Intent loggedIn(Activity a, String message, String phone) {
		TestApp.waitFor(() -> TestApp.texts(a).contains(message));
		// The NewMainActivity start is delayed after the message. Each poll advances the main
		// looper by 500 ms of fake time until a start shows. peek does not consume the intent, so
		// getNextStartedActivity below can still return it.
		TestApp.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
		LoginHelper login = new LoginHelper(a);
		// The phone is stored with the 86 prefix, e.g. 13730000010 is read back as 8613730000010.
		assertEquals("86" + phone, login.GetPhone());
		// Waiting for the invite code makes sure the post-login profile fetch has finished before
		// the caller goes on.
		TestApp.waitFor(() -> !login.getInvoCodeOfMine().isEmpty());
		return next;
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Registers the phone with a password on the backend, as Register2Activity would. */
	static UserInfo register(String phone, String pwd) throws Exception {
		TestApp.backend();
		// The request goes straight to the API with the default SSL socket factory. The Msg of the
		// response is parsed and returned as the new UserInfo.
		String json = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/user/RegisterUser",
				"{\"Phone\":" + phone + ",\"UserPwd\":\"" + pwd + "\"}", SSLContext.getDefault().getSocketFactory());
		return new Gson().fromJson(json, APIResultUser.class).getMsg();
	}

	private static Fragment tab(FragmentActivity main, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
		// result is null for a page the pager has not created yet.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}
}
