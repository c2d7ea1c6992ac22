/*
 * Exposes methods to a WebView's JavaScript through @JavascriptInterface, so page scripts can open
 * a share popup or start the payment and red-bag screens. The constructor keeps the context used
 * to launch activities and the view the popup is shown over. It also creates a LoginHelper and an
 * ACache, though none of the methods shown here use them.
 */
package com.tellevel.iframily.javascript;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.tellevel.iframily.activity.MeRedbagActivity2;
import com.tellevel.iframily.activity.PayActivity;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.widget.SharePopupWindow;
import com.lidroid.xutils.cache.ACache;

/**
 * 用于webview-----js_java share方法
 */
public class ShareFromJavascript
{
	Context context;
	LoginHelper login;
	ACache acache;
	View parentView;

	/**
	 * The view is the parent that Share centres its popup over.
	 */
	public ShareFromJavascript(Context context, View view)
	{
		this.context = context;
		login = new LoginHelper(context);
		acache = ACache.get(context);
		this.parentView = view;
	}

	/**
	 *js_java 的Share方法
	 */
	/**
	 * FxTitle 分享的主题
	 * FxDesc 分享的描述
	 * FxLink 分享的链接
	 */
	@android.webkit.JavascriptInterface
	public void Share(String fxTitle, String fxDesc, String fxLink)
	{
		SharePopupWindow share = new SharePopupWindow(context, fxTitle, fxDesc, fxLink);
		// The popup is centred on parentView with no offset.
		share.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	@android.webkit.JavascriptInterface
	public void toPay(String price, String UserPhone, String redStausChangeUrl)
	{
		try
		{
			Intent intent = new Intent(context, PayActivity.class);
			// BagID tells PayActivity which path started it: "Other" here, "TuanPay" in toTuanPay.
			intent.putExtra("BagID", "Other");
			// String.valueOf turns a null argument into the text "null", so these extras are never
			// null.
			intent.putExtra("Price", String.valueOf(price));
			intent.putExtra("UserPhone", String.valueOf(UserPhone));
			intent.putExtra("RedUsedURL", String.valueOf(redStausChangeUrl));
			// Any exception from building the intent or starting the activity is caught and only
			// printed.
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@android.webkit.JavascriptInterface
	public void toMeRedBag()
	{
		try
		{
			Intent intent = new Intent(context, MeRedbagActivity2.class);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 购买套餐方法
	 */
	@android.webkit.JavascriptInterface
	public void toTuanPay()
	{
		// Unlike the other launch methods this one has no try/catch, and the price is fixed at
		// "0.0".
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("BagID", "TuanPay");
		intent.putExtra("Price", "0.0");
		context.startActivity(intent);
	}

}
