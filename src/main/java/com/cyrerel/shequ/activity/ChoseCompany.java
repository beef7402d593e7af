/*
 * Shows a searchable, paged list of express companies and returns the tapped company's name and
 * code to the caller as an activity result. initWeb2 loads page 1 and initWeb22 the next page,
 * each on a worker thread. Both post the reply to handler2, which replaces or extends list and
 * rebuilds the adapter. The page and keyword fields are shared by these requests, the
 * pull-to-refresh task and the search box. initWeb2 resets page to 1, while initWeb22 relies on
 * page holding the last page loaded.
 */
package com.cyrerel.shequ.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ChoseCompanyAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.ChoseCompanyBean;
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

public class ChoseCompany extends BaseActivity implements View.OnClickListener,TextWatcher{
	
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu,tv_jiaofei;
	private ImageView iv_jiaofei,iv_search;
	private EditText et_search;
	private ListView lv_list;
	/**
	 * Rows shown; taps index into it by position. The handler replaces it on a page-1 load and
	 * appends to it on a next-page load.
	 */
	private List<ChoseCompanyBean> list = new ArrayList<ChoseCompanyBean>();
	private ChoseCompanyAdapter adapter;
	/**
	 * Search text sent with every request; empty until the user types or presses search.
	 */
	private String keyword = "";
	/**
	 * Last page requested: 1 after a fresh load, raised by one for each pull-up and lowered again
	 * when that request fails.
	 */
	private int page = 1;
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.chosecompany);
		initView();

		initWeb2();//拉取快递公司列表

		
		// Pulling down reloads page 1 and pulling up fetches the next page, both through
		// GetDataTask.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(true).execute();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(false).execute();
			} 
		});
		
	}
	
	/**
	 * Waits 500 ms off the UI thread, then on the UI thread starts the chosen request and ends the
	 * pull animation at once. The request itself finishes later, under the wait dialog.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		private boolean isPullDown = true;
		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isPullDown) {
				initWeb2();

			} else {
				initWeb22();

			}
			// 加载完后调用onRefreshComplete方法，停止加载
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	
	private void initView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("选择公司");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(this);
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("name", list.get(arg2).getExpressCompanyName());
				intent.putExtra("code", list.get(arg2).getExpressCompanyCode());
				// Hands the tapped company's name and code back to the activity that started this
				// screen for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * With no network the request is skipped entirely. Otherwise page is reset to 1 and keyword,
	 * page and a page size of 10 are posted to express/findExpressCompanyList; the reply comes
	 * back as message 0, or a failure as 1.
	 */
	public void initWeb2() {
		if (!HttpUtil.isCheckNet(this)) {
			HttpUtil.showToast(this, "网络连接失败");
		} else {
			page = 1;
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(ChoseCompany.this);
					Map<String, Object> paras = new HashMap<String, Object>();
					paras.put("keyword", keyword);
					// The page number is read when the thread runs, so it is whatever page holds
					// at that moment.
					paras.put("currentPage", page);
					paras.put("pageSize", 10);
					try {
						String result = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL", ChoseCompany.this)
								+ "express/findExpressCompanyList", headers,
								paras);
						if (result != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 0;
							msg.obj = result;
							handler2.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	public void initWeb22() {
		if (!HttpUtil.isCheckNet(this)) {
			HttpUtil.showToast(this, "网络连接失败");
		} else {
			// Raised before the thread starts, so a list showing pages 1 to 2 asks for page 3.
			// Handler case 3 undoes the step if the request fails.
			page++;
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(ChoseCompany.this);
					Map<String, Object> paras = new HashMap<String, Object>();
					paras.put("keyword", keyword);
					paras.put("currentPage", page);
					paras.put("pageSize", 10);
					try {
						String result = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL", ChoseCompany.this)
								+ "express/findExpressCompanyList", headers,
								paras);
						if (result != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 2;
							msg.obj = result;
							handler2.sendMessage(msg);
						}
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
	}
	
	
	private Handler handler2 = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String info = msg.obj.toString().trim();
				list = ParseCompanyList(info);
				// The parser returns an empty list when the code is not 1 or there is no data, so
				// a first page with no matches hides the list view.
				if(list.size()>0){
				lv_list.setVisibility(View.VISIBLE);
				adapter = new ChoseCompanyAdapter(list, ChoseCompany.this);
				lv_list.setAdapter(adapter);
				}else{
					lv_list.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				String infos = msg.obj.toString().trim();
				// Appends the next page's rows after the current ones and rebuilds the adapter
				// over the combined list.
				List<ChoseCompanyBean> pulllist = ParseCompanyList(infos);
				if(pulllist != null){
					for(int i =0;i<pulllist.size();i++){
						list.add(pulllist.get(i));
					}
				}
				if(list.size()>0){
					lv_list.setVisibility(View.VISIBLE);
					adapter = new ChoseCompanyAdapter(list, ChoseCompany.this);
					lv_list.setAdapter(adapter);
					}else{
						lv_list.setVisibility(View.INVISIBLE);
					}
				break;
			case 1:
				HttpUtil.showToast(ChoseCompany.this, "网络连接失败");
				break;
			case 3:
				// Undoes the increment from initWeb22 so the next pull-up asks for the same page
				// again; page goes from 3 to 4 for the request and back to 3 here.
				page--;
				HttpUtil.showToast(ChoseCompany.this, "网络连接失败");
				break;
			}
		};
	};

	/**
	 * Expects code 1 and a data object whose own data field is an array of companies, each giving
	 * logoUrl, name and code. A data string of exactly [] is skipped before the array is read.
	 * Other codes give an empty list, and a JSON error returns the rows read so far.
	 */
	private List<ChoseCompanyBean> ParseCompanyList(String info) {
		List<ChoseCompanyBean> list = new ArrayList<ChoseCompanyBean>();
		try {
			JSONObject obj = new JSONObject(info);
			if (JSONCatch.parseInt("code", obj) == 1) {
				JSONObject json_obj = JSONCatch.parseJsonobject("data", obj);
				String data = json_obj.getString("data");
				if(data != null && !data.equals("[]")){
				JSONArray array = JSONCatch.parseJsonarray("data", json_obj);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						ChoseCompanyBean company = new ChoseCompanyBean();
						JSONObject order_items = array.getJSONObject(i);
						company.setLogoUrl(JSONCatch.parseString("logoUrl", order_items));
						company.setExpressCompanyName(JSONCatch.parseString("expressCompanyName", order_items));
						company.setExpressCompanyCode(JSONCatch.parseString("expressCompanyCode", order_items));
						list.add(company);
					}
				}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(this, PublicMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_search:
			// Takes the current text as the keyword and reloads from page 1.
			keyword = et_search.getText().toString().trim();
			initWeb2();
			break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {// 监听修改后方法
		// Every change to the text, each character included, reloads page 1 with the new keyword,
		// then removes focus from the box and hides the keyboard.
		keyword = et_search.getText().toString().trim();
		initWeb2();
		et_search.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
	
}
