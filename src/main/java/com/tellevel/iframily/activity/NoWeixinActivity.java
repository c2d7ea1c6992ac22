/*
 * Dialog-style screen saying an app is not installed and offering the app-market page for package
 * com.tencent.mm. onCreate removes the title, sets the alert layout and widens the window to 90%
 * of the screen width. It then fills the texts and wires two buttons: cancel finishes, and install
 * opens the market and finishes only if that launch worked. A daemon Timer sends a message to
 * mHandler after 15 seconds, and the handler closes the screen; onDestroy cancels the timer.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.util.GlobalMethod;
import com.lidroid.xutils.util.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NoWeixinActivity extends Activity
{
	 Activity INSTANCE;
	 private Timer mTimer;

	 private MyTimerTask mTimerTask;
	 private Handler mHandler;
     @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
          super.onCreate(savedInstanceState);
          // setFinishOnTouchOutside exists from HONEYCOMB on; on those versions, a touch outside
          // the dialog does not close it.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
             this.setFinishOnTouchOutside(false);
          }
          INSTANCE = this;
          
          Window w = this.getWindow();
          // requestFeature has to come before setContentView, or the window throws.
          w.requestFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.alert);
          WindowManager.LayoutParams params = w.getAttributes();
          ScreenUtil.init(this);
          // The width comes from ScreenUtil.screenWidth, so ScreenUtil.init must run first; for
          // example, 1080 gives 972. The height follows the content.
          params.width = (int) (ScreenUtil.screenWidth * 0.9);
          params.height = WindowManager.LayoutParams.WRAP_CONTENT;
          w.setAttributes(params);
        
          TextView msg=(TextView) findViewById(R.id.alert_msg);
          TextView title=(TextView)findViewById(R.id.alert_title);
          title.setText(getResources().getString(R.string.Share_WX_NoInstall_Title));
          msg.setText(getResources().getString(R.string.Share_WX_NoInstall_Msg));
          
          
		  TextView btn_install=(TextView)findViewById(R.id.button_okay);
		  btn_install.setText(getString(R.string.Share_WX_Install_Btn));
		  TextView btn_hidden=(TextView)findViewById(R.id.button_cancel);
		  // The layout's button_cancel is hidden, and button_cancel2 acts as the cancel button.
		  btn_hidden.setVisibility(View.GONE);
		  TextView btn_cancel=(TextView)findViewById(R.id.button_cancel2);
		  btn_cancel.setOnClickListener(new View.OnClickListener() {
        	 @Override
        	 public void onClick(View v) {
        		 finish();
        	 }
          });		 
          btn_install.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				//打开应用市场安装微信
				Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_VIEW);
			    Uri content_url = Uri.parse("market://details?id=com.tencent.mm");
			    intent.setData(content_url);
			    try {
			    	INSTANCE.startActivity(intent);
			    } catch (ActivityNotFoundException e) {
			    	// no app store on the phone: the dialog stays and says so
			    	GlobalMethod.alertMsg(INSTANCE, "没有可打开的应用市场，请另行安装微信");
			    	return;
			    }
			    finish();
			}
		  });
 		  // The handler is created on the main thread, so finish runs there even though the timer
 		  // fires on its own thread. Any message sent to it closes the screen.
 		  mHandler = new Handler(){
           public void handleMessage(Message msg){
               finish();
           }
         };
          
         
         // Passing true makes the timer thread a daemon, so it does not keep the process alive.
         mTimer = new Timer(true);

         mTimerTask = new MyTimerTask();
         mTimer.schedule(mTimerTask,15*1000);//15秒后自动关闭

     }
     @Override
     protected void onDestroy() {
          super.onDestroy();
          // Cancelling drops the pending task, so a screen already closed by a button is not
          // finished again by the timer.
          mTimer.cancel();
     }
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Back finishes the screen and reports the key as handled; other keys get the default
          // handling.
          boolean flags = true;
          if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
        	  finish();
          } else {
               flags = super.onKeyDown(keyCode, event);
          }
          return flags;
     }
     @Override
     public void onResume() {
          super.onResume();
     }
     @Override
     public void onPause() {
          super.onPause();
     }
     
     
     /**
      * The task runs on the Timer's thread, so it only sends an empty message and leaves the
      * finish to mHandler on the main thread.
      */
     class MyTimerTask extends TimerTask {
         public void run() {

             Message msg;
             msg = mHandler.obtainMessage();
             msg.sendToTarget();
      }
    }
    
    
    
}
