/*
 * Shows a paged list of delivery orders filtered by status, with one popup for choosing the status
 * and another that shows a station image. initWeb2 loads page 1 and initWeb22 loads the next page.
 * Each runs the request on a background thread and posts the reply or a failure code to handler2,
 * which parses it on the main thread and then either replaces or extends listBean and the adapter.
 * The fields state and page are shared by the loaders, the pull-to-refresh task and chose. Pull
 * down reloads from page 1, pull up appends, and tapping a row opens SendDetail for that order.
 */
package com.cyrerel.shequ.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.SendDetail;
import com.cyrerel.shequ.adapter.DeliveryInfoAdapter;
import com.cyrerel.shequ.bean.DeliveryInfoBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.weixinyuyin.MediaManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the status bar, the popup icons and both map icons,
 * and as the item listener for the list; onClick tells them apart by view id.
 */
public class DeliveryInfofragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private View view;
	/**
	 * These fields are bound to views inside the most recently inflated popup, so chose and
	 * checkStateIcons only work once showPopwindow has run.
	 */
	private ImageView iv_1, iv_2, iv_3, iv_cancel, iv_image;
	/**
	 * Shared by both popups: opening either one replaces this reference, and handler, closewindow
	 * and the cancel click all act on whichever popup was created last.
	 */
	private PopupWindow window;
	private Button btn_choseall;
	private LinearLayout ll_chose;
	private TextView tv_sendstate;
	private Drawable selected;
	private Drawable unselected;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView lv_list_state;
	private LinearLayout linear_msg;
	private RelativeLayout re_public_msg;
	private ImageView station_map;
	private ImageView iv_station_map;
	/**
	 * Order status sent as orderStatus. It starts at 1, so the first load shows arrived orders,
	 * and chose changes it to 1, 2, 3 or -1.
	 */
	private int state = 1;
	/**
	 * One-based number of the last page requested. initWeb2 resets it to 1, initWeb22 raises it
	 * before requesting, and handler2 case 3 lowers it again on failure. Example: with pages 1 and
	 * 2 loaded, a failed pull-up moves it from 2 to 3 and back to 2, so the next pull-up asks for
	 * page 3 again.
	 */
	private int page;
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Rows behind the adapter. A fresh load replaces the object and a next-page load appends to
	 * it; onItemClick indexes it by list position.
	 */
	private List<DeliveryInfoBean> listBean;
	/**
	 * Left null when the last fresh load returned no orders; handler2 case 1 checks this to decide
	 * between building a new adapter and refreshing the current one.
	 */
	private DeliveryInfoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.deliveryinfofragment, null);
		MediaManager.release();
		// initView must run before initWeb2, because handler2 touches the views it finds.
		// initOption sets up loader and options, which showPopWindow1 needs later.
		initView();
		initOption();
		initWeb2(state);
		return view;
	}

	// 初始化view
	private void initView() {
		ll_chose = (LinearLayout) view.findViewById(R.id.ll_chose);
		re_public_msg = (RelativeLayout) view.findViewById(R.id.re_public_msg);
		linear_msg = (LinearLayout) view.findViewById(R.id.linear_msg);
		linear_msg.setVisibility(View.GONE);
		station_map = (ImageView) view.findViewById(R.id.station_map);
		iv_station_map = (ImageView) view.findViewById(R.id.iv_station_map);
		lv_list_state = (ListView) view.findViewById(R.id.lv_list_state);
		tv_sendstate = (TextView) view.findViewById(R.id.tv_sendstate);
		selected = getResources().getDrawable(R.drawable.sendselected);
		unselected = getResources().getDrawable(R.drawable.transtant);
		ll_chose.setOnClickListener(this);
		station_map.setOnClickListener(this);
		iv_station_map.setOnClickListener(this);
		lv_list_state.setOnItemClickListener(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) view
		    .findViewById(R.id.pull_refresh_scrollview);
		// In both directions the listener starts a GetDataTask, which defers the actual load to
		// the main thread.
		mPullRefreshScrollView
		    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			    @Override
			    public void onPullDownToRefresh(
			        PullToRefreshBase<ScrollView> refreshView) {
				    new GetDataTask(true).execute();
			    }

			    @Override
			    public void onPullUpToRefresh(
			        PullToRefreshBase<ScrollView> refreshView) {
				    new GetDataTask(false).execute();
			    }
		    });
	}

	/**
	 * 上拉下拉监听类
	 *
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// doInBackground does nothing, so this is where the work happens. onRefreshComplete
			// below runs as soon as the request thread has started (or after the no-network
			// toast), so the pull indicator stops before the data arrives.
			if (isPullDown) {
				initWeb2(state);
			} else {
				initWeb22(state);
			}
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 加载数据方法
	 * 
	 * @param state
	 *          订单状态，-1全部 1已到站 2已签收 3已拒收
	 */
	public void initWeb2(final int state) {
		// 先判断网络
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
			return;
		}
		// page is set before the thread starts; the thread reads the field when it builds its
		// parameters.
		page = 1;
		// Reached only after the network check passes, so every dialog shown here is matched by
		// exactly one message to handler2, which dismisses it.
		DailogShow.showWaitDialog(getActivity());

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The URL is the saved USER_APP_BASE_URL value plus the
				// list path, and pageSize is fixed at 5, so each page holds at most 5 orders.
				Header[] headers = HttpUtil.getHeader(getActivity());
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderStatus", state);
				parameters.put("currentPage", page);
				parameters.put("pageSize", 5);
				String str;
				try {
					str = HttpUtil.post(
					    SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity())
					        + "dispatchOrder/findDispatchOrderList", headers, parameters);
					// Every outcome reaches handler2, which is where the wait dialog is dismissed;
					// a null body or an exception is sent as what 2.
					if (str != null) {
						Message msg = handler2.obtainMessage();
						// what 0 tells handler2 to replace the whole list with this page.
						msg.what = 0;
						msg.obj = str;
						handler2.sendMessage(msg);
					} else
						handler2.sendEmptyMessage(2);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * 加载数据方法
	 * 
	 * @param state
	 *          订单状态，-1全部 1已到站 2已签收 3已拒收
	 */
	public void initWeb22(final int state) {
		// 先判断网络
		if (!HttpUtil.isCheckNet(getActivity())) {
			HttpUtil.showToast(getActivity(), "网络连接失败");
			return;
		}
		// Incremented before the request; if the request fails, handler2 case 3 undoes the
		// increment.
		page++;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(getActivity());
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderStatus", state);
				parameters.put("currentPage", page);
				parameters.put("pageSize", 5);
				String str;
				try {
					str = HttpUtil.post(
					    SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity())
					        + "dispatchOrder/findDispatchOrderList", headers, parameters);
					// A success is sent as what 1 (append). A null body or an exception is sent as
					// what 3, which also rolls page back.
					if (str != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = str;
						handler2.sendMessage(msg);
					} else
						handler2.sendEmptyMessage(3);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 关闭popupwindow
	 */
	private Handler handler = new Handler() {
		// Overriding dispatchMessage bypasses the default routing to handleMessage; only what 100
		// from closewindow's timer does anything.
		public void dispatchMessage(Message msg) {
			if (msg.what == 100) {
				window.dismiss();
			}
		}
	};
	/**
	 * 处理加载到的数据
	 */
	private Handler handler2 = new Handler() {
		public void dispatchMessage(Message msg) {
			// Runs for every message, including unknown codes, which matches the single
			// showWaitDialog call made per request.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				// Fresh load. A non-empty page becomes the new listBean with a new adapter; an
				// empty page drops the adapter and shows the public message panel instead.
				String str = msg.obj.toString().trim();
				listBean = ParseSendOrderlist(str);
				if (listBean.size() > 0) {
					initLayout();
					adapter = new DeliveryInfoAdapter(listBean, getActivity());
					lv_list_state.setAdapter(adapter);
				} else {
					adapter = null;
					initLayouts();
				}
				break;
			case 1:
				String str2 = msg.obj.toString().trim();
				// The append path creates listBean and adapter when no earlier case 0 load left
				// them.
				// ParseSendOrderlist always returns a list, so an empty page adds nothing and
				// keeps the current layout.
				List<DeliveryInfoBean> newlist = ParseSendOrderlist(str2);
				if (newlist != null) {
					if (listBean == null)
						listBean = new ArrayList<DeliveryInfoBean>();
					for (DeliveryInfoBean bean : newlist) {
						listBean.add(bean);
					}
					// Skipping this branch when both lists are empty leaves the current panels
					// untouched.
					if (listBean.size() > 0) {
						initLayout();
						// The new beans were added to the same listBean object the adapter was
						// created with, so notifyDataSetChanged is enough here.
						if (adapter == null) {
							adapter = new DeliveryInfoAdapter(listBean, getActivity());
							lv_list_state.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();
					}
				} else
					initLayouts();
				break;
			case 3:
				// Undoes the increment from initWeb22, so the failed page number is requested
				// again on the next pull-up.
				page--;
				HttpUtil.showToast(lv_list_state.getContext(), "加载失败");
				break;
			case 2:
				// Fresh-load failure: page stays at 1 and the list already on screen is left as it
				// is.
				HttpUtil.showToast(lv_list_state.getContext(), "加载失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 解析数据
	 */
	private List<DeliveryInfoBean> ParseSendOrderlist(String info) {
		// Always returns a new list. It is empty when the text isn't valid JSON, when code is not
		// 1, or when the nested array is absent. The array is read from data.data; for example,
		// {"code":1,"data":{"data":[{…},{…}]}} gives two beans. If element i throws, the beans
		// parsed before it are still returned.
		List<DeliveryInfoBean> list = new ArrayList<DeliveryInfoBean>();
		try {
			JSONObject obj = new JSONObject(info);
			int code = JSONCatch.parseInt("code", obj);
			if (code == 1) {
				JSONObject obj1 = JSONCatch.parseJsonobject("data", obj);
				JSONArray array = JSONCatch.parseJsonarray("data", obj1);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						obj1 = array.getJSONObject(i);
						DeliveryInfoBean bean = new DeliveryInfoBean();
						bean.setDispatchParcelOrderId(JSONCatch.parseString(
						    "dispatchParcelOrderId", obj1));
						bean.setExpressCompanyCode(JSONCatch.parseString(
						    "expressCompanyCode", obj1));
						bean.setExpressCompanyName(JSONCatch.parseString(
						    "expressCompanyName", obj1));
						bean.setExpressNo(JSONCatch.parseString("expressNo", obj1));
						bean.setCreateTime(JSONCatch.parseString("createTime", obj1));
						bean.setOrderStatus(JSONCatch.parseInt("orderStatus", obj1));
						bean.setLogoUrl(JSONCatch.parseString("logoUrl", obj1));
						list.add(bean);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 设置layout_msg为可显示状态
	 */
	protected void initLayout() {
		// Used when there is at least one order: shows the list panel and hides the public message
		// and the station map icon.
		linear_msg.setVisibility(View.VISIBLE);
		re_public_msg.setVisibility(View.GONE);
		iv_station_map.setVisibility(View.GONE);
	}

	/**
	 * 设置public_msg为可显示状态
	 */
	protected void initLayouts() {
		// Used after an empty fresh load. It reveals iv_station_map, which is a second way to open
		// the station image popup.
		linear_msg.setVisibility(View.GONE);
		re_public_msg.setVisibility(View.VISIBLE);
		iv_station_map.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_chose:
			showPopwindow();
			break;
		case R.id.iv_1:
			chose(0);
			break;
		case R.id.iv_2:
			chose(1);
			break;
		case R.id.iv_3:
			chose(2);
			break;
		case R.id.btn_choseall:
			chose(3);
			break;
		case R.id.iv_cancel:
			if (window.isShowing())
				window.dismiss();
			break;
		case R.id.station_map:
		case R.id.iv_station_map:
			showPopWindow1();
			break;
		}
	}

	/**
	 * 自定义popowindow
	 */
	private void showPopwindow() {
		// Builds a new popup and inflates it again on every open, rebinding iv_1, iv_2, iv_3,
		// iv_cancel and btn_choseall to the new views.
		View view = ((LayoutInflater) getActivity().getSystemService(
		    Context.LAYOUT_INFLATER_SERVICE)).inflate(
		    R.layout.senddownlistpopupwindow, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		iv_1 = (ImageView) view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) view.findViewById(R.id.iv_3);
		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);
		btn_choseall = (Button) view.findViewById(R.id.btn_choseall);
		btn_choseall.setOnClickListener(this);
		window.showAsDropDown(ll_chose);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// Marks the current state's icon each time the popup opens.
		checkStateIcons(state);
	}

	/**
	 * 显示图片的popupwindow
	 */
	private void showPopWindow1() {
		View view = ((LayoutInflater) getActivity().getSystemService(
		    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stationmap_popwindow,
		    null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		iv_image = (ImageView) view.findViewById(R.id.iv_image);
		// The image URL comes from the saved serviceImageUrl user value, and options gives a
		// no_pic placeholder while loading or on failure.
		loader.displayImage(
		    SharePreferenceUtils.readUser("serviceImageUrl", getActivity()),
		    iv_image, options);
		window.showAsDropDown(ll_chose);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * 初始化选择按钮
	 * 
	 * @param position
	 *          选择的位置，0已到站 1已签收 2已拒收 3全部
	 */
	private void chose(int position) {
		// Clears all three icons, then maps position to state: 0→1, 1→2, 2→3, 3→-1. For example,
		// position 3 marks all three icons, sets state to -1 and reloads from page 1. The popup
		// closes after a one-second delay so the new mark can be seen.
		initpopchose();
		switch (position) {
		case 0:
			iv_1.setImageDrawable(selected);
			tv_sendstate.setText("已到站");
			state = 1;
			initWeb2(state);
			closewindow();
			break;
		case 1:
			iv_2.setImageDrawable(selected);
			tv_sendstate.setText("已签收");
			state = 2;
			initWeb2(state);
			closewindow();
			break;
		case 2:
			iv_3.setImageDrawable(selected);
			tv_sendstate.setText("已拒收");
			state = 3;
			initWeb2(state);
			closewindow();
			break;
		case 3:
			iv_1.setImageDrawable(selected);
			iv_2.setImageDrawable(selected);
			iv_3.setImageDrawable(selected);
			tv_sendstate.setText("全部包裹");
			state = -1;
			initWeb2(state);
			closewindow();
			break;
		default:
			break;
		}

	}

	/**
	 * 根据状态来初始化选择按钮
	 * 
	 * @param state
	 *          订单状态，-1全部 1已到站 2已签收 3已拒收
	 */
	private void checkStateIcons(int state) {
		// Uses the same icon marking as chose, but keyed by state value and without starting a
		// load.
		initpopchose();
		switch (state) {
		case -1:
			iv_1.setImageDrawable(selected);
			iv_2.setImageDrawable(selected);
			iv_3.setImageDrawable(selected);
			break;
		case 1:
			iv_1.setImageDrawable(selected);
			break;
		case 2:
			iv_2.setImageDrawable(selected);
			break;
		case 3:
			iv_3.setImageDrawable(selected);
			break;
		default:
			break;
		}

	}

	private void initpopchose() {
		iv_1.setImageDrawable(unselected);
		iv_2.setImageDrawable(unselected);
		iv_3.setImageDrawable(unselected);
	}

	/**
	 * 设置popupwindow自动消失的时间
	 */
	private void closewindow() {
		// Skips scheduling when the popup is already gone. Timer threads cannot touch views, so
		// the task posts 100 to handler, which dismisses one second later, and ends its timer.
		if (window.isShowing()) {
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(100);
					timer.cancel();
				}
			};
			timer.schedule(task, 1000);
		}
	}

	/**
	 * 配置ImageLoader
	 */
	public void initOption() {
		// no_pic is shown while loading, for an empty URL and on failure. Images are cached in
		// memory and on disc, decoded as RGB_565 (2 bytes per pixel) and drawn with 20-pixel
		// rounded corners.
		options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.no_pic) // 预设图片
		    .showImageForEmptyUri(R.drawable.no_pic)
		    .showImageOnFail(R.drawable.no_pic)
		    .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
		    .displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
		    .build();
		loader = ImageLoader.getInstance();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
		// position indexes listBean directly. The company code goes in the "com" extra and the
		// express number in the "nu" extra.
		Intent intent = new Intent(getActivity(), SendDetail.class);
		intent.putExtra("com", listBean.get(position).getExpressCompanyCode());
		intent.putExtra("nu", listBean.get(position).getExpressNo());
		getActivity().startActivity(intent);

	}
}
