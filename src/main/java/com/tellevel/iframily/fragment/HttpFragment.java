/*
 * Shows the signed-in user's profile page: the nickname and UID come from a JSON string in shared
 * preferences, and the avatar is loaded on a worker thread and handed to the UI through handler
 * message 0. Each click handler opens a separate profile activity. showUserinfo runs when the view
 * is created and again on every resume, so the text and avatar refresh whenever the page returns.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.MeAccountActivity;
import com.tellevel.iframily.activity.MeInfoActivity;
import com.tellevel.iframily.activity.MeOrdersActivity;
import com.tellevel.iframily.activity.MeRedbagActivity;
import com.tellevel.iframily.activity.MeSettingActivity;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.PictureUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class HttpFragment extends Fragment {

	/**
	 * 个人资料的部分
	 */
	UserInfo user;
	@ViewInject(R.id.me_avatarimg)
	ImageView avatar;
	Bitmap bm_personimage;// 本地图片
	/**
	 * Starts as faceImage.jpg under the picture cache directory and is replaced by the photo's
	 * path once the avatar loads.
	 */
	private String bm_path = PictureUtil.getSDCardDir(path_cache) + "/"
			+ "faceImage.jpg";//线程保存时暂用的bm_path
	Intent intent;
	LoginHelper login;
	/**
	 * Static, so every instance writes to the view injected by the most recently created instance.
	 */
	@ViewInject(R.id.me_nicknametv)
	static TextView nicknametv;
	@ViewInject(R.id.me_uidtv)
	static TextView uidtv;
	/**
	 * 存放个人头像的路径
	 */
	public final static String path_cache = "/iframily_pictures";
	/**
	 * 个人资料部分结束！
	 */
	
	//个人红包模块
	//布局文件中获取控件
	@ViewInject(R.id.me_redbag_amountrl)
	public static RelativeLayout redbag_amountrl;//用来标记数量的布局；
	@ViewInject(R.id.me_redbag_amounttv)
	public static TextView redbag_amounttv;//显示数量；
	@ViewInject(R.id.me_redbagmore)
	public static ImageView img_more;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		login = new LoginHelper(getActivity());
		View view;
	
			view = inflater.inflate(R.layout.me, parent, false);
			
			ViewUtils.inject(this, view);
			showUserinfo();
	    	return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");// 统计页面，"MainScreen"为页面名称，可自定义
		try {
			showUserinfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@OnClick(R.id.me_metoinfo)
	public void metoinfo(View view) {
		intent = new Intent(getActivity(), MeInfoActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.me_metoredbag)
	public void metoredbag(View t) {
		intent = new Intent(getActivity(), MeRedbagActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.me_metoaccount)
	public void metoaccount(View t) {
		intent = new Intent(getActivity(), MeAccountActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.me_metoorder)
	public void metoorder(View t) {
		intent = new Intent(getActivity(), MeOrdersActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.me_metoflow)
	public void metoflow(View t) {
		LoginHelper loginHelper = new LoginHelper(getActivity());

		Intent itpay = new Intent(getActivity(), PayActivity.class);
		// A newly constructed UserRed supplies the bag ID and UID, so these extras carry its
		// default values, each converted to a string.
		UserRed redbean = new UserRed();
		itpay.putExtra("BagID", String.valueOf(redbean.getID()));// 红包BagID
		itpay.putExtra("UID", String.valueOf(redbean.getUID()));// 创建红包的UID
		itpay.putExtra("Price", "0.0");// 红包价格
		// As in the group list's invite request, the phone drops its first two characters.
		itpay.putExtra("UserPhone", loginHelper.GetPhone().substring(2));// 创建红包的用户手机号
		itpay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(itpay);
	}

	@OnClick(R.id.me_metosetting)
	public void metosetting(View t) {
		intent = new Intent(getActivity(), MeSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示user的信息；
	 */
	private void showUserinfo() {
		try {
			// If no userinfo_json is stored, the default empty string parses to null, so
			// getNickName throws and is caught, leaving the text views unchanged.
			String json = getActivity().getSharedPreferences("com.tellevel.supergroup",Context.MODE_PRIVATE).getString("userinfo_json", "");
			Gson gson = new Gson();
			user = gson.fromJson(json, UserInfo.class);
			String nickname;
			int uid;
			nickname =user.getNickName();
			uid = user.getUID();
			nicknametv.setText(nickname);
			uidtv.setText(uid + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//从网络中获取照片
		new Thread(new Runnable() {

			@Override
			public void run() {
				// If user is null after a failed parse above, getPhoto throws here and no message
				// is sent.
				try {
					bm_personimage = PictureUtil.getImageBitmap(
							user.getPhoto(), path_cache);
					bm_path = PictureUtil.getImagePath(
							user.getPhoto(), path_cache);
					Message msg = new Message();
					msg.what = 0;
					// Posts to the UI thread because the avatar view may be changed only there.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	/**
	 * Created together with the fragment, so it is bound to the thread that constructed the
	 * fragment, normally the main thread.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// Skips the update when no bitmap was obtained, keeping the current image.
				if(bm_personimage!=null)
				avatar.setImageBitmap(bm_personimage);
				break;
			default:
				break;
			}
		}
	};
}
