/*
 * Hosts the supermarket screen: a fragment container with three bottom tabs (home, category,
 * cart), plus back, search and message buttons, and a check of server time against business hours.
 * Tab clicks pass through count to setTabSelection, which recolors the bar with changeUI and hides
 * or shows the first two fragments inside one transaction. The cart tab instead opens the login or
 * cart activity and sets confirm_Return_position, so that onStart moves the highlight back to
 * home. On creation, getTime posts to the server on a worker thread, handler1 parses the reply on
 * the main thread, and getHour saves whether the time falls within 9:00–21:00.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.fragment.SuperMarketFragment1;
import com.cyrerel.shequ.fragment.SuperMarketFragment2;
import com.cyrerel.shequ.fragment.SuperMarketFragment3;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 超市的主页面，包含有超市首页和分类页面和购物车页面
 * 
 */
public class SuperMarketActivity extends JavaScriptActivity implements
        View.OnClickListener {
    // 点击显示科，切换首页和分类页面
    private LinearLayout ll_house, ll_servies, ll_my;

    // 返回按钮，气泡按钮
    private ImageView iv_back, iv_qipao;

    private LinearLayout ll_search;

    // 首页，分类，购物车的图片和文字
    private ImageView tv_toppage_ic, tv_share_ic, tv_my_ic;

    private TextView tv_toppage_text, tv_share_text, tv_my_text;

    /**
     * Both colors are loaded from resources in init; initChose applies unselect to every tab, and
     * changeUI applies selected to one.
     */
    private int unselect, selected;// 属性选择的颜色和没被选择的颜色
    
    private TextView tv_title;
    
	private TextView textview_title;
    // 首页，点击分类，购物车
    private SuperMarketFragment1 supermarketfragment1;
    /**
     * Created lazily the first time tab 1 is chosen, then kept and only shown or hidden.
     */
    private SuperMarketFragment2 supermarketfragment2;
    private SuperMarketFragment3 supermarketfragment3;
    // fragment的管理器对象
    private FragmentManager manager;
    /**
     * Rebuilt on every setTabSelection call; one transaction holds all of its hide, add and show
     * steps.
     */
    private FragmentTransaction fragmentTransaction;

    private List<Fragment> listFragments = new ArrayList<Fragment>();
    // 取消订单，确定订单返回页面
    private int confirm_Return_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supermarket_activity);
        // Fragment 1 is placed here with replace, so case 0 of setTabSelection finds it non-null
        // and only shows it. Case 2 also relies on it existing.
        SuperMarketFragment1 fragment = supermarketfragment1 = new SuperMarketFragment1();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout_chao, fragment).commit();
        init();
        // Highlights the home tab without touching any fragment.
        changeUI(0);
        
		getTime();
    }

    /***
     * 初始化数据
     */
    protected void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_house = (LinearLayout) findViewById(R.id.ll_house);
        ll_servies = (LinearLayout) findViewById(R.id.ll_servies);
        ll_my = (LinearLayout) findViewById(R.id.ll_my);
        iv_qipao = (ImageView) findViewById(R.id.iv_qipao);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        iv_back.setOnClickListener(this);
        iv_qipao.setOnClickListener(this);
        ll_search.setOnClickListener(this);

        tv_toppage_ic = (ImageView) findViewById(R.id.tv_toppage_ic);
        tv_toppage_text = (TextView) findViewById(R.id.tv_toppage_text);

        tv_share_ic = (ImageView) findViewById(R.id.tv_share_ic);
        tv_share_text = (TextView) findViewById(R.id.tv_share_text);

        tv_my_ic = (ImageView) findViewById(R.id.tv_my_ic);
        tv_my_text = (TextView) findViewById(R.id.tv_my_text);
        unselect = getResources().getColor(R.color.gray);
        selected = getResources().getColor(R.color.h_yellow);

        // Each tab gets its own Click, which forwards the view id to count.
        ll_house.setOnClickListener(new Click());
        ll_servies.setOnClickListener(new Click());
        ll_my.setOnClickListener(new Click());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is 1 only after the cart tab opened login or cart. On return, the bar is reset
        // to home to match fragment 1, which case 2 left visible. Clearing the flag first makes
        // this happen once per launch.
        if (confirm_Return_position == 1) {// 购物车确认订单返回
            confirm_Return_position = 0;
            changeUI(0);
        }
    }
    
    private class Click implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            count(arg0.getId());
        }

    }
    
    /**
     * Accepts either a tab index 0–2 or the tab's view id, and both map to the same tab; e.g.
     * count(R.id.ll_servies) calls setTabSelection(1). Any other value does nothing.
     */
    private void count(int a) {
        switch (a) {
            case 0:
            case R.id.ll_house:
                setTabSelection(0);
                break;
            case 1:
            case R.id.ll_servies:
                setTabSelection(1);
                break;
            case 2:
            case R.id.ll_my:
                setTabSelection(2);
                break;
        }
    }

    /**
     * 方法的功能：将所有的Fragment都置为隐藏状态
     * 
     * @param fragmentTransaction 用于对Fragment执行隐藏操作
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {

        // Null checks are needed because fragments 2 and 3 may not exist yet.
        if (supermarketfragment1 != null) {
            fragmentTransaction.hide(supermarketfragment1);
        }
        if (supermarketfragment2 != null) {
            fragmentTransaction.hide(supermarketfragment2);
        }
        if (supermarketfragment3 != null) {
            fragmentTransaction.hide(supermarketfragment3);
        }
    }

    /**
     * 方法的功能：根据选择切换对应的UI并且切换到对应的Fragment，当第一次进入时需要先加载
     * 
     * @param index 页卡的下标
     */
    private void setTabSelection(int index) {
        // The bar is recolored before the fragment switch, so for tab 2 the cart tab stays
        // highlighted until onStart resets it.
        changeUI(index);
        manager = getSupportFragmentManager();
        fragmentTransaction = manager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (index) {
            case 0:

                // The first visit adds the fragment; later visits show the kept instance, and hide
                // keeps its state between visits.
                if (supermarketfragment1 == null) {
                    supermarketfragment1 = new SuperMarketFragment1();
                    fragmentTransaction.add(R.id.framelayout_chao,
                            supermarketfragment1);
                } else {
                    fragmentTransaction.show(supermarketfragment1);
                }
                break;
            case 1:
                if (supermarketfragment2 == null) {
                    supermarketfragment2 = new SuperMarketFragment2();
                    fragmentTransaction.add(R.id.framelayout_chao,
                            supermarketfragment2);
                } else {
                    fragmentTransaction.show(supermarketfragment2);
                }
                break;
            case 2:

            	
            	// Only the exact string "true" in the "login" preference counts as logged in.
            	// Otherwise LoginActivity opens instead of the cart. The flag is still set and
            	// fragment 1 is still shown, and break leaves only the switch, so the commit below
            	// still runs.
            	if(!"true".equals(SharePreferenceUtils
                        .read("login", this))){				
					HttpUtil.showToast(this, "请先登录");
					Intent intent=new Intent(this,LoginActivity.class);
					this.startActivity(intent);
					confirm_Return_position = 1;
					fragmentTransaction.show(supermarketfragment1);
					break;
				}	
            	
            	
                confirm_Return_position = 1;
                fragmentTransaction.show(supermarketfragment1);
                Intent intent = new Intent(SuperMarketActivity.this,
                        GouWuCheActivity.class);
                startActivity(intent);
                break;
        }
        // A single commit applies the hides together with the add or show chosen above.
        fragmentTransaction.commit();
    }

    /**
     * Resets all three tabs through initChose and then highlights the given index; an index
     * outside 0–2 leaves every tab unselected.
     */
    private void changeUI(int i) {
        initChose();
        switch (i) {
            case 0:
                tv_toppage_ic.setImageDrawable(getResources().getDrawable(
                        R.drawable.chao2));
                tv_toppage_text.setTextColor(selected);
                break;
            case 1:
                tv_share_ic.setImageDrawable(getResources().getDrawable(
                        R.drawable.fenlei2));
                tv_share_text.setTextColor(selected);
                break;
            case 2:
                tv_my_ic.setImageDrawable(getResources().getDrawable(
                        R.drawable.gouwu2));
                tv_my_text.setTextColor(selected);
                break;
        }
    }

    private void initChose() {
        tv_toppage_ic.setImageDrawable(getResources().getDrawable(
                R.drawable.chao));
        tv_toppage_text.setTextColor(unselect);

        tv_share_ic.setImageDrawable(getResources().getDrawable(
                R.drawable.fenlei));
        tv_share_text.setTextColor(unselect);

        tv_my_ic.setImageDrawable(getResources().getDrawable(
                R.drawable.gouwu));
        tv_my_text.setTextColor(unselect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回按钮
                finish();
                break;
            case R.id.ll_search:// 搜索按钮
            	 Intent search=new Intent(this,SearchProduct.class);
            	 this.startActivity(search);
                break;
            case R.id.iv_qipao:// 消息按钮
            	 Intent intent=new Intent(this,PublicMessageActivity.class);
            	 startActivity(intent);
            	
                break;
        }
    }
    /**
     * With no network it shows a toast and returns before any dialog opens. Otherwise it shows the
     * wait dialog, and handler1 dismisses it when the worker's message arrives.
     */
    private void getTime(){
		// 检测网络
		if (!HttpUtil.isCheckNet(this.getApplicationContext())) {
			HttpUtil.showToast(this.getApplicationContext(),
					"网络连接失败");
			return;
		}
		DailogShow.showWaitDialog(this);
		Thread myThread = new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(SuperMarketActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();

				try {
					// The base URL comes from the "USER_APP_BASE_URL" preference with the path
					// appended, and the parameter map is empty.
					String returnData = HttpUtil.post(
							SharePreferenceUtils
							.read("USER_APP_BASE_URL",
									SuperMarketActivity.this)
							+ "common/getSysDateTime", headers, parameters);
					if (returnData != null) {
						Message msg = handler1.obtainMessage();
						msg.what = 1;
						msg.obj = returnData;
						handler1.sendMessage(msg);
					} else {
						// A null reply sends what 0, which only dismisses the wait dialog.
						handler1.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// The network exceptions also send what 0, so the wait dialog still closes on
					// these failures.
					handler1.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(0);
				}
			}
		});
		myThread.start();
	}
    /**
     * Created as a field while the activity is built on the main thread, so its messages run
     * there. dispatchMessage dismisses the wait dialog before handling any message.
     */
    private Handler handler1 = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1: // 服务器时间
				JSONObject object;
				try {
					// The reply is expected to be JSON with an int "code". Only code 1 reads
					// "data" as milliseconds for getHour; other codes are ignored, and malformed
					// JSON is only logged.
					object = new JSONObject(msg.obj.toString());
					int code=object.getInt("code");
	                if(code==1){
	                	long time=object.getLong("data");
	                	getHour(time);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
     /**
      * Formats the time as HH:mm in the device's default time zone, then converts it to minutes
      * since midnight. For example, 9:00 gives 540 and 21:00 gives 21*60 = 1260. Both ends are
      * inclusive, so 21:01, which gives 1261, falls outside.
      */
     private void getHour(Long time){
    	 SimpleDateFormat formatter;
    	 formatter = new SimpleDateFormat("HH:mm");
    	 Date dat = new Date(time);
    	 String timest = formatter.format(dat);
    	 String[] dds=timest.split(":");
    	 int times=	(Integer.parseInt(dds[0]))*60+(Integer.parseInt(dds[1]));
    	 Map<String,String> maps;
    	// 9:00 到 21:00 之间为营业时间
    	if(times>=540&&times<=1260){
    		maps=new HashMap<String, String>();
    		// "0" marks a time inside business hours, and "1" marks a time outside them, which
    		// also shows a long toast. Either value is saved under "superServiceTimeState" through
    		// saveUser.
    		maps.put("superServiceTimeState","0");
    		SharePreferenceUtils.saveUser(maps, this);
    	}else{
    		maps=new HashMap<String, String>();
    		maps.put("superServiceTimeState", "1");
    		SharePreferenceUtils.saveUser(maps, this);
    		Toast.makeText(this,"小美已累瘫！小区商超当日21:00之后下单，小美隔日9:00帮您第一时间配送~~~", Toast.LENGTH_LONG).show();
    	}
     }
}
