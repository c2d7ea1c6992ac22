/*
 * Logs a user in, opens NewMainActivity on the 我 page (pager position 2) and waits until the
 * asynchronously loaded badge text and avatar image both appear. The screen text must then show
 * the nickname, the ID label and the UID in order. Each row is clicked in turn and must start its
 * screen. Last, the flow row must start PayActivity with fixed extras.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.tellevel.iframily.activity.MeAccountActivity;
import com.tellevel.iframily.activity.MeInfoActivity;
import com.tellevel.iframily.activity.MeOrdersActivity2;
import com.tellevel.iframily.activity.MeRedbagActivity2;
import com.tellevel.iframily.activity.MeSettingActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the 我 tab (HttpFragment2) of the logged-in main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	// Job 1: the 我 tab shows nickname, id, photo and the red-packet badge; its rows open their screens
	@Test
	public void meTabShowsProfileAndBadgeAndOpensRows() throws Exception {
		UserInfo user = TestApp.login("13770000001");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		ImageView avatar = (ImageView) main.findViewById(R.id.me_avatarimg);
		// The badge and the photo load separately, so both are waited for in one condition.
		TestApp.waitFor(() -> TestApp.texts(main).contains("3个红包") && avatar.getDrawable() != null);
		String screen = TestApp.texts(main);
		// Passing the screen text as the assertion message shows what was actually on screen if
		// the nickname, ID label and UID are not found as consecutive lines.
		assertTrue(screen, screen.contains("用户0001\nID：\n" + user.getUID() + "\n"));

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i]. Each check
		// consumes its intent, so a row that starts nothing fails at that row.
		int[] rows = { R.id.me_info, R.id.me_redbagrl, R.id.me_account, R.id.me_order, R.id.me_setting };
		Class<?>[] screens = { MeInfoActivity.class, MeRedbagActivity2.class, MeAccountActivity.class, MeOrdersActivity2.class,
				MeSettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.me_waterflowrl).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertNotNull(pay);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("TuanPay", pay.getStringExtra("BagID"));
		// The price extra is compared as the string "0.0", not as a number.
		assertEquals("0.0", pay.getStringExtra("Price"));
	}
}
