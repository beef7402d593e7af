/*
 * Shows the order menu and opens the order list for the chosen category: supermarket, housekeeping
 * or delivery service. Each tap starts a new activity without extras and keeps this screen in the
 * back stack. The header icon opens PublicMessageActivity, and the back area closes the screen.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;

public class MyDingDanActivity extends BaseActivity implements View.OnClickListener {

 private LinearLayout iv_backs,ll_shangchao,ll_jiazheng,ll_delivery;
 private TextView tv_jiaofei,tv_xiaoqu;
 private ImageView iv_jiaofei;
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.mydingdan);
	 init();
	 }


	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		ll_shangchao = (LinearLayout) findViewById(R.id.ll_shangchao);
		ll_jiazheng = (LinearLayout) findViewById(R.id.ll_jiazheng);
		ll_delivery = (LinearLayout) findViewById(R.id.ll_delivery);
		tv_xiaoqu.setText("我的订单");
		// The header text button is hidden, while the icon next to it stays visible and clickable.
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		ll_shangchao.setOnClickListener(this);
		ll_jiazheng.setOnClickListener(this);
		// All views bound above must exist in mydingdan; otherwise findViewById returns null and
		// these listener calls throw.
		ll_delivery.setOnClickListener(this);
	}

/*
 * 控件点击事件处理
 */
	@Override
	public void onClick(View v) {
		// Each row id maps to exactly one target activity; ids not listed here do nothing.
		switch(v.getId()){
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent1 = new Intent(MyDingDanActivity.this,PublicMessageActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_shangchao://点击商超订单item
			Intent shangchao = new Intent(MyDingDanActivity.this,CommunitySupermarketActivity1.class);
			startActivity(shangchao);
			break;
		case R.id.ll_jiazheng://点击家政订单item
			Intent jiazheng = new Intent(MyDingDanActivity.this,CommunityJiaZhengActivity.class);
			startActivity(jiazheng);
			break;
			
		case R.id.ll_delivery://点击代取服务订单
			Intent delivery = new Intent(MyDingDanActivity.this,KeyDeliveryOrderListActivity.class);
			startActivity(delivery);
			break;
		}
		
	}

	
	
}
