/*
 * Lists withdrawals, one row per TiXianMingXiBean with its weekday, finish time, bank card text
 * and amount. Rows are recycled through a Holder kept in the view tag.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.TiXianMingXiBean;

import java.util.List;

/**
 * Withdrawals: weekday, finish time, the bank card text and the amount.
 */
public class TiXianMingXiAdapter extends BaseAdapter {
	private List<TiXianMingXiBean> list;
	private LayoutInflater inflate;

	/**
	 * Keeps the caller's list by reference for getCount, getItem and getView.
	 */
	public TiXianMingXiAdapter(Context context, List<TiXianMingXiBean> list) {
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflate tixian_mingxi_item and find its four text views only for a new row.
			convertView = inflate.inflate(R.layout.tixian_mingxi_item, null);
			holder.mingxi_date = (TextView) convertView.findViewById(R.id.mingxi_date);
			holder.mingxi_time = (TextView) convertView.findViewById(R.id.mingxi_time);
			holder.yinhangka = (TextView) convertView.findViewById(R.id.yinhangka);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All four texts are overwritten on each bind, so a recycled row shows only the current
		// withdrawal.
		holder.mingxi_date.setText(list.get(position).getDate());
		holder.mingxi_time.setText(list.get(position).getTime());
		holder.yinhangka.setText(list.get(position).getYinHangKa());
		// The amount is shown as money leaving the account: a "- " prefix is joined to the bean
		// value as given, so "200.00" reads "- 200.00".
		holder.tv_money.setText("- " + list.get(position).getMoney());
		return convertView;
	}

	class Holder {
		private TextView mingxi_date, mingxi_time, yinhangka, tv_money;
	}
}
