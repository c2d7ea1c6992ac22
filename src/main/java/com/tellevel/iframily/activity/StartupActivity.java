/*
 * Splash screen. It enables the Umeng push agent, refreshes the analytics online config and shows
 * the startup image. After 2000 ms it opens NewMainActivity and finishes itself. The decoded
 * bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.helper.LoginHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@ContentView(R.layout.startup)
public class StartupActivity extends Activity {
	
	Bitmap bitStart;
	Handler handlerGo;
	@ViewInject(R.id.start_img) ImageView startImgView;
	LoginHelper login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//umeng推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		MobclickAgent.updateOnlineConfig(this);
		ViewUtils.inject(this);
		// Decoded by hand rather than set from the resource, so this activity holds the Bitmap and
		// can recycle it.
		bitStart = BitmapFactory.decodeResource(getResources(), R.drawable.startup);
		startImgView.setImageBitmap(bitStart);
		handlerGo = new Handler();
		handlerGo.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(StartupActivity.this, NewMainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);
		
	}

	@Override
	protected void onDestroy() {
		destroyBitmap();
		super.onDestroy();
	}

	private void destroyBitmap() {
		// Guards against a null field and a second recycle; clearing the field after recycling
		// makes any later call do nothing.
		if (bitStart != null && !bitStart.isRecycled()) {
			bitStart.recycle();
			bitStart = null;
		}
	}

}
