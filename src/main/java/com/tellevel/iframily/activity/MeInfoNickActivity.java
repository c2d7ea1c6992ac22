/*
 * Edits the nickname shown on MeInfoActivity. The current value arrives as the NickName extra,
 * reset empties the field, and confirm writes the text straight into MeInfoActivity's static
 * nicknametv and closes. No result intent is returned and no network call is made.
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

@ContentView(R.layout.me_info_nickname)
public class MeInfoNickActivity  extends Activity{
	@ViewInject(R.id.me_info_nick_insign)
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
		String NickName =intent.getStringExtra("NickName");
		insign.setText(NickName);
	}
	//返回
	@OnClick(R.id.meinfo_nicktomeinfo)
    public void meinfo_nicktomeinfo(View v){
		finish();
	}
	//重置
	@OnClick(R.id.resettomeinfo)
	public void resettomeinfo(View v){
		insign.setText("");
	}
	//确认
	@OnClick(R.id.suretomeinfo)
	public void suretomeinfo(View v){
		// Relies on MeInfoActivity having assigned nicknametv before this screen opens. The text,
		// empty included, is copied as typed.
		MeInfoActivity.nicknametv.setText(insign.getText().toString());
		finish();
	}
}
