package com.cyrerel.shequ.bean;

/**
 * One chat bubble; left true shows it on the left, false on the right.
 */
public class ChatMsgEntity {
	private boolean left;
	private String text;
	private String time;

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
