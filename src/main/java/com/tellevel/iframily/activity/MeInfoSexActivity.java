/*
 * Shows which sex is currently set with a check mark and lets the user pick one. The choice is
 * written straight into MeInfoActivity's static sextv and the screen closes, so nothing is
 * returned through an Intent result.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 性别 选择
 *
 */
@ContentView(R.layout.me_info_sex)
public class MeInfoSexActivity extends Activity {
	@ViewInject(R.id.me_info_maleok)
	ImageView maleok;
	@ViewInject(R.id.me_info_femaleok)
	ImageView femaleok;

	@ViewInject(R.id.me_info_maletv)
	TextView male;
	@ViewInject(R.id.me_info_femaletv)
	TextView female;

	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		init();
	}


	/**
	 * 初始化数据
	 */
	private void init(){
		intent = getIntent();
		// Only the exact male literal shows the male check; any other value shows the female one.
		// A missing extra makes equals throw, and that exception is caught and printed, leaving
		// both marks as the layout set them.
		String UserSex = intent.getStringExtra("UserSex");
		try {
			if (UserSex.equals("男")) {
				maleok.setVisibility(ImageView.VISIBLE);
				femaleok.setVisibility(ImageView.GONE);
			}else{
				femaleok.setVisibility(ImageView.VISIBLE);
				maleok.setVisibility(ImageView.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**返回MeInfoActivity*/
	@OnClick(R.id.me_info_sex_back)
	public void madbacktomeinfo(View v){
		finish();
	}

	/**选择男*/
	@OnClick(R.id.me_info_male)
	public void maletomeinfo(View v){
		// Writes the label text into MeInfoActivity's static view, which must already have been
		// assigned there or this throws.
		MeInfoActivity.sextv.setText(male.getText().toString());
		finish();
	}

	/**选择女*/
	@OnClick(R.id.me_info_female)
	public void femaletomeinfo(View v){
		MeInfoActivity.sextv.setText(female.getText().toString());
		finish();
	}
}
