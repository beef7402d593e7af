/*
 * Shows the paid-bill records for the user address saved in preferences, fetched 10 per page from
 * property/findBillPayLog. Opening the view or a pull-down requests page 1, and a pull-up requests
 * the next page. Each request runs on its own thread and posts the reply to handler2. ParseBill
 * packs a whole page into one Bill_MenuBean, so list holds one entry per loaded page. initViews
 * swaps the re_zhangdan placeholder for the list once rows arrive.
 */
package com.cyrerel.shequ.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.WuYebillMenuAdapter;
import com.cyrerel.shequ.bean.Bill_MenuBean;
import com.cyrerel.shequ.bean.Bill_MenuitemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuYeBillFragment extends Fragment {
	private View view;// 视图

	/**
	 * One Bill_MenuBean per loaded page; replaced by page-1 replies and grown by load-more
	 * replies.
	 */
	private List<Bill_MenuBean> list = new ArrayList<Bill_MenuBean>();// 集合
	/**
	 * Page last requested: reset to 1 by initWeb, raised by initWeb1 and lowered again on code 12.
	 */
	private int page = 1;

	private PullToRefreshScrollView mPullRefreshScrollView;// 刷新控件

	private ListView lv_list;
	private RelativeLayout re_zhangdan;
	private Handler handler2 = new Handler() {
		private WuYebillMenuAdapter adapter;

		public void dispatchMessage(android.os.Message msg) {
			// Runs for every code; code 0 from a failed page-1 load does nothing more, so the
			// placeholder or earlier rows stay.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				// On an empty page-1 reply the placeholder and any earlier adapter are left as
				// they were.
				list = ParseBill(data);
				if (list.size() > 0) {
					initViews();
					adapter = new WuYebillMenuAdapter(list, getActivity());
					lv_list.setAdapter(adapter);
				}
				break;
			case 11:
				data = msg.obj.toString();
				List<Bill_MenuBean> list1 = ParseBill(data);
				for (int i = 0; i < list1.size(); i++) {
					list.add(list1.get(i));
				}
				if (list.size() > 0) {
					initViews();
					// Creates the adapter here if no earlier what-1 message did.
					if (adapter == null) {
						adapter = new WuYebillMenuAdapter(list, getActivity());
						lv_list.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 12:
				// Takes back the increment made in initWeb1 so the next pull-up asks for the same
				// page again.
				page = page - 1;
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wuyebillmenu, null);
		initView();
		initWeb();
		return view;
	}

	// 初始化控件
	private void initView() {
		re_zhangdan = (RelativeLayout) view.findViewById(R.id.re_zhangdan);
		// The placeholder shows and the list stays hidden until the first reply with rows calls
		// initViews.
		re_zhangdan.setVisibility(View.VISIBLE);

		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		lv_list = (ListView) view.findViewById(R.id.lv_billmenu);
		lv_list.setVisibility(View.GONE);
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
	 * doInBackground does nothing, so onPostExecute starts the load on the main thread at once and
	 * closes the pull indicator before the reply arrives.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;// 是否是下拉 true为下拉 false为上拉

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 下拉刷新最新消息
			if (isPullDown) {
				initWeb();
			} else {
				initWeb1();
			}
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initWeb() {
		page = 1;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步先获取公共头
				Header head[] = null;
				head = HttpUtil.getHeader(getActivity());
				// 第二步将请求参数存入Map集合中
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("req", "");
				// The address id comes from the user's stored preferences, so each page lists
				// bills for that one address.
				parameters.put("userAddressId", SharePreferenceUtils.readUser(
						"userAddressId", getActivity()));
				// currentPage is sent as the literal 1; page is reset above only so that later
				// pull-ups count on from it.
				parameters.put("currentPage", 1);
				parameters.put("pageSize", 10);
				// 第三步 请求数据
				try {
					String doPost = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", getActivity())
							+ "property/findBillPayLog", head, parameters);
					if (doPost != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = doPost;
						handler2.sendMessage(msg);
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

	/**
	 * 加载更多时执行
	 */
	private void initWeb1() {
		DailogShow.showWaitDialog(getActivity());
		// Incremented before the request and rolled back if it fails. With 10 per page, page 2 covers
		// entries 11 to 20.
		page = page + 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步先获取公共头
				Header head[] = null;
				head = HttpUtil.getHeader(getActivity());
				// 第二步将请求参数存入Map集合中
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("req", "");
				parameters.put("userAddressId", SharePreferenceUtils.readUser(
						"userAddressId", getActivity()));
				parameters.put("currentPage", page);
				parameters.put("pageSize", 10);
				// 第三步 请求数据
				try {
					String doPost = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", getActivity())
							+ "property/findBillPayLog", head, parameters);
					if (doPost != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 11;
						msg.obj = doPost;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Code 12 rather than 0, so handler2 rolls page back.
				handler2.sendEmptyMessage(12);

			}
		}).start();
	}

	/**
	 * 解析账单 
	 */
	private List<Bill_MenuBean> ParseBill(String data2) {
		// A code other than 1, an empty array or a JSONException gives an empty list. Otherwise
		// the result is one bean holding every record in array order. A failure inside the loop
		// drops the whole page because the bean is added only after the loop: if the third record
		// lacks week, nothing is returned.
		List<Bill_MenuBean> list = new ArrayList<Bill_MenuBean>();
		try {
			// 1.将json转化为JSONObject对象
			JSONObject jsonObject = new JSONObject(data2);
			if (jsonObject.getInt("code") == 1) {
				// 2.获得data数据
				jsonObject = jsonObject.getJSONObject("data");
				// 3.获得data的数据
				JSONArray array = jsonObject.getJSONArray("data");
				// 4.循环解析每一条账单记录，整页放入一个Bill_MenuBean
				Bill_MenuBean bean = new Bill_MenuBean();
				List<Bill_MenuitemBean> listitem = new ArrayList<Bill_MenuitemBean>();
				for (int i = 0; i < array.length(); i++) {
					jsonObject = array.getJSONObject(i);
					Bill_MenuitemBean bean1 = new Bill_MenuitemBean();
					bean1.setAddress(jsonObject.getString("floorNoroomNo"));
					bean1.setContent(jsonObject.getString("itemNames"));
					bean1.setDay(jsonObject.getString("billDate"));
					// Paid amounts are stored as negative text: a totalFee of 120.00 becomes
					// -120.00.
					bean1.setMoney("-" + jsonObject.getString("totalFee"));
					bean1.setTime(jsonObject.getString("paymentTime"));
					bean1.setWeek(jsonObject.getString("week"));
					listitem.add(bean1);
				}
				if (array.length() != 0) {
					bean.setList(listitem);
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 数据初始化成功时显示的样子
	 */
	private void initViews() {
		re_zhangdan.setVisibility(View.GONE);
		lv_list.setVisibility(View.VISIBLE);
	}
}
