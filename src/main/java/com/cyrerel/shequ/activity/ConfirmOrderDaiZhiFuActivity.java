/*
 * Shows the detail of one unpaid shop order and lets the user pay it or cancel it. onCreate looks
 * up the views, then reads the order id and state from the launching Intent and starts a
 * background POST for the order detail. The JSON reply comes back through the shared handler,
 * where parseDZF fills the labels, the goods list and listdzf. Tapping pay passes the id and the
 * displayed paid amount to PayMoney_SuperMarketActivity. Tapping cancel asks for confirmation,
 * then sends a second background POST whose reply returns through the same handler under another
 * message code.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderDaiZhiFuActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	// 待生产的编码、状态、收货人名字、住址、数量总价、总额、实付、积分、下单时间、留言、宝贝列表
	private TextView tv_order_id, tv_order_state, tv_name, huzhu_name,
			tv_address, co_huzhu, good_amount, tv_totalmoney, tv_yunfei,
			tv_shiji_paymoney, tv_get_jifen, tv_xiadan_time, ed_user_liuyan;
	private ListView good_listview;
	private Button co_paymsg, order_pay_btn;
	private TextView co_paymoney;
	private RelativeLayout return_relative;
	private TextView co_adress;
	private LinearLayout ll_pay, ll_cancel;
	/**
	 * Holds the same "shoppingOrderId" extra that the detail request and the cancel dialog read;
	 * only the pay button uses this copy.
	 */
	private String orderId;
	private Double totalAmount;
	private String propertyBillMergeId;
	private TextView tv_xiaoqu, tv_jiaofei;
	/**
	 * Running count of pieces across the order's items, added to while parseDZF walks the item
	 * list.
	 */
	private int amount = 0;
	/**
	 * Rebuilt by every parseDZF call and holds at most one bean, the loaded order. It stays null
	 * before the first reply and empty after a failed one, which the pay button checks.
	 */
	private List<OrderListDZFBean> listdzf;
	// 价格保留两位小数
	private DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * init must run first because getIntentMsg writes into tv_order_state, and the detail reply
	 * fills the other views that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_daizhifu);
		init();
		getIntentMsg();
	}

	/**
	 * The state text comes straight from the caller; everything else on screen waits for the
	 * network reply.
	 */
	private void getIntentMsg() {
		tv_order_state.setText(getIntent().getStringExtra("orderState"));
		initWebOrderDetail(getIntent().getStringExtra("shoppingOrderId"));
		orderId = getIntent().getStringExtra("shoppingOrderId");

	}

	/**
	 * Reuses the shared title bar by setting its title and hiding the tv_jiaofei label. It then
	 * binds the views the reply fills and wires the four clickable views to onClick.
	 */
	private void init() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("订单详情");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);

		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		// 编码、状态、收货人名字、住址、数量总价、实付、积分、下单时间、留言、宝贝列表、总额
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		huzhu_name = (TextView) findViewById(R.id.huzhu_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		good_amount = (TextView) findViewById(R.id.good_amount);
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_shiji_paymoney = (TextView) findViewById(R.id.tv_shiji_paymoney);
		tv_get_jifen = (TextView) findViewById(R.id.tv_get_jifen);
		tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time);
		ed_user_liuyan = (TextView) findViewById(R.id.ed_user_liuyan);
		good_listview = (ListView) findViewById(R.id.good_listview);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_cancel.setOnClickListener(this);
		ll_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(this, PublicMessageActivity.class);

			startActivity(intent);
			break;
		case R.id.ll_cancel:
			getWindows();
			break;
		case R.id.ll_pay:
			// The amount is read from tv_shiji_paymoney, which stays empty until parseDZF has
			// filled listdzf, so the tap is ignored while no order is loaded.
			if (listdzf == null || listdzf.isEmpty()) {
				break;
			}
			Intent i = new Intent(this, PayMoney_SuperMarketActivity.class);
			i.putExtra("shoppingOrderId", orderId);
			// parseDZF set this text to "￥" plus the total in "#0.00" form with US symbols.
			// Dropping the first character therefore leaves a dot-decimal number, so "￥36.80"
			// becomes 36.8.
			i.putExtra("money", Double.parseDouble(tv_shiji_paymoney.getText().toString().trim().substring(1)));
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field on the main thread, so the worker threads post here and all view updates
	 * and toasts run on the UI thread. dispatchMessage is overridden, so every message, including
	 * code 0 and unknown codes, first closes the wait dialog that the request opened.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			// Code 1 carries the detail JSON, 2 carries the cancel reply, and 3 means the cancel
			// request got no reply. Code 0, sent when the detail request fails, falls to the
			// default branch and only closes the dialog.
			switch (msg.what) {
			case 1:
				String str = msg.obj.toString();
				parseDZF(str);
				break;

			case 2:// 取消订单
				try {
					// Only code 1 counts as cancelled, and the screen then closes. A reply that is
					// not valid JSON or has no code shows no toast.
					if (new JSONObject(msg.obj.toString()).getInt("code") == 1) {
						Toast.makeText(ConfirmOrderDaiZhiFuActivity.this,
								"取消成功！", 1000).show();
						finish();
					} else {
						Toast.makeText(ConfirmOrderDaiZhiFuActivity.this,
								"取消失败！", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(ConfirmOrderDaiZhiFuActivity.this,
						"取消失败！", 1000).show();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Posts off the main thread to the base URL kept in shared preferences plus "order/detail/"
	 * and the id. It sends the app's headers and no body parameters.
	 */
	private void initWebOrderDetail(final String id) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderDaiZhiFuActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				String json = null;
				try {
					json = HttpUtil.post(
							String.valueOf(SharePreferenceUtils.read(
									"USER_APP_BASE_URL",
									ConfirmOrderDaiZhiFuActivity.this))
									+ "order/detail/" + id, headers,
							parameters);
					if (json != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = json;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// json stays null both when the post returns null and when it throws, so each
				// request sends exactly one message either way.
				if (json == null) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Expects
	 * {"code":1,"data":{"shoppingOrder":{...,"itemList":[...]},"shoppingOrderRefund":...}}. Any
	 * other code leaves listdzf empty. A missing key throws JSONException, which is logged and
	 * also leaves it empty, though labels set before the failing key keep their new text.
	 */
	private void parseDZF(String str) {
		listdzf = new ArrayList<OrderListDZFBean>();
		JSONObject object;
		try {
			object = new JSONObject(str);
			if (object.getInt("code") == 1) {
				String strs = object.getString("data");
				// org.json's getString returns the text "null" for a JSON null, so this catches a
				// code-1 reply that has no order.
				if ("null".equals(strs)) {
					// 判断数据为空的处理.
					return;
				}
				JSONObject object1 = object.getJSONObject("data");
				JSONObject object2 = object1.getJSONObject("shoppingOrder");
				OrderListDZFBean bean = new OrderListDZFBean();
				// The refund block is optional; when it is absent or null, the refund fields stay
				// unset.
				if (object1.has("shoppingOrderRefund")
						&& !"null".equals(object1
								.getString("shoppingOrderRefund"))) {
					JSONObject object21 = object1
							.getJSONObject("shoppingOrderRefund");
					bean.setRefundReason(object21.getString("refundReason"));
					bean.setRefundTime(object21.getString("refundTime"));
				}
				bean.setShoppingOrderId(object2.getString("shoppingOrderId"));
				bean.setOrderCode(object2.getString("orderCode"));
				bean.setReceiverPhone(object2.getString("receiverPhone"));
				bean.setReceiverName(object2.getString("receiverName"));
				bean.setReceiverAddr(object2.getString("receiverAddr"));
				bean.setTotalAmount(object2.getDouble("totalAmount"));
				bean.setPaymentType(object2.getString("paymentType"));
				bean.setPaymentTypeText(object2.getString("paymentTypeText"));
				bean.setOnlineOfflinePay(object2.getString("onlineOfflinePay"));
				bean.setPaymentTime(object2.getString("paymentTime"));
				bean.setPaymentAmount(object2.getString("paymentAmount"));
				bean.setOrderRemark(object2.getString("orderRemark"));
				bean.setHandleRemark(object2.getString("handleRemark"));
				bean.setServiceCommunityId(object2
						.getString("serviceCommunityId"));
				bean.setCommunityName(object2.getString("communityName"));
				bean.setEarnTotalIntegration(object2
						.getString("earnTotalIntegration"));
				bean.setFinishOrderTime(object2.getString("finishOrderTime"));
				bean.setOrderStatus(object2.getInt("orderStatus"));
				bean.setIsAssessment(object2.getString("isAssessment"));
				bean.setDeliveryTypeDesc(object2.getString("deliveryTypeDesc"));
				bean.setCreateTime(object2.getString("createTime"));
				bean.setLastModifyTime(object2.getString("lastModifyTime"));
				tv_order_id.setText(object2.getString("orderCode"));
				tv_name.setText(object2.getString("receiverName"));
				// The phone is shown masked, while the bean keeps the full number.
				huzhu_name.setText(StringUtil.maskPhone(object2.getString("receiverPhone")));
				tv_address.setText(object2.getString("receiverAddr"));
				tv_xiadan_time.setText("下单时间:"
						+ object2.getString("createTime"));
				ed_user_liuyan.setText(object2.getString("orderRemark"));
				tv_totalmoney.setText("￥"
						+ df.format(object2.getDouble("totalAmount")));
				// The displayed paid amount equals the order total because freight is always shown
				// as zero. The pay button later reads this text back.
				tv_shiji_paymoney.setText("￥"
						+ df.format(object2.getDouble("totalAmount")));
				tv_yunfei.setText("￥0.00");
				tv_get_jifen.setText(object2.getString("earnTotalIntegration"));

				List<OrderItemListBean> listbean = new ArrayList<OrderItemListBean>();
				JSONArray array1 = object2.getJSONArray("itemList");
				for (int j = 0; j < array1.length(); j++) {
					JSONObject object3 = array1.getJSONObject(j);
					OrderItemListBean bean1 = new OrderItemListBean();
					bean1.setShoppingOrderItemId(object3
							.getString("shoppingOrderItemId"));
					bean1.setShoppingOrderId(object3
							.getString("shoppingOrderId"));
					bean1.setProductId(object3.getString("productId"));
					bean1.setProductCount(object3.getInt("productCount"));
					// Sums the piece counts, so items with counts 2 and 3 give "共5件". The field
					// starts at 0, and the detail is requested only once, from onCreate.
					amount += object3.getInt("productCount");
					bean1.setProductName(object3.getString("productName"));
					bean1.setProductPrice(object3.getDouble("productPrice"));
					bean1.setTotalIntegration(object3
							.getString("totalIntegration"));
					bean1.setProductCode(object3.getString("productCode"));
					bean1.setArticleNumber(object3.getString("articleNumber"));
					bean1.setPrimaryImageUrl(object3
							.getString("primaryImageUrl"));
					bean1.setDeliveryType(object3.getInt("deliveryType"));
					bean1.setProductImage(object3.getString("productImage"));
					listbean.add(bean1);
				}
				good_amount.setText("共" + amount + "件");
				bean.setItemList(listbean);
				listdzf.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 请求失败或解析出错时没有订单可显示
		if (listdzf.isEmpty()) {
			return;
		}
		// The adapter shows the item list of the single loaded order.
		ShangChaoOrderAdapter adapter = new ShangChaoOrderAdapter(this,
				listdzf.get(0).getItemList());
		good_listview.setAdapter(adapter);
	}

	/**
	 * Follows the same pattern as the detail request but posts to "order/cancel" with the id as
	 * the shoppingOrderId parameter. It reports back through codes 2 and 3.
	 */
	private void initWebCancleOrder(final String id) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderDaiZhiFuActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("shoppingOrderId", id);
				String json = null;
				try {
					json = HttpUtil.post(
							String.valueOf(SharePreferenceUtils.read(
									"USER_APP_BASE_URL",
									ConfirmOrderDaiZhiFuActivity.this))
									+ "order/cancel", headers, parameters);
					if (json != null) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = json;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A null reply and an exception both end here, so the user sees the cancel failure
				// toast.
				if (json == null) {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Only the confirm button sends the cancel request, reading the id again from the Intent. The
	 * other button does nothing beyond letting the dialog close.
	 */
	public void getWindows() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("是否取消订单");
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				initWebCancleOrder(getIntent().getStringExtra("shoppingOrderId"));
			}
		});
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder1.show();
	}

}
