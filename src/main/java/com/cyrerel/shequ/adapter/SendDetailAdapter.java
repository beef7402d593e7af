/*
 * Lists a parcel's tracking steps, setting each row's description and time and colouring both by
 * the step's own position field. Rows are recycled through a Holder kept in the view tag.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.SendDetailItemBean;

import java.util.List;

/**
 * Tracking steps of a parcel, latest first; the latest step (position 0) is highlighted.
 */
public class SendDetailAdapter extends BaseAdapter {
	private List<SendDetailItemBean> list;
	private LayoutInflater inflate;

	public SendDetailAdapter(List<SendDetailItemBean> list, Context context) {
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
			// Inflate senddetial_item and cache its two text views only when there is no row to
			// reuse.
			convertView = inflate.inflate(R.layout.senddetial_item, null);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The colour is chosen from the bean's getPosition, not the list index, so the highlight
		// follows whichever step the data marks 0. Both values are opaque ARGB ints: the first is
		// for that step, the second for every other step.
		int color = list.get(position).getPosition() == 0 ? 0xFF33AA33 : 0xFF888888;
		holder.tv_context.setText(list.get(position).getContent());
		// Colours are set on every bind, so a recycled row never keeps the highlight of the row it
		// showed before.
		holder.tv_context.setTextColor(color);
		holder.tv_time.setText(list.get(position).getTime());
		holder.tv_time.setTextColor(color);
		return convertView;
	}

	class Holder {
		private TextView tv_context, tv_time;
	}
}
