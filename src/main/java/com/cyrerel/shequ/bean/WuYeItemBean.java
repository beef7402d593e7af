/*
 * Holder for a bill item: date, licence plate, garage type, amounts, pay states, a
 * propertyFeeBillId and a nested Bill_list_item list. The Boolean checked flag has two getters,
 * getChecked and isChecked, that return the same field. Because the flag is boxed, both return
 * null until setChecked runs, and unboxing that null throws.
 */
package com.cyrerel.shequ.bean;

import java.util.List;

public class WuYeItemBean {
	/**
	 * good_money is kept as text, so any arithmetic needs parsing first.
	 */
	private String date, licensePlateNum, garageType, good_money;
	private String propertyFeeBillId;//物业费账单id
	private String yunxing_fei,yunxing_pay_state;
	public String getYunxing_pay_state() {
		return yunxing_pay_state;
	}

	public void setYunxing_pay_state(String yunxing_pay_state) {
		this.yunxing_pay_state = yunxing_pay_state;
	}

	/**
	 * The setter keeps the list reference it is given, and getList returns that same reference.
	 */
	private List<Bill_list_item> list;

	public String getPropertyFeeBillId() {
		return propertyFeeBillId;
	}

	public void setPropertyFeeBillId(String propertyFeeBillId) {
		this.propertyFeeBillId = propertyFeeBillId;
	}

	public List<Bill_list_item> getList() {
		return list;
	}

	public void setList(List<Bill_list_item> list) {
		this.list = list;
	}

	/**
	 * Same field as isChecked. Either name can be used, and both return null until set.
	 */
	public Boolean getChecked() {
		return checked;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGood_money() {
		return good_money;
	}

	public void setGood_money(String good_money) {
		this.good_money = good_money;
	}

	public int getGood_pay_state() {
		return good_pay_state;
	}

	public String getLicensePlateNum() {
		return licensePlateNum;
	}

	public void setLicensePlateNum(String licensePlateNum) {
		this.licensePlateNum = licensePlateNum;
	}

	public String getGarageType() {
		return garageType;
	}

	public void setGarageType(String garageType) {
		this.garageType = garageType;
	}

	public void setGood_pay_state(int good_pay_state) {
		this.good_pay_state = good_pay_state;
	}

	/**
	 * Defaults to 0 when unset, while the String yunxing_pay_state stays null until set.
	 */
	private int good_pay_state;
	private Boolean checked;

	public Boolean isChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public String getYunxing_fei() {
		return yunxing_fei;
	}

	public void setYunxing_fei(String yunxing_fei) {
		this.yunxing_fei = yunxing_fei;
	}
}
