/*
 * Stand-in for the WeChat SDK's request base class (share and pay requests).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
