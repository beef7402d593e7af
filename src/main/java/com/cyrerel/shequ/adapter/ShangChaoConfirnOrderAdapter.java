package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.GouWuCheDRBean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * Cart items on the order confirm page: image, name, sale price and count.
 */
public class ShangChaoConfirnOrderAdapter extends BaseAdapter {
	private List<GouWuCheDRBean> list;
	private LayoutInflater inflate;

	public ShangChaoConfirnOrderAdapter(Context context, List<GouWuCheDRBean> list) {
		this.list = list;
		inflate = LayoutInflater.from(context);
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
		GouWuCheDRBean bean = list.get(position);
		ImageLoadView.loader.displayImage(bean.getPrimaryImageUrl(), holder.iv_img, ImageLoadView.options);
		holder.tv_product_name.setText(bean.getProductName());
		holder.product_price.setText("￥" + String.format("%.2f", bean.getSalePrice()));
		holder.tv_count.setText("x" + bean.getProductCount());
		return convertView;
	}

	class Holder {
		private ImageView iv_img;
		private TextView tv_product_name, product_price, tv_count;
	}
}
