/*
 * Robolectric tests of the share sheet and of NoWeixinActivity. Each sheet button is pressed in
 * turn and judged by what it leaves behind: the next started activity, WXAPIFactory.lastReq or
 * WeiboShareSDK.lastRequest, the latest toast, or the QR bitmap. Some buttons are clicked once
 * before install and once after it, so one open sheet covers both the missing-app and the
 * installed-app branch.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.HttpUtilsSimple;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tellevel.iframily.activity.ContactActivity;
import com.tellevel.iframily.activity.MeSettingActivity;
import com.tellevel.iframily.activity.NoWeixinActivity;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.ShorturlUtil;
import com.tellevel.iframily.javascript.ShareFromJavascript;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Takes the content of the latest PopupWindow the application shadow has seen, so call it only
	 * after the click that opens the sheet. waitFor fails the test after 15 s if lay_06 never gets
	 * a listener.
	 */
	static View openedSheet() {
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestApp.waitFor(() -> sheet.findViewById(R.id.lay_06).hasOnClickListeners()); // buttons work once they have slid in
		return sheet;
	}

	/**
	 * A bare PackageInfo with only packageName set is enough for package lookups by that name to
	 * find it.
	 */
	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** Job 7: the share sheet from settings: the link as given to SMS, the short link to WeChat friend/moments (or NoWeixin), Weibo, QR code, system share. */
	@Test
	public void shareSheetFromSettingsSharesTheShortLink() throws Exception {
		TestApp.login("13760000011");
		TestApp.waitFor(() -> !new LoginHelper(RuntimeEnvironment.getApplication()).getInvoCodeOfMine().isEmpty()); // own invite code: texts carry the link
		Activity a = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
		a.findViewById(R.id.setting_share).performClick();
		View sheet = openedSheet();
		// Both expected values are fixed here, before any click, and every check below compares
		// against them.
		String link = ShorturlUtil.GetShortUrl(a.getString(R.string.Share_Link)), desc = a.getString(R.string.Share_DESC);
		assertTrue(link.startsWith("http://t.cn/"));

		// SMS goes through ContactActivity, with the whole text in the fxDesc extra.
		sheet.findViewById(R.id.lay_01).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(desc + a.getString(R.string.Share_Link) + " ", sms.getStringExtra("fxDesc")); // the SMS text keeps the link as given

		// Clicked before com.tencent.mm is installed, so it must open NoWeixinActivity. The same
		// button, clicked again after install, must reach WeChat.
		sheet.findViewById(R.id.lay_02).performClick();
		assertEquals(NoWeixinActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		install("com.tencent.mm");
		sheet.findViewById(R.id.lay_02).performClick();
		// lastReq holds only the latest request, so it is read right after each click. The cast
		// fails if another request type was sent.
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals(link, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		// Title and description are compared joined, so only their concatenation is pinned.
		assertEquals(a.getString(R.string.Share_Title) + desc, wx.message.title + wx.message.description);
		sheet.findViewById(R.id.lay_03).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		sheet.findViewById(R.id.lay_04).performClick();
		assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
		install("com.sina.weibo");
		sheet.findViewById(R.id.lay_04).performClick();
		SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
		assertEquals(desc + link, wb.multiMessage.textObject.text);
		assertTrue(wb.multiMessage.imageObject.image != null);

		sheet.findViewById(R.id.lay_05).performClick();
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.lay_qr).getVisibility());
		Bitmap qr = ((BitmapDrawable) ((ImageView) sheet.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
		// getPixels fills ARGB ints row by row, with the width as stride, which is the form
		// RGBLuminanceSource takes. A 300 by 300 code gives 90000 ints, which ZXing decodes back
		// to text.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

		sheet.findViewById(R.id.lay_06).performClick();
		// The chooser wraps the real send intent in EXTRA_INTENT, so the text is read from that
		// inner intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(desc + link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 8: NoWeixinActivity: install opens the market for WeChat, close closes, and it closes itself after 15 s. */
	@Test
	public void noWeixinInstallCloseAndAutoClose() {
		NoWeixinActivity a = Robolectric.buildActivity(NoWeixinActivity.class).setup().get();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.Share_WX_NoInstall_Msg)));
		a.findViewById(R.id.button_okay).performClick();
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.tencent.mm", market.getAction() + " " + market.getData());
		assertTrue(a.isFinishing());

		NoWeixinActivity b = Robolectric.buildActivity(NoWeixinActivity.class).setup().get();
		b.findViewById(R.id.button_cancel2).performClick();
		assertTrue(b.isFinishing());

		// Time is read before setup, and waitFor sleeps in real time, so this case takes at least
		// 15 s of wall clock.
		long start = System.currentTimeMillis();
		NoWeixinActivity c = Robolectric.buildActivity(NoWeixinActivity.class).setup().get();
		TestApp.waitFor(c::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 15000);
	}

	/** Job 8: on a phone with no app store, install says so and the dialog stays. */
	@Test
	public void noWeixinInstallWithoutAppStore() {
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when no
		// activity resolves the intent, so the install button meets the no-store case.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		NoWeixinActivity a = Robolectric.buildActivity(NoWeixinActivity.class).setup().get();
		a.findViewById(R.id.button_okay).performClick();
		assertTrue(TestApp.texts(a).contains("没有可打开的应用市场"));
		assertFalse(a.isFinishing());
	}

	/** Job 7: a link with its own query string, as the page's Share gives it, is shortened whole. */
	@Test
	public void shareSheetShortensTheWholeLink() throws Exception {
		// The query has its own & and =. Sent unencoded as the shortener's url_long, gid=5 would
		// become a separate parameter and be cut from the link.
		String url = BrowserTest.URL + "?uid=7&gid=5";
		((ShareFromJavascript) shadowOf((WebView) BrowserTest.open().findViewById(R.id.jiayouWebview)).getJavascriptInterface("SuperGroupAPI")).Share("亲友团", "一起组团", url);
		View sheet = openedSheet();
		install("com.tencent.mm");
		sheet.findViewById(R.id.lay_02).performClick();
		// what the short-URL service gives for the whole link
		JsonObject whole = JsonParser.parseString(HttpUtilsSimple.executeHttpGet("http://api.t.sina.com.cn/short_url/shorten.json?source=k&url_long=" + URLEncoder.encode(url, "UTF-8"))).getAsJsonArray().get(0).getAsJsonObject();
		// url_long equal to the full URL shows that this reference request sent the link whole.
		// Its url_short must then match what WeChat received.
		assertEquals(url, whole.get("url_long").getAsString());
		assertEquals(whole.get("url_short").getAsString(), ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject).webpageUrl);
	}
}
