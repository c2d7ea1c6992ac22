/*
 * Hosts BitmapFragment in a bare FragmentActivity and checks the service grid it loads for each
 * user. The first test taps the grid's first two cells and follows each started intent. The second
 * destroys a host before its list can arrive, then opens a new host, which must still show the
 * list.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.ServiceBackupActivity;
import com.tellevel.iframily.fragment.BitmapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 9: the services grid (BitmapFragment, which nothing hosts) and ServiceBackupActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	// Job 9: the grid from user/GetServiceListByUID; item 0 opens the backup screen, the others the browser.
	@Test
	public void servicesGridOpensBackupAndBrowser() throws Exception {
		TestApp.login("13780000901");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit runs asynchronously, so the wait below covers both the transaction and the list
		// load.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BitmapFragment()).commit();
		TestApp.waitFor(() -> TestApp.texts(host).contains("通讯录备份\n流量查询"));
		GridView grid = (GridView) host.findViewById(R.id.gv_service);

		// Position 0 is the backup entry and starts ServiceBackupActivity rather than the browser.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent backup = shadowOf(host).getNextStartedActivity();
		assertEquals(ServiceBackupActivity.class.getName(), backup.getComponent().getClassName());
		Activity b = Robolectric.buildActivity(ServiceBackupActivity.class, backup).setup().get();
		assertTrue(TestApp.texts(b).contains("上传到云端\n下载到本地"));
		b.findViewById(R.id.backup_btn_back).performClick();
		assertTrue(b.isFinishing());

		// Any other position opens BrowserActivity, titled with the cell's text and carrying its
		// URL.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("流量查询", web.getStringExtra("title"));
		assertEquals("http://203.0.113.130/ired3/iframily.aspx", web.getStringExtra("url"));
	}

	// Job 9: the page is left before its list arrives, then opened again
	@Test
	public void servicesLeftBeforeTheListArrives() throws Exception {
		TestApp.login("13780000902");
		ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
		left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BitmapFragment()).commit();
		// Forces the fragment to attach and start its request now, so the destroy below happens
		// while that request is still outstanding.
		left.get().getSupportFragmentManager().executePendingTransactions();
		left.pause().stop().destroy();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BitmapFragment()).commit();
		TestApp.waitFor(() -> TestApp.texts(host).contains("通讯录备份\n流量查询"));
	}
}
