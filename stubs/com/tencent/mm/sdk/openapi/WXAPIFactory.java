/*
 * Stand-in for the WeChat SDK's API factory. WeChat is not installed here, so the handle registers
 * nothing and sends nothing: both calls answer false and no payment is ever reported.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
