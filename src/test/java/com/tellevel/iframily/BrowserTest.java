/*
 * Checks BrowserActivity through Robolectric's ShadowWebView: what it loads, how its title, back
 * and close buttons act, and which links leave for the phone's browser. It also checks that the
 * SuperGroupAPI bridge is present only on the app's own pages and exposes only annotated public
 * methods. Bridge calls are made directly on the Java object, and started intents are read from
 * the activity's shadow.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.MeRedbagActivity2;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.javascript.ShareFromJavascript;
import com.tellevel.iframily.widget.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * The app's own page; links within it stay in the WebView.
	 */
	static final String URL = "http://203.0.113.130/ired3/iframily.aspx";

	static BrowserActivity open() {
		return open(URL, "流量红包");
	}

	static BrowserActivity open(String url, String title) {
		TestApp.backend();
		// The screen gets its page and title through the url and title extras.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url).putExtra("title", title);
		return Robolectric.buildActivity(BrowserActivity.class, in).setup().get();
	}

	/** Job 9: the in-app browser loads the url, shows the page's title and its load-error picture, goes back in the page or closes, closes, and asks the page to share. */
	@Test
	public void browserLoadsTitleBackCloseShare() throws Exception {
		BrowserActivity a = open();
		WebView wv = a.findViewById(R.id.jiayouWebview);
		ShadowWebView web = shadowOf(wv);
		assertEquals(URL, web.getLastLoadedUrl());
		// Calls the chrome client the way the page would, then checks that the title bar shows the
		// page title.
		web.getWebChromeClient().onReceivedTitle(wv, "免费流量天天领");
		assertTrue(TestApp.texts(a).contains("免费流量天天领"));
		a.findViewById(R.id.btn_fx).performClick();
		// The share button hands the job to the page's shareToApp function.
		assertEquals("javascript:shareToApp()", web.getLastLoadedUrl());
		// a load error shows the picture that ships in the assets
		web.getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "", URL);
		// Pulls the asset path out of the img src in the error HTML.
		String img = web.getLastLoadDataWithBaseURL().data.replaceAll(".*src=\"file:///android_asset/([^\"]+)\".*", "$1");
		// Decoding to a positive width proves the asset is a real picture.
		assertTrue(BitmapFactory.decodeStream(a.getAssets().open(img)).getWidth() > 0);

		web.pushEntryToHistory(URL);
		web.pushEntryToHistory(URL + "?page=2"); // the page followed a link
		a.findViewById(R.id.rl_back).performClick();
		// With two history entries, back goes back in the page and keeps the screen open.
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.rl_back).performClick();
		// The second click closes the screen.
		assertTrue(a.isFinishing());

		BrowserActivity b = open();
		b.findViewById(R.id.btn_close).performClick();
		assertTrue(b.isFinishing());
	}

	/** Job 9: the bridge is for the app's own pages: a link from one to another site opens in the phone's browser, and another site's page (a scanned code's) gets none. */
	@Test
	public void bridgeOnlyOnAppPages() {
		BrowserActivity a = open();
		WebView wv = a.findViewById(R.id.jiayouWebview);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// false keeps the same site's link in the WebView; true means the activity handled it
		// itself, here with ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(wv, URL + "?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.example.com/"));
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.example.com/", out.getAction() + " " + out.getDataString());

		BrowserActivity other = open("http://www.example.com/", "分享");
		WebView page = other.findViewById(R.id.jiayouWebview);
		assertEquals("http://www.example.com/", shadowOf(page).getLastLoadedUrl());
		// No bridge object is added for a foreign first page.
		assertNull(shadowOf(page).getJavascriptInterface("SuperGroupAPI"));
		// Links on that page stay in the WebView.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/more"));
	}

	/** Job 9: the page's SuperGroupAPI bridge: Share opens the share sheet, toPay/toTuanPay open PayActivity, toMeRedBag the red bags. */
	@Test
	public void pageBridgeOpensWhatItNames() {
		BrowserActivity a = open();
		Object api = shadowOf((WebView) a.findViewById(R.id.jiayouWebview)).getJavascriptInterface("SuperGroupAPI");
		// Every public method must carry @JavascriptInterface, since only annotated methods can be
		// called from a page on API 17 and later.
		for (Method m : api.getClass().getDeclaredMethods())
			assertTrue(m.getName(), !Modifier.isPublic(m.getModifiers()) || m.isAnnotationPresent(JavascriptInterface.class));
		ShareFromJavascript page = (ShareFromJavascript) api;

		page.Share("亲友团", "一起组团", URL);
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet instanceof SharePopupWindow && sheet.isShowing());

		page.toPay("30.0", "13760000021", URL);
		Intent pay = shadowOf(a).getNextStartedActivity();
		// Class, BagID and Price go in one string so a single failure shows all three.
		assertEquals(PayActivity.class.getName() + " Other 30.0", pay.getComponent().getClassName() + " " + pay.getStringExtra("BagID") + " " + pay.getStringExtra("Price"));
		page.toTuanPay();
		pay = shadowOf(a).getNextStartedActivity();
		// toTuanPay takes no arguments and sends BagID TuanPay with price 0.0.
		assertEquals(PayActivity.class.getName() + " TuanPay 0.0", pay.getComponent().getClassName() + " " + pay.getStringExtra("BagID") + " " + pay.getStringExtra("Price"));
		page.toMeRedBag();
		assertEquals(MeRedbagActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
