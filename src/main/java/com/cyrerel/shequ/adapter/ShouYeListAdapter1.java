/*
 * Shows property notices and activities. For each ShouYeBean a row loads its cover image by URL
 * through the shared ImageLoadView loader, then sets title, description and time. ImageLoadView is
 * prepared in the constructor before any row binds, and rows are recycled through a Holder kept in
 * the view tag.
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
import com.cyrerel.shequ.bean.ShouYeBean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * Property notices and activities: small cover image, title, description and time.
 */
public class ShouYeListAdapter1 extends BaseAdapter {
	private List<ShouYeBean> list;
	private LayoutInflater inflate;

	public ShouYeListAdapter1(List<ShouYeBean> list, Context context) {
		this.list = list;
		inflate = LayoutInflater.from(context);
		// Needed before getView runs, since each bind passes ImageLoadView.options to
		// displayImage.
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
		// Inflate shouye_item and cache its four views only when there is no row to reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.shouye_item, null);
			holder.iv_url = (ImageView) convertView.findViewById(R.id.iv_url);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The image is requested on every bind, recycled rows included, so the view gets the
		// current notice's URL.
		ImageLoadView.loader.displayImage(list.get(position).getUrl(), holder.iv_url, ImageLoadView.options);
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_content.setText(list.get(position).getDetailDesc());
		holder.tv_time.setText(list.get(position).getTime());
		return convertView;
	}

	class Holder {
		private ImageView iv_url;
		private TextView tv_title, tv_content, tv_time;
	}
}
