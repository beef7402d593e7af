/*
 * Collects a deposit amount and opens PayMoney_JiaZhengActivity with it, the forwarded order id
 * and a transaction type of 1. It reuses the jz_pay_money layout from the wage screen but hides
 * the linear_ss section. Unlike the wage screen, it sends no remark or integral rate. A static
 * reference to the live instance is kept for the lifetime of the activity.
 */
package com.cyrerel.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.HttpUtil;

//缴付押金
public class FuYaJinActivity extends Activity implements View.OnClickListener{
	private LinearLayout iv_backs,linear_ss;
	private TextView tv_xiaoqu,tv_jiaofei;
	private ImageView iv_jiaofei;
	private EditText et_paymoney;
	private Button ok_btn;
	private String paymoney;
	/**
	 * Points to the most recently created instance, set in onCreate so other screens can reach it, and cleared in onDestroy.
	 */
	public static FuYaJinActivity fuyajinactivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jz_pay_money);
		fuyajinactivity=this;
		init();
	}
	@Override
	protected void onDestroy() {
		// The identity check leaves the reference alone if a newer instance has already replaced
		// it.
		if (fuyajinactivity==this) {
			fuyajinactivity=null;
		}
		super.onDestroy();
	}

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		linear_ss=(LinearLayout)findViewById(R.id.linear_ss);
		// Hides a block of the shared layout that the wage screen leaves visible.
		linear_ss.setVisibility(View.GONE);
		tv_xiaoqu=(TextView)findViewById(R.id.tv_xiaoqu);
		tv_jiaofei=(TextView)findViewById(R.id.tv_jiaofei);
		iv_jiaofei=(ImageView)findViewById(R.id.iv_jiaofei);
		
		ok_btn=(Button)findViewById(R.id.ok_btn);
		et_paymoney=(EditText)findViewById(R.id.et_paymoney);
		
		ok_btn.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu.setText("付押金");
		HttpUtil.setPricePoint(et_paymoney);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs://返回
			this.finish();
			break;
		case R.id.ok_btn://支付押金
			// A trimmed amount of only spaces is treated as empty and stops the payment.
			paymoney=et_paymoney.getText().toString().trim();
			if (TextUtils.isEmpty(paymoney)) {
				HttpUtil.showToast(this, "请输入支付金额");
				return;
			}
			Intent intent=new Intent(FuYaJinActivity.this,PayMoney_JiaZhengActivity.class);
			// Passes on whatever order id the launching intent carried, which is null if none was
			// given.
			intent.putExtra("orderId", this.getIntent().getStringExtra("orderId"));
			intent.putExtra("payAmount", paymoney);
			// Transaction type 1 marks a deposit; the wage screen uses 3.
			intent.putExtra("transType", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	 
}
