/*
 * Drives one SMS invitation from start to finish under Robolectric. It logs in, creates a group on
 * the backend and fills a fake contacts provider. It then walks from the main screen to the group
 * page, its popup menu, the share sheet and the contact picker. There it checks the sorted rows,
 * the letter bar and the per-contact number dialogs, then captures the SMS intent. Afterwards it
 * polls the backend to see which numbers were invited, and logs in as one invitee to see the
 * invitation. The steps must run in this order, since each screen is built from the intent the
 * previous one started.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtilsSimple;
import com.tellevel.iframily.activity.ContactActivity;
import com.tellevel.iframily.activity.GroupInviteActivity;
import com.tellevel.iframily.activity.GroupMembersActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.net.ssl.SSLContext;

import device.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactInviteTest {
	/**
	 * Posts a JSON body to the given API path over HTTPS, using the JVM's default SSL context; any
	 * failure surfaces as an unchecked RuntimeException that carries the cause.
	 */
	static String post(String api, String json) {
		try {
			return HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/" + api, json, SSLContext.getDefault().getSocketFactory());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Job 6: a group's share sheet invites contacts by SMS: pinyin-sorted contacts with the letter bar, a choice of numbers, the SMS composer, and the invitee sees the invitation. */
	@Test
	public void inviteContactsBySms() throws Exception {
		UserInfo me = TestApp.login("13760000001");
		TestApp.waitFor(() -> !new LoginHelper(RuntimeEnvironment.getApplication()).getInvoCodeOfMine().isEmpty()); // own invite code: the SMS text carries the link
		// Product id 2; the returned gid is the backend's number for the new group, which the
		// expected SMS text ends with.
		int gid = GroupTest.addGroup(me, 2, "F邀请团");
		// Registers the fake provider under the contacts authority so the picker's queries reach
		// it; entries that share a first argument belong to one contact with several numbers.
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		contacts.add(1, "张伟", "13760000101", Phone.TYPE_MOBILE);
		contacts.add(1, "张伟", "181-3760-0106", Phone.TYPE_MOBILE); // a current prefix, written with dashes
		contacts.add(2, "李娜", "13760000102", Phone.TYPE_MOBILE);
		contacts.add(2, "李娜", "13760000103", Phone.TYPE_MOBILE);
		contacts.add(3, "Bob", "13760000104", Phone.TYPE_MOBILE);
		contacts.add(4, "安琪", "13760000105", Phone.TYPE_MOBILE);
		contacts.add(5, "艾五", "0755-86000000", Phone.TYPE_MOBILE); // its mobile entry is a landline: the list drops it once that is read
		// The expected rows below hold no entry for this contact, so a number typed as home does
		// not bring it into the list.
		contacts.add(5, "艾五", "13760000108", Phone.TYPE_HOME);
		// the group's page, its menu's 邀请好友, the share sheet's 短信
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		GroupTest.waitShown(main, "F邀请团");
		ListView groups = (ListView) main.findViewById(R.id.xlv_group);
		GroupTest.click(groups, GroupTest.row(groups, "F邀请团"));
		GroupMembersActivity g = GroupTest.open(main, GroupMembersActivity.class);
		g.findViewById(R.id.group_members_insert).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_popwindow_add).performClick();
		ShareTest.openedSheet().findViewById(R.id.lay_01).performClick();
		ContactActivity a = GroupTest.open(g, ContactActivity.class);
		// The expected SMS body is the share description, then the group link with the gid
		// appended, then one trailing space.
		String text = g.getString(R.string.Share_DESC_gtzp) + g.getString(R.string.Share_Link_gtzp) + gid + " ";
		ListView lv = a.findViewById(R.id.contact_list);
		// the rows, once read and sorted: by pinyin, each with its letter and numbers
		TestApp.waitFor(() -> TestApp.texts(lv).equals("琪\n安琪\n13760000105\nb\nBob\n13760000104\n娜\n李娜\n13760000102\n13760000103\n伟\n张伟\n13760000101\n181-3760-0106\n"));

		// Nothing is checked yet, so tapping share only shows the no-recipient message.
		a.findViewById(R.id.tv_share).performClick();
		assertTrue(TestApp.texts(a).contains(a.getString(R.string.contact_sms_nouser)));

		View bar = a.findViewById(R.id.searchBar);
		// The bar is treated as 27 equal bands, # on top then A to Z; y at 26.5/27 of the height
		// is the middle of the last band. With a 540 px bar, y = 530 falls in band 26, Z, and the
		// list selects row 3, the only Z-sorted contact.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 26.5f / 27, 0)); // letter Z
		TestApp.waitFor(() -> lv.getSelectedItemPosition() == 3);
		// 0.5/27 of the height is the middle of the first band, so the selection jumps back to row
		// 0.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 0.5f / 27, 0)); // the top letter, #
		TestApp.waitFor(() -> lv.getSelectedItemPosition() == 0);

		lv.getChildAt(2).findViewById(R.id.contact_cb).performClick(); // 李娜: two numbers, keep the first
		// Checking a contact with several numbers opens a dialog that lists them.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// One list item per number: this contact has two.
		TestApp.waitFor(() -> choice.getListView().getChildCount() == 2);
		// The items start checked, so clicking the second unchecks it; once confirmed, that number
		// leaves the row.
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> !TestApp.texts(lv).contains("13760000103"));
		// The fourth visible row; confirming its dialog unchanged keeps both numbers.
		lv.getChildAt(3).findViewById(R.id.contact_cb).performClick(); // 张伟: keep both numbers
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.tv_share).performClick();
		Intent[] sms = new Intent[1];
		TestApp.waitFor(() -> (sms[0] = shadowOf(a).getNextStartedActivity()) != null);
		// Recipients follow the order the contacts were checked, each followed by ';', and the
		// dashed number is passed on as the contact wrote it.
		assertEquals(Intent.ACTION_SENDTO + " sms:13760000102;13760000101;181-3760-0106;", sms[0].getAction() + " " + sms[0].getData());
		assertEquals(text, sms[0].getStringExtra("sms_body"));
		// The invitation reaches the backend separately from the SMS intent, so the test waits for
		// it rather than asserting at once.
		TestApp.waitFor(() -> post("Inviter/GetAllGroupList", "{\"Phone\":13760000101}").contains("F邀请团"));
		TestApp.login("13760000101");
		// Logging in as the first invitee, the invitation screen names the inviter and the group.
		GroupTest.waitShown(Robolectric.buildActivity(GroupInviteActivity.class).setup().get(), me.getUserName() + "邀请你加入\nF邀请团");
		assertTrue(post("Inviter/GetAllGroupList", "{\"Phone\":13760000102}").contains("F邀请团"));
		// The number unchecked in the dialog was never invited.
		assertFalse(post("Inviter/GetAllGroupList", "{\"Phone\":13760000103}").contains("F邀请团"));
		// The dashed number was stored with its dashes removed: 181-3760-0106 becomes 18137600106.
		assertTrue(post("Inviter/GetAllGroupList", "{\"Phone\":18137600106}").contains("F邀请团"));
	}
}
