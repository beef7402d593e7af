/*
 * Searches products by keyword as the user types and lists the matches, with pull-down to reload
 * the first page and pull-up to append the next. Each page request runs on its own thread and
 * posts the server reply to the handler. On the main thread the handler parses the reply with
 * ParseDate and replaces or extends listproduct and its adapter. A shared requestId lets the
 * handler drop replies from searches that a newer keystroke has replaced. Tapping a result or the
 * search button opens ProductListActivity for that product name.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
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
import com.cyrerel.shequ.adapter.SearchProductAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.SearchProductBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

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

@SuppressLint("HandlerLeak")
public class SearchProduct extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	private TextView tv_search;
	private ImageView iv_back;
	private LinearLayout ll_search;
	private Intent intent;
	private EditText et_search;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView lv_list;
	private List<SearchProductBean> listproduct;
	/**
	 * Page of results last asked for. initWeb resets it to 1, initWeb1 raises it before its
	 * request, and a failed page request lowers it again.
	 */
	private int page = 1;
	private SearchProductAdapter adapter;
	private String search;
	/**
	 * Generation of the latest search. initWeb increments it and tags its reply with the new
	 * value, initWeb1 tags its reply with the current value, and the handler drops any reply whose
	 * tag differs. It starts at 0, so once any search has started, empty messages (arg1 0) are
	 * always dropped.
	 */
	private int requestId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchproduct);
		initView();
		getKeyInput();
	}

	private void initView() {
		tv_search = (TextView) findViewById(R.id.tv_search);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_list = (ListView) findViewById(R.id.lv_list);
		et_search.addTextChangedListener(this);
		iv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// 设置拉动监听器
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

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
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(SearchProduct.this,ProductListActivity.class);
				intent.putExtra("MH", 1);
				// arg2 is the row position, which indexes listproduct directly because the adapter
				// is built on that same list.
				intent.putExtra("productName", listproduct.get(arg2).getProductName());
				startActivity(intent);
			}
		});
	}

	private void getKeyInput() {
        et_search.setFocusable(true);
        et_search.setFocusableInTouchMode(true);
        et_search.requestFocus();
        // The keyboard is shown 800 ms later from the Timer's own thread; the timer is neither
        // kept nor cancelled.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager input = (InputMethodManager) et_search.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(et_search, 0);
            }
        }, 800);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_search:
			// Uses the typed text even if it is empty, whether or not any result list has loaded.
			String productName=et_search.getText().toString().trim();
			Intent intent=new Intent(this,ProductListActivity.class);
			intent.putExtra("MH", 1);
			intent.putExtra("productName", productName);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit, including deleting text down to empty, starts a fresh page-1 search.
		// Searches still in flight are ignored when they answer because requestId has moved on.
		initWeb();
	}

	// 下拉刷新第一页，上拉加载下一页
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		/**
		 * Nothing runs in the background; the task only moves the request start into onPostExecute
		 * on the main thread, where views and fields are touched.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isPullDown) {
				initWeb();
			} else {
				initWeb1();
			}
			// Ends the pull indicator as soon as the request thread is started, before its reply
			// arrives; the wait dialog stays up until the reply.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	public void initWeb() {
		page = 1;
		search = et_search.getText().toString().trim();
		// The keyword, page and id are copied into finals so the worker thread uses the values
		// from this call, not whatever later keystrokes set.
		final String keyword = search;
		final int currentPage = page;
		final int id = ++requestId;
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(SearchProduct.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("keyword", keyword);
				params.put("currentPage", currentPage);
				params.put("pageSize", 20);
				try {
					String entity = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", SearchProduct.this)
							+ "index/findByProductName", header, params);
					// A null body or an IO exception posts an empty message that only closes the
					// wait dialog.
					if (entity != null) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.arg1 = id;
						msg.obj = entity;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	public void initWeb1() {
		// The page advances before the request, so the first pull-up after a search asks for page
		// 2. The reply is posted as message 1; a failure as message 3, which takes the page back.
		page++;
		search = et_search.getText().toString().trim();
		final String keyword = search;
		final int currentPage = page;
		// Not incremented: a pull-up belongs to the current search, so its reply is kept only if
		// no keystroke has started another search meanwhile.
		final int id = requestId;
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(SearchProduct.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("keyword", keyword);
				params.put("currentPage", currentPage);
				params.put("pageSize", 20);
				try {
					String entity = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", SearchProduct.this)
							+ "index/findByProductName", header, params);
					if (entity != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.arg1 = id;
						msg.obj = entity;
						handler.sendMessage(msg);
					} else {
						// Unlike the first-page request, failures carry the id so the handler
						// undoes page++ only for the current search. For example, if page 2 fails
						// the page returns to 1, so the next pull-up asks for page 2 again.
						handler.sendMessage(handler.obtainMessage(3, id, 0));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3, id, 0));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3, id, 0));
				}
			}

		}).start();
	}

	/**
	 * Created in a field initializer on the main thread, so its messages run there and may touch
	 * views and listproduct without locking.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Dismissed before the id check, so any reply closes the dialog, including one that is
			// then dropped as stale.
			DailogShow.dismissWaitDialog();
			if (msg.arg1 != requestId) {
				return;
			}
			switch (msg.what) {
			case 0:
				String entity = msg.obj.toString();
				listproduct = ParseDate(entity);
				// The adapter is rebuilt on every result, including an empty one.
				adapter = new SearchProductAdapter(listproduct,
						SearchProduct.this);
				lv_list.setAdapter(adapter);
				break;
			// Appends the next page to listproduct and refreshes the adapter, creating both if no
			// search has returned yet.
			case 1:
				String entity2 = msg.obj.toString();
				if (listproduct == null) {
					listproduct = new ArrayList<SearchProductBean>();
					adapter = new SearchProductAdapter(listproduct,
							SearchProduct.this);
					lv_list.setAdapter(adapter);
				}
				List<SearchProductBean> listadd = ParseDate(entity2);
				// An empty page still reaches notifyDataSetChanged and leaves page raised, so the
				// next pull-up asks for the page after it.
				if (listadd.size() != 0) {
					for (SearchProductBean searchbean : listadd) {
						listproduct.add(searchbean);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
				page--;
				break;
			}
		}

	};

	/**
	 * Returns an empty list when the reply is not JSON, has no int code, or has a code other than
	 * 1. Results sit in a data array nested inside the top-level data object. If an element fails
	 * to parse, the beans read before it are still returned.
	 */
	private List<SearchProductBean> ParseDate(String data) {
		List<SearchProductBean> list = new ArrayList<SearchProductBean>();
		try {
			JSONObject json = new JSONObject(data);
			int code = json.getInt("code");
			if (code == 1) {
				JSONObject jsondata = JSONCatch.parseJsonobject("data", json);
				JSONArray item = JSONCatch.parseJsonarray("data", jsondata);
				if (item != null) {
					for (int i = 0; i < item.length(); i++) {
						SearchProductBean bean = new SearchProductBean();
						JSONObject object = item.getJSONObject(i);
						bean.setProductId(JSONCatch.parseString("productId",
								object));
						bean.setProductName(JSONCatch.parseString(
								"productName", object));
						bean.setSlogan(JSONCatch.parseString("slogan", object));
						list.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
