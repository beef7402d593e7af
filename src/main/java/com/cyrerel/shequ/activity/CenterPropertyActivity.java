/*
 * Builds a property-service home screen that fills itself from up to four background POST
 * requests: a top ad carousel, a company logo and two three-item notice lists. Each request thread
 * posts its raw reply to handler2 under its own code (1 ads, 3 logo, 2 and 21 the notice lists),
 * and handler2 parses it on the main thread and binds views. Carousel images are then downloaded
 * on another thread and handed to bmhandler, which only then attaches the pager adapter, while a
 * self-rescheduling handler advances the pager as long as isRunning is set. The first notice of
 * each list becomes a large headline image whose id is kept in preferences for its click listener.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ShouYeListAdapter1;
import com.cyrerel.shequ.bean.LunBoAdverBean;
import com.cyrerel.shequ.bean.ShouYeBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.view.ImageLoadView;
import com.cyrerel.shequ.view.MyViewPagerTransformerAnim;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业服务中心
 *
 */
public class CenterPropertyActivity extends JavaScriptActivity implements View.OnClickListener {
	/**
	 * Ad entries parsed from the ad reply. This stays null until message 1 arrives. Pager
	 * callbacks index into it with the page position modulo its size.
	 */
	private List<LunBoAdverBean> listAdaver;
	private Intent intent;
	private LinearLayout iv_backs,pointGroup;
	private ImageView iv_jiaofei;
	private ListView list1;
	private ListView list2;
	private ImageView iv_bigimg1,iv_bigimg2,static_logo;//公告
	private LinearLayout iv_more1,iv_more2;//更多公告
	private TextView tv_bigimg1,tv_bigimg2;
	private ImageView jiao_wuye_fei_image,jiao_parking_fei_image,wuguan_baoxiu_image,hujiao_baoan_image;
	private List<ShouYeBean> listbean1;
	private List<ShouYeBean> listbean2;
	/**
	 * One map is reused for both headline ids, so each save passes every key put so far, not only
	 * the new one.
	 */
	Map<String, String> map = new HashMap<String, String>();
	public String position;
	/**
	 * Replaced as a whole by bmhandler. Entries line up index for index with listAdaver and may be
	 * null where an image failed to load.
	 */
	private ArrayList<Bitmap> listBitmap=new ArrayList<Bitmap>();//存储广告轮播图片的集合
	/**
	 * Index of the enabled dot. It starts at 0, matching initviewpager, which enables dot 0.
	 */
	protected int lastPosition;//上一个点的位置
	private MyViewPagerTransformerAnim vp_img;//滑动轮播广告
	/**
	 * Set true in onCreate and false in onDestroy. The carousel tick reschedules itself only while
	 * this is true.
	 */
	private boolean isRunning = false;//轮播线程
	
