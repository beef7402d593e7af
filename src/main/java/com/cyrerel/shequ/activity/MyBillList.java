/*
 * Shows the bill menu and opens the matching bill list for each entry. The property and parking
 * entries open the same WuYeBillActivity and differ only by the integer "type" extra, 1 and 2. The
 * salary entry opens JiaZhengBillList without extras, and the back area closes the screen.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;

public class MyBillList extends BaseActivity implements View.OnClickListener {

	private ListView list;
	private LinearLayout iv_backs,ll_park,ll_wuye,ll_salary;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	/**
	 * Reused across taps; every case replaces it with a new Intent before starting.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybilllist);		
		initView();
	}

	public void initView() {
		tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("我的账单");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		ll_park = (LinearLayout) findViewById(R.id.ll_park);
		ll_wuye = (LinearLayout) findViewById(R.id.ll_wuye);
		ll_salary = (LinearLayout) findViewById(R.id.ll_salary);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		ll_park.setOnClickListener(this);
		ll_wuye.setOnClickListener(this);
		ll_salary.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		// type 1 marks the property entry; the parking entry below sends 2 to the same activity.
		case R.id.ll_wuye:
			intent = new Intent(MyBillList.this, WuYeBillActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.ll_park:
			intent = new Intent(MyBillList.this, WuYeBillActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.ll_salary:
			intent = new Intent(MyBillList.this, JiaZhengBillList.class);
			startActivity(intent);
			break;
		}
	}

}
