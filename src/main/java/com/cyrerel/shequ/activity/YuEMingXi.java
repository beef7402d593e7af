/*
 * Shows a paged list of balance transactions from the wallet/findTransDetail endpoint, ten records
 * per page. onStart calls initWeb1 to load page one. The pull-to-refresh view runs GetDataTask,
 * which reloads page one on pull-down and calls initWeb11 for the next page on pull-up. Each
 * request runs on its own thread and posts its outcome to handler2. On the main thread, handler2
 * parses the JSON with ParseYuE and rebuilds the adapter. The page counter and the list field are
 * shared by these paths, and the worker thread reads page when it runs.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.YuEMingXi_itemAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.YuEMingXiBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.NotScrollListview;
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

public class YuEMingXi extends BaseActivity implements View.OnClickListener{

	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	/**
	 * This is the page number sent as currentPage. initWeb1 resets it to 1 and initWeb11 raises it
	 * by one; a failed initWeb11 lowers it again.
	 */
	private int page = 1;
	private NotScrollListview lv_list;
	/**
	 * Records shown so far. A what-1 message assigns a new list here, a what-11 message appends to
	 * it, and each new adapter is built from it.
	 */
	private List<YuEMingXiBean> list;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private RelativeLayout re_yue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuemingxi);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from another screen fetches page one again.
		initWeb1();
	}
	
	public void initView(){
		re_yue = (RelativeLayout) findViewById(R.id.re_yue);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		lv_list = (NotScrollListview) findViewById(R.id.lv_list);
		// The list stays hidden, with re_yue shown in its place, until a reply with at least one
		// record arrives; initViews then swaps the two.
		lv_list.setVisibility(View.GONE);
		tv_xiaoqu =(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("余额明细");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_jiaofei.setVisibility(View.INVISIBLE);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		//下拉刷新和上拉加载
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down starts over from page one, and pull-up asks for the page after the
				// current one.
				new GetDataTask(true).execute();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(false).execute();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent2 = new Intent(this, PublicMessageActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread and dismisses the wait dialog for any message. A what of 1 replaces
	 * the list with a first page, and 11 appends a further page; 2 and 12 report a failed request.
	 */
	private Handler handler2 = new Handler() {
		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String responseData = msg.obj.toString();
				list = ParseYuE(responseData);
				// An empty first page keeps the old adapter and leaves the visible views as they
				// were.
				if(list.size() > 0){
					initViews();
					// A fresh adapter is built over the whole list on every update instead of
					// notifying the old one.
					YuEMingXi_itemAdapter adapter = new YuEMingXi_itemAdapter(list, YuEMingXi.this);
					lv_list.setAdapter(adapter);
				}
				break;
			case 11:
				responseData = msg.obj.toString();
				List<YuEMingXiBean> lists = ParseYuE(responseData);
				// An empty further page changes nothing on screen, and page keeps its raised
				// value.
				if(lists.size() == 0){
				}else{
					// Case 11 appends to the list set by an earlier what-1 message; if that first
					// load failed, the list starts empty here.
					if (list == null) {
						list = new ArrayList<YuEMingXiBean>();
					}
					for (int i = 0; i < lists.size(); i++) {
						list.add(lists.get(i));
					}
					if(list.size() > 0){
						initViews();
						YuEMingXi_itemAdapter adapter = new YuEMingXi_itemAdapter(list, YuEMingXi.this);
						lv_list.setAdapter(adapter);
					}
				}
				break;
			case 12:
				// The failed page is asked for again on the next pull-up.
				if (page > 1) {
					page--;
				}
				HttpUtil.showToast(YuEMingXi.this, "网络连接失败，请稍后重试");
				break;
			// A failed first load leaves page at 1 and the shown list untouched.
			case 2:
				HttpUtil.showToast(YuEMingXi.this, "网络连接失败，请稍后重试");
				break;
			}
		};
	};
	
	/**
	 * 网络请求
	 */
	public void initWeb1() {
		// Must run before the thread starts. The Runnable reads page when it runs, not when it is
		// created.
		page =1;
		DailogShow.showWaitDialog(this);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(YuEMingXi.this);
				Map<String, Object> mapValue = new HashMap<String, Object>();
				// The worker thread reads page here, after the main thread has already set it. For
				// example, the second pull-up after a first load sends currentPage 3.
				mapValue.put("currentPage",page);
				mapValue.put("pageSize",10);

				try {
					// The URL is the base URL saved in preferences with the endpoint path
					// appended.
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", YuEMingXi.this)+"wallet/findTransDetail";
					// 发送请求
					String result = HttpUtil.post(url, headers, mapValue);
					// A null result or an I/O failure posts what 2, so the list stays unchanged.
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler2.sendMessage(msg);
					} else {
						handler2.sendEmptyMessage(2);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 网络请求
	 */
	public void initWeb11() {
		// Raised on the main thread before the request starts. If the request fails, handler2 case
		// 12 lowers it back, so page 3 returns to 2.
		page++;
		DailogShow.showWaitDialog(this);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(YuEMingXi.this);
				Map<String, Object> mapValue = new HashMap<String, Object>();
				mapValue.put("currentPage",page);
				mapValue.put("pageSize",10);

				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", YuEMingXi.this)+"wallet/findTransDetail";
					// 发送请求
					String result = HttpUtil.post(url, headers, mapValue);
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 11;
						msg.obj = result;
						handler2.sendMessage(msg);
					} else {
						// A null result counts as a failure and takes the same what-12 path as an
						// exception.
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
		});
		thread.start();
	}
	
	/**
	 * 解析余额明细
	 */
	public List<YuEMingXiBean> ParseYuE(String values){
		// Returns an empty list, never null, when code is not 1. If a JSONException occurs part
		// way through, the records read before it are still returned.
		List<YuEMingXiBean> list = new ArrayList<YuEMingXiBean>();
		try {
			JSONObject json = new JSONObject(values);
			int code = json.getInt("code");
			// A code of 1 marks success, and the records sit in the array at data.data.
			if(code == 1){
				JSONObject json1 = json.getJSONObject("data");
				JSONArray json2 = json1.getJSONArray("data");
				for (int i = 0; i < json2.length(); i++) {
					YuEMingXiBean bean = new YuEMingXiBean();
					JSONObject json3 = json2.getJSONObject(i);
					bean.setCreateTime(json3.getString("createTime"));
					bean.setDescription(json3.getString("description"));
					bean.setDcFlag(json3.getString("dcFlag"));
					// The amount is read as a double and turned into text, so 5 becomes "5.0".
					bean.setTransAmount(json3.getDouble("transAmount")+"");
					bean.setWeek(json3.getString("week"));
					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void initViews(){
		re_yue.setVisibility(View.GONE);
		lv_list.setVisibility(View.VISIBLE);
	}
	
	/**
	 * doInBackground does no work. onPostExecute then runs on the main thread, so the request and
	 * its wait dialog start from the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		private boolean isPullDown = true;

		public GetDataTask(boolean isPull) {
			isPullDown = isPull;
		}

		@Override
		protected String[] doInBackground(final Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			if (isPullDown) {
				page = 1;
				initWeb1();
			} else {
				initWeb11();
			}
			// The refresh indicator is closed as soon as the request starts, not when its reply
			// arrives; the wait dialog covers the wait.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
