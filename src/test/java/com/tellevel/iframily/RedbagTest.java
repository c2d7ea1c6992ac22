/*
 * Covers the red-packet screens for three logged-in users. MeRedbagActivity2 opens on its recharge
 * tab, a WebView whose URL carries the user's phone AES-encrypted and Base64-encoded; the first
 * test decrypts it to check. Its other tab lists packets, and a tap on one either starts a screen
 * or shows a refusal. otherTab must run before tap, because tap reads the rows that tab fills in.
 * In the second test MeRedbagActivity depends on the list cached by the tab opened just before it,
 * while the third test builds it with nothing cached.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.MeRedbagActivity;
import com.tellevel.iframily.activity.MeRedbagActivity2;
import com.tellevel.iframily.activity.MeRedbagPayActivity;
import com.tellevel.iframily.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Job 7: my red packets (MeRedbagActivity2 with its two tabs), and the earlier red-packet screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for all of a user's packets on screen
public class RedbagTest {

	/** Opens MeRedbagActivity2's "其它红包" tab and waits for the packet named shown. */
	static ListView otherTab(Activity a, String shown) {
		a.findViewById(R.id.other_redbag).performClick();
		TestApp.waitFor(() -> TestApp.texts(a).contains(shown));
		return (ListView) a.findViewById(R.id.meredbag_lv);
	}

	/** Taps row (after the pull header) until the screen reacts with a started screen or the text shown. */
	static Intent tap(Activity a, ListView lv, int row, String shown) {
		// A one-element array lets the lambda hand back the started intent, because a lambda
		// cannot assign a local variable. The click is repeated inside the wait because the rows
		// may not yet exist or respond. Each round drains the next started intent, and waiting
		// ends at the first started screen or at the text shown; with shown null, only a started
		// screen ends it.
		Intent[] next = new Intent[1];
		TestApp.waitFor(() -> {
			// The row's position is also passed as its id.
			lv.performItemClick(lv.getChildAt(row), row, row);
			next[0] = shadowOf(a).getNextStartedActivity();
			return next[0] != null || shown != null && TestApp.texts(a).contains(shown);
		});
		return next[0];
	}

	// Job 7: the recharge tab's page, shown from the start, for the user's encrypted phone; the other tab's list, a link and a pay packet.
	@Test
	public void redbagRechargeTabAndOtherTab() throws Exception {
		TestApp.login("13780000701");
		Activity a = Robolectric.buildActivity(MeRedbagActivity2.class).setup().get();
		// the recharge tab is shown, and marked, from the start
		assertEquals(a.getColor(R.color.lightorange), ((ColorDrawable) a.findViewById(R.id.recharge_redbag).getBackground()).getColor());
		String url = shadowOf((WebView) a.findViewById(R.id.show_web_redbag)).getLastLoadedUrl();
		String prefix = "http://203.0.113.130/ired_supert/Tuan_My.aspx?usermob=";
		assertTrue(url, url.startsWith(prefix) && url.endsWith("&app=1"));
		// The usermob value is reversed step by step: URL-decode it, Base64-decode it, then
		// decrypt it with AES in ECB mode with PKCS5 padding under the test's key. Getting back
		// the login phone proves the whole chain.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES"));
		// The value ends where &userkey= begins, so the URL must carry userkey after usermob; if
		// it did not, indexOf would return -1 and substring would throw.
		String usermob = URLDecoder.decode(url.substring(prefix.length(), url.indexOf("&userkey=")), "UTF-8");
		assertEquals("13780000701", new String(aes.doFinal(Base64.decode(usermob, Base64.DEFAULT)), "UTF-8"));
		// a link to the backend's pages opens in that WebView (it carries the SuperGroupAPI bridge), one elsewhere in the system's browser
		WebView web = (WebView) a.findViewById(R.id.show_web_redbag);
		// Calling the client directly stands in for a link tap. The backend page is loaded in
		// place and so becomes the last loaded URL. The outside link leaves that URL unchanged and
		// instead starts an ACTION_VIEW intent that carries it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://203.0.113.133/ired3/iframily.aspx");
		assertEquals("http://203.0.113.133/ired3/iframily.aspx", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/news.html");
		assertEquals("http://203.0.113.133/ired3/iframily.aspx", shadowOf(web).getLastLoadedUrl());
		Intent away = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, away.getAction());
		assertEquals("http://www.example.com/news.html", away.getDataString());

		// Waiting for 现金红包 shows the list has loaded, so the rows tapped below exist.
		ListView lv = otherTab(a, "现金红包");
		assertTrue(TestApp.texts(a).contains("100M流量红包\n全国通用流量，领取后当月有效\n有效期至"));
		Intent link = tap(a, lv, 1, null);
		assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("100M流量红包", link.getStringExtra("title"));
		assertTrue(link.getStringExtra("url").startsWith("http://203.0.113.130/ired3/iframily.aspx?usermob="));
		// The pay packet's price travels as the string 10.0, not as a number.
		Intent pay = tap(a, lv, 2, null);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("10.0", pay.getStringExtra("Price"));
	}

	// Job 7: used and expired packets say so, the monthly limit of 3; the earlier screens open with their layouts.
	@Test
	public void redbagUsedExpiredLimitAndEarlierScreens() throws Exception {
		TestApp.login("13780000799"); // the backend's fixture user with 3 used packets and an expired one
		Activity a = Robolectric.buildActivity(MeRedbagActivity2.class).setup().get();
		ListView lv = otherTab(a, "过期话费红包");
		assertTrue(TestApp.texts(a).contains("本月已使用\n已使用") && TestApp.texts(a).contains("已过有效期\n已过期"));
		// Each refusal ends tap through its text, and null confirms that no screen was started.
		// Rows 4 and 7 are this user's used and expired packets. With 3 already used this month,
		// row 2 is refused by the monthly limit instead.
		assertNull(tap(a, lv, 4, "此红包已经使用过了"));
		assertNull(tap(a, lv, 7, "有效期时间已截止"));
		assertNull(tap(a, lv, 2, "红包一个月最多可使用3个"));

		// MeRedbagActivity (nothing starts it) shows the list the tab cached
		Activity old = Robolectric.buildActivity(MeRedbagActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(old).contains("过期话费红包"));
		// MeRedbagPayActivity (nothing starts it): the phone filled in, a tapped tile sets the price
		Activity tiles = Robolectric.buildActivity(MeRedbagPayActivity.class, new Intent().putExtra("UserPhone", "13780000799")).setup().get();
		assertEquals("13780000799", ((TextView) tiles.findViewById(R.id.me_reabag_tel)).getText().toString());
		tiles.findViewById(R.id.me_redbag_onethundred).performClick();
		assertEquals("¥98", ((TextView) tiles.findViewById(R.id.me_redbag_pay_price)).getText().toString());
		tiles.findViewById(R.id.me_redbag_threethundred).performClick();
		assertEquals("¥298", ((TextView) tiles.findViewById(R.id.me_redbag_pay_price)).getText().toString());
		// After two taps the later tile carries the kuang frame, so the mark follows the most
		// recent tap.
		assertEquals(R.drawable.kuang, shadowOf(((ImageView) tiles.findViewById(R.id.me_redbag_threethundred)).getDrawable()).getCreatedFromResId());
	}

	// Job 7: the earlier list (MeRedbagActivity) with nothing cached yet fetches the user's packets itself.
	@Test
	public void redbagEarlierListWithoutCache() throws Exception {
		TestApp.login("13780000702");
		Activity a = Robolectric.buildActivity(MeRedbagActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(a).contains("10元话费红包"));
	}
}
