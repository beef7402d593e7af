package com.cyrerel.shequ.bean;

/**
 * One named amount: a line of a property or parking bill, or a service intro item (name and link).
 */
public class Bill_list_item {
	private String money;
	private String name;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
