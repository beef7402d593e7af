/*
 * Shows one parcel-pickup order and lets the user pay for it or delete it. The status passed in
 * the Intent first sets the fixed texts through getOrderStatus. initWebDetail then fetches the
 * order on a worker thread and hands the JSON to handler, which runs getJson on the main thread to
 * fill the views, set payMoney and build the parcel list. next_btn either opens the payment screen
 * with orderId and payMoney or, after a confirmation dialog, posts the delete through
 * initWebDelete. handler is the only way back from the worker threads.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.KeyDeliveryDetailAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.KeyDeliveryItemBean;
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

/***
 * 一键快递详情
 * 
 */
public class KeyDeliverDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	private RelativeLayout rela_jifen;
	/**
	 * Made visible for status 3 and invisible for 2 and 4 by getOrderStatus.
	 */
	private LinearLayout linear_pay_time;
	/**
	 * Hidden with GONE only for status 4.
	 */
	private LinearLayout linear_delivery;
	private TextView tv_xiaoqu;
	private TextView tv_beizhu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private TextView pay_state;
	private TextView hao_and_shi;
	private TextView tv_address;
	private TextView tv_name;
	private TextView tv_phone;
	private ListView deliver_list_view;
	private TextView tv_momey;
	private TextView tv_jifen;
	private TextView tv_order_ids;
	private TextView tv_create_time;
	private TextView tv_pay_time;
	private Button next_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_delivery_details);
		// init must come after setContentView, because findViewById looks views up in this layout.
		init();
	}

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		rela_jifen = (RelativeLayout) findViewById(R.id.rela_jifen);
		linear_delivery = (LinearLayout) findViewById(R.id.linear_delivery);
		linear_pay_time = (LinearLayout) findViewById(R.id.linear_pay_time);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("订单详情");
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		pay_state = (TextView) findViewById(R.id.pay_state);
		hao_and_shi = (TextView) findViewById(R.id.hao_and_shi);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		deliver_list_view = (ListView) findViewById(R.id.deliver_list_view);
		tv_momey = (TextView) findViewById(R.id.tv_momey);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_order_ids = (TextView) findViewById(R.id.tv_order_ids);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		next_btn = (Button) findViewById(R.id.next_btn);

		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		next_btn.setOnClickListener(this);

		// The status comes only from the Intent, with default 0, which matches no case in
		// getOrderStatus and keeps the layout texts. The detail request starts after every view is
		// bound, because its reply writes to them.
		getOrderStatus(getIntent().getIntExtra("orderStatus", 0));
		initWebDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.next_btn:
			// Disabled to block repeated taps while an action runs. Every path makes it clickable
			// again: the pay path after starting the screen, the zero-amount path, the dialog's
			// cancel button, and handler after a delete reply.
			next_btn.setClickable(false);
			// Status 2 is pending payment. payMoney stays 0 until a detail response that carries
			// orderAmount or paymentAmount has been parsed, and payment does not start before that.
			if (getIntent().getIntExtra("orderStatus", 0) == 2) {
				if (payMoney <= 0) {
					next_btn.setClickable(true);
					break;
				}
				Intent intent = new Intent(this,
						PayMoney_KeyDeliveryActivity.class);
				intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
				intent.putExtra("payMoney", payMoney);
				startActivity(intent);
				next_btn.setClickable(true);
			} else {
				// Every status other than 2, including the default 0, leads to the delete
				// confirmation.
				getDeleteWindows(getIntent().getStringExtra("orderId"));
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Only the positive button sends the request; orderId is final so the listener can capture it.
	 */
	private void getDeleteWindows(final String orderId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否删除订单");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				initWebDelete(orderId);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				next_btn.setClickable(true);

			}
		});
		builder.show();
	}

	/**
	 * Posts orderId to express/collectParcelOrderDetail off the main thread. No wait dialog is
	 * shown here. A null response or an exception sends no message, so the screen keeps its layout
	 * values and payMoney stays 0.
	 */
	private void initWebDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(KeyDeliverDetailsActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", getIntent().getStringExtra("orderId"));
				try {
					// The endpoint is the value stored under USER_APP_BASE_URL joined to the path
					// by plain concatenation.
					String response = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", KeyDeliverDetailsActivity.this)
							+ "express/collectParcelOrderDetail", headers,
							parameters);
					if (response != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * Created on the main thread, so messages run there; getJson writes to views and depends on
	 * this. what 1 is the detail response, what 2 is the delete result and what 3 is a failed delete.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// super runs first, but handleMessage is not overridden, so all the work is done
			// below. Every what value, even an unknown one, dismisses the wait dialog and
			// re-enables next_btn.
			super.dispatchMessage(msg);
			DailogShow.dismissWaitDialog();
			next_btn.setClickable(true);
			switch (msg.what) {
			case 1:
				// getJson returns null when code is not 1, when parcels is the text "null", or
				// when any read throws. An empty or null result sets no adapter, while views
				// filled before a throw keep their values. The adapter also gets the Intent
				// status.
				kdList = (List<KeyDeliveryItemBean>) getJson(msg.obj.toString());

				if (kdList != null && kdList.size() > 0) {
					adapter = new KeyDeliveryDetailAdapter(
							KeyDeliverDetailsActivity.this, kdList, getIntent()
									.getIntExtra("orderStatus", 0));
					deliver_list_view.setAdapter(adapter);
				}

				break;
			case 2:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A missing or non-numeric code throws, is caught below and shows no toast.
					if (jsonObject.getInt("code") == 1) {
						Toast.makeText(KeyDeliverDetailsActivity.this, "操作成功！",
								1000).show();
					} else {
						Toast.makeText(KeyDeliverDetailsActivity.this, "操作失败！",
								1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 3:
				Toast.makeText(KeyDeliverDetailsActivity.this, "操作失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * kdList holds the parcels from the last detail reply. payMoney is written only by getJson and
	 * read only by onClick.
	 */
	private List<KeyDeliveryItemBean> kdList;
	private KeyDeliveryDetailAdapter adapter;
	private double payMoney;

	/**
	 * Fills the header views straight from the reply and returns the parcels, so it must run on
	 * the main thread. dataObj.getString on a missing key throws JSONException, which stops
	 * parsing at that point and returns null.
	 */
	private List<KeyDeliveryItemBean> getJson(String result) {

		List<KeyDeliveryItemBean> beans = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 1) {
				JSONObject dataObj = jsonObject.getJSONObject("data");

				// Example: communityName A, floorNum 3 and roomNum 201 give "A  3号  201室".
				hao_and_shi.setText(JSONCatch.parseString("communityName",
						dataObj)
						+ "  "
						+ JSONCatch.parseInt("floorNum", dataObj)
						+ "号  "
						+ JSONCatch.parseInt("roomNum", dataObj) + "室");
				tv_address.setText(JSONCatch.parseString("detailAddress",
						dataObj));
				// The remark is shown in parentheses only when it is neither empty nor the text
				// "null"; otherwise tv_beizhu keeps its layout text.
				if (!TextUtils.isEmpty(dataObj.getString("orderRemark")) && !"null".equals(dataObj.getString("orderRemark")))
					tv_beizhu.setText("("
							+ JSONCatch.parseString("orderRemark", dataObj)
							+ ")");
				// This status is read from the reply, not the Intent. For 4, sender, score and
				// amount are left unset and payMoney stays 0.
				if (dataObj.getInt("orderStatus") != 4) {
					tv_name.setText(JSONCatch.parseString("sendUserName",
							dataObj));
					tv_phone.setText(JSONCatch.parseString("sendMobile",
							dataObj));
					// When orderScore is the text "null", the row is hidden with INVISIBLE, which
					// keeps its space in the layout.
					if (!"null".equals(dataObj.getString("orderScore"))) {
						rela_jifen.setVisibility(View.VISIBLE);
						tv_jifen.setText(""
								+ JSONCatch.parseInt("orderScore", dataObj));
					} else {
						rela_jifen.setVisibility(View.INVISIBLE);
					}
					// orderAmount wins over paymentAmount, and the shown amount sets payMoney. For
					// example, 12.5 is shown as "￥12.50".
					if (!"null".equals(dataObj.getString("orderAmount"))) {
						tv_momey.setText("￥"
								+ String.format("%.2f",
										dataObj.getDouble("orderAmount")));
						payMoney = dataObj.getDouble("orderAmount");
					} else if (!"null".equals(dataObj
							.getString("paymentAmount"))) {
						tv_momey.setText("￥"
								+ String.format("%.2f",
										dataObj.getDouble("paymentAmount")));
						payMoney = dataObj.getDouble("paymentAmount");
					}

				}

				tv_create_time.setText("创建时间："
						+ JSONCatch.parseString("createTime", dataObj));

				// paymentTime is tested with has, unlike the other keys, so when it is absent
				// tv_pay_time keeps its layout text instead of the parse failing.
				if (dataObj.has("paymentTime")) {
					tv_pay_time.setText("付款时间："
							+ JSONCatch.parseString("paymentTime", dataObj));
				}
				tv_order_ids.setText("订单编号："
						+ JSONCatch.parseString("orderCode", dataObj));
				// parcels must be present. The text "null" means no list, and beans then stays
				// null.
				String parcels = dataObj.getString("parcels");
				if (!"null".equals(parcels)) {
					JSONArray dataArr = dataObj.getJSONArray("parcels");
					beans = new ArrayList<KeyDeliveryItemBean>();
					// Each array element becomes one KeyDeliveryItemBean, in server order. An
					// empty array returns an empty list, which handler treats like null.
					for (int i = 0; i < dataArr.length(); i++) {
						KeyDeliveryItemBean parcel;
						JSONObject obj = dataArr.getJSONObject(i);
						parcel = new KeyDeliveryItemBean();
						parcel.setParcelId(JSONCatch.parseString("parcelId", obj));
						parcel.setExpressCode(JSONCatch.parseString(
								"expressCode", obj));
						parcel.setExpressCompanyName(JSONCatch.parseString(
								"expressCompanyName", obj));
						parcel.setExpressCompanyCode(JSONCatch.parseString(
								"expressCompanyCode", obj));
						parcel.setRecipientName(JSONCatch.parseString(
								"recipientName", obj));
						parcel.setRecipientPhone(JSONCatch.parseString(
								"recipientPhone", obj));
						parcel.setParcelAddress(JSONCatch.parseString(
								"parcelAddress", obj));
						parcel.setExpressCharge(JSONCatch.parseDouble(
								"expressCharge", obj));
						beans.add(parcel);
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return beans;

	}

	/**
	 * Runs before any reply. 2 shows the pay button and hides the payment-time row. 3 shows that
	 * row, and 4 hides linear_delivery; both turn next_btn into delete. Any other value changes
	 * nothing.
	 */
	private void getOrderStatus(int type) {
		switch (type) {
		case 2:
			linear_pay_time.setVisibility(View.INVISIBLE);
			pay_state.setText("待支付");
			next_btn.setText("立即支付");
			break;
		case 3:
			linear_pay_time.setVisibility(View.VISIBLE);
			pay_state.setText("订单完成");
			next_btn.setText("删除订单");
			break;
		case 4:
			linear_delivery.setVisibility(View.GONE);
			linear_pay_time.setVisibility(View.INVISIBLE);
			pay_state.setText("订单失败");
			next_btn.setText("删除订单");
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the delete and reports the result through handler what 2, or what 3 when it fails.
	 */
	private void initWebDelete(final String id) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(KeyDeliverDetailsActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					String response = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", KeyDeliverDetailsActivity.this)
							+ "express/delete", headers, parameters);
					if (response != null) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = response;
						handler.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached only after a null response or either exception, since a delivered reply
				// returns early above.
				handler.sendEmptyMessage(3);

			}
		}).start();
	}
}
