/*
 * Logs in a user who has no password and checks that logout from MeInfoActivity first opens
 * MeInfoSettingPwdActivity. That screen must refuse an empty password and a mismatched pair. A
 * matching pair is saved through the server; then the user is logged out and QuickLoginActivity is
 * started. After logging the same phone in again, the server returns the new password and logout
 * becomes immediate.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tellevel.iframily.activity.MeInfoActivity;
import com.tellevel.iframily.activity.MeInfoSettingPwdActivity;
import com.tellevel.iframily.activity.QuickLoginActivity;
import com.tellevel.iframily.helper.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	// Job 7: log out without a password sets one first (both fields must match, User/EditPwd); with one it logs out at once
	@Test
	public void logoutSetsPasswordThenLogsOut() throws Exception {
		TestApp.login("13740000002");
		LoginHelper login = new LoginHelper(RuntimeEnvironment.getApplication());
		Activity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
		info.findViewById(R.id.meinfo_loginOutbtn).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		assertEquals(MeInfoSettingPwdActivity.class.getName(), i.getComponent().getClassName());
		// Still logged in, because the logout button only opened the password screen.
		assertTrue(login.isLogin());
		// The intent from MeInfoActivity is passed on, so the password screen gets whatever extras
		// it was started with.
		Activity pwd = Robolectric.buildActivity(MeInfoSettingPwdActivity.class, i).setup().get();
		EditText first = (EditText) pwd.findViewById(R.id.meifo_spwd_first), second = (EditText) pwd.findViewById(R.id.meinfo_spwd_second);
		pwd.findViewById(R.id.meinfo_spwd_submit).performClick();
		assertTrue(TestApp.texts(pwd).contains("请输入密码"));
		first.setText("abc123");
		second.setText("abc124");
		pwd.findViewById(R.id.meinfo_spwd_submit).performClick();
		assertTrue(TestApp.texts(pwd).contains("两次输入的密码不一致"));
		second.setText("abc123");
		pwd.findViewById(R.id.meinfo_spwd_submit).performClick();
		// The password is saved over the network, so the test waits for the screen to finish
		// instead of checking right after the click.
		TestApp.waitFor(() -> pwd.isFinishing());
		assertTrue(TestApp.texts(pwd).contains("密码修改成功"));
		assertFalse(login.isLogin());
		// QuickLoginActivity is started through the application context, not through pwd, so its
		// intent is found on the application's shadow.
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// logged in again, the user now has a password: log out goes straight to quick login
		assertEquals("abc123", TestApp.login("13740000002").getUserPwd());
		Activity info2 = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
		info2.findViewById(R.id.meinfo_loginOutbtn).performClick();
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(info2).getNextStartedActivity().getComponent().getClassName());
		// The same LoginHelper instance is reused and reflects the new logout, since it reads the
		// shared login state.
		assertFalse(login.isLogin());
	}
}
