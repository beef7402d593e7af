/*
 * Shows a housekeeping-services screen with a looping advert carousel on top, six service icons
 * that open booking screens, a back button and a payment button. On creation it starts two
 * background requests against the base URL stored in shared preferences. The advert request's JSON
 * is parsed on the main thread, and its images are then downloaded on another thread. The
 * server-time request may show a toast about service hours. Results return to the main thread
 * through three Handlers, and listAdaver, listBitmap and the dots in pointGroups are shared by the
 * adapter, the page listener and the auto-scroll handler.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.LunBoAdverBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.view.MyViewPagerTransformerAnim;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityHouseMarket extends BaseActivity implements View.OnClickListener {

	/**
	 * The six service icons and the payment icon; initView makes this activity the click listener
	 * of each.
	 */
	private ImageView iv_jiaofei, iv_temporary,iv_longtime,iv_livehouse,iv_careold,iv_careyoung,iv_monthwomen;

	private TextView tv_jiaofei, tv_xiaoqu;

	private LinearLayout iv_backs;

	private MyViewPagerTransformerAnim vp_imgs;

	/**
	 * Index of the dot currently enabled; it starts at 0, matching the dot that initviewpager
	 * enables first.
	 */
	protected int lastPosition;

	private LinearLayout pointGroups;
	/**
	 * Adverts parsed from the server; null until the first response, then replaced by getAdver's
	 * list, which may be empty.
	 */
	private List<LunBoAdverBean> listAdaver;
	/**
	 * Images in advert order, one entry per advert; it starts empty, so the adapter count stays 0
	 * until the downloads finish.
	 */
	private ArrayList<Bitmap> listBitmap = new ArrayList<Bitmap>();
	private Intent intent;
	/**
	 * Last service chosen in onClick, 1 to 6, passed on to startActivitys.
	 */
	private int activityState;

	/**
	 * Keeps the carousel message chain alive; set in initView and cleared in onDestroy.
	 */
	private boolean isRunning = false;

	/**
	 * 轮播自动翻页，每5秒一次
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// listAdaver stays null until the first advert response arrives; the message re-posts
			// itself every 5000 ms while isRunning is set, and turns the page only while more
			// than one advert is loaded.
			if (listAdaver != null && listAdaver.size() > 1) {
				vp_imgs.setCurrentItem(vp_imgs.getCurrentItem() + 1);
			}
			if (isRunning) {
				handlers.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communityhousemarket);

		initView();

		// Runs after initView, so vp_imgs has already been looked up.
		pagerlistener();

	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		// Clearing the flag and then removing every pending message stops the 5-second chain from
		// paging vp_imgs after the activity is gone.
		handlers.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		vp_imgs = (MyViewPagerTransformerAnim) findViewById(R.id.vp_imgs);
		pointGroups = (LinearLayout) findViewById(R.id.point_groups);
		// 缴费
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("小区家政");
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);

		iv_backs.setOnClickListener(this);

		// 临时钟点工
		iv_temporary = (ImageView) findViewById(R.id.iv_temporary);

		iv_longtime = (ImageView) findViewById(R.id.iv_longtime);
		iv_livehouse = (ImageView) findViewById(R.id.iv_livehouse);
		iv_careold = (ImageView) findViewById(R.id.iv_careold);
		iv_careyoung = (ImageView) findViewById(R.id.iv_careyoung);
		iv_monthwomen = (ImageView) findViewById(R.id.iv_monthwomen);

		iv_temporary.setOnClickListener(this);
		iv_longtime.setOnClickListener(this);
		iv_livehouse.setOnClickListener(this);
		iv_careold.setOnClickListener(this);
		iv_careyoung.setOnClickListener(this);
		iv_monthwomen.setOnClickListener(this);

		// The carousel chain starts before any adverts exist; until listAdaver holds more than one
		// entry, the handler only re-posts.
		isRunning = true;
		handlers.sendEmptyMessageDelayed(0, 5000);
		// Both requests run at once; each shows the shared wait dialog, and each result handler
		// dismisses it.
		initWeb1();
		getTime();
	}

	/**
	 * 获取图片，网络请求
	 */
	private void initWeb1() {

		// With no network only a toast shows, so listAdaver stays null and no carousel is built.
		if (!HttpUtil.isCheckNet(CommunityHouseMarket.this)) {
			HttpUtil.showToast(CommunityHouseMarket.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(CommunityHouseMarket.this);
			new Thread(new Runnable() {
				public void run() {
					Header[] headers = HttpUtil
							.getHeader(CommunityHouseMarket.this);
					Map<String, Object> map = new HashMap<String, Object>();
					// 业务参数
					map.put("adverBlockCode", "HOME_INDEX_TOP");
					try {
						String json = HttpUtil.post(
								SharePreferenceUtils.read("USER_APP_BASE_URL",
										CommunityHouseMarket.this)
										+ "index/getAdver", headers, map);
						if (json != null) {

							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = json;
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// what=0 carries no data; it reaches handler only so the wait dialog is
						// dismissed.
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread; every message dismisses the dialog, and only what=1 carries JSON to
	 * parse and pass to initviewpager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String json = msg.obj.toString();
				listAdaver = getAdver(json);

				initviewpager();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * viewpager轮播，在子线程中生成图片
	 */
	private void initviewpager() {
		// Dots are added only for two or more adverts; the page listener and the auto-scroll
		// handler test the same size, so a single advert gets no dots and no paging.
		if (listAdaver.size() > 1) {
			for (int i = 0; i < listAdaver.size(); i++) {
				ImageView point = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 20;
				point.setLayoutParams(params);
				point.setBackgroundResource(R.drawable.point_bg);
				// Only the first dot starts enabled, in step with lastPosition being 0.
				if (i == 0) {
					point.setEnabled(true);
				} else {
					point.setEnabled(false);
				}
				pointGroups.addView(point);
			}

		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty advert list sends no message, so listBitmap stays empty and no adapter
				// is set.
				if (listAdaver.size() == 0) {
					return;
				}
				ArrayList<Bitmap> list = new ArrayList<Bitmap>();
				for (int i = 0; i < listAdaver.size(); i++) {

					Bitmap bitmap = null;
					try {
						URL imageUrl = new URL(listAdaver.get(i)
								.getAdverImageUrl());
						// A URL that fails to open adds null, so the list keeps one entry per
						// advert; BitmapFactory returns null for a stream it cannot decode,
						// and that null is still added.
						InputStream is = imageUrl.openStream();
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					list.add(bitmap);
				}
				// The whole list is handed over in one message, so the adapter only ever sees a
				// finished download set.
				Message msg = bmhandler.obtainMessage();
				msg.obj = list;
				msg.what = 0;
				bmhandler.sendMessage(msg);
			}
		}).start();
	}

	private Handler bmhandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// Replaces the list wholesale; the fresh adapter then reads the new one.
				listBitmap = (ArrayList<Bitmap>) msg.obj;

				vp_imgs.setAdapter(new MyPagerAdapter1());

				break;
			default:
				break;
			}

		};
	};

	/**
	 * Maps an unbounded page index onto listBitmap by modulo; with 3 images, page 7 shows image 7
	 * % 3 = 1. listAdaver is indexed with the same value, which relies on both lists holding one
	 * entry per advert.
	 */
	private class MyPagerAdapter1 extends PagerAdapter {
		@Override
		public int getCount() {
			// 无限轮播；没有图片时不显示页面
			return listBitmap.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new ImageView; the view itself is the key object, which is why
			// isViewFromObject compares by identity and destroyItem can remove it directly.
			ImageView view = new ImageView(CommunityHouseMarket.this);

			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageBitmap(listBitmap.get(position % listBitmap.size()));

			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only adverts with a non-empty link react to a tap; the link is passed to the
					// detail screen as "adverImageLink".
					if (!TextUtils.isEmpty(listAdaver.get(
							position % listBitmap.size()).getAdverImageLink())) {
						intent = new Intent(CommunityHouseMarket.this,
								ShouYeDongAdverDetailActivity.class);
						intent.putExtra(
								"adverImageLink",
								listAdaver.get(position % listBitmap.size())
										.getAdverImageLink());

						startActivity(intent);
					}
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private void pagerlistener() {
		vp_imgs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With 4 images, selecting page 9 enables dot 9 % 4 = 1, disables the dot at
				// lastPosition, then records 1.
				if (listAdaver.size() > 1) {
					int pp = position % listBitmap.size();
					pointGroups.getChildAt(pp).setEnabled(true);
					pointGroups.getChildAt(lastPosition).setEnabled(false);
					lastPosition = pp;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

	}

	/**
	 * Never returns null. If code is not 1 the list is empty, and a JSONException part-way through
	 * the array keeps the beans parsed so far. The local list shadows the field, so the field
	 * changes only when the caller assigns the result.
	 */
	private List<LunBoAdverBean> getAdver(String json) {

		ArrayList<LunBoAdverBean> listAdaver = new ArrayList<LunBoAdverBean>();
		try {
			JSONObject jb = new JSONObject(json);
			int code = jb.getInt("code");
			if (code == 1) {
				JSONArray ja = jb.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					LunBoAdverBean bean = new LunBoAdverBean();
					bean.setAdverImageUrl(jsonObject
							.getString("adverImageUrl"));
					bean.setAdverImageLink(jsonObject
							.getString("adverImageLink"));
					listAdaver.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listAdaver;
	}

	@Override
	public void onClick(View v) {
		// Each service icon stores its choice in activityState and delegates to startActivitys,
		// which keeps the choice-to-screen mapping in one place.
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.iv_temporary:
			activityState=1;//短期计时保洁
			startActivitys(activityState);
			break;
		case R.id.iv_longtime:
			activityState=2;
			startActivitys(activityState);
			break;
		case R.id.iv_livehouse:
			activityState=3;
			startActivitys(activityState);
			break;
		case R.id.iv_careold:
			activityState=4;
			startActivitys(activityState);
			break;
		case R.id.iv_careyoung:
			activityState=5;
			startActivitys(activityState);
			break;
		case R.id.iv_monthwomen:
			activityState=6;
			startActivitys(activityState);
			break;
		
		}
	}

	/**
	 * Posts an empty parameter map to the server-time endpoint; the network check and toast use
	 * the application context, the wait dialog uses the activity.
	 */
	private void getTime() {
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(getApplicationContext(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil
							.getHeader(CommunityHouseMarket.this);
					Map<String, Object> map = new HashMap<String, Object>();
					try {

						String json = HttpUtil.post(
								SharePreferenceUtils.read("USER_APP_BASE_URL",
										CommunityHouseMarket.this)
										+ "common/getSysDateTime", headers, map);
						if (json != null) {
							Message msg = handler1.obtainMessage();
							msg.what = 1;
							msg.obj = json;
							handler1.sendMessage(msg);
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * The dialog is dismissed before dispatch; only what=1 is parsed, and a code other than 1 ends
	 * without a toast.
	 */
	private Handler handler1 = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject jb = new JSONObject(msg.obj.toString());
					int code = jb.getInt("code");

					if (code == 1) {
						// Read as milliseconds since the epoch, the unit Date expects in getHour.
						Long time = jb.getLong("data");
						getHour(time);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Formats in the device's default time zone, then turns "HH:mm" into minutes since midnight.
	 * For example, 18:30 becomes 18*60+30 = 1110, which is above 1080 and shows the toast, while
	 * exactly 18:00 gives 1080 and does not.
	 */
	private void getHour(Long time) {

		SimpleDateFormat formatters = new SimpleDateFormat("HH:mm");
		Date dates = new Date(time);
		String format = formatters.format(dates);
		String[] dds = format.split(":");
		int times = (Integer.parseInt(dds[0]) * 60)
				+ Integer.parseInt(dds[1]);
		// 540==9：00，1080==18：00
		if (times < 540 || times > 1080) {
			Toast.makeText(this,
					"小美现在不在家！小区家政当日18:00之后语音下单，小美隔日9:00帮您第一时间处理~~~", 1000)
					.show();
		}

	}

	/**
	 * Choice 1 opens TemperyEmploy with no extras. Choices 2 to 6 open House_Total with "type" one
	 * less than the choice, so iv_careold sets 4 and sends type 3. Any other value does nothing.
	 */
	private void startActivitys(int i) {
		switch (i) {
		case 1:
			intent=new Intent(this,TemperyEmploy.class);
			startActivity(intent);
			break;
		case 2:
			intent=new Intent(this,House_Total.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case 3:
			intent=new Intent(this,House_Total.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case 4:
			intent=new Intent(this,House_Total.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case 5:
			intent=new Intent(this,House_Total.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case 6:
			intent=new Intent(this,House_Total.class);
			intent.putExtra("type", 5);
			startActivity(intent);
			break;

		default:
			break;
		}
		
		
	}

}
