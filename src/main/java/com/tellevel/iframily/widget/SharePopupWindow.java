/*
 * Shows a full-screen popup of six share buttons that slide in with staggered animations. Each
 * button sends a title, description and link by SMS contact picking, Weixin chat or timeline,
 * Weibo, an in-popup QR code or the system share chooser. A constructor stores the share text and
 * calls showWindow, which inflates the layout and starts inAnimation. When the sixth button
 * finishes sliding in, initShareButtonClickEvent attaches the click handlers, loads the share
 * bitmaps and creates the Weibo and Weixin API objects, so those fields stay null until then. A
 * tap on the content view starts outAnimation, and the end of the last slide-out dismisses the
 * popup.
 */
package com.tellevel.iframily.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.ContactActivity;
import com.tellevel.iframily.activity.NoWeixinActivity;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.ShorturlUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.util.BitmapUtil2;
import com.lidroid.xutils.util.ScreenUtil;
import com.lidroid.xutils.util.UnitUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePopupWindow extends PopupWindow {
	View mMenuView;
	Context context;
	/**
	 * Button containers found by initLayoutWidget; lay_01 to lay_06 get indexes 1 to 6 in the
	 * animations, and lay_qr holds the QR image that lay_05 toggles.
	 */
	RelativeLayout lay_01, lay_02, lay_03, lay_04, lay_05, lay_06, lay_qr;
	ImageView iv_qr;
	/**
	 * Decoded in getBitmapOfShare at half resolution; both stay null if decoding throws.
	 */
	Bitmap shareBitmap, shareIconBitmap;
	/**
	 * Must match the number of animated buttons: index 6 is treated as last and gets the end
	 * listener, and indexes above 6 / 2 = 3 use the longer slide-out.
	 */
	int shareLayoutCount = 6;
	/**
	 * Base animation lengths in ms; startAnimation adds a random step to these on every call and
	 * never resets them.
	 */
	int durationIn = 400;
	int durationOut = 400;
	/**
	 * Raw screen position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
	 * drag.
	 */
	float rawX = 0, rawY = 0;

	/**
	 * fxLink may be a shortened URL used for Weixin, Weibo, the QR code and the system chooser;
	 * fxLink_SMS keeps the link as passed in.
	 */
	String fxTitle, fxDesc, fxLink, fxLink_SMS;
	/**
	 * Per-channel text, filled by the click handlers just before each share; the Weibo and Weixin
	 * senders read these fields, not parameters.
	 */
	String fxTitle_WX, fxDesc_WX, fxTitle_WB, fxDesc_WB,fxTitle_SMS, fxDesc_SMS;
	LoginHelper loginHelper;

	final String APP_ID_WX = "YOUR_WX_APP_ID"; // 注册 API_ID
	final String APP_KEY_WB = "YOUR_WB_APP_KEY"; // 注册 APP_KEY

	/**
	 * Created in initShareButtonClickEvent, so they are null while the popup is still sliding in.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private IWXAPI mWeixinShareAPI = null;

	public SharePopupWindow(Context context, String fxTitle, String fxDesc, String fxLink) {
		super(context);
		this.context = context;
		this.fxTitle = fxTitle;
		this.fxDesc = fxDesc;
		// The SMS text keeps the link as given: SMSTool reads the group number after its last "=".
		this.fxLink_SMS = fxLink;
		// If the shortener returns null or an empty string, the original link is kept.
		String shortLinkUrl = ShorturlUtil.GetShortUrl(fxLink);
		this.fxLink = (shortLinkUrl != null && !shortLinkUrl.equals("")) ? shortLinkUrl : fxLink;
		loginHelper = new LoginHelper(context);

		// The context is cast to Activity here, so both constructors require an Activity; the
		// popup is sized to the screen dimensions this call records.
		ScreenUtil.init((Activity) context);
		showWindow(R.layout.share, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
	}

	public SharePopupWindow(Context context, JSONObject apiObject) {
		super(context);
		this.context = context;

		try {
			// The keys are read in order, so if one is missing, JSONException leaves it and every
			// later field null. The link is used as-is, without shortening.
			fxTitle = apiObject.getString("title");
			fxDesc = apiObject.getString("desc");
			fxLink_SMS = fxLink = apiObject.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loginHelper = new LoginHelper(context);
		ScreenUtil.init((Activity) context);
		showWindow(R.layout.share, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
	}

	private void showWindow(int layoutId, int w, int h) {
		// Inflated with a null parent, so the layout's root size is replaced by the width and
		// height passed in.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layoutId, null);
		this.setContentView(mMenuView);
		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.ShareWindowAnimation);
		// A non-null background lets the focusable popup close on Back.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rawX = event.getRawX();
					rawY = event.getRawY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float rawX2 = event.getRawX();
					float rawY2 = event.getRawY();
					if (Math.abs(rawX2 - rawX) < 5 && Math.abs(rawY2 - rawY) < 5) {
						outAnimation();
					}
				}
				return true;
			}
		});

		// Starting the slide-in is what eventually wires the click handlers, through the listener
		// on the last button.
		inAnimation();
	}

	private void initLayoutWidget() {
		// Called before every in or out run; it looks the views up again, which lets outAnimation
		// work without depending on earlier state.
		lay_01 = (RelativeLayout) mMenuView.findViewById(R.id.lay_01);
		lay_02 = (RelativeLayout) mMenuView.findViewById(R.id.lay_02);
		lay_03 = (RelativeLayout) mMenuView.findViewById(R.id.lay_03);
		lay_04 = (RelativeLayout) mMenuView.findViewById(R.id.lay_04);
		lay_05 = (RelativeLayout) mMenuView.findViewById(R.id.lay_05);
		lay_06 = (RelativeLayout) mMenuView.findViewById(R.id.lay_06);
		lay_qr = (RelativeLayout) mMenuView.findViewById(R.id.lay_qr);
		iv_qr = (ImageView) mMenuView.findViewById(R.id.iv_qr);
	}

	private void outAnimation() {
		initLayoutWidget();
		startAnimation(lay_01, 1, "out");
		startAnimation(lay_02, 2, "out");
		startAnimation(lay_03, 3, "out");
		startAnimation(lay_04, 4, "out");
		startAnimation(lay_05, 5, "out");
		startAnimation(lay_06, 6, "out");
	}

	private void inAnimation() {

		initLayoutWidget();
		startAnimation(lay_01, 1, "in");
		startAnimation(lay_02, 2, "in");
		startAnimation(lay_03, 3, "in");
		startAnimation(lay_04, 4, "in");
		startAnimation(lay_05, 5, "in");
		startAnimation(lay_06, 6, "in");

	}

	/**
	 * A new Random is made on each call. For "in", each button adds 50 to 99 ms to durationIn, so
	 * lay_01 runs 450 to 499 ms and lay_06 runs about 700 to 994 ms, making later buttons arrive
	 * later. For "out", each step adds 50 to 119 ms to durationOut.
	 */
	private void startAnimation(View view, int index, String type) {
		Random ran = new Random();
		if (type.equals("in")) {
			int addDuration = (ran.nextInt(50) + 50);
			durationIn += addDuration;
			inAnimationByDuration(view, index, durationIn);
		} else {
			int addDuration = (ran.nextInt(70) + 50);
			durationOut += addDuration;
			outAnimationByDuration(view, index, durationOut);
		}
	}

	private void inAnimationByDuration(View view, int index, int duration) {
		// Offsets are relative to the view's laid-out position. For example, with screenHeight
		// 1920 and top 600, the button moves from 1320 down to 600 px below its place.
		int yFrom = ScreenUtil.screenHeight - view.getTop();
		int yTo = view.getTop();
		if (index > (shareLayoutCount / 2)) {
			yTo = view.getTop();
		}

		Log.d("in", "from:" + yFrom + ",to:" + yTo);

		TranslateAnimation animation = new TranslateAnimation(0, 0, yFrom, yTo);// 纵向平移动画
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(duration);
		// Keeps each button at its end offset after the animation, since the translation does not
		// move the real view.
		animation.setFillAfter(true);
		view.bringToFront();
		view.startAnimation(animation);

		// Only the last button, which also has the longest duration, gets the listener, so the
		// click handlers are attached once after all buttons have arrived.
		if (index == shareLayoutCount) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				// 初始化分享按钮的点击事件
				public void onAnimationEnd(Animation animation) {
					initShareButtonClickEvent();
				}
			});
		}
	}

	private void outAnimationByDuration(View view, int index, int duration) {

		// Buttons 1 to 3 rise half the screen, for example -960 px on a 1920 px screen. Buttons 4
		// to 6 also rise by UnitUtil.dip2px(context, 90) more.
		int yFrom = 0;
		int yTo = -ScreenUtil.screenHeight / 2;
		if (index > (shareLayoutCount / 2)) {
			yFrom = 0;
			yTo = -ScreenUtil.screenHeight / 2 - UnitUtil.dip2px(context, 90);
		}

		Log.d("out", "from:" + yFrom + ",to:" + yTo);

		TranslateAnimation animation = new TranslateAnimation(0, 0, yFrom, yTo);// 纵向平移动画
		// The accelerating curve makes the buttons speed up as they leave, unlike the linear
		// slide-in.
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.bringToFront();
		view.startAnimation(animation);

		if (index == shareLayoutCount) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				// 动画结束后关闭弹窗
				public void onAnimationEnd(Animation animation) {
					// Runs after the last and longest slide-out, so the popup closes only when
					// every button has left.
					dismiss();
				}
			});
		}
	}

	// 初始化分享按钮的点击事件
	private void initShareButtonClickEvent() {

		// 发送短消息
		lay_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 校验分享链接是否携带邀请码
				String invocode = loginHelper.getInvoCodeOfMine();
				// The link is appended to the SMS text only when the user has a non-empty invite
				// code; otherwise only the description is sent. A trailing space is added before
				// ContactActivity receives the text under "fxDesc".
				if (invocode != null && !invocode.equals("")) {
					fxDesc_SMS = fxDesc + fxLink_SMS;
				} else {
					fxDesc_SMS = fxDesc;
				}

				Intent intent_contact = new Intent(context, ContactActivity.class);
				intent_contact.putExtra("fxDesc", fxDesc_SMS + " ");
				context.startActivity(intent_contact);
			}
		});

		// 发送微信好友朋友
		lay_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the installed package through PackageManager before touching the Weixin
				// API; without it, the user is sent to NoWeixinActivity.
				if (checkInstalledWeixin()) {
					// 校验分享链接是否携带邀请码
					String invocode = loginHelper.getInvoCodeOfMine();
					if (invocode != null && !invocode.equals("")) {
						fxTitle_WX = fxTitle;
					} else {
						fxTitle_WX = fxTitle;
					}
					fxDesc_WX = fxDesc;
					// false sends to a Weixin chat session; lay_03 passes true for the timeline.
					shareWeixinWebPage(false);
				} else {
					Intent intent = new Intent(context, NoWeixinActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// 发送微信朋友圈
		lay_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInstalledWeixin()) {
					String invocode = loginHelper.getInvoCodeOfMine();
					if (invocode != null && !invocode.equals("")) {
						fxTitle_WX = fxTitle;
					} else {
						fxTitle_WX = fxTitle;
					}
					fxDesc_WX = fxDesc;
					shareWeixinWebPage(true);
				} else {
					Intent intent = new Intent(context, NoWeixinActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// 发送微博
		lay_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 校验分享链接是否携带邀请码
					String invocode = loginHelper.getInvoCodeOfMine();
					if (invocode != null && !invocode.equals("")) {
						// The Weibo text uses fxLink, which may be the shortened link, not
						// fxLink_SMS.
						fxDesc_WB = fxDesc + fxLink;
					} else {
						fxDesc_WB = fxDesc;
					}
					fxTitle_WB = fxTitle;

					// checkEnvironment and registerApp may throw WeiboShareException, which is
					// shown as a toast. A false result shows the Share_WB_Fail message instead.
					if (mWeiboShareAPI.checkEnvironment(true)) {
						mWeiboShareAPI.registerApp();
						// Requests text and image; sendMessage decides whether the installed
						// client can take both.
						sendMessage(true, true, false, false, false, false);
					} else {
						Toast.makeText(context, context.getString(R.string.Share_WB_Fail), Toast.LENGTH_LONG).show();
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		// 显示二维码
		lay_05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caption is hidden and the QR bitmap rebuilt on every click, including the
				// click that hides lay_qr.
				TextView tv_qr = (TextView) mMenuView.findViewById(R.id.tv_qr);
				tv_qr.setVisibility(View.GONE);
				createQRImage(fxLink);

				if (lay_qr.getVisibility() == View.GONE) {
					lay_qr.setVisibility(View.VISIBLE);
				} else {
					lay_qr.setVisibility(View.GONE);
				}
			}
		});

		// 系统分享
		lay_06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String invocode = loginHelper.getInvoCodeOfMine();
				if (invocode != null && !invocode.equals("")) {
					fxDesc_SMS = fxDesc + fxLink;
				} else {
					fxDesc_SMS = fxDesc;
				}
				fxTitle_SMS = fxTitle;
				Intent intent_share = new Intent(Intent.ACTION_SEND);
				intent_share.setType("text/plain");
				intent_share.putExtra(Intent.EXTRA_SUBJECT, fxTitle_SMS);
				intent_share.putExtra(Intent.EXTRA_TEXT, fxDesc_SMS);
				// Plain-text ACTION_SEND through a chooser, so the user picks any app that accepts
				// text; the link is added under the same invite-code rule as SMS.
				context.startActivity(Intent.createChooser(intent_share, "流量红包"));
			}
		});

		// Runs only after the slide-in ends, so the bitmaps and SDK objects are ready before a
		// user can click a share button.
		getBitmapOfShare();
		instanceWeiboAPI();
		instanceWeixinAPI();
	}

	// 创建微信API
	private void instanceWeixinAPI() {
		mWeixinShareAPI = WXAPIFactory.createWXAPI(context, APP_ID_WX);
	}

	// 转发图文
	private void shareWeixinWebPage(Boolean Timeline) {
		try {
			if (mWeixinShareAPI.isWXAppInstalled()) {

				// Registering the app id with the Weixin client comes before sendReq, for each
				// share.
				mWeixinShareAPI.registerApp(APP_ID_WX);

				// 初始化一个WXWebpageObject对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = fxLink;

				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = fxTitle_WX;
				msg.description = fxDesc_WX;

				// The page thumbnail comes from shareIconBitmap, which must already be decoded by
				// getBitmapOfShare.
				msg.thumbData = BitmapUtil2.getInstance().Bitmap2Bytes(shareIconBitmap);

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = Timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

				// 调用api接口发送数据到微信
				Boolean sendFlag = mWeixinShareAPI.sendReq(req);
				System.out.println("sendFlag:" + sendFlag);
				// sendReq returning false only means the request did not reach Weixin; the actual
				// share result is not handled in this class.
				if (!sendFlag) {
					Toast.makeText(context, context.getString(R.string.Share_WX_Fail), Toast.LENGTH_LONG).show();
				}
			} else {
				// 未安装微信
				Intent intent = new Intent(context, NoWeixinActivity.class);
				context.startActivity(intent);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// 分享图片
	private void shareWeixinImage() {
		try {
			if (mWeixinShareAPI.isWXAppInstalled()) {
				// 初始化一个WXImageObject对象
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageData = BitmapUtil2.getInstance().Bitmap2Bytes(shareBitmap);

				// 用WXImageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				// Makes a fixed 150 by 180 thumbnail. It is recycled right after being turned into
				// bytes, while shareBitmap itself is kept.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 180, true);
				msg.thumbData = BitmapUtil2.getInstance().Bitmap2Bytes(thumbBmp);
				thumbBmp.recycle();

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				// 调用api接口发送数据到微信
				Boolean sendFlag = mWeixinShareAPI.sendReq(req);
				System.out.println("sendFlag:" + sendFlag);
				if (!sendFlag) {
					Toast.makeText(context, context.getString(R.string.Share_WX_Fail), Toast.LENGTH_LONG).show();
				}
			} else {
				// 未安装微信
				Intent intent = new Intent(context, NoWeixinActivity.class);
				context.startActivity(intent);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private String buildTransaction(final String type) {
		// Prefixes the current time in milliseconds with the type, as in "img" followed by the
		// millis digits, so requests made in different milliseconds get different ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private Boolean checkInstalledWeixin() {
		PackageInfo packageInfo = null;
		try {
			// Throws NameNotFoundException when the package is absent; that leaves packageInfo
			// null, so the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	private void instanceWeiboAPI() {
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY_WB);

		// 获取微博客户端是否安装
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

		// 如果未安装微博客户端，设置下载微博对应的回调
		if (!isInstalledWeibo) {
			// The listener only shows a toast when the user declines to download the Weibo client.
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(context, context.getString(R.string.Share_WB_Cancel_Down), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()}
	 * >= 10351 时，支持同时分享多条消息， 同时可以分享文本、图片以及其它媒体资source（网页、音乐、视频、声音中的一种）。
	 * <p>
	 * 当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只支持分享单条消息，即 文本、图片、网页、
	 * 音乐、视频或声音中的一种
	 * </p>
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 * @param hasVoice
	 *            分享的内容是否有声音
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

		// 判断当前微博是否支持分享多条消息
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			// This version number is compared with 10351 to choose between a multi-part message
			// and a single-object message.
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
			} else {
				// In this path only the text object is attached, so hasImage and the other flags
				// have no effect.
				sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
			}
		} else {
			Toast.makeText(context, context.getString(R.string.Share_WB_Fail_Full), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()}
	 * >= 10351 时，支持同时分享多条消息， 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 * @param hasVoice
	 *            分享的内容是否有声音
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Only the text and image flags are read; the webpage, music, video and voice flags are
		// not used here.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}

		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()}
	 * < 10351 时，只支持分享单条消息， 即 文本、图片、网页、音乐、视频或声音中的一种。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();

		// Uses fxDesc_WB as the lay_04 handler set it just before sending.
		textObject.text = fxDesc_WB;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		if (shareBitmap != null) {
			// Wraps shareBitmap from getBitmapOfShare; it is null if decoding failed.
			imageObject.setImageObject(shareBitmap);
		} else {
			imageObject.setImageObject(shareBitmap);
		}
		return imageObject;
	}

	/**
	 * 根据微博分享结果码提示用户。
	 */
	public void onResponse(BaseResponse baseResp) {
		// Codes 0 to 2 each show a toast; any other code is ignored. The method is public so an
		// outside Weibo response callback can pass results in.
		switch (baseResp.errCode) {
		case 0: // 成功
			Toast.makeText(context, context.getString(R.string.Share_WB_Success), Toast.LENGTH_LONG).show();
			break;
		case 1: // 取消
			Toast.makeText(context, context.getString(R.string.Share_WB_Cancel), Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(context, context.getString(R.string.Share_WB_Fail) + ": " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}

	public void getBitmapOfShare() {
		// Try-with-resources closes both raw streams, even if decoding throws.
		try (InputStream img = context.getResources().openRawResource(R.drawable.wx_fx_img); InputStream icon = context.getResources().openRawResource(R.drawable.wx_fx_icon_logo)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 halves each side, so a 600 by 800 image decodes to 300 by 400.
			// RGB_565 uses 2 bytes per pixel, about 240 KB here. The same options are used for
			// both images.
			opts.inSampleSize = 2;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			shareBitmap = android.graphics.BitmapFactory.decodeStream(img, null, opts);
			shareIconBitmap = android.graphics.BitmapFactory.decodeStream(icon, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createQRImage(String text) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Null or empty text returns without changing iv_qr, so an earlier QR image, if any,
			// stays shown.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}

			// Square QR of 110 dp, converted to pixels so the bitmap matches the view on any
			// screen density.
			int QR_WIDTH = UnitUtil.dip2px(context, 110);
			int QR_HEIGHT = QR_WIDTH;

			// 把输入的文本转为二维码
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets links with non-ASCII characters encode as intended.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index: with a width of 330, module (x=5, y=2) goes to 2*330+5
						// = 665. Set modules are opaque black and all others opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			// ARGB_8888 uses 4 bytes per pixel, for example 330*330*4 = 435,600 bytes at a width
			// of 330.
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			iv_qr.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}
