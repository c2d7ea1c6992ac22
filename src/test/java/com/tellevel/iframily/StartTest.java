/*
 * Starts the app the way a launcher does, without naming any activity class. The launcher intent's
 * component is loaded by name, and the activity the splash then starts is built from that started
 * intent, so its extras arrive too. Tab titles are read from the pager's adapter.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.tellevel.iframily.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: launches the manifest's launcher activity against the backend stand-in, lets the splash pass,
 * and prints the screen it lands on (README: the start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherLandsOnMainWithTabsAndCatalogue() throws Exception {
		TestApp.backend();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// idleFor moves the paused main looper's clock on by 2 s and runs what falls due. A splash
		// that waits longer would have started nothing, and next would be null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		assertEquals(NewMainActivity.class, main.getClass());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) tabs.append(i == 0 ? "" : " / ").append(pager.getAdapter().getPageTitle(i));
		// Waits for catalogue text before printing, so the printed screen includes the loaded
		// catalogue.
		TestApp.waitFor(() -> TestApp.texts(main).contains("亲友团购机"));
		String screen = TestApp.texts(main);
		System.out.println("== " + main.getClass().getName() + "\n== tabs: " + tabs + "\n" + screen);
		assertEquals("发现 / 亲友团 / 我", tabs.toString());
	}
}
