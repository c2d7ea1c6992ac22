/*
 * Shows a screen where the user picks one of three red-bag options and sees that option's price.
 * xUtils binds the layout and the annotated views in onCreate. After that, initView fills the
 * phone field and sends the three image clicks to onClick. Each click first resets all three
 * images with setDefaultBackGround and then highlights the chosen one, so only one option looks
 * selected at a time.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.me_redbag_pay)
public class MeRedbagPayActivity extends Activity implements
		View.OnClickListener {
    @ViewInject(R.id.me_redbag_fifty)
    ImageView fifty;
    @ViewInject(R.id.me_redbag_onethundred)
    ImageView onethundred;
    @ViewInject(R.id.me_redbag_threethundred)
    ImageView threethundred;
    @ViewInject(R.id.me_redbag_pay_price)
    TextView familyprice;
    @ViewInject(R.id.me_reabag_tel)
    EditText telphone;
    
    private static Boolean flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		AppManager.getAppManager().addActivity(this);
		// inject must run before initView, because the annotated view fields stay null until it
		// binds them.
		ViewUtils.inject(this);
		initView();
	}
	private void initView(){
		// The extra is read as a Serializable and cast, so the caller must put a String under
		// "UserPhone".
		String UserPhone=(String) getIntent().getSerializableExtra("UserPhone");
		telphone.setText(UserPhone);
		fifty.setOnClickListener(this);
		onethundred.setOnClickListener(this);
		threethundred.setOnClickListener(this);
		
	}
	@OnClick(R.id.me_reabag_back_click)
	public void paybackOnclick(View v){
		finish();
	}
	// set the views of red bags to the default background image
	public void setDefaultBackGround(){
		fifty.setImageResource(R.drawable.fillet_bg);
		onethundred.setImageResource(R.drawable.fillet_bg);
		threethundred.setImageResource(R.drawable.fillet_bg);

	}

	@Override
	public void onClick(View v) {
		// Each case resets all three images before highlighting one, so the previous choice loses
		// its frame. The shown price is set here directly; for example, me_redbag_fifty shows ¥48.
		// Ids that are not one of the three fall to default and change nothing.
		switch (v.getId()) {
		case R.id.me_redbag_fifty:
			setDefaultBackGround();
			fifty.setImageResource(R.drawable.kuang);
			familyprice.setText("¥48");
			break;
		case R.id.me_redbag_onethundred:
			setDefaultBackGround();
			onethundred.setImageResource(R.drawable.kuang);
			familyprice.setText("¥98");
			break;
		case R.id.me_redbag_threethundred:
			setDefaultBackGround();
			threethundred.setImageResource(R.drawable.kuang);
			familyprice.setText("¥298");
			break;
		default:
			break;
		}
	}
}
