/*
 * Shows one user's points records, one page at a time, for the direction given by the "type"
 * argument, fetched from the server's mycenter/myIntegration endpoint. onStart loads page 1,
 * pull-down reloads page 1 and pull-up asks for the next page, each through GetDataTask, whose
 * onPostExecute calls initWeb1 or initWeb11 on the main thread. Those methods post on a background
 * thread and send the reply to handler2 under a code (1 first page, 11 next page, 0 and 12
 * failure). handler2 parses the reply with parseJiFen and replaces or extends the shared list
 * behind the adapter. The page field is shared state: initWeb11 raises it before its request and
 * code 12 lowers it again.
 */
package com.cyrerel.shequ.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.MyJiFen_itemAdapter;
import com.cyrerel.shequ.bean.MyJiFenBean;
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

public class ShouZuFragment extends Fragment{


	private View view;
	/**
	 * Sent to the server as dcFlag, and parseJiFen uses it to pick the sign: 1 gives "+", any
	 * other value "-". onCreateView overwrites it from the arguments.
	 */
	private int type = 1;
	private Context context;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * List behind the adapter: code 1 replaces it and code 11 appends to it.
	 */
	private List<MyJiFenBean> list = new ArrayList<MyJiFenBean>();
	/**
	 * Page number starting at 1, sent as currentPage.
	 */
	private int page = 1;

	private MyJiFen_itemAdapter adapter;
	private ListView lv_shouzu;
	private RelativeLayout re_jifen;

	/** The system makes the fragment again through this constructor, with its saved arguments. */
	public ShouZuFragment(){
	}

	/**
	 * Only type is kept, and it is kept in the argument Bundle, so a copy rebuilt through the
	 * no-argument constructor reads the same value in onCreateView.
	 */
	public ShouZuFragment(Context activity,int type){
		super();
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Expects arguments set by the two-argument constructor.
		type = getArguments().getInt("type");
		view = inflater.inflate(R.layout.shouzujilu, null);
		//视图初始化
		re_jifen = (RelativeLayout) view.findViewById(R.id.re_jifen);
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// The scroll view and list stay hidden until a non-empty result comes; initViews then
		// shows them and hides re_jifen.
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		lv_shouzu = (ListView) view.findViewById(R.id.lv_shouzu);
		lv_shouzu.setVisibility(View.GONE);
		lv_shouzu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

		});

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down starts over from page 1.
				new GetDataTask(true).execute();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up asks for the page after the current one.
				new GetDataTask(false).execute();
			}
		});

		return view;
	}

	//下拉刷新网络请求
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;
		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// No background work is done; the load starts in onPostExecute on the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(isPullDown){
				initWeb1();
			}else{
				initWeb11();
			}
			// The pull indicator closes as soon as the request starts; the wait dialog covers the
			// load itself.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		//获取可用积分
		initWeb1();
	}

	//网络请求，获取可用积分
	public void initWeb1(){
		//初始化当前页
		page = 1;
		// The check comes before the dialog, so no dialog is left open when there is no network.
		boolean netState = HttpUtil.isCheckNet(getActivity());
		if(netState){

		}else{
			HttpUtil.showToast(getActivity(), "网络连接失败");
			return;
		}
		
		DailogShow.showWaitDialog(getActivity());
		// The request runs off the main thread; the reply reaches handler2 so that views are
		// touched on the handler's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(getActivity());
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("dcFlag", type);
				params.put("currentPage", page);
				params.put("pageSize", 12);

				try {
					String str = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity())+"mycenter/myIntegration", headers,params);
					// A null reply falls through to failure code 0.
					if(str != null){
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = str;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Code 0 only shows a toast; list and page are left as they were.
				handler2.sendEmptyMessage(0);

			}
		}).start();
	}
	/**
	 * 加载更多的网络请求
	 */
	public void initWeb11(){
		boolean netState = HttpUtil.isCheckNet(getActivity());
		if(netState){

		}else{
			HttpUtil.showToast(getActivity(), "网络连接失败");
			return;
		}

		// Raised before the request, for example from 2 to 3. If it fails, code 12 brings it back
		// to 2, so the next pull-up asks for page 3 again.
		page = page+1;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(getActivity());
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("dcFlag", type);
				params.put("currentPage", page);
				params.put("pageSize", 12);

				try {
					String str = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity())+"mycenter/myIntegration", headers,params);
					if(str != null){
						Message msg = handler2.obtainMessage();
						msg.what = 11;
						msg.obj = str;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A code apart from 0 lets the handler undo the page increase.
				handler2.sendEmptyMessage(12);

			}
		}).start();
	}

	private Handler handler2 = new Handler(){
		// Overriding dispatchMessage catches every message, and the wait dialog is closed first
		// for success and failure alike.
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch(msg.what){
			case 1:
				String str = msg.obj.toString();
				// An empty result leaves the views and the old adapter as they were.
				list = parseJiFen(str);
				if(list.size() > 0){
					initViews();
					adapter = new MyJiFen_itemAdapter(list, context);
					lv_shouzu.setAdapter(adapter);
				}
				break;
			case 11:
				String str1 = msg.obj.toString();
				List<MyJiFenBean> list1 = parseJiFen(str1);
				// An empty page appends nothing and keeps the raised page number.
				if(list1.size() == 0){

				}else{
					for(int i = 0;i<list1.size();i++){
						list.add(list1.get(i));
					}
					// The adapter is still null when the first page came back empty.
					if(adapter == null){
						adapter = new MyJiFen_itemAdapter(list, context);
						lv_shouzu.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				if(list.size() > 0){
					initViews();
				}
				break;
			case 0:
				HttpUtil.showToast(context, "网络连接失败，请稍后重试");
				break;
			case 12:
				page = page - 1;
				HttpUtil.showToast(context, "网络连接失败，请稍后重试");
				break;
			}

		};
	};

	private void initViews() {
		re_jifen.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		lv_shouzu.setVisibility(View.VISIBLE);
	}

	//解析json
	public List<MyJiFenBean> parseJiFen(String str){

		// A new local list shadows the field; it is empty when code is not 1 or the JSON cannot be
		// read.
		List<MyJiFenBean> list = new ArrayList<MyJiFenBean>();
		JSONObject object;
		try {
			object = new JSONObject(str);
			// A missing key throws in the middle of the loop, and the records parsed before it are
			// returned.
			if(object.getInt("code") == 1){
				JSONArray array = object.getJSONObject("data").getJSONArray("data");
				for(int i = 0;i<array.length();i++){
					MyJiFenBean bean = new MyJiFenBean();
					JSONObject obj = array.getJSONObject(i);
					bean.setAcctTranDetailId(obj.getString("acctTranDetailId"));
					bean.setCreateTime(obj.getString("createTime"));
					bean.setContent(obj.getString("content"));
					if(type == 1){
						// For example transIntegration 5 becomes "+5" when type is 1 and "-5"
						// otherwise.
						bean.setTransIntegration("+"+obj.getInt("transIntegration"));
					}else{
						bean.setTransIntegration("-"+obj.getInt("transIntegration"));
					}
					bean.setWeek(obj.getString("week"));


					list.add(bean);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
