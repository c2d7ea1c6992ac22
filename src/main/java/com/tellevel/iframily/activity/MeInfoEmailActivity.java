/*
 * Edits the email shown on MeInfoActivity. The current value arrives as the Email extra, reset
 * empties the field, and confirm writes the text straight into MeInfoActivity's static emailtv and
 * closes. No result intent is returned and no network call is made.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.me_info_email)
public class MeInfoEmailActivity extends Activity {
	@ViewInject(R.id.me_info_email_insigntv)
	EditText insign;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		init();
	}
	private void init() {
		intent =getIntent();
		String Email =intent.getStringExtra("Email");
		insign.setText(Email);
	}
	//返回
	@OnClick(R.id.meinfo_emailtomeinfo)
    public void meinfo_emailtomeinfo(View v){
		finish();
	}
	//重置
	@OnClick(R.id.emailresettomeinfo)
	public void emailresettomeinfo(View v){
		insign.setText("");
	}
	//确认
	@OnClick(R.id.emailsuretomeinfo)
	public void emailsuretomeinfo(View v){
		// Relies on MeInfoActivity having assigned emailtv before this screen opens. The text is
		// copied without any checks on its format.
		MeInfoActivity.emailtv.setText(insign.getText().toString());
		finish();
	}
}
