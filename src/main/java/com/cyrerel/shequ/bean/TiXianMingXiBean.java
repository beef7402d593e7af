/*
 * Plain holder for one withdrawal record: date, time, amount and bank card text, all strings.
 */
package com.cyrerel.shequ.bean;

/**
 * One withdrawal record.
 */
public class TiXianMingXiBean {
	/**
	 * Date and time are separate strings, and neither is parsed here.
	 */
	private String date;
	/**
	 * The amount is text, so it has to be parsed before any arithmetic.
	 */
	private String money;
	private String time;
	private String yinHangKa;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public String getYinHangKa() {
		return yinHangKa;
	}

	public void setYinHangKa(String yinHangKa) {
		this.yinHangKa = yinHangKa;
	}
}
