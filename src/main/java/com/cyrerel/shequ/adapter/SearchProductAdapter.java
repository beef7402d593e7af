/*
 * Shows product search results, one row per SearchProductBean with its name and slogan, recycling
 * rows through a Holder kept in the view tag.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.SearchProductBean;

import java.util.List;

/**
 * Products found by the search: name and slogan.
 */
public class SearchProductAdapter extends BaseAdapter {
	private List<SearchProductBean> list;
	private LayoutInflater inflate;

	/**
	 * Keeps the caller's list; getCount follows its size, so the list view picks up changes only
	 * after notifyDataSetChanged is called.
	 */
	public SearchProductAdapter(List<SearchProductBean> list, Context context) {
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
		// On the first bind of a row, searchproductitem is inflated and the name and slogan views
		// are looked up once.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.searchproductitem, null);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tv_product_slogan = (TextView) convertView.findViewById(R.id.tv_product_slogan);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both texts are overwritten each time, so no text carries over from a recycled row.
		holder.tv_product_name.setText(list.get(position).getProductName());
		holder.tv_product_slogan.setText(list.get(position).getSlogan());
		return convertView;
	}

	class Holder {
		private TextView tv_product_name, tv_product_slogan;
	}
}
