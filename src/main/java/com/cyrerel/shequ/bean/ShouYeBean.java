/*
 * Plain holder for one property notice or activity: id, title, time, description and two image
 * fields, all strings set and read through accessors.
 */
package com.cyrerel.shequ.bean;

/**
 * One property notice or activity.
 */
public class ShouYeBean {
	/**
	 * Description text kept exactly as received; no truncation happens here.
	 */
	private String detailDesc;
	/**
	 * This field and url are separate strings, each with its own setter.
	 */
	private String iv_bigimg;
	/**
	 * String id of the notice or activity.
	 */
	private String propertyNoticeActivityId;
	private String time;
	private String title;
	private String url;

	public String getDetailDesc() {
		return detailDesc;
	}

	public void setDetailDesc(String detailDesc) {
		this.detailDesc = detailDesc;
	}

	public String getIv_bigimg() {
		return iv_bigimg;
	}

	public void setIv_bigimg(String iv_bigimg) {
		this.iv_bigimg = iv_bigimg;
	}

	public String getPropertyNoticeActivityId() {
		return propertyNoticeActivityId;
	}

	public void setPropertyNoticeActivityId(String propertyNoticeActivityId) {
		this.propertyNoticeActivityId = propertyNoticeActivityId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
