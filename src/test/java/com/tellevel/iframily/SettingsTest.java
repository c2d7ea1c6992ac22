package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.tellevel.iframily.activity.MeSettingAboutActivity;
import com.tellevel.iframily.activity.MeSettingActivity;
import com.tellevel.iframily.helper.AtxToast;
import com.tellevel.iframily.widget.SharePopupWindow;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the settings screen (MeSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	// Job 8: share sheet, update check, about, feedback, back.
	@Test
	public void settingsShareUpdateAboutFeedbackBack() throws Exception {
		TestApp.login("13780000801");
		Activity a = Robolectric.buildActivity(MeSettingActivity.class).setup().get();

		a.findViewById(R.id.setting_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof SharePopupWindow && share.isShowing());
		share.dismiss();

		// the check shows "checking", then the backend's newer release leads to the update notice
		a.findViewById(R.id.check_update).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking instanceof AtxToast && TestApp.texts(checking.getWindow().getDecorView()).contains("正在检查更新…"));
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(!checking.isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		a.findViewById(R.id.mesetting_toabout).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(MeSettingAboutActivity.class.getName(), about.getComponent().getClassName());
		Activity ab = Robolectric.buildActivity(MeSettingAboutActivity.class, about).setup().get();
		assertTrue(TestApp.texts(ab).contains("1.0"));

		a.findViewById(R.id.mesetting_fankui).performClick();
		Intent feedback = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), feedback.getComponent().getClassName());
		Activity fb = Robolectric.buildActivity(ConversationActivity.class, feedback).setup().get();
		assertTrue(fb.findViewById(R.id.umeng_fb_send).isShown());

		a.findViewById(R.id.me_setting_back_click).performClick();
		assertTrue(a.isFinishing());
	}
}
