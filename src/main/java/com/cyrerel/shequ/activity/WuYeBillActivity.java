/*
 * Shows two lists of billing records, property payments and parking payments, as swipeable pages
 * of a ViewPager under a two-tab header. initView must run before initFragment, because
 * initFragment's first call to chose uses the pager, tab views and colours that initView looks up.
 * chose is the single place that sets tab highlighting: it resets both tabs through clean, moves
 * the pager and colours the chosen tab. It runs for the initial selection, for swipes and for tab
 * taps.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ViewPagerAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.fragment.ParkCarBillFragment;
import com.cyrerel.shequ.fragment.WuYeBillFragment;

import java.util.ArrayList;
import java.util.List;

public class WuYeBillActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ViewPager vp;
	private List<Fragment> list;
	private TextView tv_text1, tv_text2;
	/**
	 * activeColor marks the selected tab's text and underline; the two idle colours are what clean
	 * puts back on the tabs that are not selected.
	 */
	private int activeColor, idleUnderlineColor, idleTextColor;
	private LinearLayout activity, tongzhi;
	private TextView tv_activity, tv_tongzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuyegonggao);
		initView();
		initFragment();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_tongzhi = (TextView) findViewById(R.id.tv_tongzhi);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		tv_text1 = (TextView) findViewById(R.id.tv_text1);
		tv_text2 = (TextView) findViewById(R.id.tv_text2);
		vp = (ViewPager) findViewById(R.id.app_viewpage);
		tongzhi = (LinearLayout) findViewById(R.id.tongzhi);
		activity = (LinearLayout) findViewById(R.id.activity);

		tongzhi.setOnClickListener(this);
		activity.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);

		// The colours are resolved once here so that clean and chose can reuse them on every tab
		// switch.
		activeColor = getResources().getColor(R.color.h_yellow);
		idleUnderlineColor = getResources().getColor(R.color.backgroundcolor);
		idleTextColor = getResources().getColor(R.color.myblack);
		tv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu.setText("物业缴费账单");
		tv_tongzhi.setText("物业缴费记录");
		tv_activity.setText("停车缴费记录");
	}

	/**
	 * 初始化vp
	 */
	public void initFragment() {
		list = new ArrayList<Fragment>();
		WuYeBillFragment tonzhi = new WuYeBillFragment();
		ParkCarBillFragment activity = new ParkCarBillFragment();
		// The order added fixes the page indices: 0 is the property bill list, tied to tv_tongzhi
		// and tv_text1, and 1 is the parking bill list, tied to tv_activity and tv_text2.
		list.add(tonzhi);
		list.add(activity);
		FragmentManager manager = getSupportFragmentManager();
		ViewPagerAdapter adapter = new ViewPagerAdapter(manager, list);
		vp.setAdapter(adapter);
		// Only type 1 opens the property page. Any other value, including the default 0 when the
		// extra is absent, opens the parking page; for example, type 2 calls chose(1).
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			chose(0);
		} else {
			chose(1);
		}

		// The first call to chose runs before this listener is attached, so the starting highlight
		// is applied directly. After that, each swipe reaches chose through onPageSelected.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				chose(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		// 返回
		case R.id.iv_backs:
			finish();
			break;
		// 跳转公共消息
		case R.id.iv_jiaofei:
			startActivity(new Intent(WuYeBillActivity.this,
					PublicMessageActivity.class));
			break;
		// 切换
		case R.id.tongzhi:
			// The page index matches the tab's position in list, so a tap and a swipe to the same
			// page give the same highlight.
			vp.setCurrentItem(0);
			chose(0);
			break;
		// 切换
		case R.id.activity:
			vp.setCurrentItem(1);
			chose(1);
			break;

		default:
			break;
		}
	}

	/**
	 * 选项恢复默认
	 */
	public void clean() {
		tv_tongzhi.setTextColor(idleTextColor);
		tv_activity.setTextColor(idleTextColor);
		tv_text1.setBackgroundColor(idleUnderlineColor);
		tv_text2.setBackgroundColor(idleUnderlineColor);
	}

	/**
	 * 选中相应的选项
	 * 
	 * @param position
	 */
	public void chose(int position) {
		// Both tabs are reset first so that only the chosen one ends up highlighted. A position
		// other than 0 or 1 matches no case and leaves both tabs in their idle colours.
		clean();
		vp.setCurrentItem(position);
		switch (position) {
		case 0:
			// 选中
			tv_tongzhi.setTextColor(activeColor);
			tv_text1.setBackgroundColor(activeColor);
			break;
		case 1:
			// 选中
			tv_activity.setTextColor(activeColor);
			tv_text2.setBackgroundColor(activeColor);
			break;
		}
	}
}
