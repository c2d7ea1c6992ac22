/*
 * Shows this app's own version name, read from the package manager, on the about screen, with a
 * back button that finishes.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于我们
 *
 */
@ContentView(R.layout.me_setting_about)
public class MeSettingAboutActivity extends Activity {
	@ViewInject(R.id.me_setting_about_version)
	TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		// Flags 0 is enough for versionName. If the checked exception is thrown, only its stack
		// trace is printed and the text view keeps its layout text.
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**返回*/
	@OnClick(R.id.msetabout_back)
	public void msetaboutBack(View v) {
		finish();
	}
}
