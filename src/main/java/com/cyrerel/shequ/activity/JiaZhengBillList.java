/*
 * Shows a paged list of domestic-service wage bills loaded from the server. onCreate builds the
 * views and loads page 1. Pull-down reloads page 1 and pull-up asks for the next page, both by way
 * of GetDataTask. Each loader posts the request on a worker thread and passes the raw response or
 * a failure code to handler2. handler2 runs on the main thread, parses the JSON with ParseBill,
 * and either replaces the adapter's data or appends to it. The shared page counter moves forward
 * before a next-page request and steps back when that request fails.
 */
package com.cyrerel.shequ.activity;

import android.app.Activity;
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
import com.cyrerel.shequ.adapter.WuYebillMenuAdapter;
import com.cyrerel.shequ.bean.Bill_MenuBean;
import com.cyrerel.shequ.bean.Bill_MenuitemBean;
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

public class JiaZhengBillList extends Activity implements View.OnClickListener {
	private LinearLayout iv_backs; // 返回
	private TextView tv_xiaoqu; // 标题
	private TextView tv_jiaofei; // 右键缴费
	private ImageView iv_jiaofei; // 右键缴费
	private RelativeLayout re_zhangdan; // 账单列表

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView lv_list;
	/**
	 * Data shown by the list: replaced by a first-page result and appended to for later pages.
	 */
	private List<Bill_MenuBean> list;
	/**
	 * 1-based page sent as currentPage: initWeb resets it to 1, initWeb1 raises it before its
	 * request, and handler2 lowers it on code 12.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiazhengbilllist);
		initView();
		initWeb();
	}

	private void initView() {
		re_zhangdan = (RelativeLayout) findViewById(R.id.re_zhangdan);
		lv_list = (ListView) findViewById(R.id.lv_billmenu);
		// The list and scroll view stay hidden until a non-empty result arrives, when initViews
		// shows them in place of re_zhangdan.
		lv_list.setVisibility(View.GONE);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("家政服务工资账单");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down starts over from page 1.
						new GetDataTask(true).execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up requests the page after the current one.
						new GetDataTask(false).execute();

					}
				});
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {//下拉重新加载，上拉加载下一页

		private boolean  isPullDown = true;
		//有参构造，传入是否为下拉刷新
		public GetDataTask( boolean  isPullDown) {
			this.isPullDown=isPullDown;
		}
		@Override
		protected String[] doInBackground(Void... params) {

			// The background step does nothing; onPostExecute then runs on the main thread and
			// calls a loader, which starts its own worker thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(isPullDown){
				initWeb();

			}else{
				initWeb1();

			}
			// This stops the pull indicator as soon as the loader has started its thread, not when
			// the data arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private void initWeb() {
		// Reset before the request so a pull-down after several pages fetches the first page
		// again.
		page = 1;
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(this, "请检查网络连接");
		} else {
			DailogShow.showWaitDialog(JiaZhengBillList.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(JiaZhengBillList.this);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("currentPage", page);
					// Ten rows per page.
					params.put("pageSize",10 );
					try {
						String results = HttpUtil.post(
								SharePreferenceUtils.read("USER_APP_BASE_URL", JiaZhengBillList.this)
										+ "domestic/findDomesticWagesList", header,
								params);
						// Every outcome reaches handler2 (a failure as an empty message), and
						// handler2 is the only place the wait dialog is dismissed.
						if (results != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 1;
							msg.obj = results;
							handler2.sendMessage(msg);
						} else {
							// Code 0 reaches the default branch of handler2, which only dismisses
							// the dialog and leaves the current list on screen.
							handler2.sendEmptyMessage(0);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}
	
	private void initWeb1() {
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(this, "请检查网络连接");
		} else {
			DailogShow.showWaitDialog(this);
			// Raised on the main thread before the worker reads it, so after page 1 this request
			// asks for page 2.
			page++;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(JiaZhengBillList.this);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("currentPage", page);
					params.put("pageSize",10 );
					try {
						String results = HttpUtil.post(
								SharePreferenceUtils.read("USER_APP_BASE_URL", JiaZhengBillList.this)
										+ "domestic/findDomesticWagesList", header,
								params);
						if (results != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 11;
							msg.obj = results;
							handler2.sendMessage(msg);
						} else {
							// Code 12 makes handler2 step page back, so the next pull-up asks for
							// the same page again.
							handler2.sendEmptyMessage(12);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(12);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(12);
					}
				}
			}).start();
		}
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message, whatever its code,
	 * first dismisses the wait dialog.
	 */
	private Handler handler2 = new Handler() {
		// Created on a first-page result and reused by the next-page branch to refresh the list.
		private WuYebillMenuAdapter adapter;

		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:

				String result = msg.obj.toString();
				list = ParseBill(result);
				// An empty first page keeps the placeholder visible, though an empty adapter is
				// still set.
				if (list.size() > 0) {
					initViews();
				}
				 adapter = new WuYebillMenuAdapter(list,
						JiaZhengBillList.this);
				lv_list.setAdapter(adapter);
				break;
			case 11:

				String result1 = msg.obj.toString();
				List<Bill_MenuBean> list2=	ParseBill(result1);
		// Each page adds at most one element, because ParseBill wraps all of a page's rows in one
		// Bill_MenuBean.
		for (int i = 0; i < list2.size(); i++) {
			list.add(list2.get(i));
		}
				if (list.size() > 0) {
					initViews();
				}
			adapter.notifyDataSetChanged();

				break;
			case 12:
				page--;
				break;

			default:
				break;
			}
		}
	};

	// 解析数据
	private List<Bill_MenuBean> ParseBill(String result) {
		// Local list, separate from the field of the same name.
		List<Bill_MenuBean> list = new ArrayList<Bill_MenuBean>();
		try {
			JSONObject object = new JSONObject(result);
			// Any code other than 1, or any JSON error, returns an empty list, since the bill is
			// added only after the whole array has parsed.
			int code = object.getInt("code");
			if (code == 1) {
				JSONObject object2 = object.getJSONObject("data");
				JSONArray array = object2.getJSONArray("data");

				// One bean per page: a page of 10 rows gives one Bill_MenuBean holding 10 items.
				Bill_MenuBean bill = new Bill_MenuBean();
				List<Bill_MenuitemBean> listitem = new ArrayList<Bill_MenuitemBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Bill_MenuitemBean bean = new Bill_MenuitemBean();
					bean.setAddress(obj.getString("serviceAddress"));
					// Content joins order code, trading remark and worker name with hyphens.
					bean.setContent(obj.getString("orderCode") + "-"
							+ JSONCatch.parseString("tradingRemark", obj)
							+ "-" + obj.getString("workerName"));
					// Shown as an outgoing amount with two decimals: a wageAmount of 150 becomes
					// "-150.00".
					bean.setMoney("-"
							+ String.format("%.2f",
									JSONCatch.parseDouble("wageAmount", obj)));
					bean.setTime(obj.getString("releaseTime"));
					bean.setWeek(obj.getString("week"));
					listitem.add(bean);
				}
				// An empty array adds nothing, so the caller sees size 0 and keeps the
				// placeholder.
				if(array.length()!=0){
				bill.setList(listitem);
				list.add(bill);
				}
				return list;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:// 返回
			this.finish();
			break;
		case R.id.iv_jiaofei:
			// The right-hand icon opens PublicMessageActivity.
			Intent intent = new Intent(JiaZhengBillList.this,
					PublicMessageActivity.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Swaps the placeholder for the pull-to-refresh list; called only when data exists.
	 */
	private void initViews() {
		re_zhangdan.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		lv_list.setVisibility(View.VISIBLE);
	}

}
