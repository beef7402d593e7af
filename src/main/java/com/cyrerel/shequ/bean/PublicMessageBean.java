/*
 * Holds one pushed message's ID, type and content as Strings. Because the type is text, any check
 * on it compares string values.
 */
package com.cyrerel.shequ.bean;

public class PublicMessageBean {
	private String pushMessageId;
	private String messageType;
	private String messageContent;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPushMessageId() {
		return pushMessageId;
	}

	public void setPushMessageId(String pushMessageId) {
		this.pushMessageId = pushMessageId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

}
