package com.cyrerel.shequ.bean;

/**
 * One chat bubble; msgType true shows it on the left, false on the right.
 */
public class ChatMsgEntity {
	private boolean msgType;
	private String text;
	private String time;

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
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
