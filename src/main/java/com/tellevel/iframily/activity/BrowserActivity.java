/*
 * Shows the web page named by the launching Intent's "url" extra inside a WebView, with a title
 * that follows the page title, a load progress bar, and back, close and share buttons. onCreate
 * finds the views, then initParamater hands the URL to navigateToUrl, which configures the
 * WebView, installs its clients and loads the page. Only a starting page whose host is in
 * APP_HOSTS gets the "SuperGroupAPI" Java object, and the share button asks the page's own script
 * to share. Back presses and the back area walk the WebView history before leaving the activity.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.javascript.ShareFromJavascript;
import com.tellevel.iframily.util.GlobalMethod;
import com.lidroid.xutils.util.CommonUtil;
import com.lidroid.xutils.util.ScreenUtil;
import com.lidroid.xutils.util.UnitUtil;

/**
 * 链接
 */
public class BrowserActivity extends Activity implements View.OnTouchListener {
    ImageView mCloseImg;
    ImageView mOutImg;
    ImageView mRefreshImg;
    LinearLayout mBottomBarLayout;
    BrowserActivity INSTANCE;
    ProgressBar mProgressBar;
    LayoutInflater mInflater;

    RelativeLayout webviewContainer;
    private TextView header_title;
    WebView jiayouWebview;
    private ImageView btn_fx;
    String jiayouUrl;
    public static final String TAG = "BrowserActivity";
    // 应用自己后台的主机：只有这些页面能用分享接口
    static final java.util.List<String> APP_HOSTS = java.util.Arrays.asList("203.0.113.1", "203.0.113.10", "203.0.113.130", "203.0.113.133");

    private RelativeLayout rl_back;
    private Button btn_close;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        // Has to run before initParamater, which reads ScreenUtil.screenWidth to size the title.
        ScreenUtil.init(INSTANCE);
        setProgressBarVisibility(true);
        setContentView(R.layout.browser);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_fx = (ImageView) findViewById(R.id.btn_fx);

        header_title = (TextView) findViewById(R.id.header_title);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mProgressBar = (ProgressBar) findViewById(R.id.WebViewProgress);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.INVISIBLE);

        jiayouWebview = (WebView) findViewById(R.id.jiayouWebview);

        // Only warns: the page is still requested, and a failed load then goes through
        // onReceivedError.
        if (!CommonUtil.isNetworkAvailable(this)) {//如果网路未连接
            GlobalMethod.alertMsg(this, "网络连接失败");
        }

        initParamater();
        // 设置关闭按钮监听
        initBackButton();
        // 返回与分享按钮
        updateHeadUI();

    }

    public void updateHeadUI() {
        // 设置返回事件
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "点击返回");
                // Steps back through the page history first, and leaves the activity only when
                // there is none, just as the hardware back key does in onKeyDown.
                Boolean canBack = jiayouWebview.canGoBack();
                if (canBack) {
                    try {
                        jiayouWebview.goBack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    goback();
                }

            }
        });

        // 分享
        btn_fx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "点击分享按钮");
                // Runs the loaded page's own shareToApp function; a page that defines none leaves
                // the Java side untouched.
                jiayouWebview.loadUrl(String.format("javascript:shareToApp()"));
            }
        });
    }

    private void initBackButton() {
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
    }

    /**
     * Shared by the close button and by the back area once history is empty; the page is swapped
     * for a blank one while the activity finishes.
     */
    public void goback() {
        INSTANCE.finish();
        jiayouWebview.loadUrl("about:blank");
    }

    // 初始化加载链接
    private void initParamater() {
        // Both extras are cast to String; without a "url" extra the WebView is never configured or
        // loaded and stays empty.
        Intent intent = getIntent();
        String url = (String) intent.getSerializableExtra("url");
        String title = (String) intent.getSerializableExtra("title");
        if (url != null) {
            navigateToUrl(url);
            // Leaves 56 dp beside the title, e.g. on a 1080-pixel-wide screen at density 3 that is
            // 1080 - 168 = 912 pixels.
            header_title.setWidth(ScreenUtil.screenWidth - UnitUtil.dip2px(INSTANCE, 56));
        }
    }

    /**
     * jiayouUrl starts as the requested URL, and onPageFinished later moves it to each page that
     * finishes loading.
     */
    public void navigateToUrl(String url) {
        jiayouUrl = url;
        jiayouWebview.setVisibility(View.VISIBLE);
        // WebSettings set
        jiayouWebview.getSettings().setJavaScriptEnabled(true);
        jiayouWebview.getSettings().setPluginsEnabled(true);
        jiayouWebview.getSettings().setAppCacheEnabled(false);
        jiayouWebview.getSettings().setDomStorageEnabled(true);
        jiayouWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        jiayouWebview.setWebViewClient(new WebViewClient() {// 链接在当前WebView中打开
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                jiayouUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns false, letting the WebView load the link itself, when the target is an
                // app host or the current page is not; only a link from an app page to another
                // host goes to the system browser instead of this WebView.
                if (isAppPage(url) || !isAppPage(view.getUrl()))
                    return false;
                // 带分享接口的本站页面里点到外站的链接，交给系统浏览器打开
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
                // Replaces the failed page with an inline page showing a packaged image, at an
                // initial scale of 80.
                String noimg = "<p><img src=\"file:///android_asset/img/netfail.png\"/></p>";
                view.setInitialScale(80);
                view.loadDataWithBaseURL("axon://not/needed", noimg, "text/html",
                        "utf-8", "");
            }
        });

        jiayouWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Confirms at once, so the page's script does not wait for someone to dismiss the
                // alert.
                result.confirm();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reads the WebView's own progress, 0 to 100 like the bar's max, and hides the bar
                // once it reaches 100.
                mProgressBar.setProgress(jiayouWebview.getProgress());
                mProgressBar.setVisibility(View.VISIBLE);
                if (jiayouWebview.getProgress() == 100)
                    mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                header_title.setText(title);
            }
        });
        // Set before loadUrl so it already applies to the first page.
        jiayouWebview.getSettings().setDefaultTextEncodingName("gbk");
        jiayouWebview.loadUrl(jiayouUrl);
        // 分享接口
        if (isAppPage(jiayouUrl)) // 只给本站页面
            jiayouWebview.addJavascriptInterface(new ShareFromJavascript(INSTANCE,
                    (View) jiayouWebview.getParent()), "SuperGroupAPI");
    }

    /**
     * True only for a non-null URL whose host, without any port, equals one of APP_HOSTS exactly;
     * a relative or host-less URL gives a null host and so false.
     */
    public static boolean isAppPage(String url) {
        return url != null && APP_HOSTS.contains(Uri.parse(url).getHost());
    }

    /**
     * Only the key-down event of the back key is consumed here; every other key event goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (jiayouWebview.canGoBack()) {
                jiayouWebview.goBack();
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every return to the activity, including right after onCreate, so the current
            // page is requested again.
            jiayouWebview.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
