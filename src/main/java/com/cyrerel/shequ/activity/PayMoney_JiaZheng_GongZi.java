/*
 * Payment screen for a domestic-service bill. It reads the amount, points rate, order id and
 * transType from the launching Intent, lets the user pick one of three channels, and posts a bill
 * request to the server. The channel code held in type decides how handler2 treats the reply:
 * WeChat gets a PayReq, Alipay runs PayTask on a worker thread and reports through mHandler, and
 * the wallet first verifies the pay password through handler. Network calls run on background
 * threads and return their results through Handlers created on the main thread. Success on the
 * wallet and Alipay paths, or a payment_complete broadcast with IsSuccess set, leads to
 * openNextScreen.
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
import android.widget.ImageView;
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

public class PayMoney_JiaZheng_GongZi extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private RelativeLayout rl_weixin,rl_zhifubao;
	private RelativeLayout rl_pocket;
	private TextView tv_xiaoqu,tv_jiaofei;
	private ImageView iv_jiaofei;
	private Button order_pay_btn;
	private RadioButton[] radio;
	private RadioButton weixin_btn,zhifubao_btn,pocket_btn;
	private TextView tv_pay_state;
	/**
	 * Selected channel code. init sets "0001" for the WeChat row, and the row clicks set "0002"
	 * for Alipay and "0004" for the wallet. handler2 reads it when the reply arrives, not when the
	 * request was sent.
	 */
	private String type;
	//支付金额
	private TextView pay_money_price;
	//积分
	private TextView jifen;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the raw Alipay result string, and
	 * SDK_CHECK_FLAG shows msg.obj in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymoney_jiazheng_gongzi);
		init();
		registBroadcast();
	}
	/**
	 * 广播监听支付状态
	 */
	private void registBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("payment_complete");	
		// 禁止有序广播被应用程序拦截  
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Only senders holding the app's PAYMENT_COMPLETE permission can deliver this broadcast.
		// The receiver stays registered until onDestroy unregisters it.
		this.registerReceiver(myReceiver, intentFilter, Manifest.permission.PAYMENT_COMPLETE, null);
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getBoolean returns false when the extra is absent, so such a broadcast, like one
			// with IsSuccess false, leaves the screen as it is.
			boolean IsSuccess = intent.getExtras().getBoolean("IsSuccess");
			if(IsSuccess){
				openNextScreen();
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables the pay button each time the activity becomes visible, for example after
		// returning from SetPayPassActivity, since onClick disables it while paying.
		order_pay_btn.setClickable(true);
	}
	private void init() {
		iv_backs= (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu= (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei= (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei= (ImageView) findViewById(R.id.iv_jiaofei);
		jifen= (TextView) findViewById(R.id.jifen);
		pay_money_price= (TextView) findViewById(R.id.pay_money_price);
		weixin_btn=(RadioButton)findViewById(R.id.weixin_btn);
		zhifubao_btn=(RadioButton)findViewById(R.id.zhifubao_btn);
		pocket_btn=(RadioButton)findViewById(R.id.pocket_btn);
		// The three buttons sit in separate clickable rows, so the code keeps them exclusive
		// itself: initRadioButton unchecks every entry of this array before one is checked.
		radio=new RadioButton[]{weixin_btn,zhifubao_btn,pocket_btn};
		order_pay_btn=(Button)findViewById(R.id.order_pay_btn);
		
		rl_weixin=(RelativeLayout)findViewById(R.id.rl_weixin);
		rl_zhifubao=(RelativeLayout)findViewById(R.id.rl_zhifubao);
		rl_pocket=(RelativeLayout)findViewById(R.id.rl_pocket);
		rl_weixin.setOnClickListener(this);
		rl_zhifubao.setOnClickListener(this);
		rl_pocket.setOnClickListener(this);
		tv_xiaoqu.setText("支付");
		tv_jiaofei.setVisibility(View.INVISIBLE);
		iv_jiaofei.setVisibility(View.INVISIBLE);
		iv_backs.setOnClickListener(this);
		order_pay_btn.setOnClickListener(this);
		//设置支付金额
		pay_money_price.setText("￥"+String.format("%.2f",Double.parseDouble(getIntent().getStringExtra("payAmount"))));
		//设置积分
		Double dou = (getIntent().getDoubleExtra("integralRate",0.0))* Double.parseDouble(getIntent().getStringExtra("payAmount"));
		int jifens = (int) (Math.floor(dou));
		jifen.setText("支付完成您可获得"+jifens+"积分");
		// The default checked button and the default code must agree, or the first payment would
		// go to a channel the user does not see selected.
		weixin_btn.setChecked(true);
		type="0001";
		tv_pay_state= (TextView) findViewById(R.id.tv_pay_state);
		//			transType 3工资，4服务费
		if(getIntent().getIntExtra("transType",0)==3){
			tv_pay_state.setText("工资总价");
		}else if(getIntent().getIntExtra("transType",0)==4){
			tv_pay_state.setText("服务费总价");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.order_pay_btn:
			if(type==null){
				Toast.makeText(this, "请先选择支付方式", Toast.LENGTH_SHORT).show();
			}else {
				// Blocks repeat submissions while a request is in flight. setBtn or onStart turns
				// the button back on.
				order_pay_btn.setClickable(false);
				order_pay_btn.setText("正在支付");
				if(type=="0004"){
					String isSetPwd = SharePreferenceUtils.readUser("isSetPayPwd", PayMoney_JiaZheng_GongZi.this);
					// "0" means no wallet password is set yet. The user is sent to set one and the
					// button is restored, so they can retry on return.
					if (isSetPwd.equals("0")) {
						setBtn();
						startActivity(new Intent(PayMoney_JiaZheng_GongZi.this, SetPayPassActivity.class));
					} else {
						getPassWindows();
					}
				}else {
					// Non-wallet channels skip password verification and go straight to billing.
					initWeb2();	
				}
			}
			break;
		case R.id.rl_weixin:
			 initRadioButton();
			 weixin_btn.setChecked(true);
			 type="0001";
			break;
		case R.id.rl_zhifubao:
			initRadioButton();
			zhifubao_btn.setChecked(true);
			type="0002";
			break;
		case R.id.rl_pocket:
			initRadioButton();
			pocket_btn.setChecked(true);
			type="0004";
			break;
		default:
			break;
		}
	}
	  /**
	   * Collects the wallet password. An empty entry or Cancel restores the pay button; any other
	   * entry is passed to initPassYanZheng.
	   */
	  private void getPassWindows() {
	        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.pay_password_layout, null);
	        AlertDialog.Builder builders = new AlertDialog.Builder(this);
	        builders.setTitle("请输入支付密码");
	        builders.setView(textEntryView);
	        builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	                EditText pass_edit = (EditText) textEntryView.findViewById(R.id.pass_edit);
	                String pass = pass_edit.getText().toString().trim();
	                if (TextUtils.isEmpty(pass)) {
	                    Toast.makeText(PayMoney_JiaZheng_GongZi.this, "请输入支付密码", 1000).show();
	                    setBtn();
	                } else {
	                    initPassYanZheng(pass);
	                }
	            }
	        });
	        builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface arg0, int arg1) {
	                setBtn();
						}
					});

	        // With cancel disabled, the dialog can't be dismissed by Back while leaving the pay
	        // button stuck in its disabled state; only the two buttons close it.
	        builders.setCancelable(false);
			builders.show();
		}

	  /**
	   * Posts the password to /wallet/verifyPayPwd on a worker thread. It reports to handler as
	   * what 1 with the body, or as what 2 on a null body or an I/O error; handler dismisses the
	   * wait dialog shown here.
	   */
	  private void initPassYanZheng(final String str) {
				DailogShow.showWaitDialog(this);
				// 进行接口网络请求必须要开启子线程进行请求
				new Thread(new Runnable() {
					@Override
					public void run() {
						Header[] headers = HttpUtil.getHeader(PayMoney_JiaZheng_GongZi.this);
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("payPwd",str);
						try {
						String str = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",PayMoney_JiaZheng_GongZi.this)+"/wallet/verifyPayPwd", headers, parameters);
						if (str != null) {
							// 异步消息机制
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = str;
							// 消息的传递
							handler.sendMessage(msg);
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
	  /**
	   * Dismisses the wait dialog for every message. A JSON code of 1 means the password matched
	   * and billing starts; any other code, malformed JSON or what 2 restores the pay button.
	   */
	  private Handler handler = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				DailogShow.dismissWaitDialog();
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 1:
					JSONObject object;
					try {
						object = new JSONObject(msg.obj.toString());
						if (object.getInt("code") == 1) {
							initWeb2();
						} else {
							setBtn();
							Toast.makeText(PayMoney_JiaZheng_GongZi.this, "支付密码输入错误!", 1000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						setBtn();
					}
					break;
				case 2:
					setBtn();
					Toast.makeText(PayMoney_JiaZheng_GongZi.this, "网络请求失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	/**
	 * Posts the bill with order id, channel code, amount string and transType; tradingRemark is
	 * added only for transType 3. A non-null body goes to handler2 as what 2.
	 */
	public void initWeb2() {
		DailogShow.showWaitDialog(this);
		// 进行接口网络请求必须要开启子线程进行请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(PayMoney_JiaZheng_GongZi.this);
				Map<String, Object> parameters = new HashMap<String, Object>();

				parameters.put("orderId",getIntent().getStringExtra("orderId"));
				parameters.put("channelNo", type);
				parameters.put("payAmount",getIntent().getStringExtra("payAmount"));
				parameters.put("transType", getIntent().getIntExtra("transType", 0));
				if(getIntent().getIntExtra("transType", 0)==3){
					parameters.put("tradingRemark",getIntent().getStringExtra("tradingRemark"));
				}
				try {
					String str = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",PayMoney_JiaZheng_GongZi.this)+"domesticPayment/bill", headers, parameters);
					if (str != null) {
						// 异步消息机制
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = str;
						// 消息的传递
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// I/O failures in billing go to handler, whose case 2 dismisses the dialog,
					// restores the button and shows the network-failure toast.
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			}

		}).start();

	}

	/**
	 * Chooses the reply parser by the current channel code, then restores the pay button whatever
	 * the parser did.
	 */
	Handler handler2 = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String str = msg.obj.toString();
				if (type.equals("0001")) {
					getWeiXinPayResult(str);
				} else if (type.equals("0002")) {
					getAliPayResult(str);
				} else if (type.equals("0004")) {
					getQianBaoPayResult(str);
				}
				setBtn();
				break;
			}
		}
	};
	/**
	 * @task 按钮状态重置
	 */
	protected void setBtn() {
		order_pay_btn.setClickable(true);
		order_pay_btn.setText("确定支付");
	}
    //微信
	private IWXAPI api;
	/**
	 * The reply must hold data.data with appid, partnerid, prepayid, noncestr, timestamp, package
	 * and sign, and the API is created with that same appid. A non-1 code or a missing field is
	 * only logged.
	 */
	private void getWeiXinPayResult(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if(object.getInt("code")==1){
				JSONObject object3 = object.getJSONObject("data").getJSONObject("data");
				api = WXAPIFactory.createWXAPI(PayMoney_JiaZheng_GongZi.this, object3.getString("appid"));	
				PayReq req = new PayReq();
				req.appId = object3.getString("appid");
				req.partnerId  = object3.getString("partnerid");
				req.prepayId=object3.getString("prepayid");
				req.nonceStr=object3.getString("noncestr");
				req.timeStamp=object3.getString("timestamp");
				req.packageValue=object3.getString("package");
				req.sign=object3.getString("sign");
				api.sendReq(req);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 支付宝
	private void getAliPayResult(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.getInt("code") == 1) {
				// 最终返回的支付需要的东西
				JSONObject object3 = object.getJSONObject("data").getJSONObject(
						"data");
				final String payInfo = object3.getString("PayInfo");
				Pay(object3.getString("PayInfo"));			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 钱包
	private void getQianBaoPayResult(String str) {
		JSONObject object;
		try {
			object = new JSONObject(str);
			if (object.getInt("code") == 1) {
				HttpUtil.showToast(PayMoney_JiaZheng_GongZi.this, "钱包支付成功");
				openNextScreen();
			} else {
				Toast.makeText(PayMoney_JiaZheng_GongZi.this,object.getString("msg"), 1000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread and posts the
	 * result string to mHandler.
	 */
	private void Pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayMoney_JiaZheng_GongZi.this);
				String result = alipay.pay(payInfo);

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
	/**
	 * Runs on the main thread. Only "9000" leaves the screen; "8000" shows a toast and stays, and
	 * any other status shows a failure toast and restores the button.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(PayMoney_JiaZheng_GongZi.this, "支付成功", Toast.LENGTH_SHORT).show();
					openNextScreen();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayMoney_JiaZheng_GongZi.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayMoney_JiaZheng_GongZi.this, "支付失败", Toast.LENGTH_SHORT).show();
						 setBtn();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayMoney_JiaZheng_GongZi.this, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myReceiver);
	}

	/**
	 * 初始化所有支付方式选择按钮
	 */
	private void initRadioButton() {
		// Clears every channel button so that exactly one is checked after a row click.
		for (int i = 0; i < radio.length; i++) {
			radio[i].setChecked(false);
		}
	}
	/**
	 * transType 3 opens JiaZhengBillList and finishes the activity held in
	 * FuGongZiActivity.fugongziactivity. transType 4 opens CommunityJiaZhengActivity and finishes
	 * TemperyEmploy.temperyEmploy. Those static fields are dereferenced, so they must be set. Any
	 * other value only closes this screen.
	 */
	private void openNextScreen() {
//		transType 3工资，4服务费
		if(getIntent().getIntExtra("transType",0)==3){
			startActivity(new Intent(PayMoney_JiaZheng_GongZi.this, JiaZhengBillList.class));
			FuGongZiActivity.fugongziactivity.finish();
		}else if(getIntent().getIntExtra("transType",0)==4){
			startActivity(new Intent(PayMoney_JiaZheng_GongZi.this, CommunityJiaZhengActivity.class));
			TemperyEmploy.temperyEmploy.finish();
		}
		finish();
	}
}
