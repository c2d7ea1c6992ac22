/*
 * Drives the profile screen from start to finish under Robolectric. A logged-in user opens it from
 * the main pager's third page and edits four fields through child screens. The avatar is then
 * replaced twice through the pick-then-crop flow. After saving, the test checks that a freshly
 * built profile screen shows the saved values. next turns the intent a screen just started into a
 * fully set-up activity, so each child screen can be driven in place. photo replays the two result
 * round trips that one avatar change needs. Conditions that are only reached after background
 * loading are awaited with TestApp.waitFor rather than asserted at once.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.tellevel.iframily.activity.MeInfoActivity;
import com.tellevel.iframily.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Builds the activity that `from` started last. */
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so each started screen can be built only
		// once. The class is resolved by name from the intent's component, and the activity is
		// built with that same intent so its extras reach onCreate; asSubclass throws if the named
		// class is not an Activity.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Picks the avatar dialog's item, answers the device's screen with `result`, then the crop with a 70x70 picture. */
	static Bitmap photo(Activity info, int item, String action, Intent result) {
		// Order matters here: the dialog must exist before its item is clicked. Each result must
		// then answer the request the screen has just made, first the gallery or camera request
		// and then the crop request that the first result triggers.
		info.findViewById(R.id.meinfo_avatar_linear).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(action, asked.getAction());
		// For the camera the result intent is null, yet RESULT_OK must still lead the screen on to
		// the crop request checked next.
		shadowOf(info).receiveResult(asked, Activity.RESULT_OK, result);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// 70x70 differs from the 64-wide picture loaded at first, so a width of 70 on the reopened
		// screen proves the cropped picture is the one that was saved.
		Bitmap cropped = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView avatar = (ImageView) info.findViewById(R.id.meinfo_avatarimg);
		assertEquals(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		return cropped;
	}

	// Job 6: the profile from the 我 tab: shown, nickname/email/sex/city edited, photo from gallery and camera, saved
	@Test
	public void profileEditPhotoAndSave() throws Exception {
		// Set before any screen is built, so every storage check the screens make sees mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestApp.login("13740000001");
		Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		TestApp.waitFor(() -> main.findViewById(R.id.me_avatarimg) != null
				&& ((ImageView) main.findViewById(R.id.me_avatarimg)).getDrawable() instanceof BitmapDrawable);
		main.findViewById(R.id.me_info).performClick();
		Activity info = next(main);
		ImageView avatar = (ImageView) info.findViewById(R.id.meinfo_avatarimg);
		// the user's photo: the stand-in's 64x64 picture in place of the layout's 48x48 placeholder
		TestApp.waitFor(() -> TestApp.texts(info).contains("昵称\n用户0001\n>\n性别\n男")
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
		// nickname, email, sex, province and city screens write the profile's views
		info.findViewById(R.id.meinfo_nickname_linear).performClick();
		Activity nick = next(info);
		((EditText) nick.findViewById(R.id.me_info_nick_insign)).setText("阿德");
		nick.findViewById(R.id.suretomeinfo).performClick();
		info.findViewById(R.id.meinfo_email_linear).performClick();
		Activity email = next(info);
		((EditText) email.findViewById(R.id.me_info_email_insigntv)).setText("d@example.com");
		email.findViewById(R.id.emailsuretomeinfo).performClick();
		info.findViewById(R.id.meinfo_sex_linear).performClick();
		// The sex screen has no confirm step: tapping the female option alone must carry the
		// choice back, as the final check for 女 shows.
		next(info).findViewById(R.id.me_info_female).performClick();
		info.findViewById(R.id.meinfo_city_linear).performClick();
		Activity city = next(info);
		((Spinner) city.findViewById(R.id.province_spinner)).setSelection(18);
		TestApp.waitFor(() -> ((Spinner) city.findViewById(R.id.city_spinner)).getAdapter().getItem(1).equals("深圳"));
		((Spinner) city.findViewById(R.id.city_spinner)).setSelection(1);
		city.findViewById(R.id.meinfo_citysure).performClick();
		assertTrue(nick.isFinishing() && email.isFinishing() && city.isFinishing());
		// a photo from the gallery, then one from the camera, each through the crop
		photo(info, 0, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		photo(info, 1, MediaStore.ACTION_IMAGE_CAPTURE, null);
		// save: the profile and the photo go to the backend; a new profile screen shows them
		info.findViewById(R.id.modifyinfo).performClick();
		TestApp.waitFor(() -> TestApp.texts(info).contains("保存成功"));
		// Built without an intent, so it can only show what was saved, not the edited screen's
		// state.
		Activity again = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
		ImageView avatar2 = (ImageView) again.findViewById(R.id.meinfo_avatarimg);
		TestApp.waitFor(() -> avatar2.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar2.getDrawable()).getBitmap().getWidth() == 70);
		assertTrue(TestApp.texts(again).contains("阿德\n>\n性别\n女\n>\n地区\n广东\n深圳\n>\n邮箱\nd@example.com"));
	}
}
