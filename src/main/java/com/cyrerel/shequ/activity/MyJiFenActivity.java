/*
 * Shows the user's points screen: a points value taken from the launching intent's "jifen" extra,
 * and two ShouZuFragment pages in a ViewPager under two tab headers. Tab clicks, page swipes and
 * the initial state all go through chose, which resets both tabs with clean and then highlights
 * the chosen one. onCreate must run initView before initFragment, because initFragment uses vp and
 * calls chose, which reads the colour fields and tab views set in initView.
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
import com.cyrerel.shequ.fragment.ShouZuFragment;

import java.util.ArrayList;
import java.util.List;

public class MyJiFenActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The two pages in order: index 0 pairs with the tongzhi tab and tv_text1, index 1 with the
	 * activity tab and tv_text2.
	 */
	private List<Fragment> list;

	// selected:yellow

	private int selected;
	/**
	 * Background colour of an unselected tab's indicator bar.
	 */
	private int unselected;
	/**
	 * Text colour of an unselected tab's label.
	 */
	private int unselecteds;

	private ViewPager vp;
	private LinearLayout tongzhi;
	private LinearLayout activity;

	private ImageView iv_back;
	private TextView tv_xiaoqu;
	
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private LinearLayout iv_backs;

	private TextView tv_tongzhi;
	private TextView tv_activity;

	private TextView tv_text1;
	private TextView tv_text2;

	private LinearLayout ll_guize;

	// 显示积分
	private TextView tv_jifen;
	private String jifen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjifen);
		initView();
		initFragment();
	}

	/**
	 * 渲染控件
	 */
	public void initView() {
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);

		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);

		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("我的积分");

		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);

		tv_tongzhi = (TextView) findViewById(R.id.tv_tongzhi);
		tv_activity = (TextView) findViewById(R.id.tv_activity);

		tv_text1 = (TextView) findViewById(R.id.tv_text1);
		tv_text2 = (TextView) findViewById(R.id.tv_text2);

		vp = (ViewPager) findViewById(R.id.app_viewpage);

		tongzhi = (LinearLayout) findViewById(R.id.tongzhi);
		activity = (LinearLayout) findViewById(R.id.activity);
		
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		
		ll_guize=(LinearLayout)findViewById(R.id.ll_guize);
		

		tongzhi.setOnClickListener(this);
		activity.setOnClickListener(this);

		iv_backs.setOnClickListener(this);
		ll_guize.setOnClickListener(this);
		
		// clean and chose read these colours, so they must be resolved before initFragment calls
		// chose(0).
		selected = getResources().getColor(R.color.h_yellow);
		unselected = getResources().getColor(R.color.backgroundcolor);
		unselecteds = getResources().getColor(R.color.myblack);

		tv_jiaofei.setVisibility(View.GONE);
		
		// When the intent carries no "jifen" extra, getStringExtra returns null.
		jifen=this.getIntent().getStringExtra("jifen");
		tv_jifen.setText(jifen);
	}

	public void initFragment() {
		list = new ArrayList<Fragment>();
		// The second constructor argument is the only difference between the two pages: 1 for the
		// first and 2 for the second.
		ShouZuFragment fragment1 = new ShouZuFragment(this, 1);
		list.add(fragment1);
		ShouZuFragment fragment2 = new ShouZuFragment(this, 2);
		list.add(fragment2);
		FragmentManager fragmentManager = getSupportFragmentManager();
		ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager, list);
		vp.setAdapter(adapter);

		// Highlights the first tab directly, because setting the adapter does not fire
		// onPageSelected for the starting page.
		chose(0);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// chose calls setCurrentItem with the page that is already current, and ViewPager
				// skips that, so this does not loop.
				chose(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 替换页面
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tongzhi:
			// setCurrentItem can also reach chose through onPageSelected. chose always produces
			// the same state for a given position, so running it twice is harmless.
			vp.setCurrentItem(0);
			chose(0);
			break;

		case R.id.activity:
			vp.setCurrentItem(1);
			chose(1);
			break;

		case R.id.iv_backs:
			finish();
			break;
			
		// Only the icon is clickable, because tv_jiaofei is hidden in initView.
		case R.id.iv_jiaofei:
			startActivity(new Intent(MyJiFenActivity.this,
					PublicMessageActivity.class));
			break;
			
		case R.id.ll_guize:
			startActivity(new Intent(MyJiFenActivity.this,
					JiFenGuiZe.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 每次替换页面都调用
	 */
	public void clean() {
		// Puts both tabs into the unselected state so that chose only has to colour one of them.
		tv_tongzhi.setTextColor(unselecteds);
		tv_activity.setTextColor(unselecteds);

		tv_text1.setBackgroundColor(unselected);
		tv_text2.setBackgroundColor(unselected);

	}

	/**
	 * 选择页面
	 * 
	 * @param position
	 */
	public void chose(int position) {
		// Any position other than 0 or 1 leaves both tabs in the reset state.
		clean();
		vp.setCurrentItem(position);
		switch (position) {
		case 0:
			tv_tongzhi.setTextColor(selected);
			tv_text1.setBackgroundColor(selected);
			break;
		case 1:
			tv_activity.setTextColor(selected);
			tv_text2.setBackgroundColor(selected);
			break;
		default:
			break;
		}
	}

}
