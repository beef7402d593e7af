/*
 * Shows one shopping order fetched from the server by the id the caller puts in the intent, and
 * lets the user delete that order after confirming. onCreate binds the views, then starts a
 * background POST for the order detail. The worker thread hands its result to the main-thread
 * handler as message code 1 for detail, 2 for delete or 3 for failure. The handler parses the
 * detail into the views and the goods list, or finishes the page after a successful delete.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ShangChaoOrderAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.text.DecimalFormat;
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
 * 确认订单详情页面
 * 
 * @Description: 确认订单详情页面
 */
public class ConfirmOrderOrderCloseActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei; // 客服
	private TextView tv_order_id, tv_order_state, tv_name, huzhu_name,
			tv_address, good_amount, tv_totalmoney, tv_yunfei,
			tv_shiji_paymoney, tv_get_jifen, tv_xiadan_time, ed_user_liuyan;
	private ListView good_listview;
	/**
	 * Holds at most one order bean and is rebuilt on every parse; the goods adapter reads the item
	 * list of its first entry.
	 */
	private List<OrderListDZFBean> listdzf;
	private LinearLayout delete_dingdans;
	private TextView tv_tuikuan_cause, tv_tuikuan_time;
	/**
	 * Running total of productCount over the order's items, added to in parseDZF and never reset
	 * in this class.
	 */
	private int amount = 0;
	/**
	 * Formats money with two decimals and at least one integer digit, e.g. 12.5 becomes "12.50"
	 * and 0 becomes "0.00".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_orderclose);
		// init must run first, since getIntentMsg writes into tv_order_state, which is only looked
		// up in init.
		init();
		getIntentMsg();
	}

	private void getIntentMsg() {
		// The state text comes from the caller's "orderState" extra, not from the server reply, so
		// a missing extra leaves the text empty.
		tv_order_state.setText(getIntent().getStringExtra("orderState"));
		// The same "shoppingOrderId" extra is read again when the user confirms a delete.
		initWebOrderDetail(getIntent().getStringExtra("shoppingOrderId"));

	}

	private void init() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("订单详情");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);

		tv_order_id = (TextView) findViewById(R.id.tv_order_id);// 订单号
		tv_order_state = (TextView) findViewById(R.id.tv_order_state); // 订单状态
		tv_name = (TextView) findViewById(R.id.tv_name); // 收货人
		huzhu_name = (TextView) findViewById(R.id.huzhu_name); // 户主电话
		tv_address = (TextView) findViewById(R.id.tv_address); // 购物地址
		good_amount = (TextView) findViewById(R.id.good_amount); // 商品数量
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney); // 商品总价
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei); // 运费
		tv_shiji_paymoney = (TextView) findViewById(R.id.tv_shiji_paymoney); // 实际付款
		tv_get_jifen = (TextView) findViewById(R.id.tv_get_jifen); // 获积分
		tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time); // 下单时间
		ed_user_liuyan = (TextView) findViewById(R.id.ed_user_liuyan); // 备注信息
		good_listview = (ListView) findViewById(R.id.good_listview);
		delete_dingdans = (LinearLayout) findViewById(R.id.delete_dingdans);
		tv_tuikuan_cause = (TextView) findViewById(R.id.tv_tuikuan_cause); // 退款原因
		tv_tuikuan_time = (TextView) findViewById(R.id.tv_tuikuan_time); // 退款时间

		delete_dingdans.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei: // 客服中心
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.delete_dingdans: // 删除订单
			getWindows();
			break;
		}
	}

	/**
	 * 订单详情
	 */
	private void initWebOrderDetail(final String id) {
		// The handler dismisses this dialog on any message, so each outcome handled in the thread
		// sends exactly one message.
		DailogShow.showWaitDialog(ConfirmOrderOrderCloseActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderOrderCloseActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				try {
					// The id travels in the path with an empty parameter map, e.g. id "A1" posts
					// to the stored base URL followed by "order/detail/A1".
					String jsonDZF = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							ConfirmOrderOrderCloseActivity.this)
							+ "order/detail/" + id, headers, parameters);
					// A null response or a network error sends what 3, which reports the failure.
					if (jsonDZF != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = jsonDZF;
						handler.sendMessage(msg);
					} else {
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
	 * 删除订单
	 */
	private void initWebDelete(final String id) {
		DailogShow.showWaitDialog(ConfirmOrderOrderCloseActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderOrderCloseActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				// Unlike the detail request, delete sends the id as the form parameter
				// "shoppingOrderId" rather than in the path.
				parameters.put("shoppingOrderId", id);
				try {
					String jsonDelete = HttpUtil.post(SharePreferenceUtils
							.read("USER_APP_BASE_URL",
									ConfirmOrderOrderCloseActivity.this)
							+ "order/delete", headers, parameters);
					// A reply goes to the handler as code 2; a null reply or a network error sends
					// code 3, as in the detail request.
					if (jsonDelete != null) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = jsonDelete;
						handler.sendMessage(msg);
					} else {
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
	 * The handler is created with the activity on the main thread, so the views can be updated
	 * here. what 1 carries the detail response, what 2 carries the delete response and what 3
	 * reports a failed request.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Closing the wait dialog before the switch means failures and unparsable replies also
			// close it.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String strjson = msg.obj.toString();
				parseDZF(strjson);
				break;
			case 2:
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Code 1 means the server accepted the delete, and finish returns the user to
					// the previous screen; any other code leaves the page open.
					if (object.getInt("code") == 1) {
						Toast.makeText(ConfirmOrderOrderCloseActivity.this,
								"操作成功！", 1000).show();
						finish();
					} else {
						Toast.makeText(ConfirmOrderOrderCloseActivity.this,
								"操作失败！", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(ConfirmOrderOrderCloseActivity.this,
						"网络请求失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void parseDZF(String json) {
		// A fresh list per parse keeps results of an earlier response from reaching the adapter.
		listdzf = new ArrayList<OrderListDZFBean>();
		try {
			JSONObject root = new JSONObject(json);
			if (root.getInt("code") == 1) { // 验证状态
				String data = root.getString("data");
				// A JSON null under "data" reads back as the string "null"; returning here avoids
				// getJSONObject throwing on it, and leaves the goods list without an adapter.
				if ("null".equals(data)) {
					return;
				}
				JSONObject dataObject = root.getJSONObject("data");
				JSONObject orderObject = dataObject
						.getJSONObject("shoppingOrder");
				OrderListDZFBean bean = new OrderListDZFBean();

				// The refund block is optional; when it is absent or null the two refund views
				// keep their layout text.
				if (dataObject.has("shoppingOrderRefund")
						&& !"null".equals(dataObject
								.getString("shoppingOrderRefund"))) {
					JSONObject tuikuanobject = dataObject
							.getJSONObject("shoppingOrderRefund");
					bean.setRefundReason(tuikuanobject
							.getString("refundReason"));
					bean.setRefundTime(tuikuanobject
							.getString("refundTime"));

					tv_tuikuan_cause.setText(tuikuanobject
							.getString("refundReason"));
					tv_tuikuan_time.setText(tuikuanobject.getString("refundTime"));
				}

				// Any key missing from here on throws JSONException, which skips the rest of the
				// block, including the item list; views already set keep their values and listdzf
				// stays empty.
				bean.setShoppingOrderId(orderObject
						.getString("shoppingOrderId"));
				bean.setOrderCode(orderObject.getString("orderCode"));
				bean.setReceiverPhone(orderObject.getString("receiverPhone"));
				bean.setReceiverName(orderObject.getString("receiverName"));
				bean.setReceiverAddr(orderObject.getString("receiverAddr"));
				bean.setTotalAmount(orderObject.getDouble("totalAmount"));
				bean.setPaymentType(orderObject.getString("paymentType"));
				bean.setPaymentTypeText(orderObject
						.getString("paymentTypeText"));
				bean.setOnlineOfflinePay(orderObject
						.getString("onlineOfflinePay"));
				bean.setPaymentTime(orderObject.getString("paymentTime"));
				bean.setPaymentAmount(orderObject.getString("paymentAmount"));
				bean.setOrderRemark(orderObject.getString("orderRemark"));
				bean.setHandleRemark(orderObject.getString("handleRemark"));
				bean.setServiceCommunityId(orderObject
						.getString("serviceCommunityId"));
				bean.setCommunityName(orderObject.getString("communityName"));
				bean.setEarnTotalIntegration(orderObject
						.getString("earnTotalIntegration"));
				bean.setFinishOrderTime(orderObject
						.getString("finishOrderTime"));
				bean.setOrderStatus(orderObject.getInt("orderStatus"));
				bean.setIsAssessment(orderObject.getString("isAssessment"));
				bean.setDeliveryTypeDesc(orderObject
						.getString("deliveryTypeDesc"));
				bean.setCreateTime(orderObject.getString("createTime"));
				bean.setLastModifyTime(orderObject.getString("lastModifyTime"));

				tv_order_id.setText(orderObject.getString("orderCode")); // 订单编号
				tv_name.setText(orderObject.getString("receiverName"));
				// 户主电话
				huzhu_name.setText(StringUtil.maskPhone(orderObject.getString("receiverPhone")));
				tv_address.setText(orderObject.getString("receiverAddr"));
				tv_xiadan_time.setText("下单时间:"+orderObject.getString("createTime"));
				ed_user_liuyan.setText(orderObject.getString("orderRemark"));
				tv_totalmoney.setText("￥"
						+ df.format(orderObject.getDouble("totalAmount")));
				// The paid amount shows the same totalAmount as the goods total, and freight is
				// fixed at zero.
				tv_shiji_paymoney.setText("￥"
						+ df.format(orderObject.getDouble("totalAmount")));
				tv_yunfei.setText("￥" + "0.00");
				tv_get_jifen.setText(orderObject
						.getString("earnTotalIntegration"));
				List<OrderItemListBean> beans = new ArrayList<OrderItemListBean>();
				JSONArray items = orderObject.getJSONArray("itemList");
				// Each item adds its productCount to amount, e.g. items with counts 2 and 3 give 5
				// and the text "共5件".
				for (int j = 0; j < items.length(); j++) {
					JSONObject object = items.getJSONObject(j);
					OrderItemListBean values = new OrderItemListBean();
					values.setShoppingOrderItemId(object
							.getString("shoppingOrderItemId"));
					values.setShoppingOrderId(object
							.getString("shoppingOrderId"));
					values.setProductId(object.getString("productId"));
					values.setProductCount(object.getInt("productCount"));
					amount = amount + object.getInt("productCount");
					values.setProductName(object.getString("productName"));
					values.setProductPrice(object.getDouble("productPrice"));
					values.setTotalIntegration(object
							.getString("totalIntegration"));
					values.setProductCode(object.getString("productCode"));
					values.setArticleNumber(object.getString("articleNumber"));
					values.setPrimaryImageUrl(object
							.getString("primaryImageUrl"));
					values.setDeliveryType(object.getInt("deliveryType"));
					values.setProductImage(object.getString("productImage"));
					beans.add(values);
				}

				good_amount.setText("共"+amount+"件");
				bean.setItemList(beans);
				listdzf.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 请求失败或解析出错时没有订单可显示
		if (listdzf.isEmpty()) {
			return;
		}
		// The adapter shows the items of the single parsed order.
		ShangChaoOrderAdapter adapter = new ShangChaoOrderAdapter(this,
				listdzf.get(0).getItemList());
		good_listview.setAdapter(adapter);

	}


	/**
	 * 删除彻底删除订单功能
	 */
	
	private void getWindows() {
		// Only the positive button starts the delete request; the negative button just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderOrderCloseActivity.this);
		builder.setTitle("是否删除订单");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id comes from the intent again, not from the parsed response, so delete
				// works even if the detail request failed.
				initWebDelete(getIntent().getStringExtra("shoppingOrderId"));
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.show();
	}
}
