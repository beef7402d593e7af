/*
 * Lists YuEMingXiBean records, one row each, showing week, a signed amount, description and create
 * time. The amount text is parsed as a double and formatted to two decimals. It is prefixed "- "
 * when dcFlag is "2" and "+ " when it is "1". Rows are recycled through a Holder kept in the view
 * tag.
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
import com.cyrerel.shequ.bean.YuEMingXiBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class YuEMingXi_itemAdapter extends BaseAdapter {
	private List<YuEMingXiBean> list;
	private Context context;
	private LayoutInflater inflate;
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * The pattern always keeps at least one integer digit and exactly two decimals. For example,
	 * 0.5 becomes "0.50" and 1234.5 becomes "1234.50", with no grouping separator.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	public YuEMingXi_itemAdapter(List<YuEMingXiBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.yuemingxi_item, null);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.tv_day.setText(list.get(position).getWeek());
		// A null dcFlag throws here. A flag other than "1" or "2" leaves tv_money untouched, so a
		// recycled row shows the previous item's amount. A transAmount that is not numeric makes
		// parseDouble throw NumberFormatException.
		if (list.get(position).getDcFlag().equals("2")) {
			holder.tv_money.setText("- "+df.format(Double.parseDouble(list.get(position).getTransAmount())));
		} else if (list.get(position).getDcFlag().equals("1")) {
			holder.tv_money.setText("+ "+df.format(Double.parseDouble(list.get(position).getTransAmount())));
		}
		holder.tv_content.setText(list.get(position).getDescription());
		holder.tv_time.setText(list.get(position).getCreateTime());
		 
		return convertView;
	}

	class Holder {
		private ImageView iv_img;
		private TextView tv_money, tv_day, tv_content, tv_time;
	}

}
