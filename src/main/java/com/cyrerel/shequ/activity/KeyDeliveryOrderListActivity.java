/*
 * Shows the user's parcel-pickup orders five per page, with pull-down to reload and pull-up to
 * load the next page. onStart and pull-down go through initWeb, which resets currentPage to 1 and
 * has handler replace list through what 1. Pull-up goes through initWebGetMore, which advances
 * currentPage and has handler append through what 2. Both requests run on worker threads and
 * report back to handler. restorePage rolls currentPage back when a next-page request fails, and
 * handlers, passed to each adapter, is a second way into initWeb.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.KeyDeliveryAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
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

public class KeyDeliveryOrderListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView delivery_listview;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private RelativeLayout re_dingdan;
	/**
	 * The last page requested. It is written only on the main thread, by initWeb, initWebGetMore
	 * and restorePage, and read by the worker threads.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_delivery_layout);
		init();
		// Both directions go through GetDataTask, which waits 500 ms and then picks the request by
		// its boolean.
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

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible, for example on return from a detail
		// screen, and requests the first page again.
		initWeb();
	}

	private void init() {
		re_dingdan = (RelativeLayout) findViewById(R.id.re_dingdan);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Stays hidden until a non-empty page arrives and initViews shows it; re_dingdan is shown
		// instead when the first page is empty.
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		delivery_listview = (ListView) findViewById(R.id.delivery_listview);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("一键快递订单");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.INVISIBLE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;

		default:
			break;
		}

	}

	private void initWeb() {
		DailogShow.showWaitDialog(this);
		// Reset on the main thread before the worker starts, so the request asks for page 1 and a
		// later pull-up continues from 2.
		currentPage = 1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(KeyDeliveryOrderListActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("currentPage", currentPage);
				parameters.put("pageSize", 5);
				try {
					String response = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							KeyDeliveryOrderListActivity.this)
							+ "express/findCollectParcelOrderList", headers,
							parameters);
					if (response != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
					} else {
						// what 0 has no case in handler. It only dismisses the wait dialog after a
						// null response or an exception, leaving list and currentPage as they
						// were.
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

	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The dialog is dismissed before super, so it also closes for posted Runnables such as
			// the one from restorePage, which super runs as the message callback.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// Replaces the list. An empty result restores the empty-state layout and hides
				// the old rows.
				list = (List<OrderListDZFBean>) getJson(msg.obj.toString());
				// getJson never returns null, so size() is safe here.
				if (list.size() > 0) {
					initViews();
					adapter = new KeyDeliveryAdapter(
							KeyDeliveryOrderListActivity.this, list, handlers);
					delivery_listview.setAdapter(adapter);
				} else {
					re_dingdan.setVisibility(View.VISIBLE);
					mPullRefreshScrollView.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				// Appends to list, which is created here if no earlier what 1 message set it.
				List<OrderListDZFBean> lists = getJson(msg.obj.toString());
				if (list == null) {
					list = new ArrayList<OrderListDZFBean>();
				}
				if (lists.size() > 0) {
					for (int i = 0; i < lists.size(); i++) {
						list.add(lists.get(i));
					}
				}
				if (list.size() == 0) {
					initViews();
				}
				// A new adapter is built around the grown list on each append, even when the page
				// added nothing.
				adapter = new KeyDeliveryAdapter(
						KeyDeliveryOrderListActivity.this, list, handlers);
				delivery_listview.setAdapter(adapter);
				break;
			}

		}
	};
	private List<OrderListDZFBean> list;

	/**
	 * Switches from the empty-state view to the list area.
	 */
	private void initViews() {
		re_dingdan.setVisibility(View.GONE);
		delivery_listview.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
	}

	private KeyDeliveryAdapter adapter;
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 11 reloads the list from the first page.
			if (msg.what == 11) {
				initWeb();
			}
		}
	};

	/**
	 * Always returns a list, which is empty when code is not 1 or data.data is the text "null". A
	 * JSONException stops the loop but keeps the rows added before it. For example, 2 of 5 rows
	 * are kept when the third lacks floorNum, because the id, community, floor and room reads use
	 * plain getters that throw on a missing key.
	 */
	private List<OrderListDZFBean> getJson(String result) {
		List<OrderListDZFBean> beans = new ArrayList<OrderListDZFBean>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 1) {

				JSONObject dataObj = jsonObject.getJSONObject("data");

				String str = dataObj.getString("data");
				if ("null".equals(str)) {
					return beans;
				}
				JSONArray dataArr = dataObj.getJSONArray("data");

				for (int i = 0; i < dataArr.length(); i++) {
					OrderListDZFBean bean = null;
					JSONObject obj = dataArr.getJSONObject(i);
					bean = new OrderListDZFBean();
					bean.setCollectParcelOrderId(obj
							.getString("collectParcelOrderId"));
					bean.setCommunityName(obj.getString("communityName"));
					bean.setFloorNum(obj.getInt("floorNum"));
					bean.setRoomNum(obj.getInt("roomNum"));
					bean.setOrderAmount(JSONCatch.parseDouble("orderAmount",
							obj));
					bean.setOrderStatus(JSONCatch.parseInt("orderStatus", obj));
					bean.setCreateTime(JSONCatch.parseString("createTime", obj));
					bean.setOrderScore(JSONCatch.parseInt("orderScore", obj));

					beans.add(bean);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * currentPage moves forward before the request, and page keeps that value so a failure can
	 * undo exactly this step. Example: at page 2 the request is for page 3, and if it fails
	 * restorePage sets currentPage back to 2.
	 */
	public void initWebGetMore() {
		DailogShow.showWaitDialog(this);
		currentPage++;
		final int page = currentPage;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(KeyDeliveryOrderListActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("currentPage", currentPage);
				parameters.put("pageSize", 5);
				try {
					String response = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							KeyDeliveryOrderListActivity.this)
							+ "express/findCollectParcelOrderList", headers,
							parameters);
					if (response != null) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = response;
						handler.sendMessage(msg);
					} else {
						restorePage(page);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					restorePage(page);
				} catch (IOException e) {
					e.printStackTrace();
					restorePage(page);
				}

			}
		}).start();

	}

	/**
	 * Runs on the main thread through handler, next to the other writers of currentPage. It rolls
	 * back only if currentPage still equals page. If initWeb has reset it to 1 in the meantime,
	 * page is 3 and nothing changes.
	 */
	private void restorePage(final int page) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (currentPage == page) {
					currentPage = page - 1;
				}
			}
		});
	}

	/**
	 * Waits on a background thread, then starts the real request from onPostExecute, which runs on
	 * the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			if (isPullDown) {
				// Pull-down restarts at page 1 (initWeb resets currentPage). The list is then replaced
				// through what 1, not appended.
				initWeb();
			} else {
				initWebGetMore();
			}
			// Called as soon as the request has started, so the pull indicator closes before the
			// reply arrives; the wait dialog stays up until handler gets a message.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
