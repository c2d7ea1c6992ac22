/*
 * Walks the profile's address screens: it adds addresses through the city chooser and the form,
 * edits them, swipes a row to delete it, and opens fresh screens to check that the server copy
 * changed. The second test covers an address saved without a city and the edit screen's refusals.
 * Each screen opened by a click is built from the intent that click started.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellevel.iframily.activity.MeInfoActivity;
import com.tellevel.iframily.activity.MeInfoAddressActivity;
import com.tellevel.iframily.activity.MeInfoAddressEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** In the address city chooser: picks the province at index p, then the city by name, and saves. */
	@SuppressWarnings("unchecked")
	static void chooseCity(Activity chooser, int p, String city) {
		((Spinner) chooser.findViewById(R.id.meiaacity_province_spinner)).setSelection(p);
		// The city list fills after the province choice, so it is polled until the wanted name
		// appears.
		Spinner cities = (Spinner) chooser.findViewById(R.id.meiaacity_city_spinner);
		TestApp.waitFor(() -> ((ArrayAdapter<String>) cities.getAdapter()).getPosition(city) >= 0);
		cities.setSelection(((ArrayAdapter<String>) cities.getAdapter()).getPosition(city));
		chooser.findViewById(R.id.meinfo_addcitysave).performClick();
	}

	/**
	 * Replaces the text of the EditText with that id.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// Job 8: addresses from the profile: list, add with the city chooser, edit, delete by swiping the row
	@Test
	public void addressesAddEditSwipeDelete() throws Exception {
		TestApp.login("13740000003");
		Activity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
		info.findViewById(R.id.meinfo_address_linear).performClick();
		ActivityController<MeInfoAddressActivity> ctl = Robolectric.buildActivity(MeInfoAddressActivity.class,
				shadowOf(info).getNextStartedActivity()).setup();
		Activity list = ctl.get();
		ListView lv = (ListView) list.findViewById(R.id.meinfo_addlv);
		// A new user has no addresses yet.
		TestApp.waitFor(() -> TestApp.texts(list).contains("该用户没有地址信息"));
		// add
		list.findViewById(R.id.meaddtomeaddradd).performClick();
		Activity add = ProfileTest.next(list);
		add.findViewById(R.id.maactomeinfocity).performClick();
		// Index 18 must be the province shown below as 广东, which holds 深圳.
		chooseCity(ProfileTest.next(add), 18, "深圳");
		type(add, R.id.meaddress_add_nameet, "王五");
		type(add, R.id.meaddress_add_telet, "13740000099");
		type(add, R.id.meaddress_add_detailet, "科技园1号");
		type(add, R.id.meaddress_add_codeet, "518000");
		add.findViewById(R.id.savemiaddress).performClick();
		TestApp.waitFor(() -> TestApp.texts(add).contains("添加成功！"));
		add.finish();
		// Resuming the list screen reloads it from the server.
		ctl.pause().resume();
		// Row text order is name, phone, province, city, street.
		TestApp.waitFor(() -> TestApp.texts(lv).contains("王五\n13740000099\n广东\n深圳\n科技园1号"));
		// edit
		lv.getChildAt(0).findViewById(R.id.edit_address).performClick();
		// The edit click is read from the application's started intents, not the list activity's.
		Intent e = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(MeInfoAddressEditActivity.class, e).setup().get();
		// The edit screen is filled in from the chosen address.
		assertEquals("王五", ((EditText) edit.findViewById(R.id.meaddress_edit_nameet)).getText().toString());
		type(edit, R.id.meaddress_edit_nameet, "赵六");
		edit.findViewById(R.id.chooseCity).performClick();
		// Index 19 must be 广西, the province of 桂林.
		chooseCity(ProfileTest.next(edit), 19, "桂林");
		edit.findViewById(R.id.editsave_btn).performClick();
		TestApp.waitFor(() -> TestApp.texts(edit).contains("修改成功！"));
		edit.finish();
		ctl.pause().resume();
		// Name, province and city changed, while phone and street were kept.
		TestApp.waitFor(() -> TestApp.texts(lv).contains("赵六\n13740000099\n广西\n桂林\n科技园1号"));
		// a city chosen for another address that is not saved, then an edit of the street only: the address keeps its own city
		list.findViewById(R.id.meaddtomeaddradd).performClick();
		Activity other = ProfileTest.next(list);
		other.findViewById(R.id.maactomeinfocity).performClick();
		// 深圳 is chosen again but never saved, so the stored city must not change.
		chooseCity(ProfileTest.next(other), 18, "深圳");
		other.finish();
		lv.getChildAt(0).findViewById(R.id.edit_address).performClick();
		Activity street = Robolectric.buildActivity(MeInfoAddressEditActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		type(street, R.id.meaddress_edit_detailet, "科技园2号");
		street.findViewById(R.id.editsave_btn).performClick();
		TestApp.waitFor(() -> TestApp.texts(street).contains("修改成功！"));
		street.finish();
		ctl.pause().resume();
		// Only the street changed; province and city are still 广西 and 桂林.
		TestApp.waitFor(() -> TestApp.texts(lv).contains("赵六\n13740000099\n广西\n桂林\n科技园2号"));
		// delete: swipe the row left, its buttons show, delete
		View row = lv.getChildAt(0);
		// Swipes from 90% to 10% of the width in 60 ms, all at the row's middle height.
		float y = row.getTop() + row.getHeight() / 2f, w = lv.getWidth();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// A negative translation means the front slid left and uncovered the buttons.
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
		row.findViewById(R.id.delete_address).performClick();
		TestApp.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row leaves the list on the same screen.
		assertFalse(TestApp.texts(lv).contains("赵六"));
		// A new screen confirms the server has no addresses left.
		Activity again = Robolectric.buildActivity(MeInfoAddressActivity.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(again).contains("该用户没有地址信息"));
	}

	// Job 8: an address added without a city choice has none; the edit screen refuses an empty phone and says when the address is gone
	@Test
	public void addressWithoutCityThenEditRefusals() throws Exception {
		TestApp.login("13740000004");
		ActivityController<MeInfoAddressActivity> ctl = Robolectric.buildActivity(MeInfoAddressActivity.class).setup();
		ListView lv = (ListView) ctl.get().findViewById(R.id.meinfo_addlv);
		ctl.get().findViewById(R.id.meaddtomeaddradd).performClick();
		Activity add = ProfileTest.next(ctl.get());
		type(add, R.id.meaddress_add_nameet, "钱七");
		type(add, R.id.meaddress_add_telet, "13740000098");
		// Saved with no city, street or postcode typed.
		add.findViewById(R.id.savemiaddress).performClick();
		TestApp.waitFor(() -> TestApp.texts(add).contains("添加成功！"));
		add.finish();
		ctl.pause().resume();
		TestApp.waitFor(() -> TestApp.texts(lv).contains("钱七\n13740000098\n"));
		// Province and city render as empty strings, not as any placeholder.
		assertEquals("", ((TextView) lv.getChildAt(0).findViewById(R.id.meinfo_addr_province)).getText().toString());
		assertEquals("", ((TextView) lv.getChildAt(0).findViewById(R.id.meinfo_addr_city)).getText().toString());
		lv.getChildAt(0).findViewById(R.id.edit_address).performClick();
		Intent e = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(MeInfoAddressEditActivity.class, e).setup().get();
		// An empty phone is refused with the phone message.
		type(edit, R.id.meaddress_edit_telet, "");
		edit.findViewById(R.id.editsave_btn).performClick();
		TestApp.waitFor(() -> TestApp.texts(edit).contains("请输入正确手机号"));
		type(edit, R.id.meaddress_edit_telet, "13740000097");
		// The address is deleted on the server by the id the edit screen received, so the next
		// save finds it missing.
		AccountTest.post("User/DelUserAddressInfo", "{\"id\":" + e.getStringExtra("edit_ID") + "}");
		edit.findViewById(R.id.editsave_btn).performClick();
		// The edit screen reports the deletion as 地址不存在.
		TestApp.waitFor(() -> TestApp.texts(edit).contains("地址不存在"));
	}
}
