/*
 * Shows points records in a list, one row per MyJiFenBean with its weekday, creation time, reason
 * text and points change, using the shouzujilu_item row layout. Rows are recycled through a Holder
 * kept in the view tag, so the four text views are found once per inflated row.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.MyJiFenBean;

import java.util.List;

/**
 * Points records: weekday, time, what the points were for and the signed amount.
 */
public class MyJiFen_itemAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference; getCount, getItem and getView all index into it, so a
	 * position must stay below its size.
	 */
	private List<MyJiFenBean> list;
	private LayoutInflater inflate;

	public MyJiFen_itemAdapter(List<MyJiFenBean> list, Context context) {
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
			convertView = inflate.inflate(R.layout.shouzujilu_item, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All four fields are overwritten on each bind, which clears whatever a recycled row
		// showed.
		holder.tv_day.setText(list.get(position).getWeek());
		holder.tv_time.setText(list.get(position).getCreateTime());
		holder.tv_content.setText(list.get(position).getContent());
		// The amount is shown as the bean gives it; any sign comes from the bean value, not from
		// this code.
		holder.tv_jifen.setText(list.get(position).getTransIntegration());
		return convertView;
	}

	class Holder {
		private TextView tv_day, tv_time, tv_content, tv_jifen;
	}
}
