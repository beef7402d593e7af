/*
 * Shows an amount passed in by intent and lets the user pay it through one of five channels, each
 * mapped to a channel code string held in type. Pressing the pay button disables it and then
 * either sends the wallet channel through a password dialog and a verification request, or goes
 * straight to the bill request. Both requests run on worker threads and report back through
 * handlers on the main thread. The bill response either closes the page for the wallet, cash and
 * POS channels or carries signed data that is handed to the Alipay or WeChat SDK. Alipay results
 * return through mHandler, and a "payment_complete" broadcast registered in onCreate closes the
 * page on success.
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
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 缴纳费用
 */
public class PayMoney_JiaZhengActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Row shown only when transType is 2, holding the points text set in initView.
	 */
	private RelativeLayout jifen_relative;
	private TextView jifen;
	
	private LinearLayout iv_backs;
	private RelativeLayout rl_weixin,rl_zhifubao,rl_pocket,rl_xianjin,rl_pos;
	private TextView tv_xiaoqu;
	private TextView pay_money_price;// 业主缴纳价格
	private TextView tv_pay_state;
	private IWXAPI api; // 微信支付接口参数

	private String timeStamps; // 微信支付值

	private String signs; // 微信支付值

	private RadioButton weixin_btn,zhifubao_btn,pocket_btn,xianjin_btn,pos_btn;
	/**
	 * All five radio buttons, so initRadioButton can clear them together before a row click checks
	 * exactly one.
	 */
	private RadioButton radio[];
	/**
	 * Channel code sent as channelNo: "0001" WeChat, "0002" Alipay, "0004" wallet, "0099" cash,
	 * "1099" POS; initView starts it at "0001".
	 */
	private String type; // 微信,支付宝,pocket充值提交
	private Button order_pay_btn;
	private String money;
	
	private int click,unClick;

	// 创建一个数字格式对象
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Filled from the WeChat prepay response in handler2 and read by sendPayReq, so they must be
	 * set before that call.
	 */
	private String packages, partnerIds, noncestrs, appIds, prepayIds;// 微信支付值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymoney_jiazheng); // 缴纳费用页面
		initView();
		registBroadcast();
	}

	/*
	 * 注册广播
	 */
	private void registBroadcast(){
		IntentFilter f = new IntentFilter();
		f.addAction("payment_complete");
		// Only broadcasts from senders holding the app's PAYMENT_COMPLETE permission reach
		// myReceiver; onDestroy unregisters it.
		f.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, f, Manifest.permission.PAYMENT_COMPLETE, null);
	}
	
	private void initView() { // 初始化控件
		jifen_relative = (RelativeLayout) findViewById(R.id.jifen_relative);
		jifen = (TextView) findViewById(R.id.jifen);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		pay_money_price = (TextView) findViewById(R.id.pay_money_price);
		tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
		weixin_btn = (RadioButton) findViewById(R.id.weixin_btn);
		zhifubao_btn = (RadioButton) findViewById(R.id.zhifubao_btn);
		pocket_btn = (RadioButton) findViewById(R.id.pocket_btn);
		xianjin_btn = (RadioButton) findViewById(R.id.xianjin_btn);
		pos_btn = (RadioButton) findViewById(R.id.pos_btn);
		radio = new RadioButton[]{weixin_btn,zhifubao_btn,pocket_btn,xianjin_btn,pos_btn};
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_pocket = (RelativeLayout) findViewById(R.id.rl_pocket);
		rl_xianjin = (RelativeLayout) findViewById(R.id.rl_xianjin);
		rl_pos = (RelativeLayout) findViewById(R.id.rl_pos);
		rl_weixin.setOnClickListener(this);
		rl_zhifubao.setOnClickListener(this);
		rl_pocket.setOnClickListener(this);
		rl_xianjin.setOnClickListener(this);
		rl_pos.setOnClickListener(this);
		weixin_btn.setChecked(true);
		type = "0001";
		order_pay_btn = (Button) findViewById(R.id.order_pay_btn);
		// payAmount must be a numeric string, or parseDouble throws and page creation fails;
		// "12.5" is shown as ￥12.50 by the "#0.00" pattern, while the raw string is what initWeb2
		// later sends.
		pay_money_price.setText("￥" + df.format(Double.parseDouble(getIntent().getStringExtra("payAmount"))));
		iv_backs.setOnClickListener(this);
		order_pay_btn.setOnClickListener(this);
		// transType 1 labels a deposit, 2 a service fee with points; any other value keeps the
		// layout's default label.
		if(getIntent().getIntExtra("transType",0) == 1){
			tv_pay_state.setText("押金总价");
		}else if (getIntent().getIntExtra("transType",0) == 2){
			tv_pay_state.setText("服务费总价");
			jifen_relative.setVisibility(View.VISIBLE);
			jifen.setText("支付完成您可获得"+getIntent().getIntExtra("totalIntegration", 0)+"积分");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs: // 返回键
			finish();
			break;
		case R.id.order_pay_btn: // 支付按钮
			// Disabled before any branch so repeated taps cannot start a second request; setBtn
			// restores it.
			order_pay_btn.setClickable(false);
			order_pay_btn.setText("正在支付");
			if (type == null) {
				Toast.makeText(PayMoney_JiaZhengActivity.this, "请先选择充值方式",
						Toast.LENGTH_SHORT).show();
			} else if(type=="0004"){  // pocket充值
				// A stored "0" means no payment password exists yet, so the button is restored and
				// the user is sent to set one instead of paying.
				if(SharePreferenceUtils.readUser("isSetPayPwd", PayMoney_JiaZhengActivity.this).equals("0")){// 未设置支付密码
					setBtn();
					Intent intent = new Intent(PayMoney_JiaZhengActivity.this,SetPayPassActivity.class);
					startActivity(intent);
				}else{ //已经设置过支付密码
					getPassWindows();
				}
			}else {
				initWeb2();
			}
			break;
		// Each row click clears every radio button, checks its own and sets the matching channel
		// code.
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
     * Builds a non-cancelable password dialog, so the back key cannot dismiss it; the user must
     * press a button. Cancel and an empty entry restore the pay button, and a non-empty entry goes
     * to initPassYanZheng.
     */
    private void getPassWindows()
    {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.pay_password_layout, null);
		AlertDialog.Builder builders = new AlertDialog.Builder(this);
		builders.setTitle("请输入支付密码");
		builders.setView(textEntryView);// 设置对话框显示的View对象
		builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				EditText pass_edit = (EditText) textEntryView.findViewById(R.id.pass_edit);
				final String pass = pass_edit.getText().toString().trim(); // 输入的支付密码
				// An empty or whitespace-only entry is rejected locally without any network
				// request.
				if(TextUtils.isEmpty(pass)){
					Toast.makeText(PayMoney_JiaZhengActivity.this, "请输入支付密码", 1000).show();
					setBtn();
				}else{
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
		builders.setCancelable(false);
		builders.show();
    }
	
	/**
	 * Posts the password to /wallet/verifyPayPwd on a worker thread behind a wait dialog; a
	 * non-null body arrives at handler as what 1, while a null body or an I/O error arrives as
	 * what 3.
	 */
	private void initPassYanZheng(final String str){ // 验证密码是否正确
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(PayMoney_JiaZhengActivity.this);
				Map<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("payPwd", str);
				String url;
				try {
					url = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", PayMoney_JiaZhengActivity.this)+ "/wallet/verifyPayPwd", headers, parameters);
					if (url != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = url;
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
	
	private Handler handler = new Handler(){
		// dispatchMessage is overridden so the wait dialog is dismissed for every message before
		// the switch runs.
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Code 1 means the password matched and chains to the bill request, which
					// shows its own wait dialog.
					if (jsonObject.getInt("code") == 1) {
						initWeb2();
					}else{
						setBtn();
						Toast.makeText(PayMoney_JiaZhengActivity.this, "支付密码输入错误!", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setBtn();
					Toast.makeText(PayMoney_JiaZhengActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				setBtn();
				Toast.makeText(PayMoney_JiaZhengActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the order id, channel code, raw payAmount string, transType and an empty remark; type
	 * is read when the worker thread runs. A non-null body goes to handler2 as what 2, and a
	 * failure goes as what 3.
	 */
	public void initWeb2() { // 第2次网络请求
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(PayMoney_JiaZhengActivity.this);
				Map<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("orderId", getIntent().getStringExtra("orderId"));
				parameters.put("channelNo", type);
				parameters.put("payAmount",  getIntent().getStringExtra("payAmount"));
				parameters.put("transType", getIntent().getIntExtra("transType",0));
				parameters.put("tradingRemark", "");
				String url;
				try {
					url = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", PayMoney_JiaZhengActivity.this)+ "domesticPayment/bill", headers, parameters);
					if (url != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = url;
						handler2.sendMessage(msg);
					} else {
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

	Handler handler2 = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				// The button is restored first, so each later branch, including a JSON error,
				// leaves it usable.
				setBtn();
				String str = msg.obj.toString();
				try {
					JSONObject object1 = new JSONObject(str);
					// For the wallet channel the server's msg is shown whatever the code is, so a
					// refusal is also reported.
					if(("0004").equals(type)){
						HttpUtil.showToast(PayMoney_JiaZhengActivity.this, object1.getString("msg"));
					}
					// On code 1, wallet, cash and POS channels navigate and finish here; Alipay
					// and WeChat read the nested object, for example
					// {"code":1,"data":{"data":{"PayInfo":"..."}}}.
					if(object1.getInt("code") == 1){
						if(("0004").equals(type)){
							if(getIntent().getIntExtra("transType",0)==1){
								startActivity(new Intent(PayMoney_JiaZhengActivity.this,CommunityJiaZhengActivity.class)); // 充值成功返回首页
								FuYaJinActivity.fuyajinactivity.finish();
							}else if(getIntent().getIntExtra("transType",0)==2){
								startActivity(new Intent(PayMoney_JiaZhengActivity.this,JiaZhengBillList.class)); // 支付成功进入账单列表
							}
							finish();
						}else if(("0099").equals(type)){
							HttpUtil.showToast(PayMoney_JiaZhengActivity.this, object1.getString("msg"));
							startActivity(new Intent(PayMoney_JiaZhengActivity.this,CommunityJiaZhengActivity.class)); // 充值成功返回首页
							finish();
						}else if(("1099").equals(type)){
							HttpUtil.showToast(PayMoney_JiaZhengActivity.this, object1.getString("msg"));
							startActivity(new Intent(PayMoney_JiaZhengActivity.this,CommunityJiaZhengActivity.class)); // 充值成功返回首页
							finish();
						}
						JSONObject object = object1.getJSONObject("data");
						JSONObject object2 = object.getJSONObject("data");
						if(("0002").equals(type)){
							String PayInfo = object2.getString("PayInfo");  // 支付宝充值
							Pay(PayInfo);
						}else if(("0001").equals(type)){
							timeStamps = object2.getString("timestamp");
							signs = object2.getString("sign");
							packages = object2.getString("package");
							partnerIds = object2.getString("partnerid");
							noncestrs = object2.getString("noncestr");
							appIds = object2.getString("appid");
							prepayIds = object2.getString("prepayid");
							// The API object is created from the returned appid before sendPayReq
							// uses it.
							api = WXAPIFactory.createWXAPI(PayMoney_JiaZhengActivity.this, appIds); // 获取第一步的appid
							sendPayReq();
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged; the button was already restored above.
					e.printStackTrace();
				}
			break;
			case 3:
				setBtn();
				Toast.makeText(PayMoney_JiaZhengActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void setBtn() {
		order_pay_btn.setClickable(true);
		order_pay_btn.setText("确定支付");
	}

	/**
	 * Receives Alipay results from Pay's thread; unlike the other handlers it uses handleMessage
	 * and dismisses no dialog. On any status other than "9000" it only shows a toast and the page
	 * stays open.
	 */
	private Handler mHandler = new Handler() { // 支付宝支付
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayMoney_JiaZhengActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
					if(getIntent().getIntExtra("transType",0)==1){
						startActivity(new Intent(PayMoney_JiaZhengActivity.this,CommunityJiaZhengActivity.class)); // 充值成功返回首页
						FuYaJinActivity.fuyajinactivity.finish();
					}else if(getIntent().getIntExtra("transType",0)==2){
						startActivity(new Intent(PayMoney_JiaZhengActivity.this,JiaZhengBillList.class)); // 支付成功进入账单列表
					}
					finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayMoney_JiaZhengActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayMoney_JiaZhengActivity.this, "支付失败",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayMoney_JiaZhengActivity.this, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Compile-time constants, so mHandler's switch can use them even though they are declared
	 * after it.
	 */
	private static final int SDK_PAY_FLAG = 1; // 支付宝支付
	private static final int SDK_CHECK_FLAG = 2;

	/** 微信独立支付 */
	private void sendPayReq() {
		// Copies the seven prepay values from handler2 into the request, registers the returned
		// appid, then sends; api must already exist.
		PayReq req = new PayReq();
		req.appId = appIds;// 第一步请求的appid
		req.partnerId = partnerIds;// 商家ID
		req.prepayId = prepayIds;// 预支付ID
		req.nonceStr = noncestrs;// 随机字符串
		req.timeStamp = timeStamps;// 时间戳
		req.packageValue = packages;
		req.sign = signs;// 第2步生成的签名
		api.registerApp(appIds);// 第一步请求的appid
		api.sendReq(req);
	}

	/**
	 * PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread and posts the
	 * result string to mHandler as SDK_PAY_FLAG.
	 */
	private void Pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayMoney_JiaZhengActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {  
        	// Only a true IsSuccess extra leads to navigation; a false value leaves the page open.
        	if(intent.getExtras().getBoolean("IsSuccess")){
        		if(getIntent().getIntExtra("transType",0)==1){
					startActivity(new Intent(PayMoney_JiaZhengActivity.this,CommunityJiaZhengActivity.class)); // 充值成功返回首页
					FuYaJinActivity.fuyajinactivity.finish();
				}else if(getIntent().getIntExtra("transType",0)==2){
					startActivity(new Intent(PayMoney_JiaZhengActivity.this,JiaZhengBillList.class)); // 支付成功进入账单列表
				}
				finish();
        	}
        } 
	};  
	
    @Override  
    protected void onDestroy() {  
    	super.onDestroy();
        // Unregisters the receiver registered in onCreate, so the two calls stay paired across the
        // activity's life.
        unregisterReceiver(myReceiver);
    }
	
	/**
	 * Unchecks every radio button; callers check the chosen one right after.
	 */
	private void initRadioButton(){
		for(int i=0; i<radio.length; i++){
			radio[i].setChecked(false);
		}
	}
}