	//滑动轮播效果Handler
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(listAdaver!=null&&listAdaver.size()>1){
				// Advances one page every 5 s, and only when there are at least two ads. The tick
				// reschedules itself only while isRunning is true. A tick that finds no list or a
				// single ad does not advance but is still rescheduled.
				vp_img.setCurrentItem(vp_img.getCurrentItem()+1);//轮播图片页面停留5s后下一张图片
			}
		    //轮播线程
			if(isRunning){
			handler.sendEmptyMessageDelayed(0, 5000);
			}
		};
	};
	
	/**
	 * Receives the downloaded bitmap list. The adapter is set here, not at startup, so the first
	 * pages are built only once listBitmap holds the images.
	 */
	private Handler bmhandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0://轮播图片信息接收
				// Unchecked cast; the only sender is the download thread in initviewpager, which
				// always puts an ArrayList of Bitmap here.
				listBitmap = (ArrayList<Bitmap>) msg.obj;
				Log.i("TAG", "接收完毕");
				vp_img.setAdapter(new MyPagerAdapter());
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Every request thread reports here. Each message dismisses the wait dialog first. Message 0
	 * is the failure signal and does nothing else.
	 */
	private Handler handler2 = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 2:// 初始化数据
				String json2 = msg.obj.toString();
				listbean1 = parseNotices(json2);
				// With items present, item 0 becomes the headline and is removed, so list1 shows
				// only the rest; a reply holding 3 notices gives a headline plus two rows.
				if(listbean1.size()!=0){
					//大图解析1
					ImageLoadView.loader.displayImage(listbean1.get(0).getIv_bigimg(), iv_bigimg1, ImageLoadView.options);
					tv_bigimg1.setText(listbean1.get(0).getTitle());
					tv_bigimg1.setBackgroundColor(getResources().getColor(R.color.gray));
					// Alpha 100 out of 255 leaves the gray caption background about 39% opaque
					// over the image.
					tv_bigimg1.getBackground().setAlpha(100);//0~255透明度值
					map.put("iv_bigimg1", listbean1.get(0).getPropertyNoticeActivityId());
					SharePreferenceUtils.save(map, CenterPropertyActivity.this);
					listbean1.remove(0);
				}else{
					// An empty id is stored so the headline click listener, which checks for an
					// empty value, starts nothing.
					map.put("iv_bigimg1", "");
					SharePreferenceUtils.save(map, CenterPropertyActivity.this);
				}
				//列表1
				ShouYeListAdapter1 shouYeListAdapter = new ShouYeListAdapter1(listbean1,CenterPropertyActivity.this);
				list1.setAdapter(shouYeListAdapter);
				break;
			// Same handling as case 2 for the belongType 2 reply, feeding the second headline, the
			// iv_bigimg2 key and list2.
			case 21:// 初始化数据2
					String json21 = msg.obj.toString();
					listbean2 = parseNotices(json21);
					if(listbean2.size()!=0){
						//大图解析2
						ImageLoadView.loader.displayImage(listbean2.get(0).getIv_bigimg(), iv_bigimg2, ImageLoadView.options);
						tv_bigimg2.setText(listbean2.get(0).getTitle());
						tv_bigimg2.setBackgroundColor(getResources().getColor(R.color.gray));
						tv_bigimg2.getBackground().setAlpha(100);//0~255透明度值
						map.put("iv_bigimg2", listbean2.get(0).getPropertyNoticeActivityId());
						SharePreferenceUtils.save(map, CenterPropertyActivity.this);
						listbean2.remove(0);
					}else{
						map.put("iv_bigimg2", "");
						SharePreferenceUtils.save(map, CenterPropertyActivity.this);
					}
					//列表2
					ShouYeListAdapter1 shouYeListAdapter1 = new ShouYeListAdapter1(listbean2,CenterPropertyActivity.this);
					list2.setAdapter(shouYeListAdapter1);
					break;
			// Ad reply: parse it, then build the dots and start the image download. Both steps
			// read listAdaver, so it must be assigned first.
			case 1:
					String json1 = msg.obj.toString();
					listAdaver = getAdver(json1);//滑动广告数据解析
					initviewpager();//滑动广告轮播
					break;
			case 3://CS_COMPANY_LOGO/物业公司logo数据
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					int code = object.getInt("code");
					// The data value is checked as a string for "null" and "[]" before it is read
					// as an array. Only the first element's image is used as the logo.
					if(code==1&&!object.getString("data").equals("null")&&!object.getString("data").equals("[]")){
						JSONArray jsonArray = object.getJSONArray("data");
						if(jsonArray!=null){
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							ImageLoadView.loader.displayImage(jsonObject.getString("adverImageUrl"), static_logo, ImageLoadView.options);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			default:
			break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListView, which attaches listeners to views found there.
		// The request replies are handled on the main looper, so none arrives before onCreate
		// returns. The first carousel tick fires 5 s later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouye);
		vp_img = (MyViewPagerTransformerAnim) findViewById(R.id.vp_img);
		pointGroup = (LinearLayout) findViewById(R.id.point_group);
		initView();
		ImageLoadView.initOption();//图片加载配置
		pagerlistener();
		initListView();
		isRunning = true;
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position onto the bitmaps by modulo. With 3
	 * bitmaps, page 7 shows bitmap 7 % 3 = 1. The pager starts at page 0, so the wrap works
	 * forward.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;//无限循环
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public View instantiateItem(ViewGroup container ,final int position) {
			ImageView view = new ImageView(CenterPropertyActivity.this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			if(listBitmap.size()!=0){
				view.setImageBitmap(listBitmap.get(position%listBitmap.size()));
				container.addView(view);
				//点击滑动界面图跳转
				view.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// The captured final position goes through the same modulo. This relies on
						// listAdaver and listBitmap having equal length, which the download loop
						// keeps by adding exactly one entry per ad.
						if(!TextUtils.isEmpty(listAdaver.get(position%listBitmap.size()).getAdverImageLink())){
							intent = new Intent(CenterPropertyActivity.this,ShouYeDongAdverDetailActivity.class);
							intent.putExtra("adverImageLink",listAdaver.get(position%listBitmap.size()).getAdverImageLink());
							startActivity(intent);
						}
					}
				}); 
			}
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container,int position,Object object) {
			// isViewFromObject compares identity, so the page view is its own key, and the object
			// removed here is the view returned by instantiateItem.
			container.removeView((View)object);//移除页面
		}
	}

	private void pagerlistener() {
		// Moves the enabled dot to the selected ad. With 3 ads, selecting page 4 enables dot 1 and
		// disables the previously enabled dot. This runs only with more than one ad, the same
		// condition under which dots are created.
		vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(listAdaver.size()>1){
					int index = position%listAdaver.size();
					pointGroup.getChildAt(index).setEnabled(true);
					pointGroup.getChildAt(lastPosition).setEnabled(false);
					lastPosition = index;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	private void initviewpager() {
		// Creates one dot per ad only when there are at least two. The image download below runs
		// for any non-empty list.
		if(listAdaver.size()>1){
			//加点
			for(int i=0;i<listAdaver.size();i++){
				ImageView view = new ImageView(CenterPropertyActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Layout margins are in pixels, so dot spacing is 20 px and is not scaled by
				// screen density.
				params.rightMargin = 20;
				view.setLayoutParams(params);
				view.setBackgroundResource(R.drawable.point_bg);
				// The current page is shown by the enabled state; all other dots start disabled.
				if(i == 0){//选中第一页
					view.setEnabled(true);//选中当前点
				}else{
					view.setEnabled(false);//不是则灰色
				}
				pointGroup.addView(view);
			}
		}
		//展示数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Images are fetched on a background thread because Android forbids network access
				// on the main thread. An image that fails to load leaves a null entry, so the list
				// stays aligned with the ads, and the list is still sent.
				if(listAdaver.size()!=0){
					ArrayList<Bitmap> listbitmap=new ArrayList<Bitmap>();
					for(int i=0;i<listAdaver.size();i++){
						// Stays null if opening the URL fails; BitmapFactory.decodeStream also
						// returns null for data it cannot decode.
						Bitmap bitmap = null;
						try {
							URL url = new URL(listAdaver.get(i).getAdverImageUrl());
							InputStream is = url.openStream();
							try {
								bitmap = BitmapFactory.decodeStream(is);
							} finally {
								// Closing in finally releases the stream even if decoding throws.
								is.close();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						listbitmap.add(bitmap);
						Log.i("TAG", "bitmap加载完毕");
					}
					// The message is obtained from bmhandler, so the list is handed to the main
					// thread, where views may be touched.
					Message msg = bmhandler.obtainMessage();
					msg.obj = listbitmap;
					msg.what = 0;
					bmhandler.sendMessage(msg);
					Log.i("TAG", "bitmap发送");
				}
			}
		}).start();
	}

	/**
	 * Wires the notice rows and the headline images to FreshActivity, passing the notice id and
	 * type1 1 or 2 for the list it came from. A row position indexes the list after the headline
	 * was removed, so row 0 is the second notice of the reply.
	 */
	public void initListView() {
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows open a notice only when it carries a non-empty id.
				if(listbean1.size()!=0){
					if(!TextUtils.isEmpty(listbean1.get(position).getPropertyNoticeActivityId())){
						intent = new Intent(CenterPropertyActivity.this,FreshActivity.class);
						intent.putExtra("propertyNoticeActivityId", listbean1.get(position).getPropertyNoticeActivityId());
						intent.putExtra("type1", 1);
						startActivity(intent);
					}
					
				}
				
			}
		});
		
 
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listbean2.size()!=0){
					if(!TextUtils.isEmpty(listbean2.get(position).getPropertyNoticeActivityId())){
						intent = new Intent(CenterPropertyActivity.this,FreshActivity.class);
						intent.putExtra("propertyNoticeActivityId", listbean2.get(position).getPropertyNoticeActivityId());
						intent.putExtra("type1", 2);
						startActivity(intent);
					}
					
				}
			}
		});
		
		// Headline clicks read the id back from preferences, because item 0 was already removed
		// from listbean2.
		iv_bigimg2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(SharePreferenceUtils.read("iv_bigimg2", CenterPropertyActivity.this))){
					intent = new Intent(CenterPropertyActivity.this,FreshActivity.class);
					intent.putExtra("propertyNoticeActivityId", SharePreferenceUtils.read("iv_bigimg2", CenterPropertyActivity.this));
					intent.putExtra("type1", 2);
					startActivity(intent);
				}
			}
		});
		
		iv_bigimg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(SharePreferenceUtils.read("iv_bigimg1", CenterPropertyActivity.this))){
					intent = new Intent(CenterPropertyActivity.this,FreshActivity.class);
					intent.putExtra("propertyNoticeActivityId", SharePreferenceUtils.read("iv_bigimg1", CenterPropertyActivity.this));
					intent.putExtra("type1", 1);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag stops the next reschedule; a tick already queued still runs once, but
		// it does not queue another.
		isRunning = false;
	}
	
	
	/**
	 * Finds the views, routes the back, top-right, tile and more-notice views through onClick,
	 * then starts the four requests. Each runs on its own thread, so replies can reach handler2 in
	 * any order.
	 */
	public void initView() {
		list1 = (ListView) findViewById(R.id.lv_list1);
		list2 = (ListView) findViewById(R.id.lv_list2);
		list1.setFocusable(false);
		list2.setFocusable(false);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		//物业公告
		iv_bigimg1 = (ImageView) findViewById(R.id.iv_bigimg1);
		iv_bigimg2 = (ImageView) findViewById(R.id.iv_bigimg2);

		//logo
		static_logo = (ImageView) findViewById(R.id.static_logo);
		//更多公告
		iv_more1 = (LinearLayout) findViewById(R.id.iv_more1);
		iv_more2 = (LinearLayout) findViewById(R.id.iv_more2);
		
		tv_bigimg1 = (TextView) findViewById(R.id.tv_bigimg1);
		tv_bigimg2 = (TextView) findViewById(R.id.tv_bigimg2);
		
		iv_more1.setOnClickListener(this);
		iv_more2.setOnClickListener(this);
		
		jiao_wuye_fei_image = (ImageView) findViewById(R.id.jiao_wuye_fei_image);
		jiao_parking_fei_image = (ImageView) findViewById(R.id.jiao_parking_fei_image);
		wuguan_baoxiu_image = (ImageView) findViewById(R.id.wuguan_baoxiu_image);
		hujiao_baoan_image = (ImageView) findViewById(R.id.hujiao_baoan_image);
		
		wuguan_baoxiu_image.setOnClickListener(this);
		hujiao_baoan_image.setOnClickListener(this);
		jiao_wuye_fei_image.setOnClickListener(this);
		jiao_parking_fei_image.setOnClickListener(this);
		//初始化数据
		initWeb1();
		initWebLogo();
		initWeb21();
		initWeb2();
		
		
	}
	
	public void initWeb1() {
		// Ad request for block PROPERTY_INDEX_TOP; a reply comes back as message 1. Without a
		// network only a toast is shown and no dialog is opened.
		if (HttpUtil.isCheckNet(CenterPropertyActivity.this) == false) {
			// 网络检查
			HttpUtil.showToast(CenterPropertyActivity.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(CenterPropertyActivity.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 请求header
					Header[] headers = HttpUtil.getHeader(CenterPropertyActivity.this);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("adverBlockCode", "PROPERTY_INDEX_TOP");
					
					try {
						// The base URL comes from preferences with the endpoint path appended.
						// Only a non-null reply is posted to handler2 with its code. On a null reply
						// or an exception, an empty message 0 is posted so the wait dialog closes.
						String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", CenterPropertyActivity.this)+"index/getAdver", headers, map);
						if (post != null) {
							Message obtainMessage = handler2.obtainMessage();
							obtainMessage.what = 1;
							obtainMessage.obj = post;
							handler2.sendMessage(obtainMessage);
							return;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handler2.sendEmptyMessage(0);
				}
			}).start();
		}
	} 
	
	/**
	 * Notice request for belongType 1, page 1 with three items; its reply is message 2 and fills
	 * the first headline and list1.
	 */
	public void initWeb2() {
		if (HttpUtil.isCheckNet(CenterPropertyActivity.this) == false) {
			// 网络检查
			HttpUtil.showToast(CenterPropertyActivity.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(CenterPropertyActivity.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 请求header
					Header[] headers = HttpUtil.getHeader(CenterPropertyActivity.this);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("belongType", 1);
					map.put("keyword", "");
					map.put("currentPage", 1);
					map.put("pageSize", 3);
					
					try {
						String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", CenterPropertyActivity.this)+"index/getNotAct", headers, map);
						if (post != null) {
							Message obtainMessage = handler2.obtainMessage();
							obtainMessage.what = 2;
							obtainMessage.obj = post;
							handler2.sendMessage(obtainMessage);
							return;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handler2.sendEmptyMessage(0);
				}
			}).start();
		}
	} 
	
	/**
	 * Same as initWeb2 but for belongType 2; its reply is message 21 and fills the second headline
	 * and list2.
	 */
	public void initWeb21() {
		if (HttpUtil.isCheckNet(CenterPropertyActivity.this) == false) {
			// 网络检查
			HttpUtil.showToast(CenterPropertyActivity.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(CenterPropertyActivity.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 请求header
					Header[] headers = HttpUtil.getHeader(CenterPropertyActivity.this);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("belongType", 2);
					map.put("keyword", "");
					map.put("currentPage", 1);
					map.put("pageSize", 3);
					
					try {
						String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", CenterPropertyActivity.this)+"index/getNotAct", headers, map);
						if (post != null) {
							Message obtainMessage = handler2.obtainMessage();
							obtainMessage.what = 21;
							obtainMessage.obj = post;
							handler2.sendMessage(obtainMessage);
							return;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handler2.sendEmptyMessage(0);
				}
			}).start();
		}
	} 

	
	//logo
	private void initWebLogo() {
		// Uses the same getAdver endpoint as the carousel but the CS_COMPANY_LOGO block; its reply
		// is message 3, which sets only the logo image.
		if (HttpUtil.isCheckNet(CenterPropertyActivity.this) == false) {
			// 网络检查
			HttpUtil.showToast(CenterPropertyActivity.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(CenterPropertyActivity.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 请求header
					Header[] headers = HttpUtil.getHeader(CenterPropertyActivity.this);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("adverBlockCode", "CS_COMPANY_LOGO");
					
					try {
						String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", CenterPropertyActivity.this)+"index/getAdver", headers, map);
						if (post != null) {
							Message obtainMessage = handler2.obtainMessage();
							obtainMessage.what = 3;
							obtainMessage.obj = post;
							handler2.sendMessage(obtainMessage);
							return;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					handler2.sendEmptyMessage(0);
				}
			}).start();
		}
	} 

	@Override
	public void onClick(View v) {
		// Back closes the screen. The top-right button and all four tiles first require the stored
		// login flag to equal the string "true"; otherwise they show a toast and open the login
		// screen.
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			if ("true".equals(SharePreferenceUtils.read("login",
					CenterPropertyActivity.this))) {
				startActivity(new Intent(CenterPropertyActivity.this,PublicMessageActivity.class));//单项信息推送
			}else{
				HttpUtil.showToast(CenterPropertyActivity.this, "请先登录");
				startActivity(new Intent(CenterPropertyActivity.this,LoginActivity.class));
			}
			break;
		case R.id.jiao_wuye_fei_image:
			if ("true".equals(SharePreferenceUtils.read("login",
					CenterPropertyActivity.this))) {
				startActivitys(WuYeOrderActivity.class);
			}else{
				HttpUtil.showToast(CenterPropertyActivity.this, "请先登录");
				startActivity(new Intent(CenterPropertyActivity.this,LoginActivity.class));
			}

			break;
		case R.id.jiao_parking_fei_image:
			if ("true".equals(SharePreferenceUtils.read("login",
					CenterPropertyActivity.this))) {
				startActivitys(ParkingOrderActivity.class);
			}else{
				HttpUtil.showToast(CenterPropertyActivity.this, "请先登录");
				startActivity(new Intent(CenterPropertyActivity.this,LoginActivity.class));
			}
			
			break;
		case R.id.wuguan_baoxiu_image:
			if ("true".equals(SharePreferenceUtils.read("login",
					CenterPropertyActivity.this))) {
				// The repair and security tiles both dial the same stored serviceCommunityTel.
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				String serviceCommunityTel = SharePreferenceUtils.readUser("serviceCommunityTel", CenterPropertyActivity.this);
				startActivity(new Intent(android.content.Intent.ACTION_DIAL).setData(Uri.parse("tel:"+serviceCommunityTel)));
			}else{
				HttpUtil.showToast(CenterPropertyActivity.this, "请先登录");
				startActivity(new Intent(CenterPropertyActivity.this,LoginActivity.class));
			}

			break;
		case R.id.hujiao_baoan_image:
			if ("true".equals(SharePreferenceUtils.read("login",
					CenterPropertyActivity.this))) {
				String serviceCommunityTel = SharePreferenceUtils.readUser("serviceCommunityTel", CenterPropertyActivity.this);
				startActivity(new Intent(android.content.Intent.ACTION_DIAL).setData(Uri.parse("tel:"+serviceCommunityTel)));
			}else{
				HttpUtil.showToast(CenterPropertyActivity.this, "请先登录");
				startActivity(new Intent(CenterPropertyActivity.this,LoginActivity.class));
			}
			
			break;
		case R.id.iv_more1://滑动更多公告
			// The more-notice links pass type1 1 or 2, the same values the rows and headlines of
			// each list pass.
			Intent intent1 = new Intent(CenterPropertyActivity.this,WuYeGongGaoActivity.class);
			intent1.putExtra("type1", 1);
			startActivity(intent1);
			break;
		case R.id.iv_more2:
			Intent intent2 = new Intent(CenterPropertyActivity.this,WuYeGongGaoActivity.class);
			intent2.putExtra("type1", 2);
			startActivity(intent2);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns an empty list, never null, when code is not 1, when data is "null" or "[]", or on a
	 * JSON error. A bad item keeps the items parsed before it; if item 2 of 3 lacks
	 * adverImageLink, one ad is returned.
	 */
	private List<LunBoAdverBean> getAdver(String json) {
		List<LunBoAdverBean> listAdaver = new ArrayList<LunBoAdverBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 1) {
				String jsonArra = jsonObject.getString("data");
				if (!"null".equals(jsonArra) && !"[]".equals(jsonArra)) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						LunBoAdverBean advert = new LunBoAdverBean();
						advert.setAdverImageUrl(obj.getString("adverImageUrl"));
						advert.setAdverImageLink(obj.getString("adverImageLink"));
						listAdaver.add(advert);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listAdaver;
	}

	public void startActivitys(Class<?> cla) {
		// Also overwrites the shared intent field used by the other click handlers.
		intent = new Intent(CenterPropertyActivity.this, cla);
		startActivity(intent);
	}

	public void ParseShouYe_2(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if(code==1){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					ImageLoadView.loader.displayImage(obj.getString("icon"), jiao_wuye_fei_image, ImageLoadView.options);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects data to be an object that holds a nested data array. getString throws on any missing
	 * key, so a notice lacking any of the six fields ends parsing there and only the notices
	 * before it are returned. Any other failure gives an empty list.
	 */
	public List<ShouYeBean> parseNotices(String json) {
		List<ShouYeBean> listbean = new ArrayList<ShouYeBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if(code==1){
				JSONObject dataOject = jsonObject.getJSONObject("data");
				JSONArray jsonArray = dataOject.getJSONArray("data");
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ShouYeBean shouYeBean = new ShouYeBean();
						shouYeBean.setUrl(obj.getString("smallCoverImageUrl"));
						shouYeBean.setIv_bigimg(obj.getString("largeCoverImageUrl"));
						shouYeBean.setTitle(obj.getString("title"));
						shouYeBean.setTime(obj.getString("lastModifyTime"));
						shouYeBean.setDetailDesc(obj.getString("detailDesc"));
						shouYeBean.setPropertyNoticeActivityId(obj.getString("propertyNoticeActivityId"));
						listbean.add(shouYeBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listbean;
	}
}
