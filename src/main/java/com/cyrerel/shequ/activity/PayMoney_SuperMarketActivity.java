/*
 * Lets the user pick a payment channel for a supermarket order and pay for it. initView reads the
 * order id and amount from the launching intent and defaults the channel to "0001". Each row click
 * clears all five radio buttons, checks one, and stores a channel code in type. The pay button
 * either verifies the wallet payment password (channel "0004") before calling initWeb2, or calls
 * initWeb2 directly. initWeb2 posts the order on a worker thread, and handler2 reads the reply on
 * the UI thread, then hands off to the Alipay SDK through Pay or to the WeChat SDK through
 * sendPayReq.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class PayMoney_SuperMarketActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Order id taken from the "shoppingOrderId" extra and sent unchanged to the payment endpoint.
	 */
	private String shoppingOrderId;
    private LinearLayout pay_moneys_return;
    private Button ok_pay_btn;
    private RadioButton weixin_btn,zhifubao_btn,pocket_btn,xianjin_btn,pos_btn;
    /**
     * Channel code sent as channelNo: rl_weixin sets "0001", rl_zhifubao "0002", rl_pocket "0004",
     * rl_xianjin "0099" and rl_pos "1099"; handler2 branches on these same strings, so a new
     * channel needs a code in both places.
     */
    private String type;
    /**
     * The five channel buttons in one array so initRadioButton can uncheck them together.
     */
    private RadioButton[] radio;
    private TextView jifen;
    private int i=0;
    /**
     * Amount from the "money" extra, 0 when absent; it is only displayed, the server works from
     * the order id.
     */
    private Double money;
    private TextView pay_money_price;//应付金额
	private TextView pay_money_zongjia;
	/**
	 * Created in handler2 only after a WeChat order reply supplies the appid; sendPayReq relies on
	 * it already being set.
	 */
	private IWXAPI api ;//微信支付模块
	private RelativeLayout rl_weixin,rl_zhifubao,rl_pocket,rl_xianjin,rl_pos;
	/**
	 * These seven WeChat request values are copied from the server reply in handler2 just before
	 * sendPayReq reads them.
	 */
	private String timeStamps;
	private String signs;
	private String packages;
	private String partnerIds;
	private String noncestrs;
	private String appIds;
	private String prepayIds;
	private int payState;
	private String amount;
	/**
	 * click is the grey used while a payment is running, unClick the idle colour that setBtn
	 * restores.
	 */
	private int click;
	private int unClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_money_supermarket);
        initView();
        // Built after initView because the button fields are null until findViewById has run.
        radio = new RadioButton[]{weixin_btn,zhifubao_btn,xianjin_btn,pocket_btn,pos_btn};
        registBroadcast() ;
		
	}
    
    
    //注册广播
    private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("payment_complete");
        // Maximum priority plus the PAYMENT_COMPLETE permission on registration means only senders
        // holding that permission can deliver "payment_complete" here.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver, filter, Manifest.permission.PAYMENT_COMPLETE, null);
	}

	public void initView() {
    	// Colours are resolved once here so setBtn and the pay click do not look them up each
    	// time.
    	click = getResources().getColor(R.color.gray);
        unClick = getResources().getColor(R.color.module_bg);
    	pay_money_zongjia = (TextView)findViewById(R.id.pay_money_adress);
        weixin_btn = (RadioButton)findViewById(R.id.weixin_btn);
        zhifubao_btn = (RadioButton)findViewById(R.id.zhifubao_btn);
        pocket_btn = (RadioButton)findViewById(R.id.pocket_btn);
        xianjin_btn = (RadioButton)findViewById(R.id.xianjin_btn);
        pos_btn = (RadioButton)findViewById(R.id.pos_btn);
        pay_moneys_return = (LinearLayout)findViewById(R.id.iv_backs);
        ok_pay_btn = (Button)findViewById(R.id.order_pay_btn);
        pay_money_price = (TextView)findViewById(R.id.pay_money_price);
        rl_weixin = (RelativeLayout)findViewById(R.id.rl_weixin);
        rl_zhifubao = (RelativeLayout)findViewById(R.id.rl_zhifubao);
        rl_pocket = (RelativeLayout)findViewById(R.id.rl_pocket);
        rl_xianjin = (RelativeLayout)findViewById(R.id.rl_xianjin);
        rl_pos = (RelativeLayout)findViewById(R.id.rl_pos);
        jifen = (TextView)findViewById(R.id.jifen);
        rl_weixin.setOnClickListener(this);
        rl_zhifubao.setOnClickListener(this);
        rl_pocket.setOnClickListener(this);
        rl_xianjin.setOnClickListener(this);
        rl_pos.setOnClickListener(this);
        ok_pay_btn.setOnClickListener(this);
        Intent intent = getIntent();
        shoppingOrderId = intent.getStringExtra("shoppingOrderId");
        money = intent.getDoubleExtra("money", 0);
        pay_moneys_return.setOnClickListener(this);
        // WeChat is preselected, so type already holds "0001" before any row is tapped.
        weixin_btn.setChecked(true);
        type = "0001";
        // Two-decimal display, e.g. money 12.5 shows "￥12.50" and a missing extra shows "￥0.00".
        pay_money_price.setText("￥"+String.format("%.2f", money));
        // The int extra is turned into text by concatenation; a missing extra shows "0".
        jifen.setText(intent.getIntExtra("total_jifen", 0)+"");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
		  case R.id.iv_backs:
			  finish();
		      
		  case R.id.rl_weixin:
			  initRadioButton();
			  weixin_btn.setChecked(true);
			  type = "0001";
			  break;
		  case R.id.order_pay_btn:
			  // The button is disabled and greyed before any work so a second tap cannot start a
			  // second payment; the early-exit paths below call setBtn to re-enable it.
			  ok_pay_btn.setClickable(false);
			  ok_pay_btn.setText("正在支付");
			  ok_pay_btn.setBackgroundColor(click);
			  if(type == null){
				  Toast.makeText(this, "请先选择充值方式", Toast.LENGTH_SHORT).show();//请选择
				  break;
			  }
			  
			  if(type == "0004"){
				  // A stored "0" means no payment password exists yet, so the button is restored
				  // and SetPayPassActivity opens instead of the password prompt.
				  if(SharePreferenceUtils.readUser("isSetPayPwd", this).equals("0")){
					  setBtn();
					  startActivity(new Intent(this,SetPayPassActivity.class));
				  }else{
					  getPassWindows();
				  }
			  }else{
				  // Every channel other than the wallet goes straight to the payment request
				  // without a password.
				  initWeb2();
			  }
			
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
	 * Builds a non-cancelable prompt, so the user must press OK or Cancel. Cancel and an empty
	 * (after trim) entry both restore the button; a non-empty entry goes to initPassYanZheng for
	 * server checking.
	 */
	private void getPassWindows() {
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.pay_password_layout,
						null);
		AlertDialog.Builder builders = new AlertDialog.Builder(this);
		builders.setTitle("请输入支付密码");
		builders.setView(textEntryView);
		builders.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText pass_edit = (EditText) textEntryView
								.findViewById(R.id.pass_edit);
						String pass = pass_edit.getText().toString().trim();
						if (TextUtils.isEmpty(pass)) {
							Toast.makeText(PayMoney_SuperMarketActivity.this,
									"请输入支付密码", 1000).show();
							setBtn();
						} else {
							initPassYanZheng(pass);
						}
					}
				});
		builders.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setBtn();
					}
				});
		builders.setCancelable(false);
		builders.show();
	}
	
	/**
	 * Posts payPwd to the wallet verification endpoint off the UI thread. A reply goes to handler
	 * with what 1; a network exception goes to handler2 with what 0, which only dismisses the wait
	 * dialog and restores the button.
	 */
	private void initPassYanZheng(final String pass) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(PayMoney_SuperMarketActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("payPwd", pass);
				try {
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", PayMoney_SuperMarketActivity.this) + "/wallet/verifyPayPwd", headers, parameters);
					if(response!=null){
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the UI thread during construction, so its messages run there. A reply with code 1
	 * means the password was accepted and the payment request follows; any other code, or a reply
	 * that is not valid JSON, restores the button.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				DailogShow.dismissWaitDialog();
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int code = json.getInt("code");
					if (code == 1) {
						initWeb2();
					} else {
						setBtn();
						Toast.makeText(PayMoney_SuperMarketActivity.this,"支付密码输入错误!",1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setBtn();
				}
				break;
			}
		};
	};

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		
	}
	
	/**
	 * Sends shoppingOrderId and the current type to the order payment endpoint on a worker thread.
	 * The reply reaches handler2 as what 2, and exceptions reach it as what 0.
	 */
	public void initWeb2(){
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(PayMoney_SuperMarketActivity.this);
				Map<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("shoppingOrderId", shoppingOrderId);
				parameters.put("channelNo", type);
				try {
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",PayMoney_SuperMarketActivity.this)+"shopping/order/payment", headers, parameters);
					if(response!=null){
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj=response;
						handler2.sendMessage(msg);
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Dismisses the wait dialog and restores the button before looking at the message, so the
	 * button is usable again after both success and failure.
	 */
	private Handler handler2 = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			setBtn();
			switch (msg.what) {
			case 2:
				setBtn();
				String response = msg.obj.toString();
				try {
					JSONObject js_head = new JSONObject(response);
					// For the wallet, the server's msg is shown whatever the code, so the user
					// also sees why a wallet payment was refused.
					if("0004".equals(type)){
						HttpUtil.showToast(PayMoney_SuperMarketActivity.this, js_head.getString("msg"));
					}
					int code = js_head.getInt("code");
					// Code 1: wallet, "0099" and "1099" are settled by the server alone and return
					// to the supermarket screen. For "0002" and "0001" the SDK parameters come
					// from the nested data object.
					if (code == 1) {
						if("0004".equals(type)){
							startActivity(new Intent(PayMoney_SuperMarketActivity.this,CommunitySupermarketActivity1.class));
							finish();
						}else if("0099".equals(type)){
							HttpUtil.showToast(PayMoney_SuperMarketActivity.this, js_head.getString("msg"));
							startActivity(new Intent(PayMoney_SuperMarketActivity.this,CommunitySupermarketActivity1.class));
							finish();
						}else if("1099".equals(type)){
							HttpUtil.showToast(PayMoney_SuperMarketActivity.this, js_head.getString("msg"));
							startActivity(new Intent(PayMoney_SuperMarketActivity.this,CommunitySupermarketActivity1.class));
							finish();
						}
						// Expected shape is {"code":1,"data":{"data":{...}}}; a missing level
						// throws JSONException, which the catch below absorbs.
						JSONObject js_data1 = js_head.getJSONObject("data");
						JSONObject js_data = js_data1.getJSONObject("data");
						if("0002".equals(type)){
							// The server-built PayInfo string is handed to the Alipay SDK
							// unchanged.
							final String PayInfo = js_data.getString("PayInfo");
							Pay(PayInfo);
						}else if("0001".equals(type)){
							timeStamps = js_data.getString("timestamp");
							signs = js_data.getString("sign");
							packages = js_data.getString("package");
							partnerIds = js_data.getString("partnerid");
							noncestrs = js_data.getString("noncestr");
							appIds = js_data.getString("appid");
							prepayIds = js_data.getString("prepayid");
							// The API object is bound to the appid from this reply, so each WeChat
							// payment uses the app the server named.
							api = WXAPIFactory.createWXAPI(PayMoney_SuperMarketActivity.this, appIds);
							sendPayReq();
						}
						
					
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * Copies the seven stored reply values into a PayReq, registers the appid, then sends the
	 * request. It must run after handler2 has filled the fields and created api.
	 */
	private void sendPayReq() {
		PayReq req = new PayReq();
		req.appId = appIds;
		req.partnerId = partnerIds;
		req.prepayId = prepayIds;
		req.nonceStr = noncestrs;
		req.timeStamp = timeStamps;
		req.packageValue = packages;
		req.sign = signs;
		api.registerApp(appIds);
		api.sendReq(req);
	}
	   /**
	    * what values mHandler uses to tell a payment result from a check result.
	    */
	   private static final int SDK_PAY_FLAG = 1;
       private static final int SDK_CHECK_FLAG = 2;
       /**
        * PayTask.pay returns only when the Alipay flow ends, so it runs on its own thread and
        * posts the result string to mHandler as SDK_PAY_FLAG.
        */
       private void Pay(String payInfo) {
    	   Runnable payRunnable = new Runnable() {

               @Override
               public void run() {
                   // 构造PayTask 对象
                   PayTask alipay = new PayTask(PayMoney_SuperMarketActivity.this);
                   // 调用支付接口，获取支付结果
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
	    * Runs on the UI thread and parses the Alipay result string with PayResult. On "9000" it
	    * opens the supermarket screen but does not finish this one.
	    */
	   private Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case SDK_PAY_FLAG: {
	                    PayResult payResult = new PayResult((String) msg.obj);
	                    // 支付宝返回此次支付结果及加签
	                    payResult.getResult();

	                    String resultStatus = payResult.getResultStatus();

	                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                        Toast.makeText(PayMoney_SuperMarketActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		                    startActivity(new Intent(PayMoney_SuperMarketActivity.this,CommunitySupermarketActivity1.class));
	                    } else {
	                        // 判断resultStatus 为非“9000”则代表可能支付失败
	                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	                        if (TextUtils.equals(resultStatus, "8000")) {
	                            Toast.makeText(PayMoney_SuperMarketActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

	                        } else {
	                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
	                            Toast.makeText(PayMoney_SuperMarketActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

	                        }
	                    }
	                    break;
	                }
	                case SDK_CHECK_FLAG: {
	                    Toast.makeText(PayMoney_SuperMarketActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
	                    break;
	                }
	                default:
	                    break;
	            }
	        };
	    };
	    
		/**
		 * 返回键回到社区超市
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back always returns to the supermarket screen and closes this one; the super call's
			// result is still returned.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				startActivity(new Intent(this,CommunitySupermarketActivity1.class));
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
    
    /**
     * Returns the pay button to its idle label, colour and clickable state; counterpart of the
     * disabling done on the pay click.
     */
    protected void setBtn() {
    	ok_pay_btn.setClickable(true);
		ok_pay_btn.setText("确定支付");
		ok_pay_btn.setBackgroundColor(unClick);

	}
    
    /**
	 * 广播接受者
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras(); 
		    // getBoolean yields false when IsSuccess is absent, so only an explicit true leaves
		    // the screen.
		    boolean  IsSuccess = extras.getBoolean("IsSuccess");
		    if(IsSuccess){
		    	startActivity(new Intent(PayMoney_SuperMarketActivity.this,	CommunitySupermarketActivity1.class));
		    	finish();
		    }
		}
	};
	
	/**
	 * 注销 broadcast。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is released with the activity.
		unregisterReceiver(myReceiver);
	}
    
    /**
     * Unchecks all five buttons; the caller then checks one, leaving exactly one selected.
     */
    private void initRadioButton() {
		for(int i=0;i<radio.length;i++){
			radio[i].setChecked(false);
		}
		
	}
}
