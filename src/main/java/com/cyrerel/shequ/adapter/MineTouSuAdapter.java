/*
 * Binds the user's complaint records to list rows. Each row loads a portrait image by URL through
 * the shared ImageLoadView loader and fills title, date and message text from a MineTouSuBean. The
 * constructor prepares ImageLoadView before any row binds. getView caches each row's four views in
 * a Holder stored as the view tag, so recycled rows skip the lookups.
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
import com.cyrerel.shequ.bean.MineTouSuBean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * The user's complaints: portrait, title, date and short text.
 */
public class MineTouSuAdapter extends BaseAdapter {
	private List<MineTouSuBean> list;
	private LayoutInflater inflate;

	public MineTouSuAdapter(Context context, List<MineTouSuBean> list) {
		this.list = list;
		inflate = LayoutInflater.from(context);
		// Must run before getView, whose displayImage call passes ImageLoadView.options.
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
		// On the first use of a row, mine_tousu_item is inflated and its views are looked up once.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.mine_tousu_item, null);
			holder.tousu_image = (ImageView) convertView.findViewById(R.id.tousu_image);
			holder.tousu_text_title = (TextView) convertView.findViewById(R.id.tousu_text_title);
			holder.tousu_riqi = (TextView) convertView.findViewById(R.id.tousu_riqi);
			holder.tousu_msg = (TextView) convertView.findViewById(R.id.tousu_msg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is set on every bind, so a recycled row never keeps text or an image from
		// the complaint it showed before.
		ImageLoadView.loader.displayImage(list.get(position).getImage(), holder.tousu_image, ImageLoadView.options);
		holder.tousu_text_title.setText(list.get(position).getTousu_text_title());
		holder.tousu_riqi.setText(list.get(position).getTousu_riqi());
		holder.tousu_msg.setText(list.get(position).getTousu_msg());
		return convertView;
	}

	class Holder {
		private ImageView tousu_image;
		private TextView tousu_text_title, tousu_riqi, tousu_msg;
	}
}
