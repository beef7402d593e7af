/*
 * Stand-in for the Alipay SDK's payment task. Alipay is not reachable here, so every payment ends
 * unpaid (status 4000, never 9000 or 8000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
