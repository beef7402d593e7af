/*
 * Supplies notice rows to a list view from a list of WuYeTongZhiFragment_Bean that the caller
 * passes in. getView inflates a row only when no recycled view is offered and caches its four
 * child views in a Holder stored as the view's tag. It then binds the cover image, title, content
 * and time for the position. Images go through the shared ImageLoadView loader with
 * ImageLoadView.options, which the constructor prepares before any row is drawn.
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
import com.cyrerel.shequ.bean.WuYeTongZhiFragment_Bean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * Property notices of the notice tab: small cover image, title, short text and time.
 */
public class WuYeTongZhiFragment_Adapter extends BaseAdapter {
	/**
	 * Kept by reference, so entries the caller adds or removes show up after notifyDataSetChanged
	 * without building a new adapter.
	 */
	private List<WuYeTongZhiFragment_Bean> list;
	private LayoutInflater inflate;

	public WuYeTongZhiFragment_Adapter(List<WuYeTongZhiFragment_Bean> list, Context context) {
		this.list = list;
		inflate = LayoutInflater.from(context);
		// Called once here because getView passes ImageLoadView.options to every displayImage
		// call, so the options must be set up before the first row is bound.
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
		// The position doubles as the id, so ids change whenever entries are inserted or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to recycle: inflate one, look up its views once
		// and keep them in the tag so reused rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.wuyegonggao_tz_item, null);
			holder.iv_theme = (ImageView) convertView.findViewById(R.id.iv_theme);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_themecontent = (TextView) convertView.findViewById(R.id.tv_themecontent);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still shows the text and image
		// of the position it held before.
		ImageLoadView.loader.displayImage(list.get(position).getUrl(), holder.iv_theme, ImageLoadView.options);
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_themecontent.setText(list.get(position).getContent());
		holder.tv_time.setText(list.get(position).getTime());
		return convertView;
	}

	class Holder {
		private ImageView iv_theme;
		private TextView tv_title, tv_themecontent, tv_time;
	}
}
