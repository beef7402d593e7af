/*
 * Shows the details of one shopping order. The order state and id come from the launching Intent.
 * The order detail is fetched from the server on a worker thread, and the parsed result fills the
 * views. Control flows from onCreate to init, which binds the views, then to getIntentMsg and
 * initWebOrderDetail. The handler then dismisses the wait dialog and passes the response text to
 * parseDZF. parseDZF builds a single order bean with its item list, writes the receiver, money and
 * item count to the views, and sets the item list adapter.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

@SuppressWarnings("unused")
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class ConfirmOrderOrderTuiKuanActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private TextView tv_order_id, tv_name,huzhu_name, tv_address, good_amount, tv_totalmoney,
			tv_yunfei, tv_shiji_paymoney, tv_get_jifen, tv_xiadan_time, ed_user_liuyan, tv_order_state;
	private ListView good_listview;
	// Starts at zero for each activity instance, and parseDZF adds every item's productCount to it
	// without clearing it first.
	private int amount=0;
	// Gives two decimals and at least one integer digit, so 12.5 becomes "12.50" and 0.3 becomes
	// "0.30".
	private DecimalFormat df = new DecimalFormat("#0.00");
	// Rebuilt on every parse and holds at most one bean. It stays empty when code is not 1, when
	// data is "null", or when parsing throws before the bean is added.
	private List<OrderListDZFBean> listdzf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_ordertuikuan);
		// Must run before getIntentMsg, because that method writes to tv_order_state and starts
		// the request whose result fills the bound views.
		init();
		getIntentMsg();
	}

	private void getIntentMsg() {
		// The state text is shown exactly as the caller passed it; it is not derived from the
		// orderStatus the server returns.
		tv_order_state.setText(this.getIntent().getStringExtra("orderState"));
		initWebOrderDetail(this.getIntent().getStringExtra("shoppingOrderId"));
	}

	private void init() {
		this.tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
		this.tv_xiaoqu.setText("订单详情");
		this.tv_jiaofei = (TextView) this.findViewById(R.id.tv_jiaofei);
		this.tv_jiaofei.setVisibility(View.GONE);
		this.iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);
		this.iv_backs.setOnClickListener(this);
		this.iv_jiaofei = (ImageView) this.findViewById(R.id.iv_jiaofei);
		this.iv_jiaofei.setOnClickListener(this);

		tv_order_id = (TextView)this.findViewById(R.id.tv_order_id);
		tv_order_state = (TextView) this.findViewById(R.id.tv_order_state);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		huzhu_name = (TextView) this.findViewById(R.id.huzhu_name);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		good_amount = (TextView) this.findViewById(R.id.good_amount);
		tv_totalmoney = (TextView) this.findViewById(R.id.tv_totalmoney);
		tv_yunfei = (TextView) this.findViewById(R.id.tv_yunfei);
		tv_shiji_paymoney = (TextView) this.findViewById(R.id.tv_shiji_paymoney);
		tv_get_jifen = (TextView) this.findViewById(R.id.tv_get_jifen);
		tv_xiadan_time = (TextView) this.findViewById(R.id.tv_xiadan_time);
		ed_user_liuyan = (TextView) this.findViewById(R.id.ed_user_liuyan);
		good_listview = (ListView) this.findViewById(R.id.good_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.iv_jiaofei:
			this.startActivity(new Intent(ConfirmOrderOrderTuiKuanActivity.this,PublicMessageActivity.class));
			break;
		default:
			break;
		}
	}

	private void initWebOrderDetail(final String id) {
		// The handler dismisses this dialog for every message it receives, whether the request
		// succeeded or failed.
		DailogShow.showWaitDialog(this);
		// The request runs off the main thread, and its results go back through the handler, which
		// was created with the activity on the main thread, so view updates happen there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderOrderTuiKuanActivity.this);
				// The parameter map stays empty; the order id travels only in the URL path, so for
				// id 42 the path ends in "order/detail/42".
				Map<String, Object> parameters = new HashMap<String, Object>();
				try {
					String res = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							ConfirmOrderOrderTuiKuanActivity.this)
							+ "order/detail/" + id, headers, parameters);
					// A null response sends an empty message, so the dialog closes and nothing is parsed.
					if (res != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = res;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				// obj is set for message 1 only when the response is non-null, so toString here
				// has a value to work on.
				String str = msg.obj.toString();
				parseDZF(str);
				break;
			}
		};
	};

	/** 解析订单详情Json数据 **/
	private void parseDZF(String str) {
		listdzf = new ArrayList<OrderListDZFBean>();
		try {
			JSONObject obj = new JSONObject(str);
			// A missing or non-integer code throws and lands in the catch. Any code other than 1
			// leaves the views untouched and the list empty.
			int code = obj.getInt("code");
			if (code == 1) {
				String strs = obj.getString("data");
				// org.json returns the text "null" for a JSON null value, so a null data field
				// ends the parse before the adapter step.
				if ("null".equals(strs))
					return;
				JSONObject o = obj.getJSONObject("data");
				JSONObject object = o.getJSONObject("shoppingOrder");
				OrderListDZFBean bean = new OrderListDZFBean();
				// The refund block is optional: if the key is missing or its value is null, the
				// refund fields are simply not set.
				if (o.has("shoppingOrderRefund")
						&& !"null".equals(o.getString("shoppingOrderRefund"))) {
					JSONObject object2 = o.getJSONObject("shoppingOrderRefund");
					bean.setRefundReason(object2.getString("refundReason"));
					bean.setRefundTime(object2.getString("refundTime"));
				}
				bean.setShoppingOrderId(object.getString("shoppingOrderId"));
				bean.setOrderCode(object.getString("orderCode"));
				bean.setReceiverPhone(object.getString("receiverPhone"));
				bean.setReceiverName(object.getString("receiverName"));
				bean.setReceiverAddr(object.getString("receiverAddr"));
				// getDouble and getInt throw when a field is absent or not numeric. The catch then
				// stops the parse partway, so earlier views may already be filled while no bean is
				// added.
				bean.setTotalAmount(object.getDouble("totalAmount"));
				bean.setPaymentType(object.getString("paymentType"));
				bean.setPaymentTypeText(object.getString("paymentTypeText"));
				bean.setOnlineOfflinePay(object.getString("onlineOfflinePay"));
				bean.setPaymentTime(object.getString("paymentTime"));
				bean.setPaymentAmount(object.getString("paymentAmount"));
				bean.setOrderRemark(object.getString("orderRemark"));
				bean.setHandleRemark(object.getString("handleRemark"));
				bean.setServiceCommunityId(object
						.getString("serviceCommunityId"));
				bean.setCommunityName(object.getString("communityName"));
				bean.setEarnTotalIntegration(object
						.getString("earnTotalIntegration"));
				bean.setFinishOrderTime(object.getString("finishOrderTime"));
				bean.setOrderStatus(object.getInt("orderStatus"));
				bean.setIsAssessment(object.getString("isAssessment"));
				bean.setDeliveryTypeDesc(object.getString("deliveryTypeDesc"));
				bean.setCreateTime(object.getString("createTime"));
				bean.setLastModifyTime(object.getString("lastModifyTime"));

				tv_order_id.setText(object.getString("orderCode"));
				tv_name.setText(object.getString("receiverName"));
				// The label shows a masked phone number, while the bean keeps the full number read
				// from the same field.
				huzhu_name.setText(StringUtil.maskPhone(object.getString("receiverPhone")));
				tv_address.setText(object.getString("receiverAddr"));
				tv_xiadan_time.setText("下单时间:"+object.getString("createTime"));
				ed_user_liuyan.setText(object.getString("orderRemark"));
				// Both the total and the amount actually paid show totalAmount, so 25.5 becomes
				// "￥25.50"; the freight label is fixed at "￥0.00".
				tv_totalmoney.setText("￥"+df.format((object.getDouble("totalAmount"))));
				tv_shiji_paymoney.setText("￥"+df.format((object.getDouble("totalAmount"))));
				tv_yunfei.setText("￥0.00");
				tv_get_jifen.setText(object.getString("earnTotalIntegration"));

				List<OrderItemListBean> listbean = new ArrayList<OrderItemListBean>();
				JSONArray array = object.getJSONArray("itemList");
				for (int j = 0; j < array.length(); j++) {
					JSONObject obj2 = array.getJSONObject(j);
					OrderItemListBean ob2 = new OrderItemListBean();
					ob2.setShoppingOrderItemId(obj2
							.getString("shoppingOrderItemId"));
					ob2.setShoppingOrderId(obj2.getString("shoppingOrderId"));
					ob2.setProductId(obj2.getString("productId"));
					ob2.setProductCount(obj2.getInt("productCount"));
					
					// For example, two items with counts 2 and 3 bring amount to 5, and the label
					// then reads "共5件".
					amount+=obj2.getInt("productCount");
					
					ob2.setProductName(obj2.getString("productName"));
					ob2.setProductPrice(obj2.getDouble("productPrice"));
					ob2.setTotalIntegration(obj2.getString("totalIntegration"));
					ob2.setProductCode(obj2.getString("productCode"));
					ob2.setArticleNumber(obj2.getString("articleNumber"));
					ob2.setPrimaryImageUrl(obj2.getString("primaryImageUrl"));
					ob2.setDeliveryType(obj2.getInt("deliveryType"));
					ob2.setProductImage(obj2.getString("productImage"));
					listbean.add(ob2);
				}
				good_amount.setText("共"+amount+"件");
				bean.setItemList(listbean);
				listdzf.add(bean);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The adapter is set only after a full parse, showing the item list of the single bean at
		// index 0.
		if (!listdzf.isEmpty()) {
			ShangChaoOrderAdapter adapter=new ShangChaoOrderAdapter(this, listdzf.get(0).getItemList());
			good_listview.setAdapter(adapter);
		}
	}

}
