package com.cyrerel.shequ.adapter;

import android.content.Context;

import com.cyrerel.shequ.bean.Bill_MenuBean;

import java.util.List;

/**
 * Paid parking bills; the rows are those of the property bills.
 */
public class ParkingMenuAdapter extends WuYebillMenuAdapter {

	public ParkingMenuAdapter(List<Bill_MenuBean> list, Context context) {
		super(list, context);
	}
}
