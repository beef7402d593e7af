package com.cyrerel.shequ.bean;

/**
 * One property notice or activity of the notice list.
 */
public class WuYeTongZhiFragment_Bean {
	private String content;
	private String propertyNoticeActivityId;
	private String time;
	private String title;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
