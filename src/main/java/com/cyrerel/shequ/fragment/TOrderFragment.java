/*
 * Shows the order-category page with three rows, supermarket, housekeeping and key delivery, and
 * opens the matching screen when one is tapped. onCreateView inflates the layout and wires the
 * rows, and onClick lets a tap through only when the stored login flag is set.
 */
package com.cyrerel.shequ.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.CommunityJiaZhengActivity;
import com.cyrerel.shequ.activity.CommunitySupermarketActivity1;
import com.cyrerel.shequ.activity.KeyDeliveryOrderListActivity;
import com.cyrerel.shequ.activity.LoginActivity;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class TOrderFragment extends Fragment implements View.OnClickListener{
	private LinearLayout ll_shangchao,ll_jiazheng,ll_delivery,linear_titles;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		// Inflating with a null root means the layout_* attributes on the layout's root element
		// have no parent to apply to.
		view = inflater.inflate(R.layout.mydingdan, null);
		initView();
		return view;
	}
	private void initView() {
		linear_titles=(LinearLayout) view.findViewById(R.id.linear_titles);
		// This fragment hides the layout's title strip.
		linear_titles.setVisibility(View.GONE);
		ll_shangchao=(LinearLayout) view.findViewById(R.id.ll_shangchao);
		ll_jiazheng=(LinearLayout) view.findViewById(R.id.ll_jiazheng);
		ll_delivery=(LinearLayout) view.findViewById(R.id.ll_delivery);
		
		ll_shangchao.setOnClickListener(this);
		ll_jiazheng.setOnClickListener(this);
		ll_delivery.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the exact string "true" counts as logged in. Any other value shows the toast, opens
		// LoginActivity and returns before the switch, so no order screen opens.
		if("true".equals(SharePreferenceUtils.read("login", getActivity()))){
			
		}else{
			HttpUtil.showToast(getActivity(), "请先登录");
			startActivity(new Intent(getActivity(),LoginActivity.class));
			return ;
		}
		// A view id other than these three falls through the switch and does nothing.
		switch(v.getId()){
		case R.id.ll_shangchao:// 超市列表
			startActivity(new Intent(getActivity(),CommunitySupermarketActivity1.class));
			break;
		case R.id.ll_jiazheng:// 社区家政
			startActivity(new Intent(getActivity(),CommunityJiaZhengActivity.class));
			break;
		case R.id.ll_delivery:// 钥匙代送服务工单列表
			startActivity(new Intent(getActivity(),KeyDeliveryOrderListActivity.class));
			break;
		}
	}
}
