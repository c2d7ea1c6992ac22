/*
 * Exercises the groups area against the test backend: my groups, invitations, a group's page,
 * joining by number and creating a group. Setup goes straight to the backend through post,
 * addGroup and invite, while TestApp.login switches the current user, and the screens are then
 * driven through Robolectric. The static helpers are shared with other test classes. open turns
 * the intent a screen just started into a set-up activity, row and click find and tap list rows by
 * their text, and waitShown and waitFinishing poll until a screen shows text or closes.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.cache.ACache;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.activity.GroupAddActivity;
import com.tellevel.iframily.activity.GroupCreateActivity;
import com.tellevel.iframily.activity.GroupCreatePnameActivity;
import com.tellevel.iframily.activity.GroupInviteActivity;
import com.tellevel.iframily.activity.GroupMembersActivity;
import com.tellevel.iframily.activity.NewMainActivity;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.widget.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import javax.net.ssl.SSLContext;

/** Jobs 1-5 of the groups area: my groups, invitations, a group's page, joining by number, creating a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/** Posts to the backend as the app's HttpUtilsSimple calls do. */
	static String post(String path, String json) throws Exception {
		// Unlike the other test's helper, this passes checked exceptions on to its callers.
		return HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/" + path, json, SSLContext.getDefault().getSocketFactory());
	}

	/** Group/AddGroup as GroupCreateActivity sends it; the new group's GID. */
	static int addGroup(UserInfo u, int pid, String name) throws Exception {
		// The reply's Msg object carries the new group's GID, which is returned.
		String r = post("Group/AddGroup/", "{\"PID\":" + pid + ",\"UID\":" + u.getUID() + ",\"GroupName\":\"" + name + "\",\"Describe\":\"\",\"UserName\":\"" + u.getNickName() + "\"}");
		return JsonParser.parseString(r).getAsJsonObject().getAsJsonObject("Msg").get("GID").getAsInt();
	}

	/** Inviter/InviterUser as SMSTool sends it. */
	static void invite(UserInfo from, int gid, String phone) throws Exception {
		// The inviter's uid and the gid travel in the query string; the body names a fixed contact
		// name and the phone as a string.
		post("Inviter/InviterUser?uid=" + from.getUID() + "&gid=" + gid, "{\"Name\":\"亲友\",\"Phone\":\"" + phone + "\"}");
	}

	static void waitShown(Activity a, String text) {
		// TestApp.texts ends every text with a newline, so a pattern holding \n matches adjacent
		// text views in order.
		TestApp.waitFor(() -> TestApp.texts(a).contains(text));
	}

	/** Waits, moving the clock on, for a delayed close. */
	static void waitFinishing(Activity a) {
		TestApp.waitFor(() -> {
			// Each poll moves the main looper's clock on 500 ms, so a close posted with a delay
			// gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return a.isFinishing();
		});
	}

	static int row(ListView lv, String name) {
		// Each row is built fresh from the adapter, not read from the visible children, so rows
		// off screen are found too; the first match wins and none throws an AssertionError.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (TestApp.texts(lv.getAdapter().getView(i, null, lv)).contains(name)) return i;
		throw new AssertionError("no row " + name);
	}

	static void click(ListView lv, int pos) {
		// The freshly built row view is passed with its position as both position and id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text; the first in child order is
	 * returned, or null.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static <T extends Activity> T open(Activity from, Class<T> c) {
		// Consumes the next started intent, throwing if none was started, and builds the activity
		// with that same intent so its extras arrive.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static void touch(View v, int action, float y) {
		// x is fixed at 100 and both event times are now; the event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// Job 1: my groups on the 亲友团 tab: list, invitation bar, pull to refresh, a tap opens the group
	@Test
	public void job1MyGroupsListInvitesRefreshAndOpen() throws Exception {
		UserInfo friend = TestApp.login("13750000011");
		invite(friend, addGroup(friend, 2, "好友团E1"), "13750000012");
		UserInfo me = TestApp.login("13750000012");
		int mine = addGroup(me, 2, "我的团E1");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		waitShown(main, "我的团E1\n该团已有1人加入");
		waitShown(main, "1个邀请");
		ListView lv = (ListView) main.findViewById(R.id.xlv_group);
		// getChildAt with an adapter position assumes the list is unscrolled, so child index
		// equals position.
		ImageView icon = (ImageView) lv.getChildAt(row(lv, "我的团E1")).findViewById(R.id.iv_group_item);
		TestApp.waitFor(() -> icon.getDrawable() != null);

		// Created after the list has loaded, so only a refresh can show it.
		addGroup(me, 2, "我的团E2");
		// A 400 px downward drag, then release, pulls the list to refresh.
		touch(lv, MotionEvent.ACTION_DOWN, 100);
		touch(lv, MotionEvent.ACTION_MOVE, 300);
		touch(lv, MotionEvent.ACTION_MOVE, 500);
		touch(lv, MotionEvent.ACTION_UP, 500);
		// The refreshing label shows as soon as the finger lifts, before the reply arrives.
		assertTrue(TestApp.texts(main).contains("正在刷新..."));
		waitShown(main, "我的团E2");
		TestApp.waitFor(() -> !TestApp.texts(main).contains("正在刷新..."));

		click(lv, row(lv, "我的团E1"));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupMembersActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(mine, open.getIntExtra("GID", 0));
		assertEquals(2, open.getIntExtra("PID", 0));
		// The extras carry the group's number, its product id 2 and its member count, 1.
		assertEquals(1, open.getIntExtra("gmAccount", 0));

		main.findViewById(R.id.group_fragment_invitbt).performClick();
		// Tapping the invitations bar hides the amount row and opens the invitations screen.
		assertEquals(View.GONE, main.findViewById(R.id.group_fragment_amountrl).getVisibility());
		open(main, GroupInviteActivity.class);
	}

	// Job 1: a refreshed group list reaches the list view only on the main thread, together with its notify
	@Test
	public void job1RefreshedListChangesOnMainThread() throws Exception {
		UserInfo me = TestApp.login("13750000013");
		addGroup(me, 2, "我的团E1a");
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = c.get();
		waitShown(main, "我的团E1a");
		ListView lv = (ListView) main.findViewById(R.id.xlv_group);
		addGroup(me, 2, "我的团E1b");
		// Pausing and resuming makes the main screen load the group list again.
		c.pause().resume();
		// the reply is in (the cache holds it) while the main thread has not yet run: the list view's count still holds
		long end = System.currentTimeMillis() + 15000;
		// Polls the cached reply for up to 15 s of real time without running the main looper;
		// String.valueOf turns a missing entry into the text null.
		while (!String.valueOf(ACache.get(main).getAsString("cache.grouplist")).contains("我的团E1b") && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// A little more real time, so any background work after caching can finish.
		Thread.sleep(300);
		// ListView updates its own item count only when notified; equal counts show the adapter's
		// data did not change behind it before the main thread ran.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		waitShown(main, "我的团E1b");
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
	}

	// Job 2: invitations: a tap joins the group and marks it read; none left shows 没有邀请信息 and the empty background
	@Test
	public void job2InvitationJoinsAndIsRead() throws Exception {
		UserInfo friend = TestApp.login("13750000021");
		int gid = addGroup(friend, 2, "好友团E2");
		invite(friend, gid, "13750000022");
		TestApp.login("13750000022");
		GroupInviteActivity a = Robolectric.buildActivity(GroupInviteActivity.class).setup().get();
		waitShown(a, friend.getUserName() + "邀请你加入\n好友团E2");
		ListView lv = (ListView) a.findViewById(R.id.xlv_group_invite);
		// Taps the invitation at position 1.
		click(lv, 1);
		waitShown(a, "加入成功");
		waitFinishing(a);
		// The backend now lists the invited user, named from the last four digits of the phone,
		// among the group's members.
		assertTrue(post("GroupMember/GetGroupMembersByGid", "{\"GID\":" + gid + "}").contains("用户0022"));

		GroupInviteActivity again = Robolectric.buildActivity(GroupInviteActivity.class).setup().get();
		waitShown(again, "没有邀请信息");
		// With no invitations left, the background is the freebg drawable.
		assertEquals(R.drawable.freebg, shadowOf(again.findViewById(R.id.group_invite_bg).getBackground()).getCreatedFromResId());
	}

	// Job 3: a group's page: product, members with photos, score, 立即参与, invite friends, quit leaves the list
	@Test
	public void job3GroupPageBuyShareAndQuit() throws Exception {
		UserInfo me = TestApp.login("13750000031");
		// A second group stays, so the reloaded list has content that shows the reload happened.
		int keep = addGroup(me, 2, "留下团E3");
		int gid = addGroup(me, 2, "退出团E3");
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = c.get();
		waitShown(main, "退出团E3");
		ListView lv = (ListView) main.findViewById(R.id.xlv_group);
		click(lv, row(lv, "退出团E3"));
		GroupMembersActivity g = open(main, GroupMembersActivity.class);
		// The page header shows the product with the group number, one member and a score of 0.
		waitShown(g, "亲友团购机:编号" + gid + "\n已参与人数：1\n团队总得分：0");
		waitShown(g, me.getNickName() + "\n");
		// (?s) lets .* span newlines; a member row shows its join time as HH:MM then 加入.
		assertTrue(TestApp.texts(g).matches("(?s).*\\d\\d:\\d\\d加入.*"));
		ListView members = (ListView) g.findViewById(R.id.lv_group_members);
		// Row 0 is rebuilt on each poll until its photo has loaded.
		TestApp.waitFor(() -> ((ImageView) members.getAdapter().getView(0, null, members).findViewById(R.id.group_members_icon)).getDrawable() != null);
		ImageView product = (ImageView) g.findViewById(R.id.group_members_productimg);
		TestApp.waitFor(() -> product.getDrawable() != null);
		// The page caches the product catalogue, colours included.
		assertTrue(ACache.get(g).getAsString("cache.productlist").contains("\"colors\":\"白色,黑色,金色\""));

		g.findViewById(R.id.group_members_buy).performClick();
		Intent buy = shadowOf(g).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), buy.getComponent().getClassName());
		// Buying opens the red-packet group-buy page with the group's number appended.
		assertEquals(new LoginHelper(g).getRedURL("http://203.0.113.130/ired3/tuan.aspx") + "&supergroup_gid=" + gid, buy.getStringExtra("url"));

		g.findViewById(R.id.group_members_insert).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.group_popwindow_add).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof SharePopupWindow && share.isShowing());
		// fxLink is private, so reflection reads it; it must equal the short URL of the group link
		// with the gid appended.
		java.lang.reflect.Field link = SharePopupWindow.class.getDeclaredField("fxLink");
		link.setAccessible(true);
		assertEquals(com.tellevel.iframily.helper.ShorturlUtil.GetShortUrl(g.getString(R.string.Share_Link_gtzp) + gid), link.get(share));
		share.dismiss();

		g.findViewById(R.id.group_members_insert).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_popwindow_quit).performClick();
		waitShown(g, "退出成功");
		assertTrue(g.isFinishing());
		// Quitting finished the group page; pausing and resuming reloads the main list without the
		// quitted group.
		c.pause().resume();
		waitShown(main, "留下团E3");
		assertFalse(TestApp.texts(main).contains("退出团E3"));
	}

	// Job 3: a member without a photo shows none in a reused row that showed another member's photo
	@Test
	public void job3MemberWithoutPhotoInReusedRow() throws Exception {
		UserInfo me = TestApp.login("13750000033");
		int gid = addGroup(me, 2, "照片团E3");
		UserInfo friend = TestApp.login("13750000034"); // the fixture's user without a photo
		// The friend joins directly on the backend, so the group has two members.
		post("GroupMember/JoinGroup", "{\"GID\":" + gid + ",\"UID\":" + friend.getUID() + ",\"UserName\":\"好友E3\"}");
		TestApp.login("13750000033");
		// The page is built with its extras set by hand, saying two members.
		GroupMembersActivity g = Robolectric.buildActivity(GroupMembersActivity.class, new Intent().putExtra("GID", gid).putExtra("PID", 2).putExtra("gmAccount", 2)).setup().get();
		waitShown(g, "好友E3\n");
		ListView members = (ListView) g.findViewById(R.id.lv_group_members);
		// One row view is built and then passed back as the view to reuse, as a scrolling list
		// would.
		View row = members.getAdapter().getView(0, null, members);
		TestApp.waitFor(() -> ((ImageView) members.getAdapter().getView(0, row, members).findViewById(R.id.group_members_icon)).getDrawable() != null);
		// Reusing the row that shows the first member's photo for the photo-less friend must clear
		// the image.
		View reused = members.getAdapter().getView(1, row, members);
		assertTrue(TestApp.texts(reused).startsWith("好友E3\n"));
		assertEquals(null, ((ImageView) reused.findViewById(R.id.group_members_icon)).getDrawable());
	}

	// Job 4: join a group by its number (from the + menu): joined closes the screen; empty and unknown numbers are refused with their tips
	@Test
	public void job4JoinByNumber() throws Exception {
		UserInfo friend = TestApp.login("13750000041");
		int gid = addGroup(friend, 2, "好友团E4");
		TestApp.login("13750000042");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		main.findViewById(R.id.main_plus).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.main_plus_popwindow_add).performClick();
		GroupAddActivity a = open(main, GroupAddActivity.class);
		a.findViewById(R.id.tv_groupjoin).performClick();
		// Joining with the number field empty shows the input tip.
		waitShown(a, a.getString(R.string.group_tips_add_right));
		((TextView) a.findViewById(R.id.group_add_gid)).setText("999999");
		a.findViewById(R.id.tv_groupjoin).performClick();
		// An unknown number is refused with the backend's message.
		waitShown(a, "该群不存在");
		((TextView) a.findViewById(R.id.group_add_gid)).setText(String.valueOf(gid));
		a.findViewById(R.id.tv_groupjoin).performClick();
		// A valid number joins and closes the screen after a delay.
		waitFinishing(a);
		assertTrue(post("GroupMember/GetGroupMembersByGid", "{\"GID\":" + gid + "}").contains("用户0042"));
	}

	// Job 5: create a group for a group-buy product picked from the cached catalogue, joining by others turned off; the new group is in the list
	@Test
	public void job5CreateGroup() throws Exception {
		UserInfo me = TestApp.login("13750000051");
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
		NewMainActivity main = c.get();
		waitShown(main, "创建亲友团");
		// The create button is found by its exact text anywhere in the window.
		withText(main.getWindow().getDecorView(), "创建亲友团").performClick();
		GroupCreateActivity create = open(main, GroupCreateActivity.class);
		create.findViewById(R.id.chooseActivitylay).performClick();
		GroupCreatePnameActivity pick = open(create, GroupCreatePnameActivity.class);
		ListView lv = (ListView) pick.findViewById(R.id.groupcreate_pname_lv);
		// The picker lists only the one group-buy product from the cached catalogue.
		assertEquals(1, lv.getAdapter().getCount());
		click(lv, row(lv, "亲友团购机"));
		// Picking a product finishes the picker and fills the create screen's product field.
		assertTrue(pick.isFinishing());
		assertEquals("亲友团购机", ((TextView) create.findViewById(R.id.group_activity)).getText().toString());
		((TextView) create.findViewById(R.id.group_name)).setText("新建团E5");
		create.findViewById(R.id.mCheckSwithcButton).performClick(); // others may not join
		create.findViewById(R.id.btn_createGroup).performClick();
		waitShown(create, create.getString(R.string.group_tips_create_success));
		waitFinishing(create);
		c.pause().resume();
		waitShown(main, "新建团E5\n该团已有1人加入");
		// the switch was turned off: another user cannot join the new group
		int gid = JsonParser.parseString(post("GroupMember/GetGroupByUid", "{\"UID\":" + me.getUID() + "}")).getAsJsonObject().getAsJsonArray("Msg").get(0).getAsJsonObject().get("GID").getAsInt();
		UserInfo friend = TestApp.login("13750000053");
		// A join sent straight to the backend is refused.
		assertTrue(post("GroupMember/JoinGroup", "{\"GID\":" + gid + ",\"UID\":" + friend.getUID() + ",\"UserName\":\"好友E5\"}").contains("该群不允许加入"));
	}

	// Job 5: empty name, logged out and no product are refused with their tips
	@Test
	public void job5CreateGroupRefusals() throws Exception {
		TestApp.login("13750000052");
		GroupCreateActivity a = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
		// On a fresh screen with no product picked, create shows the no-product tip.
		a.findViewById(R.id.btn_createGroup).performClick();
		waitShown(a, a.getString(R.string.group_tips_noproduct));
		((TextView) a.findViewById(R.id.group_name)).setText("");
		a.findViewById(R.id.btn_createGroup).performClick();
		waitShown(a, a.getString(R.string.group_tips_name_right));
		// Logged out, and with a name filled in, create shows the no-login tip.
		new LoginHelper(a).loginOut();
		((TextView) a.findViewById(R.id.group_name)).setText("团E5");
		a.findViewById(R.id.btn_createGroup).performClick();
		waitShown(a, a.getString(R.string.group_tips_nologin));
	}
}
