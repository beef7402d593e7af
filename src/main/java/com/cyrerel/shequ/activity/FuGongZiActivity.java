/*
 * Collects a wage payment amount and an optional remark, then opens PayMoney_JiaZheng_GongZi with
 * them. The order id and integral rate come unchanged from the intent that launched this screen,
 * and the transaction type is fixed at 3. The shared jz_pay_money layout is reused, with the
 * header's secondary text and icon hidden and the title set in init.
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

/**
 * 缴付工资
 */
public class FuGongZiActivity extends Activity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private EditText et_paymoney,beizhu;
	private Button ok_btn;
	private String paymoney,beizhu_msg;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this instance.
	 */
	public static FuGongZiActivity fugongziactivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jz_pay_money);
		fugongziactivity=this;
		init();
	}

	@Override
	protected void onDestroy() {
		// The identity check stops an older instance being destroyed late from clearing the
		// reference to a newer one.
		if (fugongziactivity == this) {
			fugongziactivity = null;
		}
		super.onDestroy();
	}

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		et_paymoney = (EditText) findViewById(R.id.et_paymoney);
		beizhu=(EditText)findViewById(R.id.beizhu);
		
		ok_btn.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu.setText("付工资");
		HttpUtil.setPricePoint(et_paymoney);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:// 返回
			this.finish();
			break;
		case R.id.ok_btn:// 支付工资
			// Both inputs are trimmed, so an amount of only spaces counts as empty and is
			// rejected. The remark may be empty and is still sent.
			paymoney = et_paymoney.getText().toString().trim();
			beizhu_msg = beizhu.getText().toString().trim();
			if (TextUtils.isEmpty(paymoney)) {
				HttpUtil.showToast(this, "请输入支付金额！");
				return;
			}
			Intent intent=new Intent(FuGongZiActivity.this,PayMoney_JiaZheng_GongZi.class);
			intent.putExtra("orderId", this.getIntent().getStringExtra("orderId"));
			// Falls back to 0 when the launching intent carries no integralRate.
			intent.putExtra("integralRate", this.getIntent().getDoubleExtra("integralRate",0));
			// The amount is forwarded as the raw string; only emptiness is checked here.
			intent.putExtra("payAmount", paymoney);
			// The wage payment sends 3, where the deposit screen sends 1 to a different payment
			// activity.
			intent.putExtra("transType", 3);
			intent.putExtra("tradingRemark", beizhu_msg);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
