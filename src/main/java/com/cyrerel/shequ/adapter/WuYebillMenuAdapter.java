/*
 * Shows pages of paid bills, one outer row per Bill_MenuBean, with each record of the page as a
 * detail line inside that row. getView reuses the outer row but rebuilds its inner LinearLayout on
 * every call. It inflates one detail line per Bill_MenuitemBean and fills six TextViews from the
 * bean's strings. There is no holder, so the detail container is looked up again on each call.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.Bill_MenuBean;
import com.cyrerel.shequ.bean.Bill_MenuitemBean;

import java.util.List;

/**
 * Paid bills, one row per loaded page: each record of the page is a line of that row, with its
 * weekday, payment time, content, address, bill month and amount.
 */
public class WuYebillMenuAdapter extends BaseAdapter {
	private List<Bill_MenuBean> list;
	private LayoutInflater inflate;

	public WuYebillMenuAdapter(List<Bill_MenuBean> list, Context context) {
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
		// Only the outer row is recycled; the detail lines are rebuilt further down.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.wuyebillmenu_item, null);
		}
		LinearLayout ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
		// A recycled row still holds the lines of the page it showed before, so without this step
		// old and new lines would pile up; a page with an empty record list leaves the row with no
		// lines.
		ll_detail.removeAllViews();
		for (Bill_MenuitemBean bean : list.get(position).getList()) {
			// Passing ll_detail with attachToRoot false gives the line layout params from that
			// container without attaching it; addView below attaches it once it is filled.
			View item = inflate.inflate(R.layout.wuyebillmenu_item2, ll_detail, false);
			((TextView) item.findViewById(R.id.tv_week)).setText(bean.getWeek());
			((TextView) item.findViewById(R.id.tv_time)).setText(bean.getTime());
			((TextView) item.findViewById(R.id.tv_content)).setText(bean.getContent());
			((TextView) item.findViewById(R.id.tv_address)).setText(bean.getAddress());
			((TextView) item.findViewById(R.id.day)).setText(bean.getDay());
			((TextView) item.findViewById(R.id.tv_money)).setText(bean.getMoney());
			ll_detail.addView(item);
		}
		return convertView;
	}
}
