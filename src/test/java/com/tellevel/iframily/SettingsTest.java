/*
 * Drives the three navigation entries of MeSettingActivity for a logged-in user. For about and
 * feedback, each tap's started intent is consumed and built into its own screen to check what it
 * shows. Back is tapped last because it finishes the settings screen.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tellevel.iframily.activity.MeSettingAboutActivity;
import com.tellevel.iframily.activity.MeSettingActivity;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the settings screen (MeSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	// Job 8: about, feedback, back (its share button and update check: ShareTest, UpdateTest).
	@Test
	public void settingsAboutFeedbackBack() throws Exception {
		TestApp.login("13780000801");
		Activity a = Robolectric.buildActivity(MeSettingActivity.class).setup().get();

		a.findViewById(R.id.mesetting_toabout).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(MeSettingAboutActivity.class.getName(), about.getComponent().getClassName());
		Activity ab = Robolectric.buildActivity(MeSettingAboutActivity.class, about).setup().get();
		// The about screen must show the text 1.0 somewhere among its texts.
		assertTrue(TestApp.texts(ab).contains("1.0"));

		a.findViewById(R.id.mesetting_fankui).performClick();
		Intent feedback = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), feedback.getComponent().getClassName());
		// ConversationActivity comes from the Umeng feedback library; its visible send button
		// shows that the feedback screen was set up.
		Activity fb = Robolectric.buildActivity(ConversationActivity.class, feedback).setup().get();
		assertTrue(fb.findViewById(R.id.umeng_fb_send).isShown());

		a.findViewById(R.id.me_setting_back_click).performClick();
		assertTrue(a.isFinishing());
	}
}
