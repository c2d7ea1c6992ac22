/*
 * Robolectric tests of the update check, run from NewMainActivity's start and from the settings
 * button. notice() picks out the new-version dialog by its title. runningVersionCode changes the
 * version the app sees as installed, so one backend release gives the notice, the forced notice
 * and the up-to-date toast.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.tellevel.iframily.activity.MeSettingActivity;
import com.tellevel.iframily.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check against the stand-in's release (version 2, "1.1"); the manifest's versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Null unless the latest AlertDialog is showing and titled for 1.1. This lets waitFor poll it,
	 * and a dismissed or different dialog counts as none.
	 */
	private static AlertDialog notice() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && shadowOf(d).getTitle().toString().equals("发现新版本 1.1") ? d : null;
	}

	private static void runningVersionCode(int code) {
		Application app = RuntimeEnvironment.getApplication();
		// Edits the package manager's own PackageInfo in place, so later lookups by the app report
		// the new code.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	// Job 6: the quiet check on NewMainActivity's start shows the notice once a day, and always when forced (rk1).
	@Test
	public void quietCheckOnStartOnceADayOrForced() {
		TestApp.backend();
		Robolectric.buildActivity(NewMainActivity.class).setup();
		TestApp.waitFor(() -> notice() != null);
		AlertDialog first = notice();
		assertTrue(shadowOf(first).getMessage().toString().contains("优化红包页面"));
		assertTrue(first.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString().equals("以后再说"));
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.waitFor(() -> !first.isShowing());

		// the same day: the second start shows no notice (waits until its catalogue has come, then 1 s more)
		NewMainActivity second = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(second).contains("亲友团购机"));
		// An absence can't be waited for, so the looper just runs for 1 s more. A notice arriving
		// later than that would go unseen by this check.
		long end = System.currentTimeMillis() + 1000;
		TestApp.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(notice());

		// running version 0 is listed in rk1 "0": the notice comes again, and cannot be put off
		runningVersionCode(0);
		Robolectric.buildActivity(NewMainActivity.class).setup();
		TestApp.waitFor(() -> notice() != null);
		// The forced notice can't be cancelled and hides its put-off button entirely.
		assertFalse(shadowOf(notice()).isCancelable());
		assertEquals(android.view.View.GONE, notice().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	// Job 6: the check from the settings screen reports the new version, "no update" with the version, and no network.
	@Test
	public void checkFromSettingsWithMessages() {
		TestApp.backend();
		MeSettingActivity settings = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
		settings.findViewById(R.id.check_update).performClick();
		TestApp.waitFor(() -> notice() != null);
		notice().dismiss();

		// Code 2 equals the release's version 2, so no update is found. The toast still shows 1.0,
		// which the code change leaves untouched.
		runningVersionCode(2);
		settings.findViewById(R.id.check_update).performClick();
		TestApp.waitFor(() -> "已是最新版本(版本号:1.0)".equals(ShadowToast.getTextOfLatestToast()));

		// A null active network is how the shadow reports no connection. The check must then
		// answer with the network-failure toast.
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.check_update).performClick();
		TestApp.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}
}
