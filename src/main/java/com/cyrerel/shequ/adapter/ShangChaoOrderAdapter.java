/*
 * Lists the products of a supermarket order. Each row is bound through the overridable
 * show(Holder, int), which casts the item to OrderItemListBean and passes image URL, name, price
 * and count to Holder.show. Because the list is typed List<?>, a subclass can keep the row layout
 * and only change show to read another bean type. Rows are recycled through the Holder kept in the
 * view tag.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * Products of a supermarket order: image, name, unit price and count. ShangChaoConfirnOrderAdapter
 * shows cart items in the same rows.
 */
public class ShangChaoOrderAdapter extends BaseAdapter {
	/**
	 * The element type is left open and show decides the cast, so the list must hold the type the
	 * active show expects or the cast throws ClassCastException.
	 */
	private List<?> list;
	private LayoutInflater inflate;

	public ShangChaoOrderAdapter(Context context, List<?> list) {
		this.list = list;
		inflate = LayoutInflater.from(context);
		// Prepares ImageLoadView before Holder.show passes ImageLoadView.options to displayImage.
		ImageLoadView.initOption();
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
			convertView = inflate.inflate(R.layout.shangpin_qingdan_item, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.product_price = (TextView) convertView.findViewById(R.id.product_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All binding goes through show, so a subclass changes what is shown without touching
		// inflation or recycling.
		show(holder, position);
		return convertView;
	}

	protected void show(Holder holder, int position) {
		OrderItemListBean bean = (OrderItemListBean) getItem(position);
		holder.show(bean.getPrimaryImageUrl(), bean.getProductName(), bean.getProductPrice(), bean.getProductCount());
	}

	class Holder {
		private ImageView iv_img;
		private TextView tv_product_name, product_price, tv_count;

		/**
		 * Sets all four views from plain values: the price gets two decimals, so 5.0 becomes
		 * "￥5.00", and a count of 3 becomes "x3".
		 */
		void show(String imageUrl, String name, double price, int count) {
			ImageLoadView.loader.displayImage(imageUrl, iv_img, ImageLoadView.options);
			tv_product_name.setText(name);
			product_price.setText("￥" + String.format("%.2f", price));
			tv_count.setText("x" + count);
		}
	}
}
