package com.cyrerel.shequ.adapter;

import android.content.Context;

import com.cyrerel.shequ.bean.GouWuCheDRBean;

import java.util.List;

/**
 * Cart items on the order confirm page: image, name, sale price and count.
 */
public class ShangChaoConfirnOrderAdapter extends ShangChaoOrderAdapter {

	public ShangChaoConfirnOrderAdapter(Context context, List<GouWuCheDRBean> list) {
		super(context, list);
	}

	@Override
	protected void show(Holder holder, int position) {
		GouWuCheDRBean bean = (GouWuCheDRBean) getItem(position);
		holder.show(bean.getPrimaryImageUrl(), bean.getProductName(), bean.getSalePrice(), bean.getProductCount());
	}
}
