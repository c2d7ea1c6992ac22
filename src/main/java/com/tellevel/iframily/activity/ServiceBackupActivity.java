/*
 * Backup screen with local and cloud labels bound by ViewUtils. It registers itself with
 * AppManager when created and closes when the backup_btn_back button is pressed.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.service_backup)
public class ServiceBackupActivity extends Activity {
	Intent intent;

	@ViewInject(R.id.service_local)
	TextView local;
	@ViewInject(R.id.service_clound)
	TextView clound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		// Fills local and clound and binds the @OnClick methods, so it must run before any of
		// these are used.
		ViewUtils.inject(this);

	}

	@OnClick(R.id.backup_btn_back)
	public void backUptoService(View v) {
		finish();

	}

	@OnClick(R.id.service_upload)
	public void uploadOnclick(View v) {

	}

	@OnClick(R.id.service_download)
	public void downloadOnclick(View v) {

	}

}
