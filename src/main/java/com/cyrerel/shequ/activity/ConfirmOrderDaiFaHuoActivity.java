/*
 * Shows the details of one shop order and lets the user confirm receipt or start a refund. The
 * order id from the intent is used to request order/detail/{id} on a worker thread. The handler's
 * message 1 passes the reply to parseDZF, which builds a single OrderListDZFBean with its item
 * list, fills the header, receiver, amount and payment views, and binds the items to the list. The
 * confirm-receipt row asks for confirmation in a dialog and then posts order/confirm; message 2
 * reports the result and closes the screen on success. Message 3 reports a network exception from
 * either request. The refund row forwards the parsed bean to ShenQingTuiKuanActivity.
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
 * 订单详情
 */
public class ConfirmOrderDaiFaHuoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_xiaoqu, tv_jiaofei, tv_order_id, tv_order_state,
			tv_name, huzhu_name, tv_address, good_amount, tv_totalmoney,
			tv_shiji_paymoney, tv_xiadan_time, tv_get_jifen, tv_pay_size,
			tv_yunfei;
	private TextView ed_user_liuyan;
	private LinearLayout iv_backs, ll_shouhuo, ll_shenqing_tuikuan;
	private ImageView iv_jiaofei;
	private List<OrderListDZFBean> listdzf;
	/**
	 * Running total of productCount over the parsed items, shown as "共N件". It is only ever added
	 * to, in parseDZF.
	 */
	private int amount = 0;
	/**
	 * Two-decimal money format shared by the total and the actually-paid fields.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	private ListView good_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_daifahuo);
		init();
		// Must follow init, because it writes tv_order_state and starts the request whose reply
		// fills the other views.
		getIntentMsg();

	}

	/**
	 * 获取购物详情
	 */
	private void getIntentMsg() {
		tv_order_state.setText(getIntent().getStringExtra("orderState"));
		String shoppingOrderId = getIntent().getStringExtra("shoppingOrderId");
		// The id becomes part of the request path.
		initWebOrderDetail(shoppingOrderId);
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
		/** 头部信息 */
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		/** 收货信息 */
		tv_name = (TextView) findViewById(R.id.tv_name);
		huzhu_name = (TextView) findViewById(R.id.huzhu_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		good_amount = (TextView) findViewById(R.id.good_amount);
		/** 商品信息 金额 */
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_shiji_paymoney = (TextView) findViewById(R.id.tv_shiji_paymoney);
		/** 其他 */
		tv_get_jifen = (TextView) findViewById(R.id.tv_get_jifen);
		tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time);
		ed_user_liuyan = (TextView) findViewById(R.id.ed_user_liuyan);
		tv_pay_size = (TextView) findViewById(R.id.tv_pay_size);
		/** 按钮 */
		ll_shenqing_tuikuan = (LinearLayout) findViewById(R.id.ll_shenqing_tuikuan);
		ll_shouhuo = (LinearLayout) findViewById(R.id.ll_shouhuo);

		// The onlineOfflinePay extra must be present, since equals is called on it directly. A
		// value of "2" hides the confirm-receipt row and any other value shows it.
		if (getIntent().getStringExtra("onlineOfflinePay").equals("2")) {
			ll_shouhuo.setVisibility(View.GONE);
		}else {
			ll_shouhuo.setVisibility(View.VISIBLE);
		}
		good_listview = (ListView) findViewById(R.id.good_listview);

		ll_shouhuo.setOnClickListener(this);
		ll_shenqing_tuikuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(ConfirmOrderDaiFaHuoActivity.this,
					PublicMessageActivity.class));
			break;
		case R.id.ll_shouhuo:
			getWindows();
			break;
		case R.id.ll_shenqing_tuikuan:
			// Requires a parsed order. listdzf is null until parseDZF runs, and empty when no
			// order was found, so the tap is ignored in either case.
			if (listdzf == null || listdzf.isEmpty()) {
				break;
			}
			Intent intent = new Intent(ConfirmOrderDaiFaHuoActivity.this,
					ShenQingTuiKuanActivity.class);
			// putExtra accepts the bean only because OrderListDZFBean is Serializable or
			// Parcelable. Only the first, and only, parsed order is sent.
			intent.putExtra("list", listdzf.get(0));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 订单详情 */
	private void initWebOrderDetail(final String id) {
		DailogShow.showWaitDialog(ConfirmOrderDaiFaHuoActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderDaiFaHuoActivity.this);
				// Stays empty; the order id travels in the URL instead.
				Map<String, Object> params = new HashMap<String, Object>();
				try {
					String result = HttpUtil
							.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
									ConfirmOrderDaiFaHuoActivity.this)
									+ "order/detail/" + id, headers, params);
					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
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

	/** 解析订单详情 */
	private void parseDZF(String result) {
		// Replaced before parsing, so a failed or empty reply leaves an empty list rather than an
		// earlier order.
		listdzf = new ArrayList<OrderListDZFBean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 1) {
				String data = jsonObject.getString("data");
				// getString returns the text "null" when data is JSON null. The early return also
				// skips the adapter step at the end of the method.
				if ("null".equals(data)) {
					return;
				}
				// 订单基本信息
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				JSONObject jsonObject3 = jsonObject2
						.getJSONObject("shoppingOrder");
				OrderListDZFBean bean = new OrderListDZFBean();
				// Refund fields are set only when the key exists and is not JSON null; otherwise
				// they keep the bean's defaults.
				if (jsonObject2.has("shoppingOrderRefund")
						&& !"null".equals(jsonObject2
								.getString("shoppingOrderRefund"))) {
					JSONObject jsonObject10 = jsonObject2
							.getJSONObject("shoppingOrderRefund");
					bean.setRefundReason(jsonObject10.getString("refundReason"));
					bean.setRefundTime(jsonObject10.getString("refundTime"));
				}
				bean.setShoppingOrderId(jsonObject3
						.getString("shoppingOrderId"));
				bean.setOrderCode(jsonObject3.getString("orderCode"));
				bean.setReceiverPhone(jsonObject3.getString("receiverPhone"));
				bean.setReceiverName(jsonObject3.getString("receiverName"));
				bean.setReceiverAddr(jsonObject3.getString("receiverAddr"));
				bean.setTotalAmount(jsonObject3.getDouble("totalAmount"));
				bean.setPaymentType(jsonObject3.getString("paymentType"));
				bean.setPaymentTypeText(jsonObject3
						.getString("paymentTypeText"));
				bean.setOnlineOfflinePay(jsonObject3
						.getString("onlineOfflinePay"));
				bean.setPaymentTime(jsonObject3.getString("paymentTime"));
				bean.setPaymentAmount(jsonObject3.getString("paymentAmount"));
				bean.setOrderRemark(jsonObject3.getString("orderRemark"));
				bean.setHandleRemark(jsonObject3.getString("handleRemark"));
				bean.setServiceCommunityId(jsonObject3
						.getString("serviceCommunityId"));
				bean.setCommunityName(jsonObject3.getString("communityName"));
				bean.setEarnTotalIntegration(jsonObject3
						.getString("earnTotalIntegration"));
				bean.setFinishOrderTime(jsonObject3
						.getString("finishOrderTime"));
				// orderStatus is read as an int; a non-numeric value throws and abandons the
				// parse.
				bean.setOrderStatus(jsonObject3.getInt("orderStatus"));
				bean.setIsAssessment(jsonObject3.getString("isAssessment"));
				bean.setDeliveryTypeDesc(jsonObject3
						.getString("deliveryTypeDesc"));
				bean.setCreateTime(jsonObject3.getString("createTime"));
				bean.setLastModifyTime(jsonObject3.getString("lastModifyTime"));
				// 订单头部基本信息
				tv_order_id.setText(jsonObject3.getString("orderCode"));
				tv_name.setText(jsonObject3.getString("receiverName"));
				// The phone is displayed through StringUtil.maskPhone, while the bean keeps the
				// value read at setReceiverPhone.
				huzhu_name.setText(StringUtil.maskPhone(jsonObject3.getString("receiverPhone")));
				tv_address.setText(jsonObject3.getString("receiverAddr"));
				// This total is replaced by the item count at the end of the loop whenever
				// itemList parses without error.
				good_amount.setText(jsonObject3.getDouble("totalAmount") + "");
				tv_xiadan_time.setText("下单时间:"
						+ jsonObject3.getString("createTime"));
				ed_user_liuyan.setText(jsonObject3.getString("orderRemark"));
				// Both fields show the same figure because the freight is fixed at zero; a total
				// of 25.5 shows "￥25.50" in each.
				tv_totalmoney.setText("￥"
						+ df.format(jsonObject3.getDouble("totalAmount")));
				tv_shiji_paymoney.setText("￥"
						+ df.format(jsonObject3.getDouble("totalAmount")));
				/** 运费固定0 */
				tv_yunfei.setText("￥0.00");
				tv_get_jifen.setText(jsonObject3
						.getString("earnTotalIntegration"));
				// The payment label is chosen from the paymentType channel code the pay screens
				// send; any other value leaves the layout's text in place.
				if ("0001".equals(jsonObject3.getString("paymentType"))) {
					tv_pay_size.setText("微信支付");
				} else if ("0002".equals(jsonObject3.getString("paymentType"))) {
					tv_pay_size.setText("支付宝支付");
				} else if ("0004".equals(jsonObject3.getString("paymentType"))) {
					tv_pay_size.setText("钱包支付");
				} else if ("0099".equals(jsonObject3.getString("paymentType"))) {
					tv_pay_size.setText("现金支付");
				} else if ("1099".equals(jsonObject3.getString("paymentType"))) {
					tv_pay_size.setText("POS机支付");
				}
				// 商品清单
				List<OrderItemListBean> listbean = new ArrayList<OrderItemListBean>();
				JSONArray jsonArray = jsonObject3.getJSONArray("itemList");
				// Any missing key in an item throws, and because the bean is only added after the
				// loop, the whole order is then dropped.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject4 = jsonArray.getJSONObject(i);
					OrderItemListBean bean1 = new OrderItemListBean();
					bean1.setShoppingOrderItemId(jsonObject4
							.getString("shoppingOrderItemId"));
					bean1.setShoppingOrderId(jsonObject4
							.getString("shoppingOrderId"));
					bean1.setProductId(jsonObject4.getString("productId"));
					bean1.setProductCount(jsonObject4.getInt("productCount"));
					// Items with counts 2 and 3 add 5, so the line below shows "共5件" when amount
					// started at 0.
					amount += jsonObject4.getInt("productCount");
					bean1.setProductName(jsonObject4.getString("productName"));
					bean1.setProductPrice(jsonObject4.getDouble("productPrice"));
					bean1.setTotalIntegration(jsonObject4
							.getString("totalIntegration"));
					bean1.setProductCode(jsonObject4.getString("productCode"));
					bean1.setArticleNumber(jsonObject4
							.getString("articleNumber"));
					bean1.setPrimaryImageUrl(jsonObject4
							.getString("primaryImageUrl"));
					bean1.setDeliveryType(jsonObject4.getInt("deliveryType"));
					bean1.setProductImage(jsonObject4.getString("productImage"));
					listbean.add(bean1);
				}
				good_amount.setText("共" + amount + "件");
				bean.setItemList(listbean);
				// The list only ever holds this single order, which is why the callers read index
				// 0.
				listdzf.add(bean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 请求失败或解析出错时没有订单可显示
		if (listdzf.isEmpty()) {
			return;
		}
		// The adapter receives the item list of the single parsed order.
		ShangChaoOrderAdapter adapter = new ShangChaoOrderAdapter(
				ConfirmOrderDaiFaHuoActivity.this, listdzf.get(0).getItemList());
		good_listview.setAdapter(adapter);
	}

	/**
	 * Created in a field initialiser on the main thread, so its cases can touch views. The wait
	 * dialog is closed before every case, including unknown codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String strresult = msg.obj.toString();
				parseDZF(strresult);
				break;
			case 2:

				try {
					// A reply that is not JSON is only logged, with no toast.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					int code = jsonObject.getInt("code");
					if (code == 1) {
						Toast.makeText(ConfirmOrderDaiFaHuoActivity.this, "操作成功！", 1000)
								.show();
						// Closes the detail screen after a successful confirmation.
						finish();
					} else {
						Toast.makeText(ConfirmOrderDaiFaHuoActivity.this, "操作失败！", 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(ConfirmOrderDaiFaHuoActivity.this, "网络连接失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void getWindows() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderDaiFaHuoActivity.this);
		builder.setTitle("是否确认收货");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Uses the intent's order id, not the parsed bean, so confirming does not depend
				// on the detail having loaded.
				initWebShouHuo(getIntent().getStringExtra("shoppingOrderId"));
			}
		});
		// Does nothing extra; AlertDialog buttons already dismiss the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.show();
	}

	/** 确认收货 */
	private void initWebShouHuo(final String id) {
		DailogShow.showWaitDialog(ConfirmOrderDaiFaHuoActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderDaiFaHuoActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				// Unlike the detail request, this one sends the id as a form parameter.
				params.put("shoppingOrderId", id);
				try {
					String result = HttpUtil
							.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
									ConfirmOrderDaiFaHuoActivity.this)
									+ "order/confirm", headers, params);
					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);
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

}
