/*
 * Builds the property-centre home screen: an endlessly cycling advert carousel with indicator
 * dots, two short notice lists each headed by a large cover image, and service buttons that open
 * other screens or the phone dialer. onCreateView binds the views and starts three background POST
 * requests against the base URL stored in shared preferences. Each reply reaches handler2 as a
 * message whose what code (1, 2 or 21) picks how it is parsed and shown. The advert reply starts a
 * second thread that downloads the carousel bitmaps and hands them to bmhandler, which installs
 * the pager adapter. A separate handler advances the carousel every three seconds until onDestroy
 * clears isRunning.
 */
package com.cyrerel.shequ.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.FreshActivity;
import com.cyrerel.shequ.activity.LoginActivity;
import com.cyrerel.shequ.activity.ParkingFindActiviy;
import com.cyrerel.shequ.activity.ParkingOrderActivity;
import com.cyrerel.shequ.activity.ShouYeDongAdverDetailActivity;
import com.cyrerel.shequ.activity.TouSuLuYinActivity;
import com.cyrerel.shequ.activity.WuYeGongGaoActivity;
import com.cyrerel.shequ.activity.WuYeOrderActivity;
import com.cyrerel.shequ.adapter.ShouYeListAdapter1;
import com.cyrerel.shequ.bean.LunBoAdverBean;
import com.cyrerel.shequ.bean.ShouYeBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.view.MyViewPagerTransformerAnim;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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

public class TWuYeCenterFragment extends Fragment implements View.OnClickListener {
	private Intent intent;
	public String position;
	private MyViewPagerTransformerAnim vp_img;
	private ArrayList<ImageView> imageList;
	private List<Fragment> list;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private View view;
	private ListView list1, list2;
	private FragmentManager manager;
	private LinearLayout iv_more1, iv_more2;
	private ImageView iv_bigimg1, iv_bigimg2;
	private int gg_link;
	private ImageView jiao_wuye_fei_image, jiao_parking_fei_image,
			wuguan_baoxiu_image, hujiao_baoan_image, wuye_tousu_image,
			parking_find_image;
	// 底部小点的图片
	private LinearLayout pointGroup;
	// 图片资源id
	private final int[] imageIds = { R.drawable.wuyezhongxin_02,
			R.drawable.wuyezhongxin_03, R.drawable.wuyezhongxin_04,
			R.drawable.wuyezhongxin_05 };

