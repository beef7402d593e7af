/*
 * Plain holder for one tracking step of a parcel: its text, time and position in the list.
 */
package com.cyrerel.shequ.bean;

/**
 * One tracking step of a parcel; position 0 is the latest.
 */
public class SendDetailItemBean {
	private String content;
	/**
	 * Defaults to 0, so a step whose position was never set counts as the latest.
	 */
	private int position;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
