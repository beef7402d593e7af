/*
 * Lets the user pick a payment channel for an order and pay it, showing the amount passed in the
 * launching Intent. Each radio row sets the channel code kept in type. The pay button either asks
 * for a pay password first (code 0004, checked by initPassYanZheng and handler) or goes straight
 * to initWeb2, which posts the order id and channel to the server on a background thread. handler2
 * reads the reply on the main thread and, depending on type, opens the order list, starts an
 * Alipay PayTask through Pay and mHandler, or builds a WeChat PayReq through sendPayReq. A
 * broadcast receiver, registered for the activity's lifetime, also closes the screen when a
 * payment_complete broadcast reports success.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cyrerel.shequ.Manifest;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.sdk.pay.PayResult;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoney_KeyDeliveryActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout iv_backs;
	private RelativeLayout rl_weixin;
	private RelativeLayout rl_zhifubao;
	private RelativeLayout rl_pocket;
	private RelativeLayout rl_xianjin;
	private RelativeLayout rl_pos;
	private RadioButton weixin_btn;
	private RadioButton zhifubao_btn;
	private RadioButton pocket_btn;
	private RadioButton xianjin_btn;
	private RadioButton pos_btn;
	/**
	 * Holds all five radio buttons so initRadioButton can clear every one before a new choice is
	 * checked, keeping them exclusive even though each sits in its own RelativeLayout row.
	 */
	private RadioButton[] button;
	private Button order_pay_btn;// 确定支付按钮
	/**
	 * Channel code sent as channelNo by initWeb2 and read again by handler2 to decide how to treat
	 * the server reply.
	 */
	private String type;
	private TextView tv_pay_state;
	private TextView pay_money_price;
	private TextView jifen;
	/**
	 * These seven fields are filled from the server reply in handler2 and then copied into the
	 * PayReq by sendPayReq, so they must be set before that call.
	 */
	private String timeStamps;
	private String packages;
	private String partnerIds;
	private String noncestrs;
	private String prepayIds;
	private String signs;
	private String appIds;
	/**
	 * Created in handler2 with the app id from a "0001" reply; sendPayReq depends on it being set.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymoney_keydelivery);
		init();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registBroadcast();
	}

	// 广播监听
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("payment_complete");
		filter.setPriority(Integer.MAX_VALUE);
		// Only senders holding the app's PAYMENT_COMPLETE permission can deliver this broadcast;
		// the high priority only matters for ordered broadcasts.
		registerReceiver(myReceiver, filter, Manifest.permission.PAYMENT_COMPLETE, null);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// getBoolean yields false when IsSuccess is absent, so a broadcast without that extra
			// leaves the screen open.
			boolean isSuccess = bundle.getBoolean("IsSuccess");
			if (isSuccess) {
				startActivity(new Intent(
						PayMoney_KeyDeliveryActivity.this,
						KeyDeliveryOrderListActivity.class));
				finish();
			}
		};
	};

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_pocket = (RelativeLayout) findViewById(R.id.rl_pocket);
		rl_xianjin = (RelativeLayout) findViewById(R.id.rl_xianjin);
		rl_pos = (RelativeLayout) findViewById(R.id.rl_pos);
		weixin_btn = (RadioButton) findViewById(R.id.weixin_btn);
		zhifubao_btn = (RadioButton) findViewById(R.id.zhifubao_btn);
		pocket_btn = (RadioButton) findViewById(R.id.pocket_btn);
		xianjin_btn = (RadioButton) findViewById(R.id.xianjin_btn);
		pos_btn = (RadioButton) findViewById(R.id.pos_btn);
		tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
		pay_money_price = (TextView) findViewById(R.id.pay_money_price);
		order_pay_btn = (Button) findViewById(R.id.order_pay_btn);
		button = new RadioButton[] { weixin_btn, zhifubao_btn, pocket_btn,
				xianjin_btn, pos_btn };
		iv_backs.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
		rl_zhifubao.setOnClickListener(this);
		rl_pocket.setOnClickListener(this);
		rl_xianjin.setOnClickListener(this);
		rl_pos.setOnClickListener(this);
		rl_pos.setOnClickListener(this);
		// Default selection; the checked button and type are set together so they match the "0001"
		// row.
		weixin_btn.setChecked(true);
		type = "0001";
		order_pay_btn.setOnClickListener(this);
		// Amount comes from the "payMoney" double extra formatted to two decimals, e.g. 12.5 shows
		// as ￥12.50 and a missing extra as ￥0.00.
		pay_money_price.setText("￥"
				+ String.format("%.2f",
						getIntent().getDoubleExtra("payMoney", 0.0)));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.order_pay_btn:
			// Disables the button while paying; setBtn re-enables it on the password-dialog
			// cancel, empty password, failed check, the wallet redirect, and every reply or error
			// in handler2.
			order_pay_btn.setClickable(false);
			order_pay_btn.setText("正在支付");
			if (type == null) {
				Toast.makeText(this, "请先选择充值方式", Toast.LENGTH_SHORT).show();
			} else if (type == "0004") {
				// A stored "0" sends the user to set a pay password first instead of showing the
				// prompt.
				if (SharePreferenceUtils.readUser("isSetPayPwd", this).equals(
						"0")) {
					setBtn();
					startActivity(new Intent(this, SetPayPassActivity.class));
				} else {
					getPassWindows();
				}
			} else {
				initWeb2();
			}
			break;
		case R.id.rl_weixin:
			initRadioButton();
			weixin_btn.setChecked(true);
			type = "0001";
			break;
		case R.id.rl_zhifubao:
			initRadioButton();
			zhifubao_btn.setChecked(true);
			type = "0002";
			break;
		case R.id.rl_pocket:
			initRadioButton();
			pocket_btn.setChecked(true);
			type = "0004";
			break;
		case R.id.rl_xianjin:
			initRadioButton();
			xianjin_btn.setChecked(true);
			type = "0099";
			break;
		case R.id.rl_pos:
			initRadioButton();
			pos_btn.setChecked(true);
			type = "1099";
			break;

		}
	}

	/**
	 * Runs on the main thread for messages posted by initWeb2: what 2 carries the response body,
	 * what 3 means no response or a network error.
	 */
	Handler handler2 = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			// The wait dialog shown by initWeb2 is dismissed for every message, including those
			// with no matching case.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				setBtn();
				String response = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(response);

					// For the wallet channel the server message is shown whether or not code is 1.
					if ("0004".equals(type)) {
						HttpUtil.showToast(PayMoney_KeyDeliveryActivity.this,
								json.getString("msg"));
					}

					// For 0004, 0099 and 1099 a code of 1 just opens the order list and closes
					// this screen; 0002 and 0001 need the payment parameters below.
					if (json.getInt("code") == 1) {
						
						if ("0004".equals(type)) {
							startActivity(new Intent(
									PayMoney_KeyDeliveryActivity.this,
									KeyDeliveryOrderListActivity.class));
							finish();
						} else if ("0099".equals(type)) {
							HttpUtil.showToast(
									PayMoney_KeyDeliveryActivity.this,
									json.getString("msg"));
							startActivity(new Intent(
									PayMoney_KeyDeliveryActivity.this,
									KeyDeliveryOrderListActivity.class));
							finish();
						} else if ("1099".equals(type)) {
							HttpUtil.showToast(
									PayMoney_KeyDeliveryActivity.this,
									json.getString("msg"));
							startActivity(new Intent(
									PayMoney_KeyDeliveryActivity.this,
									KeyDeliveryOrderListActivity.class));
							finish();
						}
						// The parameters sit two levels deep, under data and then data again; a
						// missing level throws and ends up in the catch.
						JSONObject data = json.getJSONObject("data")
								.getJSONObject("data");
						if ("0002".equals(type)) {
							String payInfo = data.getString("PayInfo");
							Pay(payInfo);
						} else if ("0001".equals(type)) {
							timeStamps = data.getString("timestamp");
							signs = data.getString("sign");
							packages = data.getString("package");
							partnerIds = data.getString("partnerid");
							noncestrs = data.getString("noncestr");
							appIds = data.getString("appid");
							prepayIds = data.getString("prepayid");
							// The WeChat API object is built with the app id just read, then
							// sendPayReq uses these fields.
							api = WXAPIFactory.createWXAPI(PayMoney_KeyDeliveryActivity.this, appIds);
							sendPayReq();
						}

					}

				} catch (JSONException e) {
					// A parse failure is only logged; the button was already re-enabled by setBtn
					// at the top of this case.
					e.printStackTrace();
				}

				break;

			case 3:
				setBtn();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Posts orderId from the launching Intent and the current channel code to express/pay/bill
	 * under the stored base URL, on a new thread; the outcome reaches handler2.
	 */
	public void initWeb2() {
		/** 支付网络请求操作 **/
		DailogShow.showWaitDialog((PayMoney_KeyDeliveryActivity.this));
		new Thread(new Runnable() {
			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(PayMoney_KeyDeliveryActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();

				parameters.put("orderId",
						getIntent().getStringExtra("orderId"));
				// type is read on the worker thread at send time, so it reflects the row selected
				// then.
				parameters.put("channelNo", type);
				try {
					String response = HttpUtil.post(SharePreferenceUtils
							.read("USER_APP_BASE_URL",
									PayMoney_KeyDeliveryActivity.this)
							+ "express/pay/bill", headers, parameters);

					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = response;
						handler2.sendMessage(msg);
					} else {
						// A null response is treated like a network failure: what 3 only
						// re-enables the button.
						handler2.sendEmptyMessage(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	
	/**
	 * Expects the seven fields and api to have been set from a "0001" reply; registerApp with the
	 * same app id is called before sendReq.
	 */
	private void sendPayReq() {
		PayReq req = new PayReq();
		req.appId = appIds;
		req.partnerId = partnerIds;
		req.prepayId =prepayIds;
		req.nonceStr = noncestrs;
		req.timeStamp = timeStamps;
		req.packageValue =packages;
		req.sign = signs;
		api.registerApp(appIds);
		api.sendReq(req);
	}
	
	/**
	 * SDK_PAY_FLAG tags the raw result string that Pay posts to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay; only resultStatus
				// decides the branch below.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Only status 9000 moves on to the order list; 8000 and other statuses just
					// show a toast and stay on this screen.
					Toast.makeText(PayMoney_KeyDeliveryActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(
							PayMoney_KeyDeliveryActivity.this,
							KeyDeliveryOrderListActivity.class));
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayMoney_KeyDeliveryActivity.this,
								"支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayMoney_KeyDeliveryActivity.this,
								"支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayMoney_KeyDeliveryActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 获取支付密码弹出窗口
	 */
	private void getPassWindows() {

		// The view is inflated with no parent; pass_edit is looked up inside it only when OK is
		// pressed.
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryViews = factory.inflate(
				R.layout.pay_password_layout, null);
		AlertDialog.Builder builders = new AlertDialog.Builder(this);

		builders.setTitle("请输入支付密码");
		builders.setView(textEntryViews);
		builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				EditText pass_edit = (EditText) textEntryViews
						.findViewById(R.id.pass_edit);

				String pass = pass_edit.getText().toString().trim();
				// Input is trimmed, so whitespace alone counts as empty: the button is re-enabled
				// and no request is sent.
				if (TextUtils.isEmpty(pass)) {
					setBtn();
					Toast.makeText(PayMoney_KeyDeliveryActivity.this, "请输入支付密码",
							1000).show();
				} else {
					initPassYanZheng(pass);
				}
			}
		});

		builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setBtn();
			}
		});
		// Not cancelable, so the dialog closes only through OK or Cancel, and each path re-enables
		// the button or starts the check.
		builders.setCancelable(false);
		builders.show();
	}

	/**
	 * Restores the pay button disabled in onClick; called on every path that ends an attempt
	 * without leaving the screen.
	 */
	protected void setBtn() {
		order_pay_btn.setClickable(true);
		order_pay_btn.setText("确定支付");
	}

	/**
	 * Posts the password to /wallet/verifyPayPwd on a worker thread; a reply goes to handler as
	 * what 1, a null reply or error as what 3.
	 */
	private void initPassYanZheng(final String payPassword) {
		DailogShow.showWaitDialog((PayMoney_KeyDeliveryActivity.this));

		new Thread(new Runnable() {
			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(PayMoney_KeyDeliveryActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();

				parameters.put("payPwd", payPassword);
				try {
					String response = HttpUtil.post(SharePreferenceUtils
							.read("USER_APP_BASE_URL",
									PayMoney_KeyDeliveryActivity.this)
							+ "/wallet/verifyPayPwd", headers, parameters);
					if (response != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = response;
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
	 * On code 1 the password is accepted and initWeb2 sends the actual payment with type still
	 * "0004"; any other code or a parse error re-enables the button.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			// Dismisses the wait dialog from initPassYanZheng before handling the reply; initWeb2
			// then shows its own.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject json;
					json = new JSONObject(msg.obj.toString());
					if (json.getInt("code") == 1) {
						initWeb2();
					} else {
						setBtn();
						Toast.makeText(PayMoney_KeyDeliveryActivity.this,
								"支付密码输入错误!", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setBtn();
				}
				break;
			case 3:
				setBtn();
				break;
			}
		}
	};

	/**
	 * Clears every radio button so only the one checked next stays selected.
	 */
	private void initRadioButton() {
		for (int i = 0; i < button.length; i++) {
			button[i].setChecked(false);
		}
	}

	private void Pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayMoney_KeyDeliveryActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// Hands the raw result string to mHandler, which handles it on the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
