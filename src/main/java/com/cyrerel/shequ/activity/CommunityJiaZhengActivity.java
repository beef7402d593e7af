/*
 * Shows the user's domestic-service orders as a paged list, ten per page, fetched from the base
 * URL stored under USER_APP_BASE_URL plus domestic/pageList. initWebGetOrder and
 * initWebGetMoreOrder send the request from a worker thread and pass the raw reply to handler. On
 * the main thread, handler parses the reply with getList, replaces or extends list, and sets a new
 * adapter. Pull-down and pull-up both go through GetDataTask, which waits half a second and then
 * starts a page-one load or a next-page load. The currentPage and loadId fields tie each load-more
 * reply to the page-one load it followed.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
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
import com.cyrerel.shequ.adapter.CommunityJiaZhengAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.CommunityJiaZhengBean;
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

/*
 * 小区家政订单
 */
public class CommunityJiaZhengActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout iv_backs;

	private TextView tv_xiaoqu, tv_jiaofei;
	private ListView list_view;
	private List<CommunityJiaZhengBean> list = new ArrayList<CommunityJiaZhengBean>();
	private ImageView iv_jiaofei;
	private CommunityJiaZhengAdapter adapter;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Page number sent as currentPage. A fresh load uses 1, and each load-more raises it before
	 * its request, so successive pulls ask for page 2, then 3; a failed load-more lowers it again.
	 * Each request takes the value when it is started.
	 */
	private int currentPage = 1;
	// Raised by each page-one load; load-more replies from an older load are ignored.
	private int loadId;
	private RelativeLayout re_dingdan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communityjiazheng);
		init();

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down restarts from page one, but the request starts only after
						// GetDataTask's half-second wait.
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
	 * Runs each time the activity starts, so the list is reloaded from page one whenever it comes
	 * back into view.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initWebGetOrder();
	}

	/**
	 * The scroll view stays invisible, with re_dingdan shown, until initViews finds a non-empty
	 * page. tv_jiaofei is hidden and iv_jiaofei stays a clickable button.
	 */
	private void init() {
		re_dingdan = (RelativeLayout) findViewById(R.id.re_dingdan);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		list_view = (ListView) findViewById(R.id.list_view);

		iv_backs.setOnClickListener(this);
		tv_xiaoqu.setText("小区家政订单");
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			CommunityJiaZhengActivity.this.finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(CommunityJiaZhengActivity.this,
					PublicMessageActivity.class));
			break;
		default:
			break;
		}
	}

	// 获取数据
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Closes the wait dialog for every message, including load-more replies that are then
			// ignored. It also handles what 3 from a failed page-one load, which has no case and
			// so does nothing else.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:// 获取数据

				String result = msg.obj.toString();
				// Page one replaces the whole list, and a new adapter is built over it.
				list = getList(result);

				// With an empty page the views are not switched, so re_dingdan stays shown on a
				// first load, while the adapter below is still replaced.
				if (list.size() > 0) {
					initViews();
				}
				adapter = new CommunityJiaZhengAdapter(
						CommunityJiaZhengActivity.this, list, handlers);
				list_view.setAdapter(adapter);

				break;
			case 1:// 获取更多数据
				// Example: a pull-up starts while loadId is 3, then a pull-down raises it to 4.
				// The pull-up reply arrives with arg1 3 and is dropped, so old rows are never
				// appended to the new page-one list.
				if (msg.arg1 != loadId) {
					break;
				}
				String result1 = msg.obj.toString();
				List<CommunityJiaZhengBean> list1 = getList(result1);

				// Rows are appended to the existing list, and a new adapter is built over the
				// grown list rather than notifying the old one.
				if (list1 != null) {
					for (int i = 0; i < list1.size(); i++) {
						list.add(list1.get(i));
					}
					if (list.size() > 0) {
						initViews();
					}
					adapter = new CommunityJiaZhengAdapter(
							CommunityJiaZhengActivity.this, list, handlers);
					list_view.setAdapter(adapter);
				}

				break;
			case 2:// 获取更多数据失败
				// Only a failure from the current load undoes its increment. For example,
				// currentPage goes from 2 to 3 for the request, the failure brings it back to 2,
				// and the next pull-up asks for page 3 again. After a newer page-one load, the
				// count belongs to that load and is left alone.
				if (msg.arg1 == loadId) {
					currentPage--;
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 请求获取订单信息
	 */
	private void initWebGetOrder() {
		// 显示对话框
		DailogShow.showWaitDialog(this);

		// 开启子线程请求数据
		currentPage = 1;
		// The page is read on the main thread before the worker starts, so the request uses the
		// value from call time.
		final int page = currentPage;
		// Raising loadId here makes every load-more reply still in flight stale.
		loadId++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取http请求数组头
				Header[] header = HttpUtil.getHeader(CommunityJiaZhengActivity.this);
				// 请求url参数
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("currentPage", page);
				map.put("pageSize", 10);
				try {
					String requestURL = SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							CommunityJiaZhengActivity.this)
							+ "domestic/pageList";
					String msg = null;
					// 请求数据
					msg = HttpUtil.post(requestURL, header, map);
					if (msg != null) {
						Message msgs = handler.obtainMessage();
						msgs.what = 0;
						msgs.obj = msg;
						handler.sendMessage(msgs);
					} else {
						// A null reply and both exceptions send what 3, which only closes the wait
						// dialog.
						handler.sendEmptyMessage(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	/*
	 * 获取更多的数据
	 */
	private void initWebGetMoreOrder() {
		// With no network a toast is shown and currentPage is left unchanged, so the next pull-up asks
		// for the same page again.
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(CommunityJiaZhengActivity.this, "请检查网络连接");
		} else {

			DailogShow.showWaitDialog(this);
			currentPage++;
			final int page = currentPage;
			// Captures the loadId of the page-one load this page belongs to; the handler compares
			// it on both reply and failure.
			final int id = loadId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取http请求数组头
					Header[] header = HttpUtil.getHeader(CommunityJiaZhengActivity.this);
					// 请求url参数
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("currentPage", page);
					map.put("pageSize", 10);
					try {
						String requestURL = SharePreferenceUtils.read(
								"USER_APP_BASE_URL",
								CommunityJiaZhengActivity.this)
								+ "domestic/pageList";
						String msg = null;
						// 请求数据
						msg = HttpUtil.post(requestURL, header, map);
						if (msg != null) {
							Message msgs = handler.obtainMessage();
							msgs.what = 1;
							msgs.arg1 = id;
							msgs.obj = msg;
							handler.sendMessage(msgs);
						} else {
							// arg1 carries the load marker and arg2 the requested page; the
							// handler reads only arg1.
							handler.obtainMessage(2, id, page).sendToTarget();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.obtainMessage(2, id, page).sendToTarget();
					} catch (IOException e) {
						e.printStackTrace();
						handler.obtainMessage(2, id, page).sendToTarget();
					}
				}
			}).start();

		}
	}

	/**
	 * 
	 * 解析服务端响应回来的json实体，并将其转化成java类集合
	 * 
	 * @param json
	 * @return
	 */
	protected List<CommunityJiaZhengBean> getList(String json) {
		// Returns an empty list when code is not 1. A JSONException, such as a missing key or a
		// wrong-typed value in any row, stops parsing and returns the rows already built. For
		// example, if the third row lacks salary, two beans come back. Numeric fields read with
		// getString arrive as their text form.
		List<CommunityJiaZhengBean> informationlist = new ArrayList<CommunityJiaZhengBean>();
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 1) {
				JSONObject liebiao = object.getJSONObject("data");
				JSONArray array = liebiao.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {

					CommunityJiaZhengBean expenditure = new CommunityJiaZhengBean();
					JSONObject object2 = array.getJSONObject(i);
					expenditure.setDomesticOrderId(object2
							.getString("domesticOrderId"));
					expenditure.setOrderCode(object2.getString("orderCode"));
					expenditure.setUserCommunity(object2
							.getString("userCommunity"));
					expenditure.setServiceAddress(object2
							.getString("serviceAddress"));
					expenditure.setStatus(object2.getInt("status"));
					expenditure.setCancelStatus(object2
							.getString("cancelStatus"));
					expenditure.setOrderScore(object2.getString("orderScore"));
					expenditure.setCreateTime(object2.getString("createTime"));

					expenditure.setOrderType(object2.getInt("orderType"));
					expenditure.setExpectedSalary(object2
							.getString("expectedSalary"));
					expenditure.setPayUnit(object2.getString("payUnit"));
					expenditure.setServiceRemark(object2
							.getString("serviceRemark"));

					expenditure.setSalary(object2.getString("salary"));
					expenditure.setSalaryUnit(object2.getString("salaryUnit"));
					expenditure.setServiceTotalAmount(object2
							.getString("serviceTotalAmount"));
					expenditure.setServiceCharge(object2
							.getString("serviceCharge"));
					expenditure.setIntegralRate(object2
							.getDouble("integralRate"));
					// A numeric 1 also reads as the text "1" and maps to 1; every other value maps
					// to 0.
					if (object2.getString("isAssessment").equals("1")) {
						expenditure.setIsAssessment(1);
					} else {
						expenditure.setIsAssessment(0);
					}

					informationlist.add(expenditure);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return informationlist;
	}

	// 显示列表
	private void initViews() {
		// Nothing switches these views back, so after one non-empty load a later empty one still
		// shows the list.
		re_dingdan.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		list_view.setVisibility(View.VISIBLE);

	}

	/**
	 * Delays each pull by half a second on a background thread, then starts the real request in
	 * onPostExecute on the main thread.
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
				currentPage = 1;
				initWebGetOrder();
			} else {
				initWebGetMoreOrder();
			}
			// Ends the pull indicator right after the request starts, not when the reply arrives;
			// the wait dialog covers the wait.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 刷新接口
	private Handler handlers = new Handler() {
		// This handler is given to each adapter built above; a message with what 12 from it
		// reloads page one.
		public void handleMessage(Message msg) {
			if (msg.what == 12)// 刷新列表
			{
				initWebGetOrder();
			}
		};
	};
}
