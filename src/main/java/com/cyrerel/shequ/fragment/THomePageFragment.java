/*
 * Drives a home screen with two auto-advancing ad carousels and a row of shortcut buttons.
 * onCreateView finds the pagers, wires the clicks and starts two background requests to
 * index/getAdver, one per ad block. Each reply returns through `handler` as message 1 (top) or 2
 * (bottom) and is parsed into an ad list. initviewpager or initviewpager1 then adds indicator dots
 * and starts a second thread that downloads the images. The images come back through bmhandler or
 * bmhandler1, which install the pager adapter. Page listeners keep the dots in step, and handler1
 * and handler2 advance the pages every 5000 ms until onDestroy stops them.
 */
package com.cyrerel.shequ.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.CenterPropertyActivity;
import com.cyrerel.shequ.activity.ChoseCommunityActivity;
import com.cyrerel.shequ.activity.CommunityHouseMarket;
import com.cyrerel.shequ.activity.LoginActivity;
import com.cyrerel.shequ.activity.OneKeySend;
import com.cyrerel.shequ.activity.ProductListActivity;
import com.cyrerel.shequ.activity.PublicMessageActivity;
import com.cyrerel.shequ.activity.ShouYeDongAdverDetailActivity;
import com.cyrerel.shequ.activity.SuperMarketActivity;
import com.cyrerel.shequ.bean.LunBoAdverBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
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
 * 加载首页页面
 */
public class THomePageFragment extends Fragment implements View.OnClickListener {
	/**
	 * Index of the top dot that is currently enabled. It starts at 0, which matches initviewpager
	 * enabling dot 0 first.
	 */
	protected int lastPosition;
	/**
	 * The same as lastPosition, for the bottom dots.
	 */
	protected int lastPositions;
	/**
	 * The root layout inflated in onCreateView. initView looks up its children from this field, so
	 * it must be set first.
	 */
	private View view;

	/**
	 * The top carousel's pager. Its adapter is set only in bmhandler, after every top image has
	 * been tried.
	 */
	private MyViewPagerTransformerAnim vp_img;
	private MyViewPagerTransformerAnim bottom_vp_img;
	/**
	 * One dot per ad is added to each group, but only when the block has more than one ad.
	 */
	private LinearLayout top_point_group, bottom_point_group;

	private ImageView iv_public_msg, iv_shandian, iv_fruit, iv_snack,
			iv_community, iv_keydelivery, iv_centerproperty;

	/** 地址 */
	private TextView tv_community;

	private ImageView iv_location;

	/**
	 * Null until the top reply has been parsed, then replaced by parseAdverts's list. handler1
	 * checks for null because its first tick can come before that.
	 */
	private List<LunBoAdverBean> topListAdaver;

	/**
	 * The bottom counterpart of topListAdaver, filled from message 2 and read by handler2,
	 * pagerlistener1 and MyPagerAdapter1.
	 */
	private List<LunBoAdverBean> bottomListAdaver;

	/**
	 * Start empty and are replaced whole by the list a download thread delivers. They hold one
	 * entry per ad, null for an image that failed, so they match the ad lists in length.
	 */
	private ArrayList<Bitmap> listBitmap = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> listBitmaps = new ArrayList<Bitmap>();

	// 标记的变量
	private boolean topCarouselRunning = false;
	/**
	 * Both flags are set true in onCreateView and false in onDestroy. handler1 and handler2 read
	 * them to decide whether to queue another tick.
	 */
	private boolean bottomCarouselRunning = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent view; the fragment attaches the returned view itself.
		view = inflater.inflate(R.layout.homepage_layout, null);
		vp_img = (MyViewPagerTransformerAnim) view.findViewById(R.id.vp_img);
		bottom_vp_img = (MyViewPagerTransformerAnim) view
				.findViewById(R.id.bottom_vp_img);
		top_point_group = (LinearLayout) view
				.findViewById(R.id.top_point_group);
		bottom_point_group = (LinearLayout) view
				.findViewById(R.id.bottom_point_group);
		initView();
		// The listeners go on the pagers before any adapter exists; adapters only arrive later
		// through bmhandler and bmhandler1.
		pagerlistener();
		pagerlistener1();
		topCarouselRunning = true;
		bottomCarouselRunning = true;
		// The first auto-advance tick comes 5000 ms after creation. If the ads have not been
		// parsed by then, or there is only one, the tick does not advance but still schedules the
		// next tick.
		handler1.sendEmptyMessageDelayed(0, 5000);// 延时发送消息，所以说Handler也可以作为定时时间到的提醒
		handler2.sendEmptyMessageDelayed(0, 5000);// 延时发送消息

