/*
 * Static helpers shared by the tests. waitFor runs the main looper between 20 ms sleeps, so work
 * that background threads post there, such as the HttpUtils callbacks, gets delivered. login
 * starts the backend before posting to it.
 */
package com.tellevel.iframily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtilsSimple;
import com.tellevel.iframily.bean.APIResultUser;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import backend.Backend;

/** What the tests share: the backend stand-in, a bounded wait on the main looper, a login, the texts on screen. */
public class TestApp {
	public static void backend() {
		Backend.start();
	}

	/** Runs the main looper until cond holds, for at most 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			// The deadline is checked after the condition, so a condition met on the last pass
			// still counts.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Registers (or finds) the phone's user on the backend as quick login does, and logs the app in as that user. */
	public static UserInfo login(String phone) throws Exception {
		backend();
		// The phone goes in unquoted, as a JSON number: {"Phone":13760000011}.
		String json = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/user/RegisterUser",
				"{\"Phone\":" + phone + "}", SSLContext.getDefault().getSocketFactory());
		// HttpUtilsSimple gives null on failure, and Gson turns a null string into null, so a
		// failed request ends in a NullPointerException at getMsg.
		UserInfo user = new Gson().fromJson(json, APIResultUser.class).getMsg();
		new LoginHelper(RuntimeEnvironment.getApplication()).loginIn(user);
		return user;
	}

	/** Every shown TextView's text under the activity's window, one a line. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view cuts off its whole subtree, so no text under it is collected.
		if (v.getVisibility() != View.VISIBLE) return;
		// Buttons and edit fields are TextViews too, so their labels and contents are included.
		// Empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
