/*
 * Lists employer comments on a worker. Each row loads a portrait by URL through ImageLoadView,
 * sets nickname, comment and time, and picks one of five star drawables from the score. Rows are
 * recycled through a Holder kept in the view tag, and every field, the star image included, is
 * reset on each bind.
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
import com.cyrerel.shequ.bean.TemperyEmployDetailItemBean;
import com.cyrerel.shequ.view.ImageLoadView;

import java.util.List;

/**
 * Employer comments on a worker: portrait, nickname, star score, comment and time. A score outside
 * 1 to 5 shows no stars.
 */
public class TemperyEmployDetailItemAdapter extends BaseAdapter {
	/**
	 * Indexed by score minus one, so index 0 is the one-star image and index 4 the five-star
	 * image.
	 */
	private static final int[] STARS = { R.drawable.xingxing1, R.drawable.xingxing2,
			R.drawable.xingxing3, R.drawable.xingxing4, R.drawable.xingxing5 };
	private List<TemperyEmployDetailItemBean> list;
	private LayoutInflater inflate;

	public TemperyEmployDetailItemAdapter(List<TemperyEmployDetailItemBean> list, Context context) {
		this.list = list;
		inflate = LayoutInflater.from(context);
		// Prepares ImageLoadView before getView passes ImageLoadView.options to displayImage.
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
			convertView = inflate.inflate(R.layout.temperyemploydetailcomment, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The bean is read once and used for every field of the row.
		TemperyEmployDetailItemBean bean = list.get(position);
		ImageLoadView.loader.displayImage(bean.getUrl(), holder.iv_head, ImageLoadView.options);
		holder.tv_name.setText(bean.getName());
		// The range check keeps the index within 0 to 4: a score of 3 picks STARS[2], xingxing3,
		// while a score of 0 or 6 never indexes the array.
		if (bean.getStar() >= 1 && bean.getStar() <= 5) {
			holder.iv_star.setImageResource(STARS[bean.getStar() - 1]);
		} else {
			// Cleared explicitly because a recycled row would otherwise keep the stars of the
			// comment it showed before.
			holder.iv_star.setImageDrawable(null);
		}
		holder.tv_content.setText(bean.getContent());
		holder.tv_time.setText(bean.getTime());
		return convertView;
	}

	class Holder {
		private ImageView iv_head, iv_star;
		private TextView tv_name, tv_content, tv_time;
	}
}
