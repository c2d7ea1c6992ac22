/*
 * Settings screen whose rows are bound by xUtils @OnClick after inject runs in onCreate. Each row
 * starts one action: go back, open a share popup centred on view_parent, check for an update, open
 * the about screen, or open the Umeng feedback conversation. The intent field is reused for
 * whichever screen is launched.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tellevel.iframily.R;
import com.tellevel.iframily.helper.AtxToast;
import com.tellevel.iframily.helper.UpdateHelper;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.SharePopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;

@ContentView(R.layout.me_setting)
public class MeSettingActivity extends Activity {
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.me_setting_back_click)
	public void msbacktome(View v){
		finish();
	}
	@OnClick(R.id.setting_share)
	public void shareOnclick(View v){
		SharePopupWindow share=new SharePopupWindow(MeSettingActivity.this,getString(R.string.Share_Title),
				getString(R.string.Share_DESC),
				getString(R.string.Share_Link));
		// The popup is placed at the centre of the view_parent view, so the me_setting layout must
		// contain that id.
		share.showAtLocation(MeSettingActivity.this.<View>findViewById(R.id.view_parent), Gravity.CENTER, 0, 0);
	}
	@OnClick(R.id.check_update)
	public void checkOnclick(View v){
		checkUpdate();
	}
	/**
	 * The checking toast is shown before the check starts. If creating or running UpdateHelper
	 * throws, the toast is hidden and the no-update message is shown instead, so a failed check
	 * looks like no update to the user.
	 */
	public void checkUpdate(){
		try{
			AtxToast.getInstance(this).setMsg(getString(R.string.Update_Checking)).show();
			UpdateHelper uh=new UpdateHelper();
			uh.updateCheck(this);
		}catch(Exception e){
			e.printStackTrace();
			AtxToast.getInstance(this).hide();
			GlobalMethod.alertMsg(this,getString(R.string.Update_NoUpdateMessage));
		}
	}
    @OnClick(R.id.mesetting_toabout)
    public void mesettingtoabout(View v){
	    intent=new Intent(MeSettingActivity.this,MeSettingAboutActivity.class);
		startActivity(intent);
    }
    @OnClick(R.id.mesetting_fankui)
    public void mesettingFeedback(View v){
	   //意见反馈
	   FeedbackAgent agent = new FeedbackAgent(MeSettingActivity.this);
	   // A feedback sync is started before the conversation screen opens.
	   agent.sync();
	   intent=new Intent(MeSettingActivity.this,ConversationActivity.class);
	   startActivity(intent);
    }
    
}
