/*
 * Shows the user's withdrawal history five records per page, with pull-down to reload and pull-up
 * to load more. onStart and pull-down set page to 1 and call initWebMingXi, whose reply replaces
 * list. Pull-up calls initWebGetMoreMsg, which raises page first, and its reply is appended to
 * list. Both requests run on worker threads and report to handler on the main thread. handler
 * turns the JSON into beans through getMingXiList and rebinds the adapter. page and list are the
 * state these paths share.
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
import com.cyrerel.shequ.adapter.TiXianMingXiAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.TiXianMingXiBean;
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

/**
 * 提现明细
 *
 */
public class TiXianMingXiActivity extends BaseActivity implements View.OnClickListener {

	//提现明细列表
	private ListView mingxi_listview;
	private TiXianMingXiAdapter adapter;
	private TiXianMingXiBean bean;
	/**
	 * Replaced on each page-1 load and appended to for later pages.
	 */
	private List<TiXianMingXiBean> list = new ArrayList<TiXianMingXiBean>();
	/**
	 * Current page, starting at 1. initWebGetMoreMsg raises it before requesting, and a what 3
	 * failure steps it back.
	 */
	private int page = 1;//页数
	
	//返回
	private LinearLayout iv_backs;
	
	private TextView tv_jiaofei;
	private TextView tv_xiaoqu;
	private ImageView iv_jiaofei;
	
	//下拉
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	//没明细
	private RelativeLayout re_tixian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_mingxi);
		
		init();
		
		// Both pull directions go through GetDataTask, which waits 500 ms and then starts the real
		// fetch.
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
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen and reloads from page 1, like pull-down.
		page = 1;
		initWebMingXi();
	}
	
	//初始化
	private void init(){
		
		re_tixian = (RelativeLayout)findViewById(R.id.re_tixian);
		
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		
		mingxi_listview = (ListView)findViewById(R.id.mingxi_listview);
		
		tv_jiaofei = (TextView)findViewById(R.id.tv_jiaofei);
		tv_xiaoqu = (TextView)findViewById(R.id.tv_xiaoqu);
		iv_backs = (LinearLayout)findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView)findViewById(R.id.iv_jiaofei);
		
		// The header's text action is hidden; the icon stays and opens PublicMessageActivity.
		tv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu.setText("提现明细");
		
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			TiXianMingXiActivity.this.finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(TiXianMingXiActivity.this,PublicMessageActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	//明细
	private void initWebMingXi(){
		// Dismissed by handler. Success sends what 0, and failure sends what 1, which has no case
		// in handler, so a failure only closes the dialog.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TiXianMingXiActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("currentPage", page);
				params.put("pageSize", 5);
				try {
					String res = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TiXianMingXiActivity.this) + "wallet/withdrawDetail", headers, params);
					if(res!=null){
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = res;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	//加载下一页明细
	private void initWebGetMoreMsg(){
		DailogShow.showWaitDialog(this);
		// Raised on the main thread before the worker reads it. From page 1, the request asks for
		// currentPage 2; if that fails, what 3 returns page to 1.
		page++;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TiXianMingXiActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("currentPage", page);
				params.put("pageSize", 5);
				try {
					String res = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TiXianMingXiActivity.this) + "wallet/withdrawDetail", headers, params);
					if(res!=null){
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = res;
						handler.sendMessage(msg);
					}else{
						// Unlike the first-page load, a null response here also counts as a
						// failure, so the page step is undone.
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
	
	/**
	 * what 0 replaces the list with one page, and what 2 appends a page; what 3 (a failed next
	 * page) steps the page back so the next pull-up asks for it again. The adapter is rebuilt
	 * both times, because list may be a new object that an older adapter does not hold. The empty
	 * placeholder is hidden only when there is at least one record.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
				case 0:
					String mingxi = msg.obj.toString();
					list = getMingXiList(mingxi);
					if(list.size()!=0){
						initViews();
						adapter = new TiXianMingXiAdapter(TiXianMingXiActivity.this, list);
						mingxi_listview.setAdapter(adapter);
					}
					break;
				case 2:
					String mingxi1 = msg.obj.toString();
					List<TiXianMingXiBean> list1 = getMingXiList(mingxi1);
					// Appends the new records after the existing ones, keeping server order.
					if(list1.size()>0){
						for(int i=0;i<list1.size();i++){
							list.add(list1.get(i));
						}
					}
					if(list.size()>0){
						initViews();
						adapter = new TiXianMingXiAdapter(TiXianMingXiActivity.this, list);
						mingxi_listview.setAdapter(adapter);
					}
					break;
				case 3:
					if(page>1){
						page--;
					}
					break;
			}
	};
	};
	
	//获取提现明细列表
	private List<TiXianMingXiBean> getMingXiList(String mingxi){
		// Returns an empty list, never null, when code is not 1. The list is created before
		// parsing, so a JSONException partway through returns the records read before the error.
		// For example, if the second of three entries lacks "week", only the first is returned.
		List<TiXianMingXiBean> mingxi_list = null;
		try {
			mingxi_list = new ArrayList<TiXianMingXiBean>();
			JSONObject json = new JSONObject(mingxi);
			int code = json.getInt("code");
			if(code==1){
				JSONObject json2 = json.getJSONObject("data");
				JSONArray json3 = json2.getJSONArray("data");
				for(int i=0;i<json3.length();i++){
					// A new bean is made each iteration, so every list entry is a separate object
					// even though the field is reused.
					bean = new TiXianMingXiBean();
					JSONObject json4 = json3.getJSONObject(i);
					String withdrawRecordId = json4.getString("withdrawRecordId");
					String date = json4.getString("finishTine");
					String yinhangka = json4.getString("conent");
					String totalAmount = json4.getString("totalAmount");
					
					// Keys are read exactly as the server names them: "week" for date,
					// "finishTine" for time, "totalAmount" for money and "conent" for the card
					// text.
					bean.setDate(json4.getString("week"));
					bean.setTime(json4.getString("finishTine"));
					bean.setMoney(json4.getString("totalAmount"));
					bean.setYinHangKa(json4.getString("conent"));
					mingxi_list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mingxi_list;
	}
	
	//初始化隐藏
	private void initViews(){
		// Hides the no-records placeholder and shows the list; handler calls it only when list has
		// at least one record.
		re_tixian.setVisibility(View.GONE);
		mingxi_listview.setVisibility(View.VISIBLE);
	}
	
	//下拉刷新、上拉加载
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * True for pull-down (reload page 1), false for pull-up (next page).
		 */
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
			// Runs on the main thread after the delay, so starting the fetch and changing page
			// here are safe.
			if (isPullDown) {
				// 下拉 刷新数据
				page = 1;
				initWebMingXi();
			} else {
				// 上拉，从最底部加载更多数据
				initWebGetMoreMsg();
			}
			// Called right after the fetch starts rather than when it returns, so the pull
			// indicator closes while the wait dialog is still shown.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
