/*
 * Shows a screen whose WebView loads the URL saved under the USER_APP_PPROTOCOL_URL preference,
 * with the header titled as the user agreement. The back control closes the screen and the header
 * icon opens PublicMessageActivity.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class XieYiGuiZe extends BaseActivity implements View.OnClickListener {
	private WebView wv;

	private TextView tv_xiaoqu;
	private LinearLayout iv_backs;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freshactivity);
		initView();
	}

	public void initView() {
		findViewById(R.id.iv_img);
		wv = (WebView) findViewById(R.id.webView);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		
		tv_xiaoqu.setText("用户协议");
		// Only the header text is hidden; the icon keeps its click listener and still opens the
		// message screen.
		tv_jiaofei.setVisibility(View.GONE);
		loadurl();
	}

	public void loadurl() {
		// The stored string goes to loadUrl unchanged, so the page shown depends entirely on what
		// was saved under that key earlier.
		String strcontent = SharePreferenceUtils.read("USER_APP_PPROTOCOL_URL", XieYiGuiZe.this);
		wv.loadUrl(strcontent);
	}

	@Override
	public void onClick(View v) {
		Intent intent =null;
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
			case R.id.iv_jiaofei://公共消息
			 intent =new Intent(this, PublicMessageActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
