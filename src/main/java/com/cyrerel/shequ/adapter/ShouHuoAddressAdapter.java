/*
 * Lists delivery addresses, one row per GuanLiAddressItemBean with name, phone number and address.
 * An address whose getMoren value is 1 gets a default marker in front. Rows are recycled through a
 * Holder kept in the view tag.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.GuanLiAddressItemBean;

import java.util.List;

/**
 * Addresses to deliver to: name, phone and address, the default address marked.
 */
public class ShouHuoAddressAdapter extends BaseAdapter {
	private List<GuanLiAddressItemBean> list;
	private LayoutInflater inflate;

	public ShouHuoAddressAdapter(Context context, List<GuanLiAddressItemBean> list) {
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
			convertView = inflate.inflate(R.layout.shouhuo_address_item, null);
			holder.sh_name = (TextView) convertView.findViewById(R.id.sh_name);
			// sh_names is filled with the phone number, not a second name.
			holder.sh_names = (TextView) convertView.findViewById(R.id.sh_names);
			holder.sh_address = (TextView) convertView.findViewById(R.id.sh_address);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GuanLiAddressItemBean bean = list.get(position);
		holder.sh_name.setText(bean.getName());
		holder.sh_names.setText(bean.getPhoneNumber());
		// Only the value 1 adds the "[默认]" prefix; any other value, 0 included, shows the bare
		// address. The text is rebuilt on every bind, so a recycled row loses a marker that no
		// longer applies.
		holder.sh_address.setText(bean.getMoren() == 1 ? "[默认]" + bean.getAddress() : bean.getAddress());
		return convertView;
	}

	class Holder {
		private TextView sh_name, sh_names, sh_address;
	}
}