	/**
	 * Shared by both notice replies, so it gathers the iv_bigimg1 and iv_bigimg2 keys, and each
	 * save passes the whole map, including the other key if it was set earlier.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private List<ShouYeBean> listbean1, listbean2;
	// 选中和未选中的小点
	private Drawable selected, unselected;
	private List<LunBoAdverBean> listAdaver;
	/**
	 * Starts empty and is replaced wholesale by bmhandler; pager positions and dot indices are
	 * taken modulo its size, so it must hold at least one entry before the adapter is set.
	 */
	private ArrayList<Bitmap> listBitmap = new ArrayList<Bitmap>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shouye, container, false);
		vp_img = (MyViewPagerTransformerAnim) view.findViewById(R.id.vp_img);
		pointGroup = (LinearLayout) view.findViewById(R.id.point_group);
		imageList = new ArrayList<ImageView>();
		// initView already starts the requests, but their replies come back through handler2's
		// message queue and are handled only after onCreateView returns, so initOption has set
		// loader and options before any reply uses them.
		initView();
		initOption();
		pagerlistener();
		initListView();
		isRunning = true;
		// Dropping any advance still queued from an earlier view of this fragment keeps a
		// recreated view from running a second three-second loop beside the first.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 3000);
		return view;
	}

	public void initView() {
		list1 = (ListView) view.findViewById(R.id.lv_list1);
		list2 = (ListView) view.findViewById(R.id.lv_list2);
		list1.setFocusable(false);
		list2.setFocusable(false);
		iv_bigimg1 = (ImageView) view.findViewById(R.id.iv_bigimg1);
		iv_bigimg2 = (ImageView) view.findViewById(R.id.iv_bigimg2);
		iv_more1 = (LinearLayout) view.findViewById(R.id.iv_more1);
		iv_more2 = (LinearLayout) view.findViewById(R.id.iv_more2);
		iv_more1.setOnClickListener(this);
		iv_more2.setOnClickListener(this);
		jiao_wuye_fei_image = (ImageView) view
				.findViewById(R.id.jiao_wuye_fei_image);
		jiao_parking_fei_image = (ImageView) view
				.findViewById(R.id.jiao_parking_fei_image);
		wuguan_baoxiu_image = (ImageView) view
				.findViewById(R.id.wuguan_baoxiu_image);
		hujiao_baoan_image = (ImageView) view
				.findViewById(R.id.hujiao_baoan_image);
		wuye_tousu_image = (ImageView) view.findViewById(R.id.wuye_tousu_image);
		parking_find_image = (ImageView) view
				.findViewById(R.id.parking_find_image);
		jiao_wuye_fei_image.setOnClickListener(this);
		jiao_parking_fei_image.setOnClickListener(this);
		wuguan_baoxiu_image.setOnClickListener(this);
		hujiao_baoan_image.setOnClickListener(this);
		wuye_tousu_image.setOnClickListener(this);
		parking_find_image.setOnClickListener(this);
		selected = getResources().getDrawable(R.drawable.dot_select);
		unselected = getResources().getDrawable(R.drawable.dot_unselect);
		// Each request runs on its own thread, so the three replies may arrive in any order;
		// handler2 handles each one independently by its what code.
		initWeb1();
		initWeb21();
		initWeb2();
	}

	/**
	 * 初始化ListView，并跳转页面
	 * */
	public void initListView() {
		// position indexes listbean1 after its first item has moved to the big image, which
		// matches the adapter handler2 builds from that same list; rows exist only once that reply
		// has set the adapter.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(getActivity(), FreshActivity.class);
				intent.putExtra("propertyNoticeActivityId",
						listbean1.get(position).getPropertyNoticeActivityId());
				intent.putExtra("type1", 1);
				startActivity(intent);

			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				intent = new Intent(getActivity(), FreshActivity.class);
				intent.putExtra("propertyNoticeActivityId",
						listbean2.get(position).getPropertyNoticeActivityId());
				intent.putExtra("type1", 2);
				startActivity(intent);

			}
		});
		// The cover images hold no list data of their own; the notice id that handler2 saved to
		// shared preferences is read back at click time, and type1 mirrors the belongType used to
		// fetch that group.
		iv_bigimg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), FreshActivity.class);
				intent.putExtra("propertyNoticeActivityId",
						SharePreferenceUtils.read("iv_bigimg2", getActivity()));
				intent.putExtra("type1", 2);
				startActivity(intent);
			}
		});

		iv_bigimg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), FreshActivity.class);
				intent.putExtra("propertyNoticeActivityId",
						SharePreferenceUtils.read("iv_bigimg1", getActivity()));
				intent.putExtra("type1", 1);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the auto-advance loop from rescheduling; a message already queued still fires
		// once, moves the pager one page and then queues nothing more.
		isRunning = false;
	}

	private void initviewpager() {
		// One dot is added per advert with only the first enabled, so lastPosition's starting
		// value of 0 already points at the lit dot.
		if (listAdaver.size() != 0) {
			for (int i = 0; i < listAdaver.size(); i++) {
				// 设置轮播图的小点
				ImageView point = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 20;
				point.setLayoutParams(params);
				point.setBackgroundResource(R.drawable.point_bg);
				// 设置第一张图片为选中状态
				if (i == 0) {
					point.setEnabled(true);
				} else {
					point.setEnabled(false);
				}
				pointGroup.addView(point);
			}
		}
		// The images download one after another on a single background thread, because Android
		// does not allow network streams on the UI thread; the finished list goes to bmhandler in
		// one message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With no adverts no message is sent, so the pager never gets an adapter and
				// listBitmap stays empty.
				if (listAdaver.size() != 0) {

					ArrayList<Bitmap> list = new ArrayList<Bitmap>();
					for (int i = 0; i < listAdaver.size(); i++) {
						URL url;
						try {
							url = new URL(listAdaver.get(i).getAdverImageUrl());
							InputStream is = url.openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							is.close();
							// A failed URL or read adds an empty entry, so each bitmap keeps the
							// index of its advert.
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
	 * Presents the few downloaded bitmaps as an effectively endless strip: getCount reports
	 * Integer.MAX_VALUE and each position maps back onto listBitmap by remainder. Pages are fresh
	 * ImageViews added to and removed from the container, and instantiateItem returns the view
	 * itself as the key, which is why isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {

			ImageView view = new ImageView(getActivity());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 由于图片资源有限，所以要进行循环
			view.setImageBitmap(listBitmap.get(position % listBitmap.size()));
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent = new Intent(getActivity(),
							ShouYeDongAdverDetailActivity.class);
					// Example: with 3 bitmaps, page 7 shows bitmap 7 % 3 = 1 and a click opens
					// advert 1's link; the indices line up because listBitmap keeps one entry,
					// possibly null, per advert.
					intent.putExtra("adverImageLink", listAdaver.get(position
							% listBitmap.size()).getAdverImageLink());

					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Index of the dot lit most recently, kept between 0 and listBitmap's size minus one by the
	 * remainder in onPageSelected; it starts at 0 to match the dot enabled in initviewpager.
	 */
	protected int lastPosition;

	private void pagerlistener() {
		vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example: with 4 bitmaps, moving to page 9 gives i = 1, so dot 1 is lit and the
				// dot lit before is switched off.
				int i = position % listBitmap.size();
				// 设置viewpager当前位置的小点
				pointGroup.getChildAt(i).setEnabled(true);
				// 让上一个小点为未选状态
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = i;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Checked by the auto-advance handler after each step; set true when the view is created and
	 * false in onDestroy.
	 */
	private boolean isRunning = false;

	// 每3秒自动切换到下一张轮播图
	private Handler handler = new Handler() {
		// Each message moves the pager one page forward and, while isRunning is true, queues the
		// next step three seconds later, so only one advance is pending at a time.
		public void handleMessage(android.os.Message msg) {
			vp_img.setCurrentItem(vp_img.getCurrentItem() + 1);
			if (isRunning) {
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		};
	};

	/**
	 * 页面跳转
	 * 
	 * */
	public void startActivitys(Class<?> cls) {
		// Reuses the shared intent field, which every click path overwrites before starting an
		// activity.
		intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	/**
	 * 首页网络实现ViewPage广告图
	 * 
	 * */
	public void initWeb1() {
		// 判断是不是有网络连接了,没有就提示
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(getActivity());
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(getActivity());
					Map<String, Object> params = new HashMap<String, Object>();
					// The block code picks which advert set the server returns; the reply is
					// tagged what 1 so handler2 parses it with getAdver and builds the carousel.
					params.put("adverBlockCode", "PROPERTY_INDEX_TOP");
					try {
						// 请求头信息,参数拿到页数,参数
						String result = HttpUtil
								.post(SharePreferenceUtils.read(
										"USER_APP_BASE_URL", getActivity())
										+ "index/getAdver", headers, params);
						// 1,判断是否得到返回的值,2.如果有就发送给handler2
						if (result != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 1;
							msg.obj = result;
							handler2.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// Failure is reported as what 0, which matches no case in handler2, so
						// that message only closes the wait dialog.
						handler2.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					}
				}
			}).start();// 开始子线程并执行任务
		}

	}

	/**
	 * 首页网络获取物管公告列表(belongType为1)
	 * 
	 * */
	public void initWeb2() {
		// 判断是不是有网络连接了,没有就提示
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(getActivity());
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(getActivity());
					Map<String, Object> params = new HashMap<String, Object>();
					// Asks for three notices of belongType 1, which handler2 splits into the cover
					// iv_bigimg1 and the remaining rows of list1; the reply is tagged what 2.
					params.put("belongType", 1);
					params.put("keyword", "");
					params.put("currentPage", 1);
					params.put("pageSize", 3);

					try {
						// 请求头信息,参数拿到页数,参数
						String result = HttpUtil
								.post(SharePreferenceUtils.read(
										"USER_APP_BASE_URL", getActivity())
										+ "index/getNotAct", headers, params);

						// 1,判断是否得到返回的值,2.如果有就发送给handler2
						if (result != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 2;
							msg.obj = result;
							handler2.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					}
				}
			}).start();// 开始子线程并执行任务
		}

	}

	/**
	 * 首页网络获取物管公告列表(belongType为2)
	 * 
	 * */
	public void initWeb21() {
		// 判断是不是有网络连接了,没有就提示
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(getActivity());
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(getActivity());
					Map<String, Object> params = new HashMap<String, Object>();

					// Same request as initWeb2 except belongType 2; the reply is tagged what 21
					// and fills iv_bigimg2 and list2.
					params.put("belongType", 2);
					params.put("keyword", "");
					params.put("currentPage", 1);
					params.put("pageSize", 3);
					try {
						// 请求头信息,参数拿到页数,参数
						String result = HttpUtil
								.post(SharePreferenceUtils.read(
										"USER_APP_BASE_URL", getActivity())
										+ "index/getNotAct", headers, params);
						// 1,判断是否得到返回的值,2.如果有就发送给handler2
						if (result != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 21;
							msg.obj = result;
							handler2.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					}
				}
			}).start();// 开始子线程并执行任务
		}

	}

	/**
	 * 页面跳转的点击事件
	 * 
	 * 
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 缴物业费
		case R.id.jiao_wuye_fei_image:
			// Every service button is gated on the login flag in shared preferences; any value
			// other than the string "true", null included, counts as logged out and opens
			// LoginActivity instead.
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivitys(WuYeOrderActivity.class);
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// 缴停车费
		case R.id.jiao_parking_fei_image:
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivitys(ParkingOrderActivity.class);
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// 物管报修
		case R.id.wuguan_baoxiu_image:
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				// ACTION_DIAL only opens the dialer with the number stored under
				// USER_APP_REPAIR_SERVICE_TEL filled in; the user still places the call.
				startActivity(new Intent("android.intent.action.DIAL")
						.setData(Uri.parse("tel:"
								+ SharePreferenceUtils.read(
										"USER_APP_REPAIR_SERVICE_TEL",
										getActivity()))));
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// 呼叫保安
		case R.id.hujiao_baoan_image:
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				// Same dialer flow, using the number stored under USER_APP_PROPERTY_TEL.
				startActivity(new Intent("android.intent.action.DIAL")
						.setData(Uri.parse("tel:"
								+ SharePreferenceUtils.read(
										"USER_APP_PROPERTY_TEL",
										getActivity()))));
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}

			break;
		// 物业投诉
		case R.id.wuye_tousu_image:
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivitys(TouSuLuYinActivity.class);
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// 我要找车位
		case R.id.parking_find_image:
			if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
				startActivitys(ParkingFindActiviy.class);
			} else {
				HttpUtil.showToast(getActivity(), "请先登录");
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;

		case R.id.iv_more1: // 增加跳转传值
			Intent intent11 = new Intent(getActivity(),
					WuYeGongGaoActivity.class);
			// type1 1 here and 2 below match the values the list rows and cover images of the two
			// notice groups pass.
			intent11.putExtra("type1", 1);
			startActivity(intent11);
			break;
		case R.id.iv_more2:// 增加跳转传值
			Intent intent22 = new Intent(getActivity(),
					WuYeGongGaoActivity.class);
			intent22.putExtra("type1", 2);
			startActivity(intent22);
			break;

		}
	}

	/**
	 * Receives the downloaded bitmaps on the thread that created the fragment; the adapter is
	 * attached only here, once listBitmap holds its final contents, because instantiateItem and
	 * onPageSelected divide by its size.
	 */
	private Handler bmhandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// This replaces the whole bitmap list. Images that failed to download are held as
				// empty entries, so it matches listAdaver in length.
				listBitmap = (ArrayList) msg.obj;
				Log.i("TAG", "接收完毕");
				// 没有加载到图片时不设置适配器
				if (listBitmap.size() != 0) {
					vp_img.setAdapter(new MyPagerAdapter());
				}
				break;

			}
		}

	};

	/**
	 * Routes each reply by what: 1 is advert JSON, 2 the belongType 1 notices, 21 the belongType 2
	 * notices; any other code, such as the 0 sent on failure, matches no case.
	 */
	private Handler handler2 = new Handler() {
		public void dispatchMessage(Message msg) {
			// Every reply closes the wait dialog, even though each of the three requests opened
			// one. A request that throws sends an empty message so the dialog still closes.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				// Concatenating with an empty string turns the payload into a String; the request
				// threads send a message only for a non-null result.
				String advertsResponse = msg.obj + "";
				// listAdaver is replaced before initviewpager, which builds both the dots and the
				// download list from it.
				listAdaver = getAdver(advertsResponse);

				initviewpager();

				break;

			case 2:
				// 得到返回的json值
				String noticesResponse = msg.obj + "";
				listbean1 = parseNotices(noticesResponse);
				// The first notice becomes the cover image and is removed so it does not repeat as
				// a row; three notices give one cover and two rows. Its id is saved so the cover's
				// click handler can read it back later.
				if (listbean1.size() != 0) {
					loader.displayImage(listbean1.get(0).getIv_bigimg(),
							iv_bigimg1, options);
					map.put("iv_bigimg1", listbean1.get(0)
							.getPropertyNoticeActivityId());
					SharePreferenceUtils.save(map, getActivity());
					listbean1.remove(0);
				} else {
					// With no notices the saved id is set to an empty string, so a tap on the
					// cover no longer reuses an id from an earlier reply.
					map.put("iv_bigimg1", "");
					SharePreferenceUtils.save(map, getActivity());
				}

				ShouYeListAdapter1 adapter1 = new ShouYeListAdapter1(listbean1,
						getActivity());
				list1.setAdapter(adapter1);
				break;
			case 21:

				String activitiesResponse = msg.obj + "";

				listbean2 = parseNotices(activitiesResponse);

				// Same split as case 2, for the second group's cover iv_bigimg2 and list2.
				if (listbean2.size() != 0) {

					loader.displayImage(listbean2.get(0).getIv_bigimg(),
							iv_bigimg2, options);
					map.put("iv_bigimg2", listbean2.get(0)
							.getPropertyNoticeActivityId());
					SharePreferenceUtils.save(map, getActivity());
					listbean2.remove(0);
				} else {
					map.put("iv_bigimg2", "");
					SharePreferenceUtils.save(map, getActivity());
				}

				ShouYeListAdapter1 adapter2 = new ShouYeListAdapter1(listbean2,
						getActivity());
				list2.setAdapter(adapter2);
				break;
			}

		}
	};

	/**
	 * Builds advert beans only when the reply's code is 1, reading each entry's image URL and link
	 * from the top-level data array; any other code gives an empty list. A JSONException, from a
	 * malformed reply or a missing field, is logged and the beans read before it are still
	 * returned, so the result is never null.
	 */
	private List<LunBoAdverBean> getAdver(String json) {
		List<LunBoAdverBean> listAdaver = new ArrayList<LunBoAdverBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			int flag = jsonObject.getInt("code");
			if (flag == 1) {
				// 得到json数组
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// 解析json数组
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					LunBoAdverBean lunboadver = new LunBoAdverBean();

					lunboadver.setAdverImageUrl(item.getString("adverImageUrl"));
					lunboadver.setAdverImageLink(item
							.getString("adverImageLink"));

					listAdaver.add(lunboadver);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listAdaver;
	}

	/**
	 * 解析json数据,并在主页显示
	 * 
	 * */
	public void ParseShouYe_2(String str) {
		// Every item's icon is loaded into the same jiao_wuye_fei_image view, so each load
		// replaces the one before it; loader and options must already be set by initOption.
		try {
			JSONObject jsonObject = new JSONObject(str);
			int flag = jsonObject.getInt("code");
			// code为1时才解析数据
			if (flag == 1) {
				// 得到json数组
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// 解析json数组
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					loader.displayImage(item.getString("icon"),
							jiao_wuye_fei_image, options);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike getAdver, the items are read from data.data rather than a top-level data array. Each
	 * item must carry all six string fields; a missing one throws JSONException, which stops
	 * parsing and returns the beans read so far, so callers always get a list but must handle it
	 * being empty.
	 */
	public List<ShouYeBean> parseNotices(String s) {

		List<ShouYeBean> beans = new ArrayList<ShouYeBean>();
		try {
			JSONObject jsonObject = new JSONObject(s);
			int flag = jsonObject.getInt("code");
			if (flag == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("data");
				jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					// 赋值操作，将json赋值到bean
					ShouYeBean bean = new ShouYeBean();// 用listbean装数据
					bean.setUrl(item.getString("smallCoverImageUrl"));
					bean.setIv_bigimg(item.getString("largeCoverImageUrl"));
					bean.setTitle(item.getString("title"));
					bean.setTime(item.getString("lastModifyTime"));
					bean.setDetailDesc(item.getString("detailDesc"));

					bean.setPropertyNoticeActivityId(item
							.getString("propertyNoticeActivityId"));

					beans.add(bean);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * 图片加载器
	 * 
	 * */
	public void initOption() {
		// Loading, an empty URI and a failure all show no_pic, and resetViewBeforeLoading clears
		// the old picture first, so a reused view does not keep a stale image. RGB_565 stores 2
		// bytes per pixel instead of 4 for ARGB_8888, halving memory per decoded bitmap but
		// dropping transparency. Corners are rounded with a 20 pixel radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
				.showImageOnFail(R.drawable.no_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();// 设置圆角
		// getInstance returns the library's shared loader, which must already be configured before
		// displayImage is called.
		loader = ImageLoader.getInstance();
	}

}
