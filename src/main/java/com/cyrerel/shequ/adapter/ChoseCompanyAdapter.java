/*
 * Shows express companies in a list. Each row loads the company logo by URL through the shared
 * ImageLoadView loader and sets the company name beside it. Rows are recycled through a Holder
 * kept in the view tag.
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
import com.cyrerel.shequ.bean.ChoseCompanyBean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * Express companies: logo and name.
 */
public class ChoseCompanyAdapter extends BaseAdapter {
	private List<ChoseCompanyBean> list;
	private LayoutInflater inflate;

	public ChoseCompanyAdapter(List<ChoseCompanyBean> list, Context context) {
		this.list = list;
		inflate = LayoutInflater.from(context);
		// Runs before any row is drawn, so the displayImage call in getView can pass
		// ImageLoadView.options.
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
		// A null convertView means there is no row to recycle, so one is inflated and its two
		// views are cached in a Holder; otherwise the cached Holder is taken back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.chosecompany_item, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.deliver_name = (TextView) convertView.findViewById(R.id.deliver_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Called on every bind, recycled rows included, so the image view gets the current row's
		// URL instead of keeping the previous one.
		ImageLoadView.loader.displayImage(list.get(position).getLogoUrl(), holder.iv_img, ImageLoadView.options);
		holder.deliver_name.setText(list.get(position).getExpressCompanyName());
		return convertView;
	}

	class Holder {
		private ImageView iv_img;
		private TextView deliver_name;
	}
}
