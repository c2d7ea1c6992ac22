/*
 * Checks what a logged-in user meets when the main screen starts: a free red-packet popup, the
 * push alias registered for the user, and leaving by pressing back twice. The popup is always read
 * as the application's latest popup window. Each test logs in its own phone number before the
 * screen is built.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lidroid.xutils.util.Md5Util;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's start for a logged-in user: the free red packet, the push alias, and exit by double back. */
@RunWith(RobolectricTestRunner.class)
public class FreeRedTest {

	/**
	 * The most recent popup window shown anywhere in the application, or null if none has been
	 * shown.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// Job 5: free red packet popup on NewMainActivity's start; 激活 takes it, 分享 opens the share page; close dismisses.
	@Test
	public void freeRedPacketActivatesAndShares() throws Exception {
		TestApp.login("13720000001");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// The popup appears after the screen's start work, so the test waits until it is showing.
		TestApp.waitFor(() -> popup() != null && popup().isShowing());
		View pop = popup().getContentView();
		assertTrue(TestApp.texts(pop).contains("￥5.0"));
		// Activating swaps the amount for the share text and reveals the share button.
		pop.findViewById(R.id.redbag_active).performClick();
		TestApp.waitFor(() -> pop.findViewById(R.id.active_share).getVisibility() == View.VISIBLE);
		assertTrue(TestApp.texts(pop).contains("我在亲友团领到了免费团红包"));
		assertFalse(TestApp.texts(pop).contains("￥5.0"));
		pop.findViewById(R.id.active_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("分享团红包", share.getStringExtra("title"));
		// The share address starts with the download page carrying a usermob parameter.
		assertTrue(share.getStringExtra("url").startsWith("http://203.0.113.130/ired3/download.aspx?usermob="));
		// Sharing also dismisses the popup.
		assertFalse(popup().isShowing());

		// the packet is the user's now: the cash red packet card of a new main screen counts its 5 yuan (20 + 5)
		NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(again).contains("现金红包总额 ￥25.0"));
		again.finish();
	}

	// Job 5: the popup's close button dismisses it.
	@Test
	public void freeRedPacketClose() throws Exception {
		TestApp.login("13720000002");
		Robolectric.buildActivity(NewMainActivity.class).setup();
		TestApp.waitFor(() -> popup() != null && popup().isShowing());
		popup().getContentView().findViewById(R.id.activate_popwin_close).performClick();
		assertFalse(popup().isShowing());
	}

	// Job 7: the push alias of the logged-in user, and exit by pressing back twice within 2 s.
	@Test
	public void pushAliasAndDoubleBackExit() throws Exception {
		TestApp.login("13720000003");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// The expected alias is the Md5 of the phone number followed by a fixed suffix, registered
		// under the alias type SGPhone.
		String alias = Md5Util.Md5("13720000003njaction");
		TestApp.waitFor(() -> alias.equals(PushAgent.getInstance(main).aliases.get("SGPhone")));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed: it shows the press-again tip and leaves the screen running.
		// No clock moves before the second press, so that press falls within the window and
		// finishes the screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(TestApp.texts(main).contains("再按一次退出程序"));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
