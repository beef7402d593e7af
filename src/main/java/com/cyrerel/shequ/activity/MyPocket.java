/*
 * Shows the wallet screen: a title, the user name and a rounded avatar read from shared
 * preferences, and two rows that open the balance and bank card screens. onCreate must call
 * initOption before initView, because initView passes loader and options to displayImage. Clicks
 * on the header icons and the two rows are routed by view id in onClick.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.FileInputStream;

/**
 * 视图：我的钱包
 * 
 */

public class MyPocket extends BaseActivity implements View.OnClickListener {

	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private LinearLayout iv_backs;

	private LinearLayout yue_linear;
	private LinearLayout bank_linear;

	/**
	 * Reused by onClick for both the balance launch and the bank card launch.
	 */
	private Intent intent;

	private ImageView iv_jiaofei;

	private ImageView iv_head;

	private ImageLoader loader;
	private DisplayImageOptions options;

	private static FileInputStream fis;

	// 地址
	private TextView tv_address;

	// 银行卡号
	private TextView tv_card;

	// 账单余额
	private TextView tv_billyue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mypocket);
		initOption();
		initView();
	}

	/**
	 * 渲染控件
	 */
	public void initView() {
		tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("我的钱包");

		tv_jiaofei = (TextView) this.findViewById(R.id.tv_jiaofei);

		iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);

		yue_linear = (LinearLayout) this.findViewById(R.id.yue_linear);
		bank_linear = (LinearLayout) this.findViewById(R.id.bank_linear);

		iv_jiaofei = (ImageView) this.findViewById(R.id.iv_jiaofei);
		// INVISIBLE hides the header text but keeps its layout space, unlike GONE.
		tv_jiaofei.setVisibility(View.INVISIBLE);

		iv_jiaofei.setOnClickListener(this);
		iv_backs.setOnClickListener(this);

		iv_head = (ImageView) this.findViewById(R.id.iv_head);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_card = (TextView) this.findViewById(R.id.tv_card);
		tv_billyue = (TextView) this.findViewById(R.id.tv_billyue);

		bank_linear.setOnClickListener(this);
		yue_linear.setOnClickListener(this);

		// 读取SharePreference中的用户名和头像地址
		String username = SharePreferenceUtils.readUser("userName", this);
		
		// The avatar is skipped when the stored value is the text "null". In that case iv_head
		// keeps whatever its layout gives it.
		String portraitUrl = SharePreferenceUtils.readUser("portraitUrl", this);
		// The name goes into tv_address, so that view shows the user name and not an address.
		if(username!=null){
			tv_address.setText(SharePreferenceUtils.readUser("userName", this));
		}
		
		if(!portraitUrl.equals("null")){
			loader.displayImage(portraitUrl, iv_head, options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 缴费
		case R.id.iv_jiaofei:
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;

		// 返回
		case R.id.iv_backs:
			finish();
			break;

		// 账户余额
		case R.id.yue_linear:
			intent = new Intent(this, ZhangHuYuE.class);
			startActivity(intent);
			break;

		// 银行卡
		case R.id.bank_linear:
			intent = new Intent(this, YinHangKa.class);
			startActivity(intent);
			break;
		}
	}

	// 初始化ImageLoader
	public void initOption() {
		// The same default head drawable is used while loading, for an empty URI and on failure.
		// The image is cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel). It
		// is stretched to the view's exact size and drawn with corners rounded at radius 20.
		options = new DisplayImageOptions.Builder()
				// 设置图片加载中显示的图片
				.showImageOnLoading(R.drawable.user_moren_heard)
				.showImageForEmptyUri(R.drawable.user_moren_heard)
				// 设置图片加载失败后显示的图片
				.showImageOnFail(R.drawable.user_moren_heard).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		// The library requires this singleton to be initialised with a configuration before
		// displayImage is called.
		loader = ImageLoader.getInstance();
	}

}
