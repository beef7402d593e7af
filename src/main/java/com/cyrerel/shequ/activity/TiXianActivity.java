/*
 * Lets the user withdraw wallet balance to a chosen bank card. onStart shows the card passed in
 * the intent, and afterTextChanged keeps the typed amount in str_money. The confirm button checks
 * the card, the amount, the stored balance and a minimum of 200. It then either sends the user to
 * set a payment password or asks for it in a dialog. initPassYanZheng verifies the password on a
 * worker thread, and handler passes the reply back to the main thread. On success, initWeb2 posts
 * the withdrawal, and handler2 shows the server's message and closes the screen when the code is
 * 1.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	
	//提现至
	private LinearLayout tixian_into;
	//返回
	private LinearLayout iv_backs;
	
	//顶部文字
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	
	//银行卡信息
	private TextView tv_card;
	//可提现余额
	private TextView tv_keti;
	
	private Button oks_btn;
	
	//提现
	private EditText et_money;
	/**
	 * Copy of the amount box, refreshed on every edit. It is null until the first edit, so the
	 * TextUtils.isEmpty check in onClick covers both null and an empty string.
	 */
	private String str_money;
	
	/**
	 * Read from the "userId" extra in onStart and sent as the userBankId parameter of the withdraw
	 * request.
	 */
	private String id;
	private String card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian);
		
		initView();
	}
	
	
	/**
	 * Runs each time the screen becomes visible, so the extras are read again on every return. The
	 * card line is filled only when both "userId" and "card" are present; otherwise tv_card keeps
	 * its layout text.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		id = intent.getStringExtra("userId");
		card = intent.getStringExtra("card");
		if(id!=null&&card!=null){
			String bankName = intent.getStringExtra("bankName");
			tv_card.setText(bankName+"("+card+")");
		}
	}


	//初始化
	public void initView(){
		
		tixian_into = (LinearLayout)findViewById(R.id.tixian_into);
		
		tv_xiaoqu = (TextView)findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("提现");
		
		tv_jiaofei = (TextView)findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setText("提现明细");
		// Changes the existing layout params in place; setMargins takes pixel values, so the right
		// margin is 18 px, not 18 dp.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv_jiaofei.getLayoutParams();
		layoutParams.setMargins(0, 0, 18, 0);
		
		iv_backs = (LinearLayout)findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		tv_jiaofei.setOnClickListener(this);
		
		iv_jiaofei = (ImageView)findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE); //隐藏
		
		//选择银行卡信息
		tv_card = (TextView)findViewById(R.id.tv_card);
		
		//提取金额
		et_money = (EditText)findViewById(R.id.et_money);
		tv_keti = (TextView)findViewById(R.id.tv_keti);
		
		oks_btn = (Button)findViewById(R.id.oks_btn);
		
		// Shows the balance stored under "yue", the same value the confirm button compares the
		// amount against.
		tv_keti.setText("￥"+SharePreferenceUtils.read("yue", this));
		
		tixian_into.setOnClickListener(this);
		
		et_money.addTextChangedListener(this);
		oks_btn.setOnClickListener(this);
		
		//设置价格输入
		StringUtil.setPricePoint(et_money);
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			TiXianActivity.this.finish();
			break;
		case R.id.tv_jiaofei:
				Intent intent = new Intent(TiXianActivity.this,TiXianMingXiActivity.class);
				startActivity(intent);
			break;
		// Opens the card chooser with type "tixian" and finishes this screen, so any amount
		// already typed is dropped.
		case R.id.tixian_into:
				Intent intent1 = new Intent(TiXianActivity.this,ChoiceYinHangKaActivity.class);
				intent1.putExtra("type", "tixian");
				startActivity(intent1);
				finish();
			break;
		case R.id.oks_btn:
			//提现
			if(TextUtils.isEmpty(tv_card.getText().toString().trim())){
				Toast.makeText(TiXianActivity.this, "请选择提现到的银行卡", 1000).show();
			}else{
				if(TextUtils.isEmpty(str_money)){
					Toast.makeText(TiXianActivity.this, "请先输入提现金额！", Toast.LENGTH_SHORT).show();
				}else{
					// Both strings are parsed as doubles. With amount "250.5" and balance "300",
					// 250.5 ≤ 300 and 250.5 ≥ 200, so the flow reaches the payment password step.
					if(Double.parseDouble(str_money)>Double.parseDouble(SharePreferenceUtils.read("yue", this))){
						Toast.makeText(TiXianActivity.this, "提现金额不可以大于余额！", Toast.LENGTH_SHORT).show();
					}else{
						if(Double.parseDouble(str_money)<200){
							Toast.makeText(TiXianActivity.this, "最少提现金额为200！", Toast.LENGTH_SHORT).show();
						}else{
							// "0" sends the user to SetPayPassActivity instead of the password
							// dialog; the withdrawal is not resumed from here afterwards.
							if(SharePreferenceUtils.readUser("isSetPayPwd", this).equals("0")){
								Intent intent2 = new Intent(TiXianActivity.this,SetPayPassActivity.class);
								startActivity(intent2);
							}else{
								getPassWindows();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取输入密码界面
	 */
	private void getPassWindows(){
		final View textEntryView = LayoutInflater.from(TiXianActivity.this).inflate(R.layout.pay_password_layout, null);
		AlertDialog.Builder builders = new AlertDialog.Builder(TiXianActivity.this);
		builders.setTitle("请输入支付密码");
		builders.setView(textEntryView);
		builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The field is looked up only when the positive button is pressed. AlertDialog
				// buttons dismiss the dialog, so an empty password shows the toast and the user
				// must press confirm again.
				EditText pass_edit = (EditText)textEntryView.findViewById(R.id.pass_edit);
				String pass = pass_edit.getText().toString().trim();
				if(TextUtils.isEmpty(pass)){
					Toast.makeText(TiXianActivity.this, "请输入支付密码", 1000).show();
				}else{
					initPassYanZheng(pass);
				}
			}
		});
		builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Back and outside taps do not close the dialog; only its two buttons do.
		builders.setCancelable(false);
		builders.show();
	}
	
	/**
	 * 验证支付密码
	 * @param pass
	 */
	private void initPassYanZheng(final String pass){
		// The wait dialog is dismissed only by a handler message: what 1 for a non-null response,
		// what 2 when the request fails.
		DailogShow.showWaitDialog(this);
		// The request runs off the main thread because Android rejects network calls there.
		// Results come back as handler messages so that UI work happens on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TiXianActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("payPwd", pass);
				try {
					String res = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TiXianActivity.this)+"/wallet/verifyPayPwd", headers, params);
					if(res!=null){
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = res;
						handler.sendMessage(msg);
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
	 * Created as a field initializer on the main thread, so it is bound to the main looper.
	 * Overriding dispatchMessage closes the wait dialog for every message before the switch. Code
	 * 1 from the verify call starts initWeb2, any other code shows the wrong-password toast, and a
	 * JSON error is only logged.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
		DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				Toast.makeText(TiXianActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int code = json.getInt("code");
					if(code==1){
						initWeb2();
					}else{
						Toast.makeText(TiXianActivity.this, "支付密码输入错误!", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	//接口
	public void initWeb2(){
		
		// Clears focus and hides the keyboard before the second wait dialog appears over the form.
		et_money.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_money.getWindowToken(), 0);
		
		DailogShow.showWaitDialog(TiXianActivity.this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TiXianActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				// str_money is read on the worker thread when the request is built; it is the
				// value already checked in onClick.
				params.put("amount", str_money);
				params.put("userBankId", id);
				try {
					String doget = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",TiXianActivity.this)+"wallet/withdraw", headers, params);
					if (doget!=null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = doget;
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	//处理数据
	private Handler handler2 = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 2:
				Toast.makeText(TiXianActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String string = msg.obj.toString();
				
				try {
					JSONObject json = new JSONObject(string);
					
					Toast.makeText(TiXianActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					
					int code = json.getInt("code");
					if(code==1){
						TiXianActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * beforeTextChanged and onTextChanged are required by TextWatcher but unused; only
	 * afterTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trims the text, so " 250 " is stored as "250" before the checks and the request.
		str_money = et_money.getText().toString().trim();
	}
}
