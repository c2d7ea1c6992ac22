/*
 * Walks the three-step reset flow that RegisterActivity runs when started from LoginActivity's
 * reset link, then logs in with the new password. Step state is kept through
 * SharedPreferencesHelper. After the code is sent, the test reads the stored UID and code back
 * from it, so step 2 can type the server's code without knowing it in advance. LoginTest supplies
 * the registration, the typing and the final login check.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tellevel.iframily.activity.LoginActivity;
import com.tellevel.iframily.activity.RegisterActivity;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	/** Job 3: password reset from LoginActivity's link: code sent, a wrong code refused, new password set, then login with it. */
	@Test
	public void resetPasswordThenLogIn() throws Exception {
		UserInfo user = LoginTest.register("13730000020", "old0020");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_loginoutresetpwd).performClick();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		View screen = a.getWindow().getDecorView();
		SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(a);
		// step 1: the code is sent; the user's UID is looked up
		LoginTest.type(screen, R.id.phone, "13730000020");
		a.findViewById(R.id.send_code).performClick();
		// A visible step 2 is not enough on its own, since the UID lookup completes separately.
		// The wait therefore also requires reg_temp_uid to equal the registered user's UID.
		TestApp.waitFor(() -> a.findViewById(R.id.step_content_2).isShown()
				&& sp.getString("reg_temp_uid", "").equals(String.valueOf(user.getUID())));
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.resgister2_tips_codesend)));
		// step 2: the typed code is checked against the one the server sent
		LoginTest.type(screen, R.id.code, "1");
		a.findViewById(R.id.send_code_txt).performClick();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.resgister2_tips_error)));
		assertTrue(a.findViewById(R.id.step_content_2).isShown());
		LoginTest.type(screen, R.id.code, sp.getString("reg_temp_code", ""));
		a.findViewById(R.id.send_code_txt).performClick();
		assertTrue(a.findViewById(R.id.step_content_3).isShown());
		// step 3: the new password, then the login screen
		LoginTest.type(screen, R.id.register_pwd, "new0020");
		LoginTest.type(screen, R.id.register_pwd2, "new0020");
		a.findViewById(R.id.btn_step_3).performClick();
		// peek leaves the started intent queued for the getNextStartedActivity below, which builds
		// the fresh login screen from it.
		TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		LoginTest.type(b.getWindow().getDecorView(), R.id.username, "13730000020");
		LoginTest.type(b.getWindow().getDecorView(), R.id.pwd, "new0020");
		b.findViewById(R.id.tv_getcodebtn).performClick();
		LoginTest.loggedIn(b, "登录成功", "13730000020");
	}
}
