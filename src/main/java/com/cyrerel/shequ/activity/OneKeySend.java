/*
 * Runs the express-delivery screen. Three pages (delivery info, search, send) sit in a ViewPager,
 * with a SeekBar used as a draggable tab slider, three labels and a bottom bar. Swiping the pager
 * sets the seekbar to page×50 and recolours the labels. Dragging the seekbar maps progress to a
 * page, updates the bottom bar live, and moves the pager when the drag ends. The bottom bar slides
 * away on the third page and slides back on the first two, with haveflag recording whether it is
 * currently hidden.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ViewPagerAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.fragment.DeliveryInfofragment;
import com.cyrerel.shequ.fragment.SearchDeliveryfragment;
import com.cyrerel.shequ.fragment.SendDeliveryfragment;
import com.cyrerel.shequ.weixinyuyin.MediaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图：一键快递
 * 
 */

public class OneKeySend extends BaseActivity implements View.OnClickListener {

	private TextView tv_xiaoqu;

	private LinearLayout iv_backs;

	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;

	private int selectedcolor;
	private int unselectedcolor;

	private ViewPager vp;
	// 配送信息，查找配送，发送配送
	private List<Fragment> list;

	// 缴费
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;

	// 左右滑动
	private SeekBar seekbar;

	// true为手动移动
	private boolean vp_flag = true;

	// 底部布局
	private LinearLayout ll_bootom;

	// true为当前隐藏状态，false为显示状态
	private boolean haveflag = false;

	// 显示动画
	private TranslateAnimation mShowAction;
	// 隐藏动画
	private TranslateAnimation mHiddenAction;

	// 当前显示页面
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekeysend);
		initView();
		initFragment();
		initAnimation();
	}

	/**
	 * 渲染界面
	 */
	private void initView() {
		selectedcolor = getResources().getColor(R.color.h_yellow);
		unselectedcolor = getResources().getColor(R.color.gray);

		tv_1 = (TextView) this.findViewById(R.id.tv_1);
		tv_2 = (TextView) this.findViewById(R.id.tv_2);
		tv_3 = (TextView) this.findViewById(R.id.tv_3);

		// Needs both colours and all three labels, so it must come after their lookups above.
		setTextColor(0);

		iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);

		iv_jiaofei = (ImageView) this.findViewById(R.id.iv_jiaofei);

		tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);

		tv_jiaofei = (TextView) this.findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) this.findViewById(R.id.iv_jiaofei);

		vp = (ViewPager) this.findViewById(R.id.viewpage);

		// 左右滑动
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);

		// 底部布局
		ll_bootom = (LinearLayout) this.findViewById(R.id.ll_bootom);

		tv_xiaoqu.setText("一键快递");
		tv_jiaofei.setVisibility(View.GONE);

		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				if (vp_flag) {
					// Snaps the thumb to the page's exact spot. For example, releasing at 60 gives
					// position 1, so progress snaps to 50 and the pager shows page 1.
					seekbar.setProgress(position * 50);
					vp.setCurrentItem(position);
					setTextColor(position);
				} else {
					vp_flag = true;
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any progress change resets the flag, including one caused by setProgress in
				// onPageSelected, because the callback fires during that call.
				vp_flag = true;

				// Progress bands map to pages: 0–25 to page 0, 26–75 to page 1, above 75 to page
				// 2. For example, 76 gives page 2. A value outside these bands leaves position
				// unchanged.
				if (progress >= 0 && progress <= 25) {
					position = 0;
				} else if (progress > 25 && progress <= 75) {
					position = 1;
				} else if (progress > 75) {
					position = 2;
				}

				// The bottom bar reacts while the thumb is still moving, before the pager changes
				// page.
				setHaveOrNo(position);
			}
		});
	}

	/**
	 * 控件响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_backs:
			// Releases the shared media player before leaving, as onKeyDown does for key presses.
			MediaManager.release();
			finish();
			break;
		// 缴费
		case R.id.iv_jiaofei:
			startActivity(new Intent(OneKeySend.this,
					PublicMessageActivity.class));
			break;
		}
	}

	/**
	 * 渲染fragment
	 */
	public void initFragment() {
		list = new ArrayList<Fragment>();
		DeliveryInfofragment deliveryinfofragment = new DeliveryInfofragment();
		SearchDeliveryfragment searchdeliveryfragment = new SearchDeliveryfragment();
		SendDeliveryfragment senddeliveryfragment = new SendDeliveryfragment();
		list.add(deliveryinfofragment);
		list.add(searchdeliveryfragment);
		list.add(senddeliveryfragment);
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		ViewPagerAdapter viewpageradapter = new ViewPagerAdapter(
				supportFragmentManager, list);
		vp.setAdapter(viewpageradapter);
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				vp_flag = false;
				// Mirrors the page onto the slider: page 0 → 0, page 1 → 50, page 2 → 100.
				seekbar.setProgress(arg0 * 50);
				setTextColor(arg0);
				setHaveOrNo(arg0);
			}

			// arg0 :当前页面，及你点击滑动的页面 arg1:当前页面偏移的百分比 arg2:当前页面偏移的像素位置
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	/**
	 * 重置文字颜色
	 */
	private void initTextColor() {
		tv_1.setTextColor(unselectedcolor);
		tv_2.setTextColor(unselectedcolor);
		tv_3.setTextColor(unselectedcolor);
	}

	/**
	 * 设置文字颜色
	 */
	private void setTextColor(int position) {
		initTextColor();
		switch (position) {
		case 0:
			tv_1.setTextColor(selectedcolor);
			break;
		case 1:
			tv_2.setTextColor(selectedcolor);
			break;
		case 2:
			tv_3.setTextColor(selectedcolor);
			break;
		}
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// The show animation slides the view up from one own height below into place. The hide
		// animation below does the reverse. Both take 500 ms.
		mShowAction = new TranslateAnimation(// 动画效果
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);

		mHiddenAction = new TranslateAnimation(// 动画效果
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
	}

	/**
	 * 判断是否显示
	 */
	public void setHaveOrNo(int arg0) {
		// Page 2 always hides the bar. Pages 0 and 1 only animate it back when haveflag says it is
		// hidden, so repeated calls during a drag do not restart the animation.
		if (arg0 == 2) {
			ll_bootom.startAnimation(mHiddenAction);
			ll_bootom.setVisibility(View.GONE);
			haveflag = true;
		} else if (arg0 == 1 || arg0 == 0) {
			if (haveflag) {
				ll_bootom.startAnimation(mShowAction);
				ll_bootom.setVisibility(View.VISIBLE);
				haveflag = false;
			}
		}
	}

	// 控制底部显示
	public void setComeUp() {
		// setComeUp and setComeDown do not update haveflag, so setHaveOrNo keeps acting on its own
		// record of the bar's state.
		ll_bootom.startAnimation(mShowAction);
		ll_bootom.setVisibility(View.VISIBLE);
	}

	public void setComeDown() {
		ll_bootom.startAnimation(mHiddenAction);
		ll_bootom.setVisibility(View.GONE);
	}

	/**
	 * 录音释放内存
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs on every key press, not only Back, and then defers to the base class so default
		// handling such as finishing on Back still happens.
		MediaManager.release();
		return super.onKeyDown(keyCode, event);
	}
}
