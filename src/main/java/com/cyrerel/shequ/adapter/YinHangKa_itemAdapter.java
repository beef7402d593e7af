/*
 * Lists the user's bank cards from a list the caller passes in, reusing rows through a Holder tag
 * that caches the two TextViews. Each row shows the bank name and a description built from the
 * card tail.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.YinHangKaItemBean;

import java.util.List;

/**
 * The user's bank cards: bank name and card ending. Taps are left to the list's item listener.
 */
public class YinHangKa_itemAdapter extends BaseAdapter {
	private List<YinHangKaItemBean> list;
	private LayoutInflater inflate;

	public YinHangKa_itemAdapter(List<YinHangKaItemBean> list, Context context) {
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
		// Inflates and looks up the views only for a fresh row; a recycled row gets its cached
		// Holder back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.yinhangka_item, null);
			holder.tv_card = (TextView) convertView.findViewById(R.id.tv_card);
			holder.tv_dec = (TextView) convertView.findViewById(R.id.tv_dec);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_card.setText(list.get(position).getBankName());
		// The card tail is placed between two fixed labels by string concatenation, so a null tail
		// appears as the text "null".
		holder.tv_dec.setText("尾号" + list.get(position).getCardTail() + "储蓄卡");
		return convertView;
	}

	class Holder {
		private TextView tv_card, tv_dec;
	}
}
