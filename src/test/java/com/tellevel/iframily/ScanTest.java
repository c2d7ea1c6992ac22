/*
 * Feeds synthetic camera frames to ScanCaptureActivity and checks what the main screen does with
 * the decoded text. frame draws a QR code into the luminance plane of an NV21 buffer. scan opens
 * the scanner from the + menu and shows it a frame with no code, then the coded one. It then
 * passes the scanner's result back to the main screen as the answer to its request. One user
 * creates a group; a second user scans its gid code twice and then scans a URL.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtilsSimple;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.activity.ScanCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import javax.net.ssl.SSLContext;

/** Scanning a QR code from the "+" menu: join the group it names, or open its text as a page. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** A 640x480 NV21 camera frame (Robolectric's default preview size) showing text as a QR code. */
	static byte[] frame(String text) throws Exception {
		// NV21 is a full-size Y plane followed by a half-size interleaved chroma plane: 640*480 +
		// 640*480/2 = 460800 bytes. The fill sets chroma to the neutral 128, and the loop
		// overwrites only the Y plane.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				// The 400x400 code is centred: (640-400)/2 = 120 and (480-400)/2 = 40. Every pixel
				// outside it is white, which leaves a quiet zone around the code.
				int qx = x - 120, qy = y - 40;
				boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
				// Dark modules become luminance 0; every other pixel becomes 255.
				nv21[y * 640 + x] = dark ? 0 : (byte) 255;
			}
		return nv21;
	}

	/** Opens the scanner from the "+" menu and returns the result of scanning text with it. */
	static Intent scan(NewMainActivity main, String text) throws Exception {
		DiscoverTest.plus(main, R.id.main_plus_popwindow_scan);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ScanCaptureActivity scan = Robolectric.buildActivity(ScanCaptureActivity.class, request).setup().get();
		// The camera is read from the private field named camera, so renaming that field breaks
		// this helper.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// An all-zero buffer is a black frame with no code in it, so the scanner must stay open.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // no code in sight: keeps scanning
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(text));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// The scanner's result is handed to main by hand; nothing else returns it to the
		// requesting screen here.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		return shadowOf(scan).getResultIntent();
	}

	// job 4: a scanned {"gid":N} code joins group N (server's message shown, also its refusal); other text opens 分享
	@Test
	public void scanJoinsGroupOrOpensPage() throws Exception {
		int owner = TestApp.login("13710000041").getUID();
		// The group is created directly over HTTPS with the default SSL socket factory. The new
		// GID is read from Msg.GID in the JSON reply.
		String group = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Group/AddGroup", "{\"PID\":2,\"UID\":"
				+ owner + ",\"GroupName\":\"扫码团\",\"Describe\":\"\",\"UserName\":\"\"}", SSLContext.getDefault().getSocketFactory());
		int gid = JsonParser.parseString(group).getAsJsonObject().getAsJsonObject("Msg").get("GID").getAsInt();
		NewMainActivity main = DiscoverTest.main();
		// Switching to a second user after main is built makes the join come from someone other
		// than the owner. Scanning the same code a second time is then refused because the user is
		// already a member.
		TestApp.login("13710000042");
		assertEquals("{\"gid\":" + gid + "}", scan(main, "{\"gid\":" + gid + "}").getStringExtra("result"));
		TestApp.waitFor(() -> TestApp.texts(main).contains("success"));
		scan(main, "{\"gid\":" + gid + "}");
		TestApp.waitFor(() -> TestApp.texts(main).contains("您已经在该群中"));
		scan(main, "http://203.0.113.130/ired3/iframily.aspx");
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://203.0.113.130/ired3/iframily.aspx", web.getStringExtra("url"));
		assertEquals("分享", web.getStringExtra("title"));
	}
}
