/*
 * Plain holder for one points record: record id, content, creation time, weekday text and the
 * points change.
 */
package com.cyrerel.shequ.bean;

/**
 * One points record, with its signed amount as text.
 */
public class MyJiFenBean {
	private String acctTranDetailId;
	private String content;
	private String createTime;
	/**
	 * Held as text, so any sign is part of the string and code that adds or compares amounts has
	 * to parse it first.
	 */
	private String transIntegration;
	/**
	 * Weekday text kept apart from createTime, so it is not derived from it here.
	 */
	private String week;

	public void setAcctTranDetailId(String acctTranDetailId) {
		this.acctTranDetailId = acctTranDetailId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTransIntegration() {
		return transIntegration;
	}

	public void setTransIntegration(String transIntegration) {
		this.transIntegration = transIntegration;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
