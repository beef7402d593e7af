/*
 * Supplies the unit picker popup with one text row per WuYeDanYuanMsgBean, showing its getDanYan
 * value.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.WuYeDanYuanMsgBean;

import java.util.List;

/**
 * The user's units in the unit picker popup, one line of text each.
 */
public class PopListAdapter extends BaseAdapter {
	private List<WuYeDanYuanMsgBean> list;
	private LayoutInflater inflate;

	public PopListAdapter(Context context, List<WuYeDanYuanMsgBean> list) {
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
		// Ids are the row positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when there is no row to reuse; no holder is cached, so the text view is
		// found again with findViewById on each bind and its text is replaced.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.item, null);
		}
		((TextView) convertView.findViewById(R.id.dan_yuan)).setText(list.get(position).getDanYan());
		return convertView;
	}
}
