/*
 * Stand-in for the Alipay SDK's AliPay (com.alipay.android.app.sdk): there is no Alipay here, so pay()
 * answers at once, in Alipay's result form, that the user cancelled (resultStatus 6001) unless a test
 * has set paid, when it answers success (9000).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay
{
	/** set by a test to have the next payments succeed */
	public static volatile boolean paid;

	public AliPay(Activity activity, Handler handler)
	{
	}

	/**
	 * Unlike Alipay, orderInfo is never validated here, only echoed back on success.
	 */
	public String pay(String orderInfo)
	{
		if (paid)
		{
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
