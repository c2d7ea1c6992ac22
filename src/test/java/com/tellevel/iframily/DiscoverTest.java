/*
 * Tests the discover tab of the main screen and the "+" popup menu above it, against the test
 * backend. The helpers find a card by its title among the view pager's children, click one of its
 * buttons, and return the intent that click started. Another helper opens the "+" menu and taps
 * one of its rows. Login state, the network state and SharedPreferences entries set earlier in a
 * test decide what later clicks do. So each test arranges its logins and preference edits before
 * the clicks that read them.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.GroupAddActivity;
import com.tellevel.iframily.activity.GroupCreateActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.activity.QuickLoginActivity;
import com.tellevel.iframily.activity.ScanCaptureActivity;
import com.tellevel.iframily.adapter.MainViewPagerOutsideContainer;
import com.tellevel.iframily.helper.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The discover tab: its cards, their buttons and the "+" menu above it. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	/** Starts the main screen and waits until the discover tab shows the catalogue's cards. */
	static NewMainActivity main() {
		TestApp.backend();
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// The 新机首发预约 card is taken as the sign that the catalogue has arrived; callers get the
		// activity only once it is shown.
		TestApp.waitFor(() -> card(main, "新机首发预约") != null);
		return main;
	}

	/** The discover card whose title reads title, or null. */
	static View card(Activity main, String title) {
		// Only the pager's current child views are searched, so a card not yet built reads as null
		// and callers poll for it. Every child is expected to hold a tv_item_title TextView, or
		// the cast chain throws.
		ViewGroup vp = ((MainViewPagerOutsideContainer) main.findViewById(R.id.pager_container)).getViewPager();
		for (int i = 0; i < vp.getChildCount(); i++)
			if (((TextView) vp.getChildAt(i).findViewById(R.id.tv_item_title)).getText().toString().equals(title))
				return vp.getChildAt(i);
		return null;
	}

	/** Clicks a button of a card and returns the screen it starts. */
	static Intent click(Activity main, String title, int button) {
		// A missing card makes this throw a NullPointerException; the returned intent is null when
		// the click started no activity.
		card(main, title).findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	// issue 4: without network the discover tab shows the cards cached from the last answer
	@Test
	public void discoverOfflineShowsCachedCards() {
		Context app = RuntimeEnvironment.getApplication();
		main();
		// The first main() loaded the cards while online; with the active network cleared, the
		// next main screen must fall back to what was cached.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewMainActivity offline = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestApp.waitFor(() -> card(offline, "亲友团购机") != null);
		// The offline screen shows the network error text alongside the cached cards.
		assertTrue(TestApp.texts(offline).contains(app.getString(R.string.network_error)));
		assertNotNull(card(offline, "流量直充卡"));
	}

	// job 1: the cards — cash red-packet total, group-buy buttons, the greyed countdown card, the product image
	@Test
	public void discoverCardsShowCatalogue() throws Exception {
		// Logging in before the screen starts lets the cash card show this user's total, ￥20.0, as
		// its title.
		TestApp.login("13710000011");
		NewMainActivity main = main();
		TestApp.waitFor(() -> card(main, "现金红包总额 ￥20.0") != null);
		View group = card(main, "亲友团购机");
		// For a logged-in user the group-buy card hides its single button and shows its own pair,
		// create and claim.
		assertEquals(View.GONE, group.findViewById(R.id.btn_group).getVisibility());
		assertEquals("创建亲友团\n领取团红包\n", TestApp.texts(group.findViewById(R.id.group)));
		View soon = card(main, "新机首发预约");
		assertEquals(View.VISIBLE, soon.findViewById(R.id.item_center_suoimg).getVisibility());
		// ARGB black with alpha 0x3f, so the countdown card's title is greyed; its button is also
		// not clickable.
		assertEquals(0x3f000000, ((TextView) soon.findViewById(R.id.tv_item_title)).getCurrentTextColor());
		assertFalse(soon.findViewById(R.id.btn_group).isClickable());
		// Days are fixed at 00, while hours, minutes and seconds are any two digits; each number
		// is followed by an empty text and its unit.
		assertTrue(TestApp.texts(soon.findViewById(R.id.ll_time)).matches("00\n\n天\n\\d\\d\n\n时\n\\d\\d\n\n分\n\\d\\d\n\n秒\n"));
		ImageView img = (ImageView) card(main, "流量直充卡").findViewById(R.id.item_center_img);
		TestApp.waitFor(() -> img.getDrawable() != null);
		// The product image is decoded at 64 px wide before it is set.
		assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	// job 1: the system recreates the main screen (a turn of the phone): the cards come back and their buttons work
	@Test
	public void cardsComeBackWhenRecreated() {
		TestApp.backend();
		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		TestApp.waitFor(() -> card(screen.get(), "新机首发预约") != null);
		// recreate replaces the activity instance, so screen.get() must be read again; the earlier
		// reference is the destroyed screen.
		screen.recreate();
		NewMainActivity main = screen.get();
		TestApp.waitFor(() -> card(main, "亲友团购机") != null);
		// Still logged out, so the rebuilt card's button leads to the login gate, proving its
		// listener was set again.
		assertEquals(QuickLoginActivity.class.getName(), click(main, "流量直充卡", R.id.btn_group).getComponent().getClassName());
	}

	// job 1: once the main screen is gone, the countdown card no longer ticks
	@Test
	public void countdownStopsWhenLeft() throws Exception {
		TestApp.backend();
		ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
		TestApp.waitFor(() -> card(screen.get(), "新机首发预约") != null);
		TextView seconds = (TextView) card(screen.get(), "新机首发预约").findViewById(R.id.ss_time);
		// The seconds view is kept from before the teardown so its text can be compared after the
		// screen is destroyed.
		screen.pause().stop().destroy();
		String left = seconds.getText().toString();
		// A real-time sleep and a two-second looper idle together would let a tick through whether
		// it is driven by wall-clock time or by posts to the main looper.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(left, seconds.getText().toString());
	}

	// job 2: card buttons — login gate, red-packet page, cash card to PayActivity, create group, group red packet
	@Test
	public void cardButtonsOpenTheirScreens() throws Exception {
		NewMainActivity main = main();
		// Logged out, both the cash card's and the group card's buttons open the login screen.
		assertEquals(QuickLoginActivity.class.getName(), click(main, "流量直充卡", R.id.btn_group).getComponent().getClassName());
		assertEquals(QuickLoginActivity.class.getName(), click(main, "亲友团购机", R.id.btn_left).getComponent().getClassName());
		TestApp.login("13710000021");
		Context app = RuntimeEnvironment.getApplication();
		LoginHelper login = new LoginHelper(app);
		Intent web = click(main, "流量直充卡", R.id.btn_group);
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		// The web page address is the one LoginHelper.getRedURL builds for the logged-in user, and
		// the title is the card's title.
		assertEquals(login.getRedURL("http://203.0.113.130/ired3/iframily.aspx"), web.getStringExtra("url"));
		assertEquals("流量直充卡", web.getStringExtra("title"));
		// For this user, who has no red packets, the cash card's title reads ￥ 0.00 with a space.
		Intent pay = click(main, "现金红包总额 ￥ 0.00", R.id.btn_group);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("TuanPay", pay.getStringExtra("BagID"));
		SharedPreferences prefs = app.getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE);
		// Clearing both keys first means the asserts after the click prove the click wrote them.
		prefs.edit().remove("pid").remove("ProductName").commit();
		assertEquals(GroupCreateActivity.class.getName(), click(main, "亲友团购机", R.id.btn_left).getComponent().getClassName());
		// The group-buy card stores its product id, 2, and its name before opening the create
		// screen.
		assertEquals(2, prefs.getInt("pid", 0));
		assertEquals("亲友团购机", prefs.getString("ProductName", null));
		// The right button opens the group red-packet page with the card's title.
		Intent red = click(main, "亲友团购机", R.id.btn_right);
		assertEquals(login.getRedURL("http://203.0.113.130/ired3/tuan.aspx"), red.getStringExtra("url"));
		assertEquals("亲友团购机", red.getStringExtra("title"));
	}

	/** Opens the "+" menu of the main screen and clicks one of its rows. */
	static void plus(Activity main, int row) {
		// Takes the application's latest popup window as the menu, clicks the row, and asserts the
		// menu closed itself on that click.
		main.findViewById(R.id.main_plus).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(row).performClick();
		assertFalse(pw.isShowing());
	}

	// job 3: the "+" menu — create (login gate, countdown, no group product, create), join, scan
	@Test
	public void plusMenuCreateJoinScan() throws Exception {
		NewMainActivity main = main();
		plus(main, R.id.main_plus_popwindow_create);
		// Logged out, create first goes to the login screen.
		assertEquals(QuickLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestApp.login("13710000031");
		plus(main, R.id.main_plus_popwindow_create);
		assertEquals(GroupCreateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE);
		// With ProductState 2, create only shows the countdown tip.
		prefs.edit().putInt("ProductState", 2).commit();
		plus(main, R.id.main_plus_popwindow_create);
		assertTrue(TestApp.texts(main).contains("组团活动倒计时中"));
		prefs.edit().remove("ProductState").remove("ProductName").commit();
		plus(main, R.id.main_plus_popwindow_create);
		assertTrue(TestApp.texts(main).contains("暂无组团活动"));
		// getNextStartedActivity consumes each intent it returns, and the last one was taken after
		// the second create. So this null shows that neither the countdown click nor the
		// no-product click started a screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		plus(main, R.id.main_plus_popwindow_add);
		assertEquals(GroupAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		plus(main, R.id.main_plus_popwindow_scan);
		// Scan starts its screen for a result, with request code 1.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ScanCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(1, scan.requestCode);
	}
}
