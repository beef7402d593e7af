/*
 * Lists the parcels of one express order, filling carrier, tracking code, recipient, phone and
 * address from each KeyDeliveryItemBean. The charge is filled too, with two decimals, unless the
 * order status passed in is 4. The status is fixed for the adapter's life, so every row takes the
 * same branch.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.KeyDeliveryItemBean;

import java.util.List;

/**
 * Parcels of a one-tap express order. A failed order (status 4) has no charge, so its rows hide it.
 */
public class KeyDeliveryDetailAdapter extends BaseAdapter {
	private List<KeyDeliveryItemBean> list;
	private LayoutInflater inflate;
	/**
	 * Order status is given once at construction, and getView compares it with 4 for each row.
	 */
	private int orderStatus;

	public KeyDeliveryDetailAdapter(Context context, List<KeyDeliveryItemBean> list, int orderStatus) {
		this.list = list;
		this.orderStatus = orderStatus;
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
			// Inflate key_delivery_details_item and look up its six text views only when there is
			// no row to reuse.
			convertView = inflate.inflate(R.layout.key_delivery_details_item, null);
			holder.tv_kuaidi = (TextView) convertView.findViewById(R.id.tv_kuaidi);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The bean is read once and reused for every field of the row.
		KeyDeliveryItemBean bean = list.get(position);
		holder.tv_kuaidi.setText(bean.getExpressCompanyName());
		holder.tv_code.setText(bean.getExpressCode());
		holder.tv_name.setText(bean.getRecipientName());
		holder.tv_phone.setText(bean.getRecipientPhone());
		holder.tv_address.setText(bean.getParcelAddress());
		if (orderStatus == 4) {
			holder.tv_money.setVisibility(View.GONE);
		} else {
			// The charge is rounded to two places, so 8.5 becomes "￥8.50" and 3.0 becomes "￥3.00".
			holder.tv_money.setText("￥" + String.format("%.2f", bean.getExpressCharge()));
		}
		return convertView;
	}

	class Holder {
		private TextView tv_kuaidi, tv_code, tv_name, tv_phone, tv_address, tv_money;
	}
}
