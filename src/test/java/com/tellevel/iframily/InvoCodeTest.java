/*
 * Drives InvoCodeActivity against the test backend, using a real invite code that belongs to a
 * user. The test logs that user in only to read the code, then logs out and tries an empty code,
 * an unknown code and the real one on the screen. An accepted code must store the owner's phone
 * and code in LoginHelper. Both the accepted path and the "no code" button must then start
 * BrowserActivity with the red-packet page, which redPacketPage checks.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.InvoCodeActivity;
import com.tellevel.iframily.helper.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InvoCodeTest {

	/** Job 5: invite code (InvoCodeActivity, which nothing starts): empty and unknown codes refused, a known one saved, "no code". */
	@Test
	public void inviteCodeOpensRedPacketPage() throws Exception {
		TestApp.login("13730000040");
		LoginHelper login = new LoginHelper(RuntimeEnvironment.getApplication());
		// The invite code arrives asynchronously after login, so reading it before this wait would
		// give an empty string.
		TestApp.waitFor(() -> !login.getInvoCodeOfMine().isEmpty());
		String code = login.getInvoCodeOfMine();
		// The code is kept in a local variable, so the rest of the test runs the screen as a
		// logged-out user while still knowing a valid code.
		login.loginOut();
		InvoCodeActivity a = Robolectric.buildActivity(InvoCodeActivity.class).setup().get();
		a.findViewById(R.id.tv_getcodebtn).performClick();
		// Clicking with the field still empty must show the phone tip at once, without any network
		// call.
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.invocode_tips_phone)));
		LoginTest.type(a.getWindow().getDecorView(), R.id.username, "NOSUCHCODE");
		a.findViewById(R.id.tv_getcodebtn).performClick();
		TestApp.waitFor(() -> TestApp.texts(a).contains("邀请码验证失败"));
		LoginTest.type(a.getWindow().getDecorView(), R.id.username, code);
		a.findViewById(R.id.tv_getcodebtn).performClick();
		TestApp.waitFor(() -> TestApp.texts(a).contains("邀请码正确"));
		assertEquals("13730000040", login.getSharePhone());
		assertEquals(code, login.getInvoCodeOfShareFrom());
		// Idling two seconds of looper time lets the delayed step after the success message run,
		// so the BrowserActivity intent is queued before redPacketPage reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		redPacketPage(a, login);
		// "no code" goes straight on
		InvoCodeActivity b = Robolectric.buildActivity(InvoCodeActivity.class).setup().get();
		b.findViewById(R.id.btnmapnodanger).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		redPacketPage(b, login);
	}

	/**
	 * Consumes the next started intent of a, so it must be called once per screen; if nothing was
	 * started, next is null and the check fails with a NullPointerException rather than an
	 * assertion message.
	 */
	private static void redPacketPage(Activity a, LoginHelper login) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(login.getRedURL(), next.getStringExtra("url"));
		assertEquals("流量红包", next.getStringExtra("title"));
		assertTrue(a.isFinishing());
	}
}
