/*
 * Shows an order's comment page in a WebView. init sets the header title, hides the extra header
 * text and icon, and makes the back row finish. LoadUrls builds the page address from the stored
 * comment URL and the order id, then exposes this activity to the page's scripts.
 */
package com.cyrerel.shequ.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class PingJiaActivity extends JavaScriptActivity {
	/**
	 * Used both as the JavaScript interface name and as the alias query value, so the two always
	 * match.
	 */
	private String ASIS="pingjia";
	private ImageView iv_jiaofei;
	private TextView tv_jiaofei;
	private TextView tv_xiaoqu;// 标题
	private LinearLayout iv_backs;
	private WebView pingjia_web_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia);
		init();
		LoadUrls();
	}
	
	private void init() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("评价");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		pingjia_web_view = (WebView)findViewById(R.id.pingjia_web_view);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void LoadUrls() {
		String id = getIntent().getStringExtra("shoppingOrderId");
		// A missing "shoppingOrderId" extra concatenates as the text "null", e.g.
		// "...?orderId=null".
		String url = SharePreferenceUtils.read("USER_APP_PRODUCT_COMMENT_URL", this)+"?orderId="+id;
		pingjia_web_view.getSettings().setJavaScriptEnabled(true);//支持js
		// The interface is added before loadUrl so the object is present when this page loads.
		pingjia_web_view.addJavascriptInterface(this,ASIS);
		pingjia_web_view.loadUrl(url+"&alias="+ASIS);
	}
	
}
