/*
 * Verifies an invite code typed by the user against a remote lookup, then sends the user on to a
 * browser page. A click handler validates the input, and the lookup runs through an asynchronous
 * xUtils callback. Every outcome is posted to the shared handler created in onCreate. Message what
 * 0 shows its obj as a toast, and any other value opens BrowserActivity and finishes. On a match,
 * the sharer's phone number and the code are stored in LoginHelper before the delayed navigation
 * message is sent.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.widget.AppMsg;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.invocode)
public class InvoCodeActivity extends Activity {
	@ViewInject(R.id.header_title)
	private TextView header_title;

	@ViewInject(R.id.username)
	private EditText tv_name;
	@ViewInject(R.id.tv_gologin)
	private TextView tv_gologin;

	Handler handler;
	LoginHelper login;

	/**
	 * Set from the "main" intent extra in onCreate. It picks the label of tv_gologin and whether
	 * the back button reopens LoginActivity.
	 */
	Boolean fromMain=false;
	@OnClick(R.id.btnmapprebtnlist)
	public void preButtonClick(View view) {
		// When not opened from the main screen, going back returns to LoginActivity with the
		// "invo" flag. In either case this screen then finishes.
		if(!fromMain){
			Intent intent = new Intent(InvoCodeActivity.this,
					LoginActivity.class);
			intent.putExtra("invo", true);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Skipping the code posts the same what 1 message as a successful check, after 100 ms. It
	 * reaches the browser without storing a sharer phone or code.
	 */
	@OnClick(R.id.btnmapnodanger)
	public void noCodeButtonClick(View view) {
		Message msg2 = new Message();
		msg2.what = 1;
		handler.sendMessageDelayed(msg2, 100);
	}

	@OnClick(R.id.tv_getcodebtn)
	public void sendCodeButtonClick(View view) {
		final String code = tv_name.getText().toString();
		// An empty field shows a prompt and puts focus back on the input, with no request sent.
		if (code != null && !code.equals("")) {
			
			AppMsg appMsg = AppMsg.makeText(InvoCodeActivity.this,
					getString(R.string.invocode_tips_geting), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			appMsg.setDuration(3000);
			appMsg.show();
			
			// When offline, no request is made. The failure text is sent as a what 0 toast.
			if(!CommonUtil.isNetworkAvailable(this.getApplicationContext()))
			{
				Message msg3 = new Message();
				msg3.what = 0;
				msg3.obj="验证失败:"+getString(R.string.network_error);
				handler.sendMessage(msg3);
			}
			else
			{
				HttpUtils http = new HttpUtils();
				// The code is URI-encoded so characters such as spaces or '&' can't break the
				// query string; "a b" becomes "a%20b".
				String url="http://203.0.113.10/ired3/api/red_getphonefrominvocode.ashx?invocode="+Uri.encode(code);
				System.out.println("invocode:"+url);
				http.send(HttpRequest.HttpMethod.GET,url
								,new RequestCallBack<String>() {
									
									@Override
									public void onStart() {

									}
									
									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {

									}
			
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// the server answers with the sharer's phone number, empty if the code is unknown
										String phone=responseInfo.result;
										System.out.println("invocodephone:"+phone);
										// A non-empty phone means the code is known. The success
										// toast is shown at once, and navigation is delayed 2000
										// ms so the toast can be read before the screen finishes.
										if(null!=phone&&!phone.equals(""))
										{
											Message msg3 = new Message();
											msg3.what = 0;
											msg3.obj="邀请码正确";
											handler.sendMessage(msg3);
											login.setSharePhone(phone);
											login.setInvoCodeOfShareFrom(code);
											Message msg2 = new Message();
											msg2.what = 1;
											handler.sendMessageDelayed(msg2, 2000);
										}
										else
										{
											Message msg2 = new Message();
											msg2.what = 0;
											msg2.obj = "邀请码验证失败";
											handler.sendMessage(msg2);
										}
									}
			
									// A transport failure shows the same text as an unknown code,
									// so the user can't tell the two apart.
									@Override
									public void onFailure(HttpException error, String msg) {
										Message msg2 = new Message();
										msg2.what = 0;
										msg2.obj = "邀请码验证失败";
										handler.sendMessage(msg2);
									}
								});
			}
		} else {
			AppMsg appMsg = AppMsg.makeText(InvoCodeActivity.this,
					getString(R.string.invocode_tips_phone), AppMsg.STYLE_INFO);
			appMsg.setAnimation(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(tv_name);
		}
	}


	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		login = new LoginHelper(this);
		ViewUtils.inject(this);
		header_title.setText(getString(R.string.invocode_title));
		setFocus(tv_name);
		fromMain=getIntent().getBooleanExtra("main",false);
		if(fromMain)
		{
			tv_gologin.setText(getString(R.string.invocode_gomain));
		}else{
			tv_gologin.setText(getString(R.string.invocode_gologin));
		}
		// This must run before any click can arrive, because every click method sends through
		// handler.
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (msg.what == 0) {
					AppMsg appMsg = AppMsg.makeText(InvoCodeActivity.this,
							(CharSequence) msg.obj, AppMsg.STYLE_INFO);
					appMsg.setAnimation(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					appMsg.setDuration(2500);
					appMsg.show();

				} else {
					Intent intent = new Intent(getApplicationContext(),
							BrowserActivity.class);
					String url = login.getRedURL();
					intent.putExtra("url", url);
					intent.putExtra("title", "流量红包");
					System.out.println("red url:" + url);
					startActivity(intent);
					finish();

				}
			}

		};
	}

	/**
	 * Focus is taken at once, but the soft keyboard is shown only after 998 ms on a Timer thread.
	 * The timer cancels itself after its single run so its thread ends.
	 */
	private void setFocus(final EditText editText) {
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) tv_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(tv_name, 0);
				timer.cancel();
			}
		}, 998);
	}

}
