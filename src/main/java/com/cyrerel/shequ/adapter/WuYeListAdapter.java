/*
 * Lists unpaid property or parking bills. Each bind restores the check box from the bean and
 * attaches a listener that updates both the bean and checkedBillIds when the user taps it. It also
 * shows or hides the plate and rebuilds the bill item lines inside ll_detail from scratch. The
 * bean's checked flag and checkedBillIds together record the selection, and only taps on a check
 * box change them.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.Bill_list_item;
import com.cyrerel.shequ.bean.WuYeItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Unpaid property or parking bills with a check box each: bill month, licence plate (parking
 * bills only) and one line per bill item. checkedBillIds holds the ids of the checked bills, in the order
 * they were checked.
 */
public class WuYeListAdapter extends BaseAdapter {
	private List<WuYeItemBean> list;
	private LayoutInflater inflate;
	/**
	 * Public so the screen holding the adapter can read the selection. Ids are added on check and
	 * removed on uncheck, and remove takes out only the first matching id.
	 */
	public ArrayList<String> checkedBillIds = new ArrayList<String>();

	public WuYeListAdapter(Context context, List<WuYeItemBean> list) {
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
			convertView = inflate.inflate(R.layout.wuye_order_item, null);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final WuYeItemBean bean = list.get(position);
		// checked is null until the bill is first tapped
		holder.checkbox.setChecked(Boolean.TRUE.equals(bean.isChecked()));
		// A new listener is set on every bind because rows are recycled: it captures this row's
		// bean, so a reused check box never updates the bill it showed before. setChecked above
		// fires no click, so restoring the state leaves checkedBillIds alone.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				bean.setChecked(checked);
				if (checked) {
					checkedBillIds.add(bean.getPropertyFeeBillId());
				} else {
					checkedBillIds.remove(bean.getPropertyFeeBillId());
				}
			}
		});
		holder.tv_date.setText(bean.getDate());
		// Visibility is set in both branches because a recycled row may carry GONE from a property
		// bill into a parking bill.
		if (bean.getLicensePlateNum() == null) {
			holder.tv_name.setVisibility(View.GONE);
		} else {
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_name.setText(bean.getLicensePlateNum());
		}
		// Clears the lines left by the previous bill before adding this bill's lines; without it a
		// reused row would stack both.
		holder.ll_detail.removeAllViews();
		for (Bill_list_item item : bean.getList()) {
			// Inflated against ll_detail with attach set to false, so the line gets layout params
			// from the container and is added only by the addView below.
			View line = inflate.inflate(R.layout.wuye_bill_item_2, holder.ll_detail, false);
			((TextView) line.findViewById(R.id.tv_billname)).setText(item.getName());
			((TextView) line.findViewById(R.id.tv_billmoney)).setText("￥" + item.getMoney());
			holder.ll_detail.addView(line);
		}
		return convertView;
	}

	class Holder {
		private CheckBox checkbox;
		private TextView tv_date, tv_name;
		private LinearLayout ll_detail;
	}
}
