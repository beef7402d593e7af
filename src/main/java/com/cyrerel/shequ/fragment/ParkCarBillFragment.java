/*
 * Shows the user's parking payment log as a paged list. The first page loads when the view is
 * built and again on pull-down, and each pull-up asks for the next page. Both loaders post to the
 * same server path from a worker thread and hand the raw reply to handler3. handler3 parses it
 * with ParseBill and either replaces the list (what 1) or appends to it (what 11). The shared page
 * counter moves forward before a next-page request and steps back when that request fails or
 * returns no rows, so the next pull-up asks for the same page again.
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
import com.cyrerel.shequ.adapter.ParkingMenuAdapter;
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

public class ParkCarBillFragment extends Fragment {
	private View view;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView lv_list;
	private RelativeLayout re_zhangdan;
	private List<Bill_MenuBean> list;
	private ParkingMenuAdapter adapter;
	/**
	 * Number of the last page asked for: initWebpark sets it to 1, initWeb1 raises it before
	 * sending, and handler3 lowers it again on an empty or failed next-page reply.
	 */
	private int page = 1;
	private Handler handler3 = new Handler(){
		// Every message first closes the wait dialog, so the failure codes 0 and 12 also end the
		// spinner, even though 0 falls through to the default branch.
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
					String str = msg.obj.toString();
					// A first-page reply replaces the whole list; if it parses to nothing, the
					// views are left as they are.
					list = ParseBill(str);
					if(list.size()>0){
						initViews();
						adapter = new ParkingMenuAdapter(list, getActivity());
						lv_list.setAdapter(adapter);
					}
				break;
			case 11:
				String str1 = msg.obj.toString();
				List<Bill_MenuBean> list1=ParseBill(str1);
				// The next page had no rows, so undo the increment: page 3 goes back to 2, and the
				// next pull-up asks for 3 again.
				if(list1.size()==0){
					page--;
				}
				if(list==null){
					list = new ArrayList<Bill_MenuBean>();
				}
				for(int i=0;i<list1.size();i++){
					list.add(list1.get(i));
				}
				if(list.size()>0){
					initViews();
					// Reuse the adapter when one exists and notify it of the appended rows;
					// otherwise build it now.
					if(adapter==null){
						adapter = new ParkingMenuAdapter(list, getActivity());
						lv_list.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 12:
				// The next-page request failed or came back empty, so step the page back and ask
				// for the same page next time.
				page--;
				break;
			default:
				break;
			}
		}
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wuyebillmenu, null);
		initView();
		initWebpark();
		return view;
	}

	private void initView() {
		re_zhangdan = (RelativeLayout) view.findViewById(R.id.re_zhangdan);
		// Start with the placeholder layout shown and the list hidden; initViews swaps them once
		// rows arrive.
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

	// Pull down reloads the first page, pull up loads the next page
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Nothing runs in the background; the task only defers the load to onPostExecute on
			// the main thread, where the wait dialog can be shown.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isPullDown) {
				initWebpark();
			} else {
				initWeb1();
			}
			// The refresh indicator is cleared as soon as the request thread has started, not when
			// its reply arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	private void initWebpark(){
		// Reset paging so that a later pull-up asks for page 2.
		page=1;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			public void run() {
				Header[] header = HttpUtil.getHeader(getActivity());
				Map<String, Object> params = new HashMap<String, Object>();
				// This request always asks for the first page of 10 rows, matching the reset of
				// page above.
				params.put("currentPage", 1);
				params.put("pageSize", 10);
				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity())+"property/findParkingPayLog";
					String info = HttpUtil.post(url, header, params);
					if (info != null) {
						Message msg = handler3.obtainMessage();
						msg.what = 1;
						msg.obj = info;
						handler3.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Sent as what 0, which handler3 handles only by closing the dialog.
					handler3.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	private void initWeb1(){
		DailogShow.showWaitDialog(getActivity());
		// Raised on the calling thread before the worker starts, so the request below reads the
		// new value.
		page++;
		new Thread(new Runnable() {
			public void run() {
				Header[] header = HttpUtil.getHeader(getActivity());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("currentPage", page);
				params.put("pageSize", 10);
				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity())+"property/findParkingPayLog";
					String info = HttpUtil.post(url, header, params);
					if (info != null) {
						Message msg = handler3.obtainMessage();
						msg.what = 11;
						msg.obj = info;
						handler3.sendMessage(msg);
					} else {
						// what 12 makes handler3 step page back.
						handler3.sendEmptyMessage(12);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(12);
				} catch (IOException e) {
					e.printStackTrace();
					handler3.sendEmptyMessage(12);
				}
			}
		}).start();
	}
	/**
	 * Expects {code, data:{data:[...]}}. Every row of the inner array becomes one item, and all
	 * items are grouped into a single Bill_MenuBean, so the result holds zero or one beans. Any
	 * other code, or a JSON error, gives an empty list, since the bean is added only after the
	 * loop finishes.
	 */
	private List<Bill_MenuBean> ParseBill(String str) {
		List<Bill_MenuBean> list = new ArrayList<Bill_MenuBean>();
		try {
			JSONObject json = new JSONObject(str);
			int code=json.getInt("code");
			if(code==1){
				JSONObject json1=json.getJSONObject("data");
				JSONArray json2 = json1.getJSONArray("data");
				Bill_MenuBean bean = new Bill_MenuBean();
				List<Bill_MenuitemBean> listitem = new ArrayList<Bill_MenuitemBean>();
				for (int i = 0; i < json2.length(); i++) {
					JSONObject json3 = json2.getJSONObject(i);
					Bill_MenuitemBean bean1 = new Bill_MenuitemBean();
					bean1.setAddress(json3.getString("floorNoRoomNo"));
					bean1.setContent(json3.getString("itemNames"));
					bean1.setDay(json3.getString("billDate"));
					// Shown as an outgoing amount: a totalFee of 12.5 becomes the text -12.5.
					bean1.setMoney("-"+json3.getDouble("totalFee"));
					bean1.setTime(json3.getString("paymentTime"));
					bean1.setWeek(json3.getString("week"));
					listitem.add(bean1);
				}
				// An empty data array adds no bean, which handler3 reads as no more rows.
				if(json2.length()!=0){
					bean.setList(listitem);
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void initViews() {
		re_zhangdan.setVisibility(View.GONE);
		lv_list.setVisibility(View.VISIBLE);
	}

}
