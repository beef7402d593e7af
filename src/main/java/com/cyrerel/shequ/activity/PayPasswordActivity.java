/*
 * Menu for the payment password: init titles the header "支付密码", hides the header's extra text and
 * icon, and wires three rows to onClick. onClick finishes on the back row, opens ZhiFuMiMa from
 * the forget row, or opens ModifyPayPasswordActivity from the modify row.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;

public class PayPasswordActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_jiaofei;
	private TextView tv_jiaofei;
	private TextView tv_xiaoqu;// 标题
	private LinearLayout iv_backs;
	private RelativeLayout modify_password_btn,forget_password_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_password);
		init();
	}
    
	private void init() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("支付密码");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		// tv_jiaofei and iv_jiaofei are hidden here, leaving only the title and back row in the
		// header.
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		forget_password_btn = (RelativeLayout)findViewById(R.id.forget_password_btn);
		modify_password_btn = (RelativeLayout)findViewById(R.id.modify_password_btn);
		iv_backs.setOnClickListener(this);
		modify_password_btn.setOnClickListener(this);
		forget_password_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two password rows start a new activity without finishing this one, so leaving either
		// screen returns here.
		switch(v.getId())
		{
		 case R.id.iv_backs:
			finish();
			break;
		 case R.id.forget_password_btn:
			 startActivity(new Intent(PayPasswordActivity.this,ZhiFuMiMa.class));
			 break;
		 case R.id.modify_password_btn:
			 startActivity(new Intent(PayPasswordActivity.this,ModifyPayPasswordActivity.class));
			 break;
		}
	}
}
