/*
 * Feeds a list view with ChoseCommunity_Bean rows. Each row shows the community name, and under it
 * the area name joined directly to the street address. Rows are recycled through a Holder kept in
 * the view tag, so each row's two text views are looked up only once.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.ChoseCommunity_Bean;

import java.util.List;

/**
 * Found communities: the name, and the area with the street address under it.
 */
public class ChoseCommunityAdapter extends BaseAdapter {
	/**
	 * Only the reference to the caller's list is stored, so getCount and getView read whatever it
	 * holds at the time they run.
	 */
	private List<ChoseCommunity_Bean> list;
	private LayoutInflater inflate;

	public ChoseCommunityAdapter(List<ChoseCommunity_Bean> list, Context context) {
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
			convertView = inflate.inflate(R.layout.chosecommunity_item, null);
			holder.tv_community = (TextView) convertView.findViewById(R.id.tv_community);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_community.setText(list.get(position).getCommunityName());
		// No separator is added, so an area "X District" and an address "12 Road" show as "X
		// District12 Road".
		holder.tv_address.setText(list.get(position).getAreaFullName()
				+ list.get(position).getDetailAddress());
		return convertView;
	}

	class Holder {
		private TextView tv_community, tv_address;
	}
}
