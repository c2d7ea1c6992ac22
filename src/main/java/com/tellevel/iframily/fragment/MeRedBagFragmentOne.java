/*
 * Shows the user's group red-bag page in a WebView whose address comes from LoginHelper.getRedURL.
 * Page scripts get a native bridge. Links outside the app's pages are handed to other apps, a load
 * error swaps in a local failure image, and a progress bar tracks loading. A missing network only
 * raises an alert; loading is still tried.
 */
package com.tellevel.iframily.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellevel.iframily.R;
import com.tellevel.iframily.activity.BrowserActivity;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.javascript.ShareFromJavascript;
import com.tellevel.iframily.util.GlobalMethod;
import com.lidroid.xutils.util.CommonUtil;

public class MeRedBagFragmentOne extends Fragment {

	private ProgressBar mProgressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.me_redbag2_fgone, container,
				false);
		LoginHelper login = new LoginHelper(this.getActivity());
		String url = login.getRedURL("http://203.0.113.130/ired_supert/Tuan_My.aspx");
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.WebViewbagProgress);
		//设置进度条最大值
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.INVISIBLE);
		WebView webView = (WebView) rootView
				.findViewById(R.id.show_web_redbag); // 获取webview控件

		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		
		// App cache and the HTTP cache are both turned off, so each visit fetches the page again.
		webView.getSettings().setAppCacheEnabled(false);
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Page scripts reach ShareFromJavascript under the name SuperGroupAPI. It receives the
		// activity and the WebView's parent view.
		webView.addJavascriptInterface(new ShareFromJavascript(getActivity(), (View) webView.getParent()), "SuperGroupAPI");
		
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 带SuperGroupAPI的本WebView只打开应用后台的网页，其它网址交给系统
				if (!BrowserActivity.isAppPage(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);
				 // 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true   
                return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
		        // Replaces the failed page with an image from the app's assets.
		        String html = "<p><img src=\"file:///android_asset/img/netfail.png\"/></p>";
		        view.setInitialScale(80);//为WebView设置最小缩放比例，参数的单位是百分比。
		        view.loadDataWithBaseURL("axon://not/needed", html, "text/html", "utf-8", "");	
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				//支持显示进度
				mProgressBar.setProgress(view.getProgress());
				mProgressBar.setVisibility(View.VISIBLE);
				 if (view.getProgress() == 100) {
	                    mProgressBar.setVisibility(View.GONE);
	                }
			}
		});
		
		// Offline, the user only sees an alert. The load below still runs, and its failure brings
		// up the error image from onReceivedError.
		if(!CommonUtil.isNetworkAvailable(getActivity()))
		{
			GlobalMethod.alertMsg(getActivity(), "网络连接失败");
		}
		
		webView.loadUrl(url); 
		return rootView;
	}
}
