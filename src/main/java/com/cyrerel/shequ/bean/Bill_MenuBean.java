package com.cyrerel.shequ.bean;

import java.util.List;

/**
 * One page of bill records, shown as one group of rows.
 */
public class Bill_MenuBean {
	private List<Bill_MenuitemBean> list;

	public List<Bill_MenuitemBean> getList() {
		return list;
	}

	public void setList(List<Bill_MenuitemBean> list) {
		this.list = list;
	}
}
