/*
 * Login screen that hosts QuickLoginFragment in the quicklog_content_phone container. The header
 * back button opens NewMainActivity without finishing this activity. The hardware back key needs
 * two presses within two seconds to exit the whole app through AppManager.
 */
package com.tellevel.iframily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.tellevel.iframily.R;
import com.tellevel.iframily.fragment.QuickLoginFragment;
import com.tellevel.iframily.util.GlobalMethod;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.quick_log)
public class QuickLoginActivity extends FragmentActivity {
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		Fragment fr1 = new QuickLoginFragment();
		// Uses replace rather than add, so any fragment already in the container is swapped out.
		getSupportFragmentManager().beginTransaction().replace(R.id.quicklog_content_phone, fr1).commit();
	}
	
	@OnClick(R.id.qlog_back)
	public void qlogBackOnClick(View v){
		intent = new Intent(QuickLoginActivity.this,NewMainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at time t shows the hint and stores t. Another press at t+1500
			// exits the app, while one at t+2500 shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				GlobalMethod.alertMsg(QuickLoginActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(QuickLoginActivity.this);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 屏蔽菜单键
		} else {
			// Other keys keep their default handling; back key-downs and the menu key return true,
			// so they are consumed.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
