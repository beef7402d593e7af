/*
 * Service and feedback screen with four actions. It can go back, open the public message list from
 * the header icon, dial the service number shown on screen, or open the feedback form. All clicks
 * are routed through one onClick switch on the view id.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;

//服务与反馈界面
public class FuWuAndFanKuiActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei,fuwu_phone;
	private ImageView iv_jiaofei;
	private RelativeLayout fuwu_fankui_return, fankui_btn;
	private LinearLayout guanli_linear;
	private RelativeLayout rl_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwu_fankui);
		init();
	}

	private void init() {
		fankui_btn = (RelativeLayout) findViewById(R.id.fankui_btn);
		fuwu_phone = (TextView) findViewById(R.id.fuwu_phone);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("服务与反馈");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		// Only the header text is hidden; the header icon stays visible and opens the message
		// screen.
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);

		fankui_btn.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// There is no default branch, so clicks from any other view are ignored.
		switch (arg0.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.iv_jiaofei:// 跳转消息界面
			Intent intent = new Intent(this, PublicMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_phone:// 拨打电话
			// The number is taken from whatever the TextView shows at click time. ACTION_DIAL only
			// fills in the dialer, so the user still confirms the call.
			String phoneStr=fuwu_phone.getText().toString().trim();
			startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri
					.parse("tel:" + phoneStr)));
			break;
		case R.id.fankui_btn:// 跳转
			Intent fankui_intent = new Intent(FuWuAndFanKuiActivity.this,
					MyServiesBack.class);
			startActivity(fankui_intent);
			break;
		}
	}

}
