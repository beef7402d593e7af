/*
 * Shows the user's shopping orders as a paged list, five per page, fetched from the base URL
 * stored under USER_APP_BASE_URL plus order/getOrderList. Each order carries its own item list.
 * initWebGetOrder and initWebGetMoreOrder send the request from a worker thread and pass the raw
 * reply to handler. On the main thread, handler parses it with parseDZF, either replaces listdzf
 * or appends to it, and then sets a new adapter. Pull-down and pull-up go through GetDataTask,
 * which waits half a second before starting a page-one or next-page load. Both loads and their
 * worker threads share the page field.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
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
import com.cyrerel.shequ.adapter.CommunitySupermarketAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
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
 * 小区商超订单
 */
public class CommunitySupermarketActivity1 extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private ListView list_view;
	private List<OrderListDZFBean> listdzf = new ArrayList<OrderListDZFBean>();
	private ImageView iv_jiaofei;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Page number sent as currentPage. Each page-one load resets it to 1, each load-more raises
	 * it, and what 3 lowers it again. The worker threads read this field itself when they build
	 * their request, not a copy taken before they start.
	 */
	private int page = 1;
	private View tv_jiaofei;
	private CommunitySupermarketAdapter adapter;
	private RelativeLayout re_dingdan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitysupermaket1);
		initView();

		// Set a listener to be invoked when the list should be refreshed.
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
	 * Reloads page one every time the activity starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initWebGetOrder();
	}

	/**
	 * The scroll view stays invisible until initViews runs. Both tv_jiaofei and iv_jiaofei are
	 * hidden, so the back button is the only click target onClick handles.
	 */
	public void initView() {
		re_dingdan=(RelativeLayout)findViewById(R.id.re_dingdan);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("小区商超订单");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		list_view = (ListView) findViewById(R.id.list_view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			CommunitySupermarketActivity1.this.finish();
			break;
		default:
			break;
		}
	}

	// 获取订单数据
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Closes the wait dialog for every message, including what 2 from a failed page-one
			// load, which has no case and does nothing else.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				// 更新数据
				String dzf = msg.obj.toString();
				// Page one replaces the list with a freshly parsed one. With no orders, the views
				// are not switched but the adapter is still replaced.
				listdzf = parseDZF(dzf);

				if (listdzf.size() > 0) {
					initViews();
				}
				adapter = new CommunitySupermarketAdapter(listdzf,
						CommunitySupermarketActivity1.this, handlers);
				list_view.setAdapter(adapter);

				break;
			case 1:
				// Appends the parsed orders to the current listdzf and sets a new adapter over it,
				// so earlier pages stay in place.
				String moredzf = msg.obj.toString();
				List<OrderListDZFBean> morelistdzf = parseDZF(moredzf);
				if (morelistdzf != null) {
					for (int i = 0; i < morelistdzf.size(); i++) {
						listdzf.add(morelistdzf.get(i));
					}
				}
				if (listdzf.size()==0) {
					initViews();
				}
				adapter = new CommunitySupermarketAdapter(listdzf,
						CommunitySupermarketActivity1.this, handlers);
				list_view.setAdapter(adapter);
				break;
			case 3:
				// Undoes a failed load-more's increment. For example, page goes from 1 to 2 for
				// the request, the failure brings it back to 1, and the next pull-up asks for page
				// 2 again.
				page--;
				break;
			default:
				break;
			}
		}
	};

	// 刷新接口
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 11)// 刷新列表
			{
				initWebGetOrder();
			}
		};
	};

	/*
	 * 请求获取订单信息
	 */
	private void initWebGetOrder() {
		// 显示对话框
		DailogShow.showWaitDialog(this);

		// 重新从第一页加载
		page = 1;
		// 开启子线程请求数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取http请求数组头
				Header[] header = HttpUtil.getHeader(CommunitySupermarketActivity1.this);
				// 请求url参数
				Map<String, Object> map = new HashMap<String, Object>();
				// Reads the page field when the thread runs, after initWebGetOrder has reset it to
				// 1.
				map.put("currentPage", page);
				map.put("pageSize", 5);
				try {
					String requestURL = SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							CommunitySupermarketActivity1.this)
							+ "order/getOrderList";
					String msg = null;
					// 请求数据
					msg = HttpUtil.post(requestURL, header, map);
					// A non-null response is posted as what 0 (a fresh load); a null response or a
					// network error posts 2, which only closes the wait dialog.
					if (msg != null) {
						Message msgs = handler.obtainMessage();
						msgs.what = 0;
						msgs.obj = msg;
						handler.sendMessage(msgs);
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

	/*
	 * 获取更多的数据
	 */
	private void initWebGetMoreOrder() {
		DailogShow.showWaitDialog(this);
		// Raised on the main thread before the worker starts, so the request below asks for the
		// next page. A failure reports what 3 so the handler can lower it again.
		page++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取http请求数组头
				Header[] header = HttpUtil.getHeader(CommunitySupermarketActivity1.this);
				// 请求url参数
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("currentPage", page);
				map.put("pageSize", 5);
				try {
					String requestURL = SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							CommunitySupermarketActivity1.this)
							+ "order/getOrderList";
					String msg = null;
					// 请求数据
					msg = HttpUtil.post(requestURL, header, map);
					if (msg != null) {
						Message msgs = handler.obtainMessage();
						msgs.what = 1;
						msgs.obj = msg;
						handler.sendMessage(msgs);
					} else {
						// A null reply and both exceptions send what 3.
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
	 * 
	 * 解析服务端响应回来的json实体，并将其转化成java类集合
	 * 
	 * @param json
	 * @return
	 */
	private List<OrderListDZFBean> parseDZF(String json) {
		// Yields an empty list unless code is 1 and data is not null. A JSONException in any order
		// or item stops parsing and returns the orders already complete. For example, if the
		// second order's item list lacks productCode, only the first order comes back.
		List<OrderListDZFBean> listdzf = new ArrayList<OrderListDZFBean>();// 外面容器

		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 1) {
				String obj = object.getString("data");
				// A JSON null in data comes back from getString as the text "null", so this check
				// catches it before getJSONObject would fail on it.
				if (!"null".equals(obj)) {
					JSONObject pageData = object.getJSONObject("data");
					JSONArray orders = pageData.getJSONArray("data");

					for (int j = 0; j < orders.length(); j++) {
						OrderListDZFBean dzf = new OrderListDZFBean();
						JSONObject order = orders.getJSONObject(j);
						dzf.setCreateTime(order.getString("createTime"));
						dzf.setShoppingOrderId(order
								.getString("shoppingOrderId"));
						dzf.setOrderCode(order.getString("orderCode"));
						dzf.setReceiverPhone(order.getString("receiverPhone"));
						dzf.setReceiverName(order.getString("receiverName"));
						dzf.setReceiverAddr(order.getString("receiverAddr"));
						dzf.setTotalAmount(order.getDouble("totalAmount"));
						dzf.setPaymentType(order.getString("paymentType"));
						dzf.setPaymentTypeText(order
								.getString("paymentTypeText"));
						dzf.setOnlineOfflinePay(order
								.getString("onlineOfflinePay"));
						dzf.setPaymentTime(order.getString("paymentTime"));
						dzf.setPaymentAmount(order.getString("paymentAmount"));
						dzf.setOrderRemark(order.getString("orderRemark"));
						dzf.setHandleRemark(order.getString("handleRemark"));
						dzf.setServiceCommunityId(order
								.getString("serviceCommunityId"));
						dzf.setCommunityName(order.getString("communityName"));
						dzf.setEarnTotalIntegration(order
								.getString("earnTotalIntegration"));
						dzf.setFinishOrderTime(order
								.getString("finishOrderTime"));
						dzf.setOrderStatus(order.getInt("orderStatus"));

						dzf.setIsAssessment(order.getString("isAssessment"));
						dzf.setDeliveryTypeDesc(order
								.getString("deliveryTypeDesc"));

						dzf.setCreateTime(order.getString("createTime"));
						dzf.setLastModifyTime(order
								.getString("lastModifyTime"));

						// Each order gets its own item list built from itemList; an empty itemList
						// gives the order an empty list.
						List<OrderItemListBean> listbean = new ArrayList<OrderItemListBean>();

						JSONArray itemlist_array = order
								.getJSONArray("itemList");
						for (int i = 0; i < itemlist_array.length(); i++) {
							JSONObject itemlist_object = itemlist_array
									.getJSONObject(i);

							OrderItemListBean bean = new OrderItemListBean();
							bean.setShoppingOrderItemId(itemlist_object
									.getString("shoppingOrderItemId"));
							bean.setShoppingOrderId(itemlist_object
									.getString("shoppingOrderId"));
							bean.setProductId(itemlist_object
									.getString("productId"));
							bean.setProductCount(itemlist_object
									.getInt("productCount"));
							bean.setProductName(itemlist_object
									.getString("productName"));
							bean.setProductPrice(itemlist_object
									.getDouble("productPrice"));
							bean.setTotalIntegration(itemlist_object
									.getString("totalIntegration"));
							bean.setProductCode(itemlist_object
									.getString("productCode"));
							bean.setArticleNumber(itemlist_object
									.getString("articleNumber"));
							bean.setPrimaryImageUrl(itemlist_object
									.getString("primaryImageUrl"));
							bean.setDeliveryType(itemlist_object
									.getInt("deliveryType"));
							bean.setProductImage(itemlist_object
									.getString("productImage"));
							listbean.add(bean);
						}
						dzf.setItemList(listbean);
						listdzf.add(dzf);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listdzf;
	}

	// 显示列表
	private void initViews() {
		
		// Nothing in this class hides the list again once it has been shown.
		re_dingdan.setVisibility(View.GONE);
		list_view.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);

	}

	/**
	 * Waits half a second in the background, then starts the real load in onPostExecute on the
	 * main thread.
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
				// initWebGetOrder sets page to 1 as well.
				page = 1;
				initWebGetOrder();
			} else {
				initWebGetMoreOrder();
			}
			// Ends the pull indicator as soon as the request starts; the wait dialog stays up
			// until the reply arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
