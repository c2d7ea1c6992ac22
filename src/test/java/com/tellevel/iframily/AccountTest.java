/*
 * Drives the account screens through Robolectric against the backend that post reaches. Each test
 * logs in with a phone number of its own, opens an activity, and waits until the server's answer
 * shows up in the views. Server data is sometimes prepared directly with post. The helpers read
 * the started intent and the newest AppMsg, and send raw touches.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtilsSimple;
import com.tellevel.iframily.activity.MeAccountActivity;
import com.tellevel.iframily.activity.MeAccountBankActivity;
import com.tellevel.iframily.activity.MeAccountBankAddActivity;
import com.tellevel.iframily.activity.MeAccountTocashActivity;
import com.tellevel.iframily.activity.MeAccountTocashChooseActivity;
import com.tellevel.iframily.activity.MeAccountTocashRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.net.ssl.SSLContext;

/** Jobs: account overview, bank cards, cash-out and cash-out records (MeAccount*Activity). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	// Job 2: the account screen shows balance and score; its rows open cards, cash-out and records
	@Test
	public void accountShowsBalanceAndScoreAndOpensRows() throws Exception {
		TestApp.login("13770000002");
		Activity acc = Robolectric.buildActivity(MeAccountActivity.class).setup().get();
		// The trailing \n pins the end of the balance text.
		TestApp.waitFor(() -> TestApp.texts(acc).contains("100.00元\n"));
		assertTrue(TestApp.texts(acc).contains("50分"));
		// Each click is checked by the intent it starts, without building the next screen.
		assertEquals(MeAccountBankActivity.class, opened(acc, R.id.meaccount_goto_banktocenteraccount));
		assertEquals(MeAccountTocashActivity.class, opened(acc, R.id.meaccount_goto_cashout));
		assertEquals(MeAccountTocashRecordActivity.class, opened(acc, R.id.meaccount_goto_tocashrecord));
	}

	// Job 3: bank cards: add (short numbers refused), list with type and icon, swipe a row open and delete it
	@Test
	public void bankCardsAddListSwipeAndDelete() throws Exception {
		TestApp.login("13770000003");
		ActivityController<MeAccountBankActivity> c = Robolectric.buildActivity(MeAccountBankActivity.class).setup();
		Activity bank = c.get();
		// A user with no cards gets this message as an AppMsg.
		TestApp.waitFor(() -> "该用户没有银行卡信息".equals(lastMsg(bank)));
		Activity add = start(bank, bank.findViewById(R.id.mabank_toaccountadd), MeAccountBankAddActivity.class);
		((EditText) add.findViewById(R.id.meacc_addcard_numet)).setText("622202020011");
		add.findViewById(R.id.meacc_addcard_btn).performClick();
		// Twelve digits are refused before any request is sent; the sixteen below are accepted.
		assertEquals("银行卡号不能少于13位", lastMsg(add));
		((EditText) add.findViewById(R.id.meacc_addcard_numet)).setText("6222020200113333");
		add.findViewById(R.id.meacc_addcard_btn).performClick();
		// step() advances the main looper on each poll, so the screen's delayed finish can run.
		TestApp.waitFor(() -> step() && add.isFinishing());
		assertEquals("添加成功", lastMsg(add));

		// Pausing and resuming the bank screen is what reloads its list here.
		c.pause().resume();
		ListView lv = (ListView) bank.findViewById(R.id.meacc_bankcardlv);
		// Two children, the new card row and the footer, and the card icon must have loaded too.
		TestApp.waitFor(() -> lv.getChildCount() == 2 && ((ImageView) lv.getChildAt(0).findViewById(R.id.meacc_bankcard_img)).getDrawable() != null);
		// The row text starts with "删除" from the delete button behind the front layer.
		assertTrue(TestApp.texts(lv).startsWith("删除\n6222020200113333\n借记卡\n"));
		// The footer row also opens the add screen; that screen is closed at once.
		start(bank, lv.getChildAt(1), MeAccountBankAddActivity.class).finish(); // the footer row

		View row = lv.getChildAt(0), front = row.findViewById(R.id.front);
		// Touches start mid-row at 80% of the width, step 40 px left, then end at a quarter of
		// that, 20% of the width, which is a leftward move of 60% of the width.
		float x = lv.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, x, y);
		touch(lv, MotionEvent.ACTION_MOVE, x - 40, y);
		touch(lv, MotionEvent.ACTION_MOVE, x / 4, y);
		touch(lv, MotionEvent.ACTION_UP, x / 4, y);
		assertTrue(front.getTranslationX() < 0); // the front slides left, the delete button shows
		// The front ends at 2/3 of the list width minus its own width, within 1 px: for a 480 px
		// list and a 480 px front, -160.
		assertEquals(lv.getWidth() * 2 / 3 - front.getWidth(), front.getTranslationX(), 1f);
		row.findViewById(R.id.delete_bankcard).performClick();
		// Success here is a toast, not an AppMsg, and the adapter drops to one row, the footer.
		TestApp.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getAdapter().getCount() == 1);
		// A fresh screen proves the card is gone on the server.
		Activity again = Robolectric.buildActivity(MeAccountBankActivity.class).setup().get();
		TestApp.waitFor(() -> "该用户没有银行卡信息".equals(lastMsg(again)));
	}

	// Job 4: cash-out: the checks in their order, a card chosen, the request, and the balance lowered
	@Test
	public void cashOutChecksInOrderThenLowersBalance() throws Exception {
		int uid = TestApp.login("13770000004").getUID();
		// The card is added straight through the API so the cash-out screen has one to choose.
		post("User/AddUserCardInfo", "{\"UID\":" + uid + ",\"card_number\":\"6222020200114444\"}");
		Activity acc = Robolectric.buildActivity(MeAccountActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(acc).contains("100.00元\n"));
		acc.findViewById(R.id.meaccount_goto_cashout).performClick();
		// The cash-out screen is built from the intent the account screen started.
		ActivityController<MeAccountTocashActivity> c = Robolectric.buildActivity(MeAccountTocashActivity.class,
				shadowOf(acc).getNextStartedActivity()).setup();
		Activity cash = c.get();
		assertTrue(TestApp.texts(cash).contains("可用金额100.00元"));
		EditText amount = (EditText) cash.findViewById(R.id.meacc_tocash_cash);
		// Pairs of input and expected message, in the order the screen checks them: no card, empty
		// amount, an unparseable ".", 5000 over the single limit, and 200 over the 100 balance.
		String[] typed = { "5000", "", ".", "5000", "200" }, shown = { "银行卡不能为空", "提现金额不能为空", "请输入正确的提现金额", "超出单笔限额", "余额不足" };
		for (int n = 0; n < typed.length; n++) {
			if (n == 1) { // choose the card first
				Activity choose = start(cash, cash.findViewById(R.id.me_account_tocash_cadr), MeAccountTocashChooseActivity.class);
				ListView lv = (ListView) choose.findViewById(R.id.me_account_tocash_chooselv);
				// The chooser shows the card masked to its first three and last three digits.
				TestApp.waitFor(() -> lv.getChildCount() == 1 && TestApp.texts(lv).contains("622***444"));
				lv.performItemClick(lv.getChildAt(0), 0, 0);
				assertTrue(choose.isFinishing());
				// Resuming the cash-out screen shows the chosen card.
				c.pause().resume();
				assertTrue(TestApp.texts(cash).contains("卡号：622***444"));
			}
			amount.setText(typed[n]);
			cash.findViewById(R.id.meacc_tocash_btn).performClick();
			assertEquals(shown[n], lastMsg(cash));
		}
		// 30 passes every check, staying within both the limit and the 100.00 balance.
		amount.setText("30");
		cash.findViewById(R.id.meacc_tocash_btn).performClick();
		TestApp.waitFor(() -> "提现申请已提交，1-3个工作日到账".equals(lastMsg(cash)));
		Activity after = Robolectric.buildActivity(MeAccountActivity.class).setup().get();
		// The balance has been lowered: 100 − 30 = 70.00.
		TestApp.waitFor(() -> TestApp.texts(after).contains("70.00元\n"));
	}

	// Job 5: cash-out records: none → message and empty background; a list that pull-to-refresh reloads
	@Test
	public void cashRecordsEmptyThenListAndPullToRefresh() throws Exception {
		TestApp.login("13770000005");
		Activity none = Robolectric.buildActivity(MeAccountTocashRecordActivity.class).setup().get();
		TestApp.waitFor(() -> "该用户没有提现记录".equals(lastMsg(none)));
		// The list background becomes the freebg picture when there are no records.
		assertEquals(R.drawable.freebg, shadowOf(none.findViewById(R.id.tocash_list_bg).getBackground()).getCreatedFromResId());

		// A second user, so the first user's empty state stays untouched.
		int uid = TestApp.login("13770000006").getUID();
		String card = "\"UID\":" + uid + ",\"card_number\":\"6222020200116666\"";
		post("User/AddUserCardInfo", "{" + card + "}");
		post("User/AddUserCashoutRecord", "{" + card + ",\"price\":\"25\"}");
		Activity rec = Robolectric.buildActivity(MeAccountTocashRecordActivity.class).setup().get();
		ListView lv = (ListView) rec.findViewById(R.id.me_cashlv);
		// 1 + 1: one record row plus the footer row in the adapter's count.
		TestApp.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 1);
		String rows = TestApp.texts(lv);
		// Masked card, status 处理中, the posted amount, and a full date-time stamp.
		assertTrue(rows, rows.matches("(?s).*卡号：622\\*\\*\\*666\n处理中\n金额：25\n时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
		// This record is added after the list loaded, so only a refresh can show it.
		post("User/AddUserCashoutRecord", "{" + card + ",\"price\":\"12\"}");
		// Down near the top, then moves at y = 60, 145, 230, 315 and 400, which is 390 px down in
		// steps of 50 and 85, released at 400.
		touch(lv, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 60; y <= 400; y += 85)
			touch(lv, MotionEvent.ACTION_MOVE, 100, y);
		touch(lv, MotionEvent.ACTION_UP, 100, 400);
		// Lets 2.5 s of looper time pass for the app's delayed messages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// 2 + 1: both records plus the footer, with the new record among them.
		TestApp.waitFor(() -> lv.getAdapter().getCount() == 2 + 1 && TestApp.texts(lv).contains("金额：12"));
	}

	/** Clicks the view and returns the class of the screen it starts. */
	static Class<?> opened(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Throws if the click started nothing, because getNextStartedActivity returns null then.
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Clicks the view, checks the screen it starts and builds that screen. */
	static <T extends Activity> T start(Activity a, View v, Class<T> screen) {
		v.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Compares class names, so a wrong target fails here rather than while building the
		// screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The newest AppMsg shown over the activity's content, or null. */
	static String lastMsg(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// AppMsg appends its view last, and more than one child is required because the first
		// child is the activity's own layout.
		View last = content.getChildAt(content.getChildCount() - 1);
		return content.getChildCount() > 1 && last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	/** Lets 100 ms of main-looper time pass (for messages the app delays). */
	static boolean step() {
		// Always returns true so it can sit inside a waitFor condition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return true;
	}

	static void touch(View v, int action, float x, float y) {
		// Coordinates are relative to v, and the down time is 0 for every event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static String post(String path, String json) throws Exception {
		// Sends the JSON over HTTPS with the JVM's default SSL socket factory.
		return HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/" + path, json, SSLContext.getDefault().getSocketFactory());
	}
}
