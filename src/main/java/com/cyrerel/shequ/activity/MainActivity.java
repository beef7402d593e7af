/*
 * Runs the app's main screen: a bottom bar of four tabs (home, forum, orders, mine) whose
 * fragments share one container and are switched by hiding and showing them. It also manages a
 * title bar filled from the stored community name, a dropdown popup, exit on a double back press,
 * and sharing a web link to WeChat. onCreate wires the views, starts FloatService and puts the
 * home fragment in place. onClick then moves between tabs, using the tab field as the record of
 * which fragment is visible, so tab and the shown fragment must always change together. The
 * JavaScript-callable topicShare opens a share dialog whose buttons route back through onClick
 * into share().
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.application.MyApplication;
import com.cyrerel.shequ.fragment.THomePageFragment;
import com.cyrerel.shequ.fragment.TMineFragment;
import com.cyrerel.shequ.fragment.TMomentFragment;
import com.cyrerel.shequ.fragment.TOrderFragment;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.SystemBarTintManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MainActivity extends JavaScriptActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu,tv_jiaofei;
	private ImageView iv_jiaofei;
	private LinearLayout linear_title1, linear_title2;
	private ImageView iv_listdown;
	/**
	 * Support fragment manager used by every tab transaction; all four fragments live in
	 * R.id.framelayout_main.
	 */
	private FragmentManager manager = getSupportFragmentManager();
	private THomePageFragment tHomePageFragment;
	public TMomentFragment tMomentFragment;
	private TOrderFragment tOrderFragment;
	private TMineFragment tMineFragment;

	private TextView tv_title;

	private LinearLayout ll_homepage;
	private LinearLayout ll_moment;
	private LinearLayout ll_order;
	private LinearLayout ll_my;

	private TextView tv_homepage;
	private TextView tv_moment;
	private TextView tv_order;
	private TextView tv_my;

	private ImageView iv_homepage;
	private ImageView iv_moment;
	private ImageView iv_order;
	private ImageView iv_my;

	private ImageView iv_fankui;
	private ImageView iv_dingwei;

	/**
	 * Visible fragment: 1 home, 2 forum, 3 orders, 4 mine. It starts at 1 because onCreate shows
	 * the home page. changeUI numbers the same tabs 0 to 3 instead.
	 */
	private int tab = 1;

	private FragmentTransaction tar2;

	/**
	 * Replaced on every showPopwindow call, so only the most recent popup is held here.
	 */
	private PopupWindow window;
	private Window windows;
	private View ll_mysj;
	private View ll_message;

	// 判断双击退出的变量
	private long firstClick;

	/**
	 * Created by topicShare. The share buttons that dismiss it exist only inside this dialog, so
	 * it has been assigned by the time their clicks reach onClick.
	 */
	private AlertDialog dialog;
	//分享功能
	private LinearLayout ll_weixinshare;
	private LinearLayout ll_friendshare;
	private LinearLayout ll_erweimashare;

	/**
	 * Passed to WXAPIFactory.createWXAPI in onCreate; every share request goes out through the
	 * resulting wxApi.
	 */
	private static final String appid="YOUR_WECHAT_APP_ID";
	private IWXAPI wxApi;
	/**
	 * Assigned in onCreate, so each newly created instance overwrites the previous one.
	 */
	public static MainActivity main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		// initView must run before choseFirst because it fills selected, which choseFirst paints
		// onto the home tab. Called in the other order, selected would still be 0 at that point.
		initView();
		main = this;
		// Fragments are built on every start; on a restored start the fragments the manager
		// saved are replaced by the new home page.
		tHomePageFragment = new THomePageFragment();
		tMomentFragment = new TMomentFragment();
		tOrderFragment = new TOrderFragment();
		tMineFragment = new TMineFragment();
		// 加入主页的fragment
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (savedInstanceState == null) {
			transaction.add(R.id.framelayout_main, tHomePageFragment);
		} else {
			transaction.replace(R.id.framelayout_main, tHomePageFragment);
		}
		transaction.commit();
		choseFirst();
		// Created after the fragments are in place; share() is the only user of wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, appid);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the community name so a choice made in ChoseCommunityActivity, which the title
		// opens, appears on return. An empty stored value falls back to the default title.
		if (SharePreferenceUtils.readUser("communityName", this).length() != 0) {
			tv_title.setText(SharePreferenceUtils.readUser("communityName",
					MainActivity.this));
		} else {
			tv_title.setText("吉美家园");
		}
	}

	/**
	 * Styles the title and the home tab for the first screen. No fragment work is done here, since
	 * onCreate has just placed the home fragment.
	 */
	private void choseFirst() {
		if (SharePreferenceUtils.readUser("communityName", this).length() != 0) {
			tv_title.setText(SharePreferenceUtils.readUser("communityName",
					MainActivity.this));
		} else {
			tv_title.setText("吉美家园");
		}
		
		iv_homepage.setImageDrawable(getResources().getDrawable(
				R.drawable.homepage2));
		tv_homepage.setTextColor(selected);
	}

	private void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu.setText("我的订单");
		tv_jiaofei.setVisibility(View.GONE);
		
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		
		linear_title1 = (LinearLayout) findViewById(R.id.linear_title1);
		linear_title2 = (LinearLayout) findViewById(R.id.linear_title2);
		linear_title1.setVisibility(View.GONE);
		linear_title2.setVisibility(View.GONE);
	
		iv_listdown = (ImageView) findViewById(R.id.iv_listdown);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		iv_listdown.setOnClickListener(this);
		ll_homepage = (LinearLayout) findViewById(R.id.ll_homepage);
		ll_moment = (LinearLayout) findViewById(R.id.ll_moment);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_my = (LinearLayout) findViewById(R.id.ll_my);

		ll_homepage.setOnClickListener(this);
		ll_moment.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_my.setOnClickListener(this);

		iv_homepage = (ImageView) findViewById(R.id.iv_homepage);
		tv_homepage = (TextView) findViewById(R.id.tv_homepage);
		iv_moment = (ImageView) findViewById(R.id.iv_moment);
		tv_moment = (TextView) findViewById(R.id.tv_moment);
		iv_order = (ImageView) findViewById(R.id.iv_order);
		tv_order = (TextView) findViewById(R.id.tv_order);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		tv_my = (TextView) findViewById(R.id.tv_my);

		iv_fankui = (ImageView) findViewById(R.id.iv_fankui);

		iv_dingwei = (ImageView) findViewById(R.id.iv_dingwei);
		iv_dingwei.setOnClickListener(this);
		iv_fankui.setOnClickListener(this);

		// 定义的2种颜色
		unselect = getResources().getColor(R.color.gray);
		selected = getResources().getColor(R.color.h_yellow);
		// The service started here is stopped in onDestroy and again on the double-back exit.
		Intent service = new Intent();
		service.setClass(this, FloatService.class);
		startService(service); // 启动后台服务
	}

	/**
	 * Restyles the bar and title for tab num without touching fragments. initChose first resets
	 * all four tabs to unselected, so exactly one stays highlighted. Home hides both title rows;
	 * the other three show linear_title1. The dropdown arrow shows on forum and orders, and the
	 * feedback icon only on mine.
	 */
	private void changeUI(int num) {
		initChose();
		switch (num) {
		case 0:// 首页
			linear_title1.setVisibility(View.GONE);
			linear_title2.setVisibility(View.GONE);
			iv_homepage.setImageDrawable(getResources().getDrawable(
					R.drawable.homepage2));
			tv_homepage.setTextColor(selected);
			break;
		case 1:// 论坛
			linear_title1.setVisibility(View.VISIBLE);
			linear_title2.setVisibility(View.GONE);
			if (SharePreferenceUtils.readUser("communityName", this).length() != 0) {
				tv_title.setText(SharePreferenceUtils.readUser("communityName",
						MainActivity.this));
			} else {
				tv_title.setText("吉美家园");
			}
			iv_moment.setImageDrawable(getResources().getDrawable(
					R.drawable.moment2));
			tv_moment.setTextColor(selected);
			iv_listdown.setVisibility(View.VISIBLE);
			iv_fankui.setVisibility(View.GONE);
			break;
		case 2:// 订单
			linear_title1.setVisibility(View.VISIBLE);
			linear_title2.setVisibility(View.GONE);
			iv_order.setImageDrawable(getResources().getDrawable(
					R.drawable.order2));
			tv_order.setTextColor(selected);
			iv_listdown.setVisibility(View.VISIBLE);
			iv_fankui.setVisibility(View.GONE);
			break;
		case 3:// 我的家园
			linear_title1.setVisibility(View.VISIBLE);
			linear_title2.setVisibility(View.GONE);
			iv_my.setImageDrawable(getResources().getDrawable(R.drawable.my2));
			tv_my.setTextColor(selected);
			iv_listdown.setVisibility(View.GONE);
			iv_fankui.setVisibility(View.VISIBLE);
			break;
		}
	}

	private int unselect;
	private int selected;

	private void initChose() {
		iv_homepage.setImageDrawable(getResources().getDrawable(
				R.drawable.homepage));
		tv_homepage.setTextColor(unselect);
		iv_moment.setImageDrawable(getResources().getDrawable(
				R.drawable.moment));
		tv_moment.setTextColor(unselect);
		iv_order
				.setImageDrawable(getResources().getDrawable(R.drawable.order));
		tv_order.setTextColor(unselect);
		iv_my.setImageDrawable(getResources().getDrawable(R.drawable.my));
		tv_my.setTextColor(unselect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The default title appears only when no community name is stored, so that case sends the
		// user to log in; any other title opens the community chooser.
		case R.id.tv_title:String titlehome=tv_title.getText().toString().trim();
			if("吉美家园".equals(titlehome)){
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(this,ChoseCommunityActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_fankui:
		case R.id.iv_jiaofei:	
			// Login state is the preference string "true". Any other value counts as logged out
			// and leads to a toast plus LoginActivity.
			if(("true").equals(SharePreferenceUtils.read("login", this))){
				startActivity(new Intent(this,PublicMessageActivity.class));
			}else{
				HttpUtil.showToast(this, "请先登录");
				startActivity(new Intent(this,LoginActivity.class));
			}
			
			break;
		case R.id.iv_listdown:// 点击三角形的情况
			showPopwindow();
			break;
		case R.id.iv_backs:
		// The title's back arrow acts exactly like the home tab.
		case R.id.ll_homepage:
			changeUI(0);
			FragmentTransaction homeTransaction = manager.beginTransaction();
			homeTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			// Each branch hides the fragment that tab names and shows the home page, adding it on
			// first use so fragment state survives switches. Example: from orders (tab 3), orders
			// is hidden and home shown. If tab is already 1, no branch matches, nothing is
			// committed, and only the styling changes.
			if (tab == 2) {
				homeTransaction.hide(tMomentFragment);
				if (tHomePageFragment.isAdded()) {
					homeTransaction.show(tHomePageFragment);
				} else {
					homeTransaction.add(R.id.framelayout_main, tHomePageFragment);
				}
				homeTransaction.commit();

			} else if (tab == 3) {
				homeTransaction.hide(tOrderFragment);
				// 添加fragment
				if (tHomePageFragment.isAdded()) {
					homeTransaction.show(tHomePageFragment);
				} else {
					homeTransaction.add(R.id.framelayout_main, tHomePageFragment);
				}
				homeTransaction.commit();
			} else if (tab == 4) {
				homeTransaction.hide(tMineFragment);
				// 添加fragment
				if (tHomePageFragment.isAdded()) {
					homeTransaction.show(tHomePageFragment);
				} else {
					homeTransaction.add(R.id.framelayout_main, tHomePageFragment);
				}
				homeTransaction.commit();
			}
			// Set after the branches, because they must read the old value to know what to hide.
			tab = 1;
			break;
		case R.id.ll_moment:

			changeUI(1);
			tar2 = manager.beginTransaction();
			tar2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			// Same pattern as the home case: hide the current tab's fragment, then show or
			// first-add the forum fragment.
			if (tab == 1) {
				tar2.hide(tHomePageFragment);
				if (tMomentFragment.isAdded()) {
					tar2.show(tMomentFragment);
				} else {
					tar2.add(R.id.framelayout_main, tMomentFragment);
				}
				tar2.commit();
			} else if (tab == 3) {
				tar2.hide(tOrderFragment);
				if (tMomentFragment.isAdded()) {
					tar2.show(tMomentFragment);
				} else {
					tar2.add(R.id.framelayout_main, tMomentFragment);
				}
				tar2.commit();
			} else if (tab == 4) {
				tar2.hide(tMineFragment);
				if (tMomentFragment.isAdded()) {
					tar2.show(tMomentFragment);
				} else {
					tar2.add(R.id.framelayout_main, tMomentFragment);
				}
				tar2.commit();
			}
			tab = 2;
			break;
		// Orders follows the same hide-then-show-or-add pattern; clicking it while tab is 3
		// commits nothing.
		case R.id.ll_order:
			changeUI(2);
			FragmentTransaction orderTransaction = manager.beginTransaction();
			orderTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			
			if (tab == 1) {
				orderTransaction.hide(tHomePageFragment);
				// 添加fragment
				if (tOrderFragment.isAdded()) {
					orderTransaction.show(tOrderFragment);
				} else {
					orderTransaction.add(R.id.framelayout_main, tOrderFragment);
				}
				orderTransaction.commit();
			} else if (tab == 2) {
				orderTransaction.hide(tMomentFragment);
				// 添加fragment
				if (tOrderFragment.isAdded()) {
					orderTransaction.show(tOrderFragment);
				} else {
					orderTransaction.add(R.id.framelayout_main, tOrderFragment);
				}
				orderTransaction.commit();
			} else if (tab == 4) {
				orderTransaction.hide(tMineFragment);
				// 添加fragment
				if (tOrderFragment.isAdded()) {
					orderTransaction.show(tOrderFragment);
				} else {
					orderTransaction.add(R.id.framelayout_main, tOrderFragment);
				}
				orderTransaction.commit();
			}
			tab = 3;
			break;
		// Mine works the same way; every successful switch leaves exactly one of the four
		// fragments visible.
		case R.id.ll_my:
			changeUI(3);
			FragmentTransaction mineTransaction = manager.beginTransaction();
			mineTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			if (tab == 1) {
				mineTransaction.hide(tHomePageFragment);
				// 添加fragment
				if (tMineFragment.isAdded()) {
					mineTransaction.show(tMineFragment);
				} else {
					mineTransaction.add(R.id.framelayout_main, tMineFragment);
				}
				mineTransaction.commit();
			} else if (tab == 2) {
				mineTransaction.hide(tMomentFragment);
				// 添加fragment
				if (tMineFragment.isAdded()) {
					mineTransaction.show(tMineFragment);
				} else {
					mineTransaction.add(R.id.framelayout_main, tMineFragment);
				}
				mineTransaction.commit();
			} else if (tab == 3) {
				mineTransaction.hide(tOrderFragment);
				// 添加fragment
				if (tMineFragment.isAdded()) {
					mineTransaction.show(tMineFragment);
				} else {
					mineTransaction.add(R.id.framelayout_main, tMineFragment);
				}
				mineTransaction.commit();
			}
			tab = 4;
			break;
		// This view lives in the dropdown popup, and its listener is attached in showPopwindow.
		case R.id.ll_message:// 消息提醒
			if(("true").equals(SharePreferenceUtils.read("login", this))){
				startActivity(new Intent(this,PublicMessageActivity.class));
			}else{
				HttpUtil.showToast(this, "请先登录");
				startActivity(new Intent(this,LoginActivity.class));
			}
			
			break;
		// share(0) targets a chat session and share(1) the timeline. The dialog is closed
		// afterwards whether or not sendReq succeeded.
		case R.id.ll_weixinshare://微信
			share(0);// 0时为微信好友
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case R.id.ll_friendshare://朋友圈
			share(1);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Intent serviceStop = new Intent();
		serviceStop.setClass(this, FloatService.class);
		// Matches the startService in initView so the service does not outlive this activity.
		stopService(serviceStop);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监控/拦截/屏蔽返回键
		boolean concumed = true;
		// firstClick starts at 0, so the first back press always shows the toast. Example: a press
		// at 5000 ms stores 5000; a second press at 5600 ms is 600 ms later, which is not over
		// 1000, so the app exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondClick = System.currentTimeMillis();
			if (secondClick - firstClick > 1000) {// 双击的间隔时间

				Toast.makeText(MainActivity.this, "再次点击退出", Toast.LENGTH_SHORT)
						.show();
				firstClick = secondClick;

			} else {
				// FloatService is stopped here as well as in onDestroy.
				MyApplication.getInstance().exitApp();
				Intent serviceStop = new Intent();
				serviceStop.setClass(this, FloatService.class);
				stopService(serviceStop);
			}

		} else {
			// Other keys get default handling. Returning true for back keeps the framework from
			// finishing the activity itself.
			concumed = super.onKeyDown(keyCode, event);
		}
		return concumed;

	}

	private void showPopwindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// A fresh popup view is inflated each time, and its two rows send their clicks to onClick.
		View view = inflater.inflate(R.layout.showlistdown, null);
		ll_mysj = view.findViewById(R.id.ll_mysj);
		ll_message = view.findViewById(R.id.ll_message);
		ll_mysj.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		window = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// The popup gets a background drawable so that touches outside it can dismiss it. It then
		// takes focus and drops down below the arrow icon.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAsDropDown(iv_listdown);

		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
	}

	// 设置颜色
	public void setDownTitle() {
		// Translucent status flags exist from API 19 (KITKAT); older versions skip the tint
		// entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(0);
		}
	}

	/**
	 * Sets or clears the translucent status and translucent navigation flags as a pair. Editing
	 * winParams alone changes nothing until setAttributes writes them back.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}

	// 微信分享话题
	@JavascriptInterface
	public void topicShare() {
		// The bridge runs on the WebView's own thread; the dialog is built and shown on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Builds a new share view on each call and hides ll_erweimashare, leaving two
				// targets whose clicks go to onClick.
				View view = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.tminfragment_share, null);
				ll_weixinshare = (LinearLayout) view.findViewById(R.id.ll_weixinshare);
				ll_friendshare = (LinearLayout) view.findViewById(R.id.ll_friendshare);
				ll_erweimashare=(LinearLayout) view.findViewById(R.id.ll_erweimashare);
				ll_erweimashare.setVisibility(View.GONE);
		
				ll_weixinshare.setOnClickListener(MainActivity.this);
				ll_friendshare.setOnClickListener(MainActivity.this);
		
				dialog = new AlertDialog.Builder(MainActivity.this).setView(view)
						.create();
				dialog.setCanceledOnTouchOutside(true);// 设置手指触摸时把弹窗去掉
				dialog.show();
			}
		});
	}
	/**
	 * Reads the link from the preference key USER_APP_SHARE_TOPIC, attaches a fixed title,
	 * description and logo thumbnail, and sends it through wxApi. A flag of 0 selects the chat
	 * session scene and any other value the timeline. The boolean result of sendReq is only
	 * printed.
	 */
	private void share(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl=SharePreferenceUtils.read("USER_APP_SHARE_TOPIC", this);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "原来生活可以这么轻松，简直就像皇帝一样，宝宝惊呆嘞！";
        msg.description = "下载吉美家园，轻松过生活。商超闪电送货上门，家政语音下单，积分可低物业费，爽爽哒！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logoshare);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene= (flag==0)?SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
        boolean fla=wxApi.sendReq(req);
        System.out.println("fla="+fla);
    }
	
	
	
	
	/**
	 * Makes a per-request tag of the type followed by the current milliseconds; for example
	 * "webpage" at 1000 ms gives "webpage1000". A null type yields the digits alone.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
	
}
