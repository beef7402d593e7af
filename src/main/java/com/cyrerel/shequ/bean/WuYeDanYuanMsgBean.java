package com.cyrerel.shequ.bean;

/**
 * One unit address of the user, with its display text.
 */
public class WuYeDanYuanMsgBean {
	private String danYan;
	private String userAddressId;

	public String getDanYan() {
		return danYan;
	}

	public void setDanYan(String danYan) {
		this.danYan = danYan;
	}

	public String getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(String userAddressId) {
		this.userAddressId = userAddressId;
	}
}
