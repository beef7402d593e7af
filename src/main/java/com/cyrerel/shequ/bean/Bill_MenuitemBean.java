/*
 * Plain holder of six text fields for one bill record, filled through setters and read by
 * WuYebillMenuAdapter. The adapter puts each value into its own TextView of a detail line. All
 * values are strings, so amounts and dates arrive already formatted.
 */
package com.cyrerel.shequ.bean;

/**
 * One paid bill or wage record in the bill history.
 */
public class Bill_MenuitemBean {
	private String address;
	private String content;
	/**
	 * Shown in the TextView with id day of the detail line.
	 */
	private String day;
	private String money;
	private String time;
	private String week;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
