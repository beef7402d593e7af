/*
 * Shows an order that is still in service and lets the user mark it finished. onCreate binds the
 * views of the shared layout and starts a background POST for the order detail. The bottom button
 * sends a second POST, to the finish endpoint, for the same "orderId" extra. Both worker threads
 * report to one handler: what 1 carries the detail reply for getJSon, what 2 the finish reply, and
 * what 3 any network failure. A finish reply with code 1 opens CommunityJiaZhengActivity and
 * closes this screen; any other code only shows the server's msg.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class TemperyEmployServiceDetail extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	/**
	 * These views are bound by init and then written by getJSon when the detail reply arrives.
	 */
	private TextView tv_xiaoqu, tv_jiaofei, tv_beizhu, hao_and_shi, tv_address,
			tv_service_type, tv_money, tv_service_time, tv_service_time_long,
			tv_service_price, tv_order_ids, tv_create_time, tv_pay_time,tv_jifen;
	private ImageView iv_jiaofei;
	private Button ok_btn;
	private RelativeLayout relative_jifen;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.temperyemployservice);
		init();
		// initWebFinish reads this extra again, so the finish request applies to the order that is
		// shown.
		initWeb(getIntent().getStringExtra("orderId"));
	}

	private void init() {
		relative_jifen=(RelativeLayout) findViewById(R.id.relative_jifen);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("订单详情");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		// The layout is shared with the finished-order screen, and this text is hidden here.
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
		// The button keeps its label from the layout. Pressing it finishes the order instead of
		// opening a rating screen.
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
			// Each click starts a new finish request with its own wait dialog.
			initWebFinish(getIntent().getStringExtra("orderId"));
			break;
		default:
			break;
		}
	}

	private void initWebFinish(final String id) {
		// handler closes this dialog when the finish reply or a failure message arrives.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(TemperyEmployServiceDetail.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					// The base URL comes from preferences, with the finish endpoint path appended
					// to it.
					String response = HttpUtil
							.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
									TemperyEmployServiceDetail.this)
									+ "domestic/finishTempDomesticOrder",
									headers, parameters);
					if (response != null) {
						Message message = handler.obtainMessage();
						// Uses what 2, so handler parses this as the finish reply and not as order
						// detail.
						message.what = 2;
						message.obj = response;
						handler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Failures of both requests share message 3, so they show the same toast.
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Loads the order detail with the same endpoint as the finished-order screen. Its reply goes
	 * to handler as message 1.
	 */
	private void initWeb(final String id) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(TemperyEmployServiceDetail.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					String response = HttpUtil
							.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
									TemperyEmployServiceDetail.this)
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
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	// what == 1: order detail response, what == 2: finish order response, what == 3: request failed
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The dialog is closed for every message, whichever request sent it.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				getJSon(msg.obj.toString());
				break;
			case 2:
				try {
					// The finish reply is parsed here, not in getJSon. A reply without code or msg
					// jumps to the catch and shows no toast.
					JSONObject jSONObject = new JSONObject(msg.obj.toString());
					if (jSONObject.getInt("code") == 1) {
						HttpUtil.showToast(TemperyEmployServiceDetail.this,
								jSONObject.getString("msg"));
						// On success the server's msg is shown and the order list opens. finish()
						// then removes this screen from the back stack.
						startActivity(new Intent(
								TemperyEmployServiceDetail.this,
								CommunityJiaZhengActivity.class));
						finish();
					} else {
						HttpUtil.showToast(TemperyEmployServiceDetail.this,
								jSONObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// This uses HttpUtil's toast helper, where the finished-order screen calls Toast
				// directly.
				HttpUtil.showToast(TemperyEmployServiceDetail.this, "网络连接失败");
				break;
			default:
				break;
			}
		}
	};

	protected void getJSon(String string) {
		try {
			JSONObject json = new JSONObject(string);
			// Only code 1 fills the views. A missing key stops the update at that point, and the
			// fields already set stay as they are.
			if (json.getInt("code") == 1) {
				JSONObject data = json.getJSONObject("data");
				// Only the text "null" hides the remark. An empty remark string is shown as "()".
				if ("null".equals(data.getString("serviceRemark"))) {
					tv_beizhu.setVisibility(View.GONE);
				} else {
					tv_beizhu.setVisibility(View.VISIBLE);
					tv_beizhu.setText("("
							+ JSONCatch.parseString("serviceRemark", data) + ")");
				}
				// A score of 0 makes the points row invisible but keeps its space.
				if (JSONCatch.parseInt("orderScore", data) == 0) {
					relative_jifen.setVisibility(View.INVISIBLE);
				} else {
					relative_jifen.setVisibility(View.VISIBLE);
				}
				tv_jifen.setText(""+JSONCatch.parseInt("orderScore", data));
				hao_and_shi.setText(JSONCatch.parseString("userCommunity", data));
				tv_address.setText(JSONCatch.parseString("userCommunityAddress",
						data));
				tv_order_ids.setText("订单编号："
						+ JSONCatch.parseString("orderCode", data));
				tv_create_time.setText("创建时间："
						+ JSONCatch.parseString("createTime", data));
				tv_pay_time.setText("付款时间："
						+ JSONCatch.parseString("createTime", data));
				// If orderDetail is JSON null, the start time, price and total keep their layout
				// text.
				if (!"null".equals(data.getString("orderDetail"))) {
					JSONObject orderDetail = data.getJSONObject("orderDetail");
					tv_service_time.setText(JSONCatch.parseString("serviceStartTime",
							orderDetail));
					// For example, an expectedSalary of 80 gives "￥80.00/" followed by payUnit.
					tv_service_price.setText("￥"
							+ String.format("%.2f",
									JSONCatch.parseDouble("expectedSalary", orderDetail))
							+ "/" + JSONCatch.parseString("payUnit", orderDetail));
					tv_money.setText("￥"
							+ String.format("%.2f", JSONCatch.parseDouble(
									"serviceTotalAmount", orderDetail)));
				}
				// The unit is appended to the raw value, so "3" shows as "3小时". Unlike on the
				// finished-order screen, the button's visibility is not changed here.
				tv_service_time_long.setText(JSONCatch.parseString("serviceTime",
						data)+"小时");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