		return view;
	}

	private void initView() {
		iv_location = (ImageView) view.findViewById(R.id.iv_location);
		iv_public_msg = (ImageView) view.findViewById(R.id.iv_public_msg);
		tv_community = (TextView) view.findViewById(R.id.tv_community);
		// An empty stored community name falls back to a fixed default label.
		if (SharePreferenceUtils.readUser("communityName", getActivity())
				.length() != 0) {
			tv_community.setText(SharePreferenceUtils.readUser("communityName",
					getActivity()));
		} else {
			tv_community.setText("吉美家园");
		}

		iv_shandian = (ImageView) view.findViewById(R.id.iv_shandian);
		iv_fruit = (ImageView) view.findViewById(R.id.iv_fruit);
		iv_snack = (ImageView) view.findViewById(R.id.iv_snack);
		iv_community = (ImageView) view.findViewById(R.id.iv_community);
		iv_keydelivery = (ImageView) view.findViewById(R.id.iv_keydelivery);
		iv_centerproperty = (ImageView) view
				.findViewById(R.id.iv_centerproperty);

		tv_community.setOnClickListener(this);
		iv_public_msg.setOnClickListener(this);
		iv_shandian.setOnClickListener(this);
		iv_fruit.setOnClickListener(this);
		iv_snack.setOnClickListener(this);
		iv_community.setOnClickListener(this);
		iv_keydelivery.setOnClickListener(this);
		iv_centerproperty.setOnClickListener(this);

		// Both requests start together. Each one shows the wait dialog, and each reply, success or
		// failure, dismisses it in `handler`.
		initWebGetTopPlay();
		initWebGetBottomPlay();
	}

	@Override
	public void onClick(View v) {

		// The login-gated cases compare the "login" preference with the exact string "true". Any
		// other value, including null, shows a toast and opens LoginActivity instead.
		switch (v.getId()) {
		case R.id.iv_shandian:// 点击闪电
			Intent intent = new Intent(getActivity(), SuperMarketActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_fruit:// 点击鲜果
			Intent intent1 = new Intent(getActivity(),
					ProductListActivity.class);
			// The two product shortcuts differ only in the category id they pass; both pass MH as
			// 3.
			intent1.putExtra("MH", 3);
			intent1.putExtra("productCategoryId",
					"44a55b404bcf437384653c44178f9c22");
			startActivity(intent1);
			break;
		case R.id.iv_snack:// 点击零食
			Intent intent2 = new Intent(getActivity(),
					ProductListActivity.class);
			intent2.putExtra("MH", 3);
			intent2.putExtra("productCategoryId",
					"3c6e7748eee64f5aa8545dbd1e931931");
			startActivity(intent2);
			break;
		case R.id.iv_community:// 点击社区市场
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivity(new Intent(getActivity(),
						CommunityHouseMarket.class));
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));

			}
			break;
		case R.id.iv_keydelivery:// 点击一键速送事件
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivity(new Intent(getActivity(), OneKeySend.class));
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}

			break;
		case R.id.iv_centerproperty:// 点击中心物业事件
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivity(new Intent(getActivity(),
						CenterPropertyActivity.class));
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.tv_community:// 点击切换小区事件
			startActivity(new Intent(getActivity(), ChoseCommunityActivity.class));
			break;
		case R.id.iv_public_msg:// 点击公共消息事件
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivity(new Intent(getActivity(),
						PublicMessageActivity.class));
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));

			}

			break;
		default:
			break;
		}
	}

	// 获取上面轮播广告图片
	private void initWebGetTopPlay() {
		// With no connection, only a toast is shown. No dialog or thread starts, so topListAdaver
		// stays null and handler1 keeps ticking without advancing.
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(getActivity());
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(getActivity());
					Map<String, Object> pParams = new HashMap<String, Object>();
					// The block code is the only request parameter, and it is what separates this
					// request from the bottom one.
					pParams.put("adverBlockCode", "INDEX_TOP");
					try {
						// The address is the base URL stored under USER_APP_BASE_URL with
						// "index/getAdver" appended directly, with no separator added.
						String result = HttpUtil.post(SharePreferenceUtils
								.read("USER_APP_BASE_URL",
										getActivity())
								+ "index/getAdver", header, pParams);
						// A null result or an error sends an empty message 0, so the handler
						// still closes the wait dialog.
						if (result != null) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}

	}

	// 获取下面轮播广告图片
	private void initWebGetBottomPlay() {
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(getActivity());
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(getActivity());
					Map<String, Object> pParams = new HashMap<String, Object>();
					// Same request as the top one, but with block code INDEX_BOTTOM, and the reply
					// travels as message 2.
					pParams.put("adverBlockCode", "INDEX_BOTTOM");
					try {
						String result = HttpUtil.post(SharePreferenceUtils
								.read("USER_APP_BASE_URL",
										getActivity())
								+ "index/getAdver", header, pParams);
						if (result != null) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}

	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so it sees every message, including the
	 * empty 0 sent on failure.
	 */
	Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {

			DailogShow.dismissWaitDialog();
			// The user may have left the screen before the reply came.
			if (getActivity() == null) {
				return;
			}
			// 1 carries the top reply and 2 the bottom one. Message 0 only closes the dialog and
			// leaves both lists as they are.
			switch (msg.what) {
			case 1:
				// parseAdverts never returns null, so size() is safe here. An empty list leaves the
				// top carousel without an adapter.
				topListAdaver = parseAdverts(msg.obj.toString());
				if (topListAdaver.size() > 0) {
					initviewpager();
				}
				break;
			case 2:
				// Replaces the whole bottom list; an empty result leaves the bottom pager without
				// an adapter or dots.
				bottomListAdaver = parseAdverts(msg.obj.toString());
				if (bottomListAdaver.size() > 0) {
					initviewpager1();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Returns a new list that is filled only when "code" is 1 and "data" is a JSON array. A
	 * JSONException stops the loop but keeps what was added. Example: data holds two ads and the
	 * second lacks adverImageLink; getString throws on it, and the list returns with one bean.
	 */
	private List<LunBoAdverBean> parseAdverts(String json) {
		List<LunBoAdverBean> adverts = null;
		try {
			adverts = new ArrayList<LunBoAdverBean>();
			JSONObject response = new JSONObject(json);
			if (response.getInt("code") == 1) {
				String data = response.getString("data");

				if (!"null".equals(data)) {
					if (!"[]".equals(data)) {

					}
				}

				// When data is the JSON null, getString above yields "null" and getJSONArray
				// throws here, so the method returns an empty list.
				JSONArray rows = response.getJSONArray("data");

				for (int i = 0; i < rows.length(); i++) {
					JSONObject advert = rows.getJSONObject(i);
					LunBoAdverBean bean = new LunBoAdverBean();
					bean.setAdverImageUrl(advert.getString("adverImageUrl"));
					bean.setAdverImageLink(advert.getString("adverImageLink"));
					adverts.add(bean);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adverts;
	}

	private void initviewpager() {
		// A single ad gets no dots. The page listener and the auto-advance handler also check for
		// more than one ad.
		if (topListAdaver.size() > 1) {
			for (int i = 0; i < topListAdaver.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.rightMargin = 20;
				imageView.setLayoutParams(param);
				imageView.setBackgroundResource(R.drawable.point_bg);
				if (i == 0) {
					imageView.setEnabled(true);
				} else {
					imageView.setEnabled(false);
				}
				// Dots are added in ad order, so child index i belongs to ad i; onPageSelected
				// relies on this.
				top_point_group.addView(imageView);
			}
		}
		// Downloads run off the calling thread. The finished list is handed back through
		// bmhandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (topListAdaver.size() != 0) {
					ArrayList<Bitmap> list = new ArrayList<Bitmap>();
					InputStream is;
					Bitmap bitmap;
					URL url;

					for (int i = 0; i < topListAdaver.size(); i++) {
						try {
							// An image whose URL is malformed or whose download fails leaves a
							// null in its place, so each bitmap keeps the index of its ad.
							url = new URL(topListAdaver.get(i).getAdverImageUrl());
							is = url.openStream();
							// decodeStream returns null for data it cannot decode, so such an
							// image also leaves a null entry.
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
							list.add(bitmap);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							list.add(null);
						} catch (IOException e) {
							e.printStackTrace();
							list.add(null);
						}
						Log.i("TAG", "bitmap加载完毕");
					}
					// The whole list is sent once, after every download has been tried, so no top
					// image shows until the slowest one finishes.
					Message msg = bmhandler.obtainMessage();
					msg.obj = list;
					msg.what = 0;
					bmhandler.sendMessage(msg);
					Log.i("TAG", "bitmap发送");
				}
			}
		}).start();

	}

	/**
	 * 下面轮播图片展示
	 */
	private void initviewpager1() {
		if (bottomListAdaver.size() > 1) {
			for (int i = 0; i < bottomListAdaver.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.rightMargin = 20;
				imageView.setLayoutParams(param);
				imageView.setBackgroundResource(R.drawable.point_bg);
				if (i == 0) {
					imageView.setEnabled(true);
				} else {
					imageView.setEnabled(false);
				}
				bottom_point_group.addView(imageView);
			}
		}
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (bottomListAdaver.size() != 0) {
					ArrayList<Bitmap> list = new ArrayList<Bitmap>();
					InputStream is;
					Bitmap bitmap;
					URL url;

					for (int i = 0; i < bottomListAdaver.size(); i++) {
						try {
							url = new URL(bottomListAdaver.get(i)
									.getAdverImageUrl());
							is = url.openStream();
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
							list.add(bitmap);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							list.add(null);
						} catch (IOException e) {
							e.printStackTrace();
							list.add(null);
						}
						Log.i("TAG", "bitmap加载完毕");
					}
					Message msg = bmhandler1.obtainMessage();
					msg.obj = list;
					msg.what = 0;
					bmhandler1.sendMessage(msg);
					Log.i("TAG", "bitmap发送");
				}
			}
		}).start();

	}

	/**
	 * Calls super.dispatchMessage first, which reaches Handler's empty handleMessage. The work
	 * happens afterwards in this override.
	 */
	private Handler bmhandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The pictures may come after the user has left the screen.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				listBitmap = (ArrayList<Bitmap>) msg.obj;
				Log.i("TAG", "接收完毕");
				// A fresh adapter is built, and it reads listBitmap, which was replaced just
				// above.
				vp_img.setAdapter(new MyPagerAdapter());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The bottom counterpart of bmhandler; it fills listBitmaps and sets MyPagerAdapter1.
	 */
	private Handler bmhandler1 = new Handler() {

		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				listBitmaps = (ArrayList<Bitmap>) msg.obj;
				Log.i("TAG", "接收完毕");
				bottom_vp_img.setAdapter(new MyPagerAdapter1());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 上面轮播图片滑动监听
	 */
	private void pagerlistener() {

		vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (topListAdaver.size() > 1) {
					// Maps the pager's unbounded position to an ad index. Example: with 3 ads,
					// position 7 gives 7 % 3 = 1, so dot 1 lights up and the previous dot goes
					// dark.
					int newPosition = position % topListAdaver.size();
					top_point_group.getChildAt(newPosition).setEnabled(true);
					top_point_group.getChildAt(lastPosition).setEnabled(false);
					lastPosition = newPosition;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 下面轮播图片滑动监听
	 */
	private void pagerlistener1() {
		bottom_vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (bottomListAdaver.size() > 1) {
					// The same mapping for the bottom group. Example: 4 ads and position 10 give
					// dot 2.
					int newPosition1 = position % bottomListAdaver.size();
					bottom_point_group.getChildAt(newPosition1).setEnabled(true);
					bottom_point_group.getChildAt(lastPositions).setEnabled(
							false);
					lastPositions = newPosition1;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flags stops the auto-advance handlers from rescheduling, and a tick that
		// is already queued is removed.
		topCarouselRunning = false;
		bottomCarouselRunning = false;
		// Null removes every pending message of each handler, including a tick already queued
		// before the flags were cleared.
		handler1.removeCallbacksAndMessages(null);
		handler2.removeCallbacksAndMessages(null);
	}

	/**
	 * Pages for the top carousel. It is built only after listBitmap has arrived, so every index it
	 * computes uses that list's size.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-endless count makes the carousel look circular. Pages start at item 0, so the
			// loop only continues forward.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the ImageView itself, so the page view is also its key.
			return arg0 == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView img = new ImageView(getActivity());
			img.setScaleType(ImageView.ScaleType.FIT_XY);

			if (listBitmap.size() != 0) {
				// Example: position 5 with 2 bitmaps shows bitmap 1. A null entry from a failed
				// download shows an empty image.
				img.setImageBitmap(listBitmap.get(position
						% listBitmap.size()));
				container.addView(img);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Indexing the ad list by listBitmap.size() works because both lists have
						// one entry per ad and the same length. An empty link makes the tap do
						// nothing.
						if (!TextUtils.isEmpty(topListAdaver.get(
								position % listBitmap.size())
								.getAdverImageLink())) {
							Intent intent = new Intent(getActivity(),
									ShouYeDongAdverDetailActivity.class);
							intent.putExtra(
									"adverImageLink",
									topListAdaver.get(
											position % listBitmap.size())
											.getAdverImageLink());
							startActivity(intent);
						}
					}
				});
			}
			return img;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the view itself, so removing it undoes the addView in
			// instantiateItem.
			container.removeView((View) object);
		}
	}

	/**
	 * The bottom counterpart of MyPagerAdapter, differing only in scale type, a background
	 * drawable and the lists it reads.
	 */
	private class MyPagerAdapter1 extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView img1 = new ImageView(getActivity());
			// CENTER_CROP fills the page and may cut edges. The background drawable set next stays
			// visible where a bitmap is null.
			img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img1.setBackground(getResources().getDrawable(
					R.drawable.cyclebackgrand));// 设置背景图片

			if (listBitmaps.size() != 0) {
				img1.setImageBitmap(listBitmaps.get(position
						% listBitmaps.size()));
				container.addView(img1);
				img1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(bottomListAdaver.get(
								position % listBitmaps.size())
								.getAdverImageLink())) {
							// Opens the detail screen with the tapped ad's link, found through the
							// same modulo mapping used for the image.
							Intent intent = new Intent(getActivity(),
									ShouYeDongAdverDetailActivity.class);
							intent.putExtra(
									"adverImageLink",
									bottomListAdaver.get(
											position % listBitmaps.size())
											.getAdverImageLink());
							startActivity(intent);
						}
					}
				});
			}
			return img1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	// 上面轮播自动翻页
	private Handler handler1 = new Handler() {
		// Advances one page from wherever the pager stands now, so a manual swipe shifts the
		// rotation instead of being undone.
		public void handleMessage(android.os.Message msg) {
			if (topListAdaver != null) {
				if (topListAdaver.size() > 1) {
					// With a count of Integer.MAX_VALUE, adding 1 never runs past the end in
					// practice. The page listener then moves the dot.
					vp_img.setCurrentItem(vp_img.getCurrentItem() + 1);
				}
			}
			// Reschedules while the fragment is alive, even when the ads are not loaded yet, so
			// auto-advance starts once they arrive.
			if (topCarouselRunning) {
				handler1.sendEmptyMessageDelayed(0, 5000);
			}

		};
	};
	// 下面轮播自动翻页
	private Handler handler2 = new Handler() {
		// Mirrors handler1 for the bottom carousel, reading bottomListAdaver and
		// bottomCarouselRunning.
		public void handleMessage(android.os.Message msg) {
			if (bottomListAdaver != null) {
				if (bottomListAdaver.size() > 1) {
					bottom_vp_img.setCurrentItem(bottom_vp_img
							.getCurrentItem() + 1);
				}
			}
			// Keeps ticking every 5000 ms while the flag is set, even before the bottom ads load.
			if (bottomCarouselRunning) {
				handler2.sendEmptyMessageDelayed(0, 5000);
			}

		};
	};
}
