/*
 * Runs a phone-credit top-up checkout. The user picks a 50, 100 or 300 tier; the server checks the
 * amount and creates an order; the AliPay SDK takes the payment; then the server marks the order
 * paid, recharges the phone and marks the order done. When the launching extra equals "TuanPay",
 * the price is cut by a deduction fetched from the server (getRedTotal, then getRedPercent).
 * Otherwise it is cut by the "Price" extra. Server requests run on worker threads or an xUtils
 * callback, and all but updateTuanRed report back through mHandler, whose switch starts the next
 * step using the shared fields payPrice, rechargePrice, oid and OrderTag.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.tellevel.iframily.R;
import com.tellevel.iframily.alipay.Result;
import com.tellevel.iframily.alipay.Rsa;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.CashBagBean;
import com.tellevel.iframily.bean.OrderInfo;
import com.tellevel.iframily.bean.OrderInfoBean;
import com.tellevel.iframily.bean.UserRed;
import com.tellevel.iframily.helper.LoginHelper;
import com.tellevel.iframily.helper.MySSLSocketFactory;
import com.tellevel.iframily.helper.myX509TrustManager;
import com.tellevel.iframily.util.BASE64;
import com.tellevel.iframily.util.ClickTime;
import com.tellevel.iframily.util.GlobalMethod;
import com.tellevel.iframily.widget.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.HttpUtilsSimple;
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

import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

@ContentView(R.layout.me_redbag_pay)
public class PayActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "PayActivity";
	/**
	 * Starts as the stored login phone minus its first two characters; payOnclick overwrites it
	 * with the text field's content, and that value then goes into the order, the payment subject
	 * and the recharge.
	 */
	private String UserPhone;
	/**
	 * Only tuanView sets this to true, so tier clicks use the deduction clamp only after both
	 * group-buy server replies have arrived.
	 */
	private Boolean TuanTag = false;	//判断是不是团购跳转
	private Double TuanaAmount  = 0.0;	//总餐饮基金
	private Double TuanDeduction = 0.0;	//抵扣的餐饮基金
	private Double TuanRedPercent = 0.0;	//抵扣的餐饮基金百分比
	private Double CostSave = 0.0;	//节省的餐饮基金
	private CashBagBean CashBag;	//餐饮基金信息
	private Boolean RechargeTag = true;

	private LoginHelper login;
	/**
	 * Selects the mode: "TuanPay" chooses the group-buy view, the onResume refresh, the
	 * updateTuanRed call and the 90% rule in AddOrderSuccess; any other value chooses the plain
	 * view.
	 */
	private String BagIDTag;

	@ViewInject(R.id.me_redbag_payhead) 
	RelativeLayout payhead;
	@ViewInject(R.id.me_reabag_tel) 
	EditText telphone;

	@ViewInject(R.id.me_redbag_pay_price) 
	TextView familyprice ;
	@ViewInject(R.id.me_redbag_pay) 
	RelativeLayout pay_btn ;
	@ViewInject(R.id.me_redbag_fifty) 
	ImageView fifty;
	@ViewInject(R.id.me_redbag_onethundred) 
	ImageView onethundred;
	@ViewInject(R.id.me_redbag_threethundred) 
	ImageView threethundred;

	@ViewInject(R.id.rl_cash_bag) 
	RelativeLayout rl_cash_bag;
	@ViewInject(R.id.me_redbag_paytitle) 
	TextView paytitle ;
	@ViewInject(R.id.me_redbag_balance) 
	TextView me_redbag_balance ;
	@ViewInject(R.id.me_redbag_deducte) 
	TextView me_redbag_deducte ;
	@ViewInject(R.id.me_redbag_save) 
	TextView me_redbag_save ;
	@ViewInject(R.id.show_web_pay) 
	WebView webView;

	/**
	 * Deduction read from the "Price" extra in the plain mode, and 0 when it does not parse; each
	 * plain-mode tier price is the tier minus this value.
	 */
	double doublePrice=0.0;
	/**
	 * Step marker read by UpdateOrderSuccess: 6 is set after a payment succeeds, and 7 after the
	 * recharge succeeds.
	 */
	private int OrderTag = 0;

	// 阿里支付开始
	private static final int RQF_PAY = 1;

	// 用户选择的金额(实际充入的金额)
	private double payPrice=1.0,rechargePrice=1.0;
	/**
	 * AppUA is sent as the user agent only by addOrder; AppVersion also ends the payment subject
	 * in getNewOrderInfo.
	 */
	private String AppUA,AppVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the xUtils AppManager and injects the @ViewInject fields and @OnClick
		// handlers; every view field is null until inject runs, so it must come before the init
		// methods.
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		login = new LoginHelper(this);
		//参数传递UserPhone
		UserPhone = login.GetPhone().substring(2);
		// The launching intent must carry this extra, because a null value makes the equals calls
		// below and in onResume throw.
		BagIDTag = getIntent().getStringExtra("");

		AppVersion = CommonUtil.getCurVersion(this);
		AppUA = "SuperGroup_Android_" + AppVersion;

		// Only one init path runs, and it decides which tier listeners exist and how payPrice is
		// first set.
		if(BagIDTag.equals("TuanPay")){
			initTuanView();
		}else{
			initView();
		}	
		initWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The group-buy figures are fetched again on every resume, not just at creation, so a
		// returning user sees fresh balances; the chain ends in tuanView.
		if(BagIDTag.equals("TuanPay")){
			getRedTotal();
		}
	}
	
	/**
	 * 初始化WebView
	 */
	private void initWebView(){
		//加载网页
		if(CommonUtil.isNetworkAvailable(this)){
			// Loads the page only when a network is available at creation; otherwise the view
			// stays empty and nothing retries.
			webView.loadUrl("http://203.0.113.10/sp/ad_pay.aspx");
		}
	}

	/**
	 * 初始化红包团购支付界面
	 */
	private void initTuanView(){
		// Shows the balance header that tuanView fills in later; until then payPrice equals the
		// full 50 tier.
		rl_cash_bag.setVisibility(View.VISIBLE);//显示支付页面头部，选择充值金额

		telphone.setText(UserPhone);
		fifty.setImageResource(R.drawable.kuang);
		double groupPrice = 50;
		familyprice.setText(""+groupPrice);	
		// Both prices start at 50 because no deduction is known yet; tuanView or a tier click
		// recomputes payPrice once the percent arrives.
		payPrice = groupPrice;
		rechargePrice = groupPrice;
		paytitle.setText(""+"");

		fifty.setOnClickListener(this);
		onethundred.setOnClickListener(this);
		threethundred.setOnClickListener(this);
	}

	/**
	 * 初始化支付界面
	 */
	private void initView(){
		rl_cash_bag.setVisibility(View.GONE);//隐藏支付页面头部

		// Any missing or non-numeric "Price" value falls into the catch below and leaves
		// doublePrice at 0.
		String price = (String) getIntent().getSerializableExtra("Price");
		try {
			doublePrice = Double.valueOf(price); //减去红包后的价格
		} catch (Exception e1) {
			doublePrice = 0;
			e1.printStackTrace();
		}
		try {
			// A deduction under 2 preselects the 50 tier; otherwise the 100 tier is preselected
			// and the 50 tier gets no listener. For example, 1.5 gives payPrice 48.5 and
			// rechargePrice 50, while 5 gives payPrice 95 and rechargePrice 100.
			if(doublePrice <2){
				fifty.setClickable(true);
				telphone.setText(UserPhone);
				fifty.setImageResource(R.drawable.kuang);
				double groupPrice = 50-doublePrice;
				paytitle.setText(""+"使用话费红包抵扣"+doublePrice+"");
				familyprice.setText(""+groupPrice);
				payPrice = groupPrice;
				rechargePrice = 50;
				fifty.setOnClickListener(this);	
			}else{
				fifty.setClickable(false);
				telphone.setText(UserPhone);
				onethundred.setImageResource(R.drawable.kuang);
				double groupPrice = 100-doublePrice;
				paytitle.setText(""+"使用话费红包抵扣"+doublePrice+"");
				familyprice.setText(""+groupPrice);
				payPrice = groupPrice;
				rechargePrice = 100;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The 100 and 300 tiers are always clickable in this mode.
		onethundred.setOnClickListener(this);
		threethundred.setOnClickListener(this);
	}

	/**
	 * 返回 
	 * @param v
	 */
	@OnClick({R.id.me_redbag_back})
	public void paybackOnclick(View v) {
		finish();
	}

	/**
	 * main Payment Method
	 * 点击支付,先检测金额,再添加订单并调用支付
	 * @param v
	 */
	@OnClick(R.id.me_redbag_pay)
	public void payOnclick(View v){
		//判断用户是否快速点击
		if (ClickTime.isFastDoubleClick()){
			alertMsg(PayActivity.this, "请勿多次提交");
		} else {
			// The number in the text field wins over the login phone, so the user can top up
			// another line.
			UserPhone = telphone.getText()+"";
			// Only 11-character input is accepted; nothing checks that it is made of digits.
			if(UserPhone!="" && UserPhone.length() == 11){
				System.out.println(payPrice);
				// The button stays disabled until a NetFail, Check_NPay, AddOrderFail,
				// RechargeFail or RQF_PAY message turns it back on, which blocks a second parallel
				// order.
				pay_btn.setClickable(false);
				// The full tier value is checked here, not the discounted payPrice.
				checkPay(UserPhone, rechargePrice);
			}else{
				alertMsg(PayActivity.this, "请输入正确手机号");
			}			
		}

	}
	/**
	 * 发布成功与失败提示框
	 * @param act
	 * @param content
	 */
	private void alertMsg(Activity act,String content){
		AppMsg appMsg = AppMsg.makeText(act,content, AppMsg.STYLE_INFO);
		appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		appMsg.setDuration(2500);
		appMsg.show();

	}
	/**
	 * 团购支付时候,根据餐饮基金计算其实支付的金额
	 */
	public void tuanView(){
		// Turns on clamped pricing for later tier clicks; it is reached only through
		// getRedPercentSuccess.
		TuanTag =true;
		// The deduction is the smaller of the available balance and the percent times the tier.
		// For example, tier 50, percent 0.1 and balance 3 give a cap of 5, a deduction of 3 and
		// payPrice 47.
		Double maxDeduction = rechargePrice*TuanRedPercent;

		if(TuanaAmount > maxDeduction){
			TuanDeduction = maxDeduction ;
		} else {
			TuanDeduction = TuanaAmount ;
		}
		payPrice = rechargePrice - TuanDeduction ;

		familyprice.setText(""+payPrice);
		me_redbag_balance.setText(""+TuanaAmount);
		me_redbag_deducte.setText(""+TuanDeduction);
		me_redbag_save.setText(""+CostSave);

	}

	/**
	 * Message codes switched on in mHandler. RQF_PAY is 1 and NetFail is 0, and checkPay's
	 * onFailure sends the literal 0, so it shows up as NetFail.
	 */
	private static final int UpdateRedBagSuccess = 6;
	private static final int UpdateRedBagFail = 7;
	private static final int UpdateOrderSuccess = 8;
	private static final int UpdateOrderFail = 9;
	private static final int RechargeSuccess = 11;
	private static final int RechargeFail = 10;
	private static final int AddOrderSuccess = 4;
	private static final int AddOrderFail = 5;
	private static final int NetFail = 0;
	private static final int getRedTotalSuccess = 13;
	private static final int getRedTotalFail = 14;
	private static final int getRedPercentSuccess = 15;
	private static final int getRedPercentFail = 16;
	private static final int Check_YPay = 17;
	private static final int Check_NPay = 18;
	/**
	 * AddOrderSuccess overwrites this with the server's order ID before pay() builds out_trade_no;
	 * changeOrderState and recharge also embed it.
	 */
	private String oid = "123456789";//服务器返回的订单ID
	/**
	 * Encrypts the UTF-8 message with DES in CBC mode and PKCS5 padding, using the key bytes both
	 * as the DES key and as the IV. The DES IV must be 8 bytes, so init succeeds only when the key
	 * encodes to exactly 8 UTF-8 bytes.
	 */
	public static byte[] encryptToBytes(String message, String key) throws Exception {    
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");    
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));    
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");    
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);    
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));    
		cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);    
		byte[] encryptedData = cipher.doFinal(message.getBytes("UTF-8"));    
		return encryptedData;    
	} 


	/**
	 * 抵扣的话费，每次更新红包时调用
	 */
	public void updateTuanRed(){
		// Records the group-buy deduction actually used, with redusedtype 1; the request runs
		// without waiting for a reply, and no handler message is sent.
		String Phone = login.GetPhone().substring(2);
		int redusedtype = 1;
		Double price_get = TuanDeduction;
		int RID = 8888;
		// The JSON is built by plain string concatenation, so no value is escaped.
		final String params ="{\"UserPhone\":"+Phone+",\"redusedtype\":"+redusedtype+",\"price_get\":"+price_get+""+RID+"\"}";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each request thread builds its own SSLContext around a myX509TrustManager and
				// passes the resulting socket factory to HttpUtilsSimple; the same block repeats
				// in every POST method here.
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Red/AddRedDetail", params, sf);
			}
		}).start();
	}

	/**
	 * 获取红包抵扣比率
	 * 用于计算实际支付
	 */
	public void getRedPercent(){
		// Second step of the group-buy refresh; it is called only from getRedTotalSuccess, so
		// TuanaAmount and CostSave are already set when its reply arrives.
		String Phone = login.GetPhone().substring(2);
		final String params ="{\"userphone\":"+Phone+"}";
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				final String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Red/GetRedPercent", params, sf);
				if(resultString != null && !resultString.equals("")){
					Gson gson = new Gson();
					APIResult<String> result = null;
					try{
						result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());
						if(result.getState().equals("success")){
							Message msg = new Message();
							msg.what = getRedPercentSuccess;
							// The message text is passed on as a String; getRedPercentSuccess
							// parses it as a double.
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}else{
							Message msg = new Message();
							msg.what = getRedPercentFail;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}		
					}catch(Exception e){
						Message msg = new Message();
						msg.what = getRedPercentFail;
						msg.obj = "";
						mHandler.sendMessage(msg); 
					}		
				}else{
					Message msg = new Message();
					msg.what = NetFail;
					msg.obj = "";
					mHandler.sendMessage(msg); 
				}
			}
		}).start();
	}

	/**
	 * 获取节省餐饮基金及总额
	 */
	public void getRedTotal(){
		// First step of the group-buy refresh; a successful reply leads to getRedPercent and then
		// to tuanView.
		String Phone = login.GetPhone().substring(2);
		
		final String params ="{\"userphone\":"+Phone+"}";
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				final String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Red/GetRedTotal", params, sf);
				if(resultString != null && !resultString.equals("")){
					Gson gson = new Gson();
					APIResult<CashBagBean> result = null;
					try{
						result = gson.fromJson(resultString, new TypeToken<APIResult<CashBagBean>>() {}.getType());
						if(result.getState().equals("success")){
							Message msg = new Message();
							msg.what = getRedTotalSuccess;
							// Here getMsg carries a CashBagBean, which getRedTotalSuccess casts
							// back without a check.
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}else{
							Message msg = new Message();
							msg.what = getRedTotalFail;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}		
					}catch(Exception e){
						Message msg = new Message();
						msg.what = getRedTotalFail;
						msg.obj = "";
						mHandler.sendMessage(msg); 
					}	
				}else{
					Message msg = new Message();
					msg.what = NetFail;
					msg.obj = "";
					mHandler.sendMessage(msg); 
				}
			}
		}).start();
	}
	
	/**
	 * 充值话费,订单状态更新后调用
	 * @param Phone
	 * @param price
	 */
	public void recharge(String Phone,double price){
		// The amount arrives in cents from UpdateOrderSuccess; the message is DES-encrypted,
		// Base64-encoded and wrapped in a Json field.
		String message = "{\"Phone\":"+Phone+",\"Price\":"+price+""+oid+"\"}";
		String key = "";
		BASE64 base64 = new BASE64();
		String desMessage = "";
		// If encryption throws, the stack trace is printed and the request is still sent with
		// desMessage at its initial value.
		try {
			desMessage = new String(base64.encode(PayActivity.encryptToBytes(message, key)));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final String params ="{\"Json\":\""+desMessage+"\"}";
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				final String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/User/UserRechargeByOid", params, sf);
				if(resultString != null && !resultString.equals("")){
					Gson gson = new Gson();
					APIResult<String> result = null;
					try{
						result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());
						if(result.getState().equals("success")){
							Message msg = new Message();
							msg.what = RechargeSuccess;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}else{
							Message msg = new Message();
							msg.what = RechargeFail;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}		
					}catch(Exception e){
						e.printStackTrace();
						Message msg = new Message();
						msg.what = RechargeFail;
						msg.obj = "";
						mHandler.sendMessage(msg); 
					}	
				}else{
					Message msg = new Message();
					msg.what = NetFail;
					msg.obj = "";
					mHandler.sendMessage(msg); 
				}
			}
		}).start();
	}
	/**
	 * 抵扣红包后,更改用户红包
	 */
	public void changeUserRed(){
		// Marks the used red packet after a payment; it is called only when the extra parses as an
		// integer.
		String Phone = login.GetPhone().substring(2);
		String UID = login.GetUid() +"";

		String ID = "";
		int RedType = 0;
		try {
			// getStringExtra does not throw for a missing extra, so the catch is not reached that
			// way and RedType is always set to -1.
			ID = getIntent().getStringExtra("");
			RedType = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String params =""+ID+",\"UID\":"+UID+",\"UserPhone\":\""+Phone+"\",\"RedType\":"+RedType+"}";
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				final String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/User/EditUserRed", params, sf);
				if(resultString != null && !resultString.equals("")){
					Gson gson = new Gson();
					APIResult<String> result = null;
					try{
						result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());
						// A reply that parses as APIResult<String> with state success sends no
						// message; success is reported only when that parse throws and the UserRed
						// form parses instead.
						if(result.getState().equals("success")){
							
						}else{
							Message msg = new Message();
							msg.what = UpdateRedBagFail;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}		
					}catch(Exception e){
						try{
							APIResult<UserRed> result2 = gson.fromJson(resultString, new TypeToken<APIResult<UserRed>>() {}.getType());
							if(result2.getState().equals("success")){
								Message msg = new Message();
								msg.what = UpdateRedBagSuccess;
								msg.obj = "更新红包成功！";
								mHandler.sendMessage(msg); 
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}else{
					Message msg = new Message();
					msg.what = UpdateRedBagFail;
					msg.obj = "";
					mHandler.sendMessage(msg); 
				}
			}
		}).start();
	}
	/**
	 * 更改订单状态
	 */
	public void changeOrderState(int ostatus){
		// The order status goes in as a bare number, with 6 after payment and 7 after recharge;
		// the reply is handled in UpdateOrderSuccess, which reads OrderTag to pick the next step.
		String params ="{\"OrderStatue\":"+ostatus+""+oid+"}";
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				final String resultString = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Order/UpdataOrder", params, sf);
				if(resultString != null && !resultString.equals("")){
					Gson gson = new Gson();
					APIResult<String> result = null;
					try{
						result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());
						if(result.getState().equals("success")){

							Message msg = new Message();
							msg.what = UpdateOrderSuccess;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 	
						}else{
							Message msg = new Message();
							msg.what = UpdateOrderFail;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}		
					}catch(Exception e){
						e.printStackTrace();
						Message msg = new Message();
						msg.what = UpdateOrderFail;
						// getString reads a resource and is called on this worker thread before
						// the message is posted.
						msg.obj = getString(R.string.network_error);
						mHandler.sendMessage(msg); 
					}		
				}else{
					Message msg = new Message();
					msg.what = NetFail;
					msg.obj = "";
					mHandler.sendMessage(msg); 
				}
			}
		}).start();
	}

	/**
	 * 添加订单,需要在用户点击支付时触发。首先发送给服务器用户订单，服务器返回OID，然后调用支付
	 */
	public void addOrder(){

		//用户名&用户ID&用户手机&产品名称&产品id&价格
		final LoginHelper login = new LoginHelper(getApplicationContext());
		int PID = 1234;
		// The product name joins the tier value and the amount charged, so the server sees both.
		String ProductName = ""+rechargePrice+""+payPrice+")";
		Double Amount = rechargePrice;
		String Phone = UserPhone;
		int UID = login.GetUid();
		String Name = "";
		try {
			Name = login.GetUserInfo().getUserName();
		} catch (Exception e3) {

		}
		// Amount is rechargePrice, the full tier value, not the discounted payPrice.
		final String params ="{\"PID\":"+PID+",\"ProductName\":\""+ProductName+"\",\"UID\":"+UID+",\"Amount\":"+Amount+",\"Name\":\""+Name+"\",\"Phone\":\""+Phone+"\"}";
		System.out.println("params===="+params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SSLContext sslContext = null;
				myX509TrustManager xtm =new myX509TrustManager();
				try {
					sslContext = SSLContext.getInstance("SSL");
					X509TrustManager[] xtmArray = {xtm};		
					sslContext.init(null, xtmArray, new java.security.SecureRandom());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
				SSLSocketFactory sf= sslContext.getSocketFactory();	
				final String resultString = HttpUtilsSimple.executeHttpPostJSONSSLUA("https://203.0.113.10/app_api/Order/AddOrder", params, sf, AppUA);

				if(resultString != null && !resultString.equals("")){
					Gson gson = new Gson();
					APIResult<String> result = null;
					try{
						result = gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());

						// A success reply whose msg is a plain string is ignored; the expected
						// order reply has an object msg, so this parse throws, and the catch
						// parses it as OrderInfo.
						if(result.getState().equals("success")){
							//Nothing to do																				

						}else{
							Message msg = new Message();
							msg.what = AddOrderFail;
							msg.obj = result.getMsg();
							mHandler.sendMessage(msg); 
						}		
					}catch(Exception e){
						try{
							OrderInfo result2 = gson.fromJson(resultString, OrderInfo.class);
							if(result2.getState().equals("success")){
								//Store OID and Bank to send to Ali
								Message msg = new Message();
								msg.what = AddOrderSuccess;
								// The message carries the OrderInfoBean whose OID AddOrderSuccess
								// stores in the oid field.
								msg.obj = result2.getMsg();
								mHandler.sendMessage(msg); 
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}		
				}else{
					Message msg = new Message();
					msg.what = NetFail;
					msg.obj = "";
					mHandler.sendMessage(msg); 
				}
			}
		}).start();
	}
	/**
	 * 支付的过程中检测金额
	 * @param phone
	 * @param amount
	 */
	public void checkPay(String phone,Double amount){
		try {
			// Starts an empty key store and wraps it in MySSLSocketFactory for the xUtils GET; it
			// is a different mechanism from the HttpUtilsSimple POSTs.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			org.apache.http.conn.ssl.SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configSSLSocketFactory(sf);
			// The phone and amount go into the query string unencoded; a double such as 50.0
			// appears as "50.0".
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://203.0.113.10/app_api/User/CheckPay?phone="+phone+"&amount="+amount, new RequestCallBack() {
				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					String resultString = (String) responseInfo.result;
					// 创建Gson
					Gson gson = new Gson();
					// An onSuccess body that Gson cannot parse throws inside the callback, and no
					// message is sent, so the pay button stays disabled.
					APIResult<String> result = (APIResult<String>) gson.fromJson(resultString, new TypeToken<APIResult<String>>() {}.getType());

					if (result.getState().equals("success")) {
						Message msg = new Message();
						msg.what = Check_YPay;
						msg.obj = result.getMsg();
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = Check_NPay;
						msg.obj = result.getMsg();
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Message msg1 = new Message();
					msg1.what = 0;
					msg1.obj = "";
					mHandler.sendMessage(msg1);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 支付方法
	 */
	public void pay(double price) {

		try {
			// Signs the order string with Rsa.sign, URL-encodes only the signature, then appends
			// it and the sign_type field to form the string AliPay expects.
			String orderInfo = getNewOrderInfo(price);
			// 根据商家私钥，对待签名串进行签名
			String sign = Rsa.sign(orderInfo, "");
			// 仅需要对sign 做URL编码
			sign = URLEncoder.encode(sign);

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();
			
			Log.i(TAG, "start pay");
			Log.i(TAG, "info = " + payInfo);

			// 开启一个新线程进行支付，实际应用时可能希望增加ProgressDialog等
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造AliPay 对象
					AliPay alipay = new AliPay(PayActivity.this, mHandler);
					// 调用支付接口
					String result = alipay.pay(payInfo);
					Log.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The toast catches only errors raised while building or signing the order, before the
			// thread starts.
			Toast.makeText(PayActivity.this, "调用远程服务失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 完整的符合支付宝参数规范的订单信息
	 */
	private String getNewOrderInfo(double price) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("");
		sb.append("\"&out_trade_no=\"");
		sb.append(oid);
		sb.append("\"&subject=\"");
		sb.append(""+rechargePrice+"("+UserPhone+""+AppVersion);
		sb.append("\"&body=\"");
		sb.append(""+price+"");
		sb.append("\"&total_fee=\"");
		sb.append(price);
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码	
		sb.append(URLEncoder.encode("http://203.0.113.10/sp/notify_url.aspx"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("");

		// it_b_pay "1m" is the payment timeout value placed in the order string.
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return sb.toString();
	}
	/**
	 * get the out_trade_no for an order.
	 * 
	 */
	private Object getOutTradeNo() {
		// Joins the formatted date and a random int, then keeps the first 15 characters; substring
		// throws if the joined text is shorter than that.
		SimpleDateFormat format = new SimpleDateFormat("");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		Log.d(TAG, "outTradeNo: " + key);
		return key;
	}

	/**
	 * The handler is created with the activity on the main thread, so every posted message is
	 * handled there, and the view and field changes below do not race the worker threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result resultObj = null;
			try {
				resultObj = new Result((String) msg.obj);
			} catch (Exception e2){
				e2.printStackTrace();
			}
			switch (msg.what) {
			case NetFail:
				alertMsg(PayActivity.this,getString(R.string.network_error));
				pay_btn.setClickable(true);
				break;
			// Handles the raw AliPay result; the button is turned back on in both branches.
			case RQF_PAY:
				try {
					String strRet = (String) msg.obj;
					// Only a result that contains "9000" starts the follow-up chain: the order
					// update to status 6, then the recharge, then the update to status 7.
					if (strRet.indexOf("9000") != -1) {
						alertMsg(PayActivity.this, "");
						pay_btn.setClickable(true);
						// 支付成功后,更改订单状态,并改变用户红包

						OrderTag = 6;
						changeOrderState(OrderTag);

						try {
							// Integer.valueOf throws for a null or non-numeric extra, and the
							// empty catch skips changeUserRed without a message.
							String BagID = getIntent().getStringExtra("");
							// BagID为数字时才更改用户红包
							Integer.valueOf(BagID).intValue();
							changeUserRed();
						} catch (Exception e) {
						}
						if(BagIDTag.equals("TuanPay")){
							updateTuanRed();

						}
					} else {
						pay_btn.setClickable(true);
						alertMsg(PayActivity.this, "");
					}		
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				break;
			case getRedTotalSuccess:
				// Stores the balance and savings, then asks for the percent; tuanView runs only
				// after both replies.
				CashBag = (CashBagBean) msg.obj;
				TuanaAmount = CashBag.getTotal();
				CostSave = CashBag.getCostsave();
				try {
					getRedPercent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case getRedPercentSuccess:
				// A non-numeric message string throws NumberFormatException here; the switch has
				// no catch for it.
				TuanRedPercent = Double.valueOf((String)msg.obj);
				tuanView();
				break;

			case RechargeSuccess:
				// Runs the second status update; OrderTag is set to 7 first, so UpdateOrderSuccess
				// ends the chain.
				alertMsg(PayActivity.this, ""+UserPhone+""+rechargePrice+"元,15分钟内到账。");
				OrderTag = 7;
				changeOrderState(OrderTag);
				break;
			case RechargeFail:
				pay_btn.setClickable(true);
				break;
			case UpdateOrderSuccess:
				if(OrderTag==6){

					// Cents conversion for the recharge API; for example, a 50 tier becomes
					// 5000.0.
					double price = rechargePrice*100;//充值的价格 单位为分
					recharge(UserPhone,price);

				}else if(OrderTag==7){
					//充值完成
				}
				break;
			case AddOrderSuccess:
				//插入成功会获得OID
				alertMsg(PayActivity.this, "即将进行支付");
				// The stored order ID is needed before pay(), because getNewOrderInfo reads it as
				// out_trade_no.
				oid = ((OrderInfoBean) msg.obj).getOID();

				if(BagIDTag.equals("TuanPay")){
					// In group-buy mode, payment goes ahead only if the amount charged is at least
					// 90% of the tier. For example, tier 100 and payPrice 92 go ahead, while
					// payPrice 85 only shows a message, and the button stays disabled.
					if(payPrice >= 0.9*rechargePrice){
						pay(payPrice);	
					}else{
						GlobalMethod.alertMsg(PayActivity.this, "");
					}
				}else{
					// In plain mode, payment goes ahead only when the "Price" deduction is at most
					// 10; otherwise the button is not turned back on.
					if(doublePrice<=10){ 
						pay(payPrice);	
					}else{
						GlobalMethod.alertMsg(PayActivity.this,"" );
					}
				}
				break;

			case AddOrderFail:
				String message = (String)msg.obj;
				alertMsg(PayActivity.this, message );
				pay_btn.setClickable(true);		
				break;
			case Check_YPay:
				// Order creation runs only after the server accepts the amount.
				addOrder();
				break;
			case Check_NPay:
				GlobalMethod.alertMsg(PayActivity.this, (String) msg.obj);
				pay_btn.setClickable(true);
				break;
			case UpdateOrderFail:
				alertMsg(PayActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	// 阿里支付结束
	public void setDefaultBackGround() {
		// Clears every tier highlight so that onClick can mark just the chosen one.
		fifty.setImageResource(R.drawable.fillet_bg);
		onethundred.setImageResource(R.drawable.fillet_bg);
		threethundred.setImageResource(R.drawable.fillet_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_redbag_fifty:
			setDefaultBackGround();
			fifty.setImageResource(R.drawable.kuang);
			// In group-buy mode the deduction is clamped as in tuanView, with the tier fixed at
			// 50; before tuanView has run, the plain formula applies with doublePrice still 0.
			if(TuanTag){
				Double maxDeduction = TuanRedPercent*50;
				if(TuanaAmount > maxDeduction){
					TuanDeduction = maxDeduction ;
				} else {
					TuanDeduction = TuanaAmount ;
				}
				me_redbag_deducte.setText(""+TuanDeduction);
				payPrice = 50 - TuanDeduction ;
				familyprice.setText(""+payPrice);
				rechargePrice = 50;
			}else{
				double groupPrice = 50-doublePrice;
				familyprice.setText(""+groupPrice);
				payPrice = groupPrice;
				rechargePrice = 50;
			}
			break;

		case R.id.me_redbag_onethundred:
			setDefaultBackGround();
			onethundred.setImageResource(R.drawable.kuang);
			if(TuanTag){
				// For example, percent 0.2 and balance 30 give a cap of 20, a deduction of 20 and
				// payPrice 80.
				Double maxDeduction = TuanRedPercent*100;
				if(TuanaAmount > maxDeduction){
					TuanDeduction = maxDeduction ;
				} else {
					TuanDeduction = TuanaAmount ;
				}
				me_redbag_deducte.setText(""+TuanDeduction);
				payPrice = 100 - TuanDeduction ;
				familyprice.setText(""+payPrice);
				rechargePrice = 100;
			}else{
				double groupPrice = 100 -doublePrice;
				familyprice.setText(""+groupPrice);
				payPrice = groupPrice;
				rechargePrice = 100;
			}
			break;
		case R.id.me_redbag_threethundred:
			setDefaultBackGround();
			threethundred.setImageResource(R.drawable.kuang);
			if(TuanTag){
				// With the same percent 0.2 and balance 30, the cap is 60, so the whole balance of
				// 30 is used and payPrice is 270.
				Double maxDeduction = TuanRedPercent*300;
				if(TuanaAmount > maxDeduction){
					TuanDeduction = maxDeduction ;
				} else {
					TuanDeduction = TuanaAmount ;
				}
				me_redbag_deducte.setText(""+TuanDeduction);
				payPrice = 300 - TuanDeduction ;
				familyprice.setText(""+payPrice);
				rechargePrice = 300;
			}else{
				// In plain mode, each tier subtracts the same fixed "Price" deduction; for
				// example, 300 minus 5 is 295.
				double groupPrice = 300 - doublePrice;
				familyprice.setText(""+groupPrice);
				payPrice = groupPrice;
				rechargePrice = 300;
			}
			break;
		default:
			break;
		}
	}
}
