/*
 * Registration screen built from three step fragments, each placed in its own container by a
 * separate replace transaction. The header login button switches to QuickLoginActivity and
 * finishes this screen, and the tv_gomain link opens NewMainActivity. As on the login screen, the
 * back key needs two presses within two seconds to exit the app through AppManager.
 */
package com.tellevel.iframily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.fragment.RegisterFragmentStep1;
import com.tellevel.iframily.fragment.RegisterFragmentStep2;
import com.tellevel.iframily.fragment.RegisterFragmentStep3;
import com.tellevel.iframily.util.GlobalMethod;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.register)
public class RegisterActivity extends FragmentActivity {

	@ViewInject(R.id.header_title) private TextView header_title;

	@OnClick(R.id.header_btn_login)
	public void loginButtonClick(View v) {
		Intent intent = new Intent(getApplicationContext(), QuickLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		// Must run before header_title is used, since it sets the content view from @ContentView
		// and fills the annotated fields.
		ViewUtils.inject(this);
		header_title.setText(getString(R.string.resetpwd_title));

		Fragment fr1 = new RegisterFragmentStep1();
		// Each commit is only scheduled, so the fragments' views do not exist yet when onCreate
		// returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.step_content_1, fr1).commit();

		Fragment fr2 = new RegisterFragmentStep2();
		getSupportFragmentManager().beginTransaction().replace(R.id.step_content_2, fr2).commit();

		Fragment fr3 = new RegisterFragmentStep3();
		getSupportFragmentManager().beginTransaction().replace(R.id.step_content_3, fr3).commit();

		initBackButton();

	}

	// 设置返回主页按钮
	private void initBackButton() {
		// Looked up by hand because this view has no @ViewInject field; it can be found only after
		// inject has set the content view.
		TextView back = (TextView) findViewById(R.id.tv_gomain);
		back.setText(getString(R.string.resgister_gomain));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, NewMainActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press within 2000 ms of the stored time exits the app. Otherwise the hint
			// is shown again and the timer restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				GlobalMethod.alertMsg(RegisterActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(RegisterActivity.this);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 屏蔽菜单键
		} else {
			// Keys other than back and menu keep their default handling; back key-downs and the
			// menu key return true, so the system ignores them.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
