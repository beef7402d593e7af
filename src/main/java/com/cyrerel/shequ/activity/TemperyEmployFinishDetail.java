/*
 * Shows the details of a completed order. onCreate binds the views of the shared
 * temperyemployservice layout, sets fixed title and status texts, and starts a background POST to
 * the order-detail endpoint with the "orderId" extra. The worker thread passes the raw reply (what
 * 1) or a network failure (what 2) to handler, which closes the wait dialog and then either fills
 * the views through getJSon or shows a toast. The bottom button opens a rating screen for the same
 * order.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperyEmployFinishDetail extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	/**
	 * These views are null until init binds them, and getJSon writes to them. onCreate calls init
	 * before initWeb, so the views are ready before any reply can arrive.
	 */
	private TextView tv_xiaoqu, tv_jiaofei, pay_state, tv_beizhu, hao_and_shi,
			tv_address, tv_service_type, tv_money, tv_service_time,
			tv_service_time_long, tv_service_price, tv_order_ids,
			tv_create_time, tv_pay_time, tv_jifen;
	private ImageView iv_jiaofei;
	private Button ok_btn;
	/**
	 * The row that holds the points value. getJSon hides it, while keeping its space, when the
	 * score is 0.
	 */
	private RelativeLayout relative_jifen;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.temperyemployservice);
		init();
		// The same "orderId" extra is read again when the rating button is clicked, so both the
		// request and the rating screen use one order. If the extra is missing, null goes into the
		// request parameters.
		initWeb(getIntent().getStringExtra("orderId"));
	}

	private void init() {
		relative_jifen = (RelativeLayout) findViewById(R.id.relative_jifen);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		// The title and the status are fixed texts here and do not come from the reply.
		tv_xiaoqu.setText("订单详情");
		pay_state = (TextView) findViewById(R.id.pay_state);
		pay_state.setText("订单完成");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		// The layout is shared with the in-service screen, and this text is hidden here.
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
		hao_and_shi = (TextView) findViewById(R.id.hao_and_shi);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_service_type = (TextView) findViewById(R.id.tv_service_type);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_service_time = (TextView) findViewById(R.id.tv_service_time);
		tv_service_time_long = (TextView) findViewById(R.id.tv_service_time_long);
		tv_service_price = (TextView) findViewById(R.id.tv_service_price);
		tv_order_ids = (TextView) findViewById(R.id.tv_order_ids);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		// The button is relabelled for rating. getJSon later hides it when the order is marked as
		// assessed.
		ok_btn.setText("去评价");
		ok_btn.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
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
		case R.id.ok_btn:
			// Passes the order id on, so the rating screen gets the same order as this one.
			Intent intent = new Intent(this, JiaZhengPingJiaActivity.class);
			intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initWeb(final String id) {
		// Only handler's dispatchMessage closes this dialog, and it runs for each message the
		// thread below sends.
		DailogShow.showWaitDialog(this);
		// HttpUtil.post returns the reply text directly, so the call runs off the UI thread and
		// reports back only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(TemperyEmployFinishDetail.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					// The base URL is read from preferences on each call, and the endpoint path is
					// appended to it as plain text.
					String response = HttpUtil
							.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
									TemperyEmployFinishDetail.this)
									+ "domestic/orderDetail", headers,
									parameters);
					if (response != null) {
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = response;
						handler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Both exception types map to message 2, so either one shows the same failure
					// toast.
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	// what == 1: order detail response; what == 2: request failed
	Handler handler = new Handler() {
		// The override is at dispatch level, so the dialog is closed before any case runs, even
		// for unknown what values. super.dispatchMessage still runs any callback or handleMessage.
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// obj holds the raw reply string that initWeb set.
				getJSon(msg.obj.toString());
				break;
			case 2:
				Toast.makeText(TemperyEmployFinishDetail.this, "网络连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void getJSon(String string) {
		try {
			// Only code 1 updates the screen. A missing key or malformed text jumps to the catch,
			// and the views already set keep their new values.
			JSONObject json = new JSONObject(string);
			if (json.getInt("code") == 1) {
				JSONObject data = json.getJSONObject("data");
				// getString reads a JSON null as the text "null". Both that and an empty remark
				// hide the line; any other remark is shown in parentheses.
				if ("null".equals(data.getString("serviceRemark"))
						|| TextUtils.isEmpty(data.getString("serviceRemark"))) {
					tv_beizhu.setVisibility(View.GONE);
				} else {
					tv_beizhu.setVisibility(View.VISIBLE);
					tv_beizhu.setText("("
							+ JSONCatch.parseString("serviceRemark", data)
							+ ")");
				}
				// INVISIBLE keeps the row's space in the layout, which GONE would not.
				if (JSONCatch.parseInt("orderScore", data) == 0) {
					relative_jifen.setVisibility(View.INVISIBLE);
				} else {
					relative_jifen.setVisibility(View.VISIBLE);
				}
				tv_jifen.setText("" + JSONCatch.parseInt("orderScore", data));
				hao_and_shi.setText(JSONCatch.parseString("userCommunity", data));
				tv_address.setText(JSONCatch.parseString("userCommunityAddress",
						data));
				tv_order_ids.setText("订单编号："
						+ JSONCatch.parseString("orderCode", data));
				tv_create_time.setText("创建时间："
						+ JSONCatch.parseString("createTime", data));
				tv_pay_time.setText("付款时间："
						+ JSONCatch.parseString("createTime", data));
				// If orderDetail is JSON null, the start time, price and total keep the text the
				// layout gives them.
				if (!"null".equals(data.getString("orderDetail"))) {
					JSONObject orderDetail = data.getJSONObject("orderDetail");
					tv_service_time.setText(JSONCatch.parseString(
							"serviceStartTime", orderDetail));
					// For example, an expectedSalary of 150.5 shows as "￥150.50/" followed by
					// payUnit, since %.2f rounds to two decimals.
					tv_service_price.setText("￥"
							+ String.format("%.2f",
									JSONCatch.parseDouble("expectedSalary",
											orderDetail)) + "/"
							+ JSONCatch.parseString("payUnit", orderDetail));
					tv_money.setText("￥"
							+ String.format("%.2f", JSONCatch.parseDouble(
									"serviceTotalAmount", orderDetail)));
				}
				tv_service_time_long.setText(JSONCatch.parseString(
						"serviceTime", data) + "小时");
				// getString throws if isAssessment is missing, and the button then stays as init
				// set it. "1" hides the rating button; any other value shows it.
				if (data.getString("isAssessment").equals("1")) {
					ok_btn.setVisibility(View.GONE);
				} else {
					ok_btn.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
