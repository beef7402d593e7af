/*
 * Takes a recharge order code and amount from the launching intent and lets the user pick WeChat
 * Pay (channel "0001", the default) or Alipay ("0002"). On confirm, a worker thread posts a bill
 * request to "wallet/recharge/bill" under the stored base URL. The response reaches handler2 on
 * the main thread, which either hands the Alipay pay string to a second worker thread running
 * PayTask or builds a WeChat PayReq from the returned fields. Alipay results come back through
 * mHandler, and WeChat completion is picked up by a receiver for "payment_complete". Both success
 * paths open YuEMingXi and finish this screen and the one held in ChongZhi.chongzhi.
 */
package com.cyrerel.shequ.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

/**
 * 充值支付
 * @ClassName: PayMoney_ChongzhiActivity
 */
public class PayMoney_ChongzhiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout pay_moneys_return;
	private Button ok_pay_btn;
	private TextView pay_money_zongjia;
	private RadioButton weixin_btn,zhifubao_btn;
	private RelativeLayout rl_weixin,rl_zhifubao;
	/**
	 * orderCode and amount are the raw intent extras and are sent to the server unchanged; type
	 * holds the channel number chosen by the radio rows.
	 */
	private String orderCode,type,amount;
	private int i=0;
	private RadioButton [] radio;
	private int payState;
	/**
	 * Created in handler2 only after a bill response supplies an appid, so sendPayReq cannot run
	 * before that.
	 */
	private IWXAPI api;
	/**
	 * These seven fields are filled in handler2 from a single bill response and read only by
	 * sendPayReq.
	 */
	private String appIds;  //应用ID
	private String noncestrs;  //随机字符串
	private String packages;
	private String partnerIds;  //商户id
	private String prepayIds; 
	private String timeStamps;  //时间戳
	private String signs;  //微信支付的sign
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_money_chongzhi);
		initView();
		// 注册接收消息
		registBroadcast();
	}
	/**
	 * Message codes: 1 carries an Alipay result string to mHandler, and 2 carries the bill
	 * response text to handler2.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;
		
	public void initView(){
		pay_money_zongjia = (TextView)findViewById(R.id.pay_money_adress);
		weixin_btn =(RadioButton)findViewById(R.id.weixin_btn);
		zhifubao_btn =(RadioButton)findViewById(R.id.zhifubao_btn);
		pay_moneys_return =(LinearLayout) findViewById(R.id.iv_backs);
		ok_pay_btn = (Button)findViewById(R.id.order_pay_btn);
		rl_weixin = (RelativeLayout)findViewById(R.id.rl_weixin);
		rl_zhifubao = (RelativeLayout)findViewById(R.id.rl_zhifubao);
		rl_weixin.setOnClickListener(this);
		rl_zhifubao.setOnClickListener(this);
		// Grouped so initRadioButton can clear both before the tapped row checks its own button,
		// which keeps only one selected.
		radio =new RadioButton[]{
			weixin_btn,zhifubao_btn
		};
		ok_pay_btn.setOnClickListener(this);
		//获取订单编号和金额
		Intent intent = getIntent();
		orderCode =intent.getStringExtra("orderCode");
		amount =intent.getStringExtra("amount");
		//设置文本框，并且格式化
		pay_money_zongjia.setText("￥"+String.format("%.2f", Double.parseDouble(intent.getStringExtra("amount"))));
		ok_pay_btn.setText("确认支付￥"+String.format("%.2f", Double.parseDouble(intent.getStringExtra("amount"))));
		pay_moneys_return.setOnClickListener(this);
		// The checked button and type are set together, so the screen opens matching the "0001"
		// channel below.
		weixin_btn.setChecked(true);
		//默认设置微信支付
		type="0001";
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a true IsSuccess extra acts; any other broadcast leaves the screen open with
			// the button usable.
			if (intent.getExtras().getBoolean("IsSuccess")) {
				PayMoney_ChongzhiActivity.this.startActivity(new Intent(
						PayMoney_ChongzhiActivity.this, YuEMingXi.class));
				PayMoney_ChongzhiActivity.this.finish();
				// Also finishes the activity held in the static ChongZhi.chongzhi field, the same
				// step the Alipay success path takes.
				ChongZhi.chongzhi.finish();
			}
		}
	};
	/**
	 * Registered in onCreate and undone in onDestroy; the filter accepts only the
	 * "payment_complete" action.
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("payment_complete");
		// Priority only matters for ordered broadcasts, where it places this receiver first.
		filter.setPriority(Integer.MAX_VALUE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 the signature permission does the same: other apps cannot hold it.
			registerReceiver(myReceiver, filter, Manifest.permission.PAYMENT_COMPLETE, null);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:
			
			finish();
			break;
		case R.id.rl_weixin:
			// type must change in the same step as the button, because initWeb2 sends type and
			// never reads the button state.
			initRadioButton();
			weixin_btn.setChecked(true);
			 type="0001";
			break;
		case R.id.rl_zhifubao:
			initRadioButton();
			zhifubao_btn.setChecked(true);
			type="0002";
			break;
		case R.id.order_pay_btn:
			// Disabled until handler2 replies, so repeated taps cannot send several bill requests;
			// setBtn turns it back on in each handler2 case.
			ok_pay_btn.setClickable(false);
			initWeb2();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 进行支付
	 * @Title: initWeb2
	 * @return void
	 */
	public void initWeb2(){
		if (type==null) {
			setBtn();
			Toast.makeText(PayMoney_ChongzhiActivity.this, "请先选择充值方式", 0).show();
		}else {
			
			// The wait dialog opened here is dismissed at the top of handler2's dispatchMessage,
			// whatever the message.
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers =HttpUtil.getHeader(PayMoney_ChongzhiActivity.this);
					Map<String, Object> parameters=new HashMap<String, Object>();
				    parameters.put("orderCode", orderCode);
				    parameters.put("amount", amount);
				    // The server receives the channel as "0001" for WeChat or "0002" for Alipay.
				    parameters.put("channelNo", type);
				    try{
					    // Runs on a worker thread because the post blocks. If it returns null or
					    // throws, what 3 is posted to handler2, which dismisses the dialog and
					    // re-enables the button.
					    String result =HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",PayMoney_ChongzhiActivity.this)+"wallet/recharge/bill", headers, parameters);
					    
					    if (result!=null) {
							Message msg =handler2.obtainMessage();
							// The value 2 equals SDK_CHECK_FLAG, the case handler2 parses the
							// response in.
							msg.what=2;
							msg.obj=result;
							handler2.sendMessage(msg);
						}else {
							handler2.sendEmptyMessage(3);
						}
				    }catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 处理充值下单结果，按支付方式发起支付
	 */
	private Handler handler2 =new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			// Because dispatchMessage is overridden rather than handleMessage, this runs first for
			// every message, including the failure code 3.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case SDK_CHECK_FLAG:
				// The button is re-enabled as soon as the bill answer arrives, before the payment
				// app opens, so a failed or cancelled payment leaves it usable.
				setBtn();
				String result2=msg.obj.toString();
				try {
					JSONObject st;
					st =new JSONObject(result2);
					int code = st.getInt("code");
					if (code==1) {
					  // The order data sits two levels deep, as in
					  // {"code":1,"data":{"data":{"PayInfo":"..."}}}. Any code other than 1 ends
					  // silently, and a missing key lands in the JSONException catch.
					  JSONObject data = st.getJSONObject("data").getJSONObject("data");
					  //0002代表是支付宝支付
					  if ("0002".equals(type)) {
							// PayInfo is passed whole to Pay as the Alipay order string.
							String Data =data.getString("PayInfo");
						  Pay(Data);
					  }else if("0001".equals(type)){//微信支付，调用微信的支付接口
						  timeStamps =data.getString("timestamp");
						  signs =data.getString("sign");
						  packages =data.getString("package");
						  partnerIds =data.getString("partnerid");
						  noncestrs =data.getString("noncestr");
						  appIds =data.getString("appid");
						  prepayIds =data.getString("prepayid");
						  // The API object is created for each order with the appid from the
						  // response.
						  api =WXAPIFactory.createWXAPI(PayMoney_ChongzhiActivity.this,appIds);
						  //发送微信支付请求
						  sendPayReq();
					  }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
				
				break;
			case 3:
				setBtn();
				Toast.makeText(PayMoney_ChongzhiActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		
		}
		
	};
	/**
	 * Copies the fields saved in handler2 into a PayReq; this class learns of the outcome only
	 * through the payment_complete receiver.
	 */
	private void sendPayReq() {
		PayReq req = new PayReq();
		req.appId =appIds;
		req.partnerId = partnerIds;
		req.prepayId  = prepayIds;
		req.nonceStr  = noncestrs;
		req.timeStamp = timeStamps;
		req.packageValue = packages;
		req.sign = signs;
		api.sendReq(req);
	}
	
	
	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and hands the
	 * raw result string to mHandler under SDK_PAY_FLAG.
	 */
	private void Pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayMoney_ChongzhiActivity.this);
	            String result = alipay.pay(payInfo);
	            Message msg = new Message();
	           msg.what=SDK_PAY_FLAG;
	           msg.obj=result;
	           mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Called from both handler2 cases and from the null-type path in initWeb2, undoing the
	 * setClickable(false) in onClick.
	 */
	protected void setBtn() {
		  ok_pay_btn.setClickable(true);
	  }
	/**
	 * Created on the main thread with that thread's looper, so the toasts and activity changes
	 * below run there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: 
				// PayResult splits the raw Alipay string, and only its status decides the outcome.
				// "9000" counts as success, "8000" means the payment is still being confirmed and
				// keeps this screen open, and anything else is shown as failure.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayMoney_ChongzhiActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					PayMoney_ChongzhiActivity.this.startActivity(new Intent(
							PayMoney_ChongzhiActivity.this, YuEMingXi.class));
					PayMoney_ChongzhiActivity.this.finish();
					ChongZhi.chongzhi.finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayMoney_ChongzhiActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(PayMoney_ChongzhiActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SDK_CHECK_FLAG:
				Toast.makeText(PayMoney_ChongzhiActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registBroadcast in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(myReceiver);

	}
	/**
	 * Unchecks every payment button; the caller then checks the one for the tapped row.
	 */
	private void initRadioButton(){
		for (int i = 0; i < radio.length; i++) {
			radio[i].setChecked(false);
		}
	}
	
}
