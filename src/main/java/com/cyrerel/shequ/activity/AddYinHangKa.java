/*
 * Collects bank card details from a form, validates them on the UI thread, and posts them to the
 * wallet/addBankCard endpoint from a background thread. onClick runs the field checks in a fixed
 * order and shows only the first failing message. When every check passes it disables the submit
 * button and calls initWeb1, which rereads the fields, starts a worker thread, and reports back
 * through handler2 with what=1 for a response body or 2 for a failure. handler2 re-enables the
 * button, shows the server's msg, and closes the screen when code is 1. The string fields are
 * written on the UI thread and read by the worker.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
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

/**
 * Registered as its own click listener for the back area, the submit button and the agreement
 * text, and as the text watcher on the name field only.
 */
public class AddYinHangKa extends BaseActivity implements View.OnClickListener,TextWatcher {
	private EditText et_kahao,et_name,et_kaihus,et_mobile,et_kaihufen;
	private Button bangding_phone_btn;
	/**
	 * Trimmed copies of the form fields, refreshed by onClick, initWeb1 and onTextChanged; the
	 * worker thread in initWeb1 reads them when it builds the request, so it sends whatever was
	 * last copied.
	 */
	private String card,name,hang,mobile,kaihufen;
	private CheckBox cb_agree;
	private TextView tv_xieyi,tv_jiaofei,tv_xiaoqu;
	private ImageView iv_jiaofei;
	private LinearLayout iv_backs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addyinhangka);
		initView();
	}

	public void initView(){
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("添加银行卡");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		et_kahao = (EditText) findViewById(R.id.et_kahao);
		et_name = (EditText) findViewById(R.id.et_name);
		et_kaihus = (EditText) findViewById(R.id.et_kaihus);
		et_kaihufen = (EditText) findViewById(R.id.et_kaihufen);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);

		bangding_phone_btn = (Button) findViewById(R.id.bangding_phone_btn);
		bangding_phone_btn.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);

		// Only edits to the name trigger onTextChanged, which then recopies all five fields, not
		// just the name.
		et_name.addTextChangedListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_xieyi:
			Intent intent = new Intent(AddYinHangKa.this,XieYiGuiZe.class);
			startActivity(intent);
			break;
		case R.id.bangding_phone_btn:
			name = et_name.getText().toString().trim();
			card = et_kahao.getText().toString().trim();
			mobile = et_mobile.getText().toString().trim();
			hang = et_kaihus.getText().toString().trim();
			// Checks run top to bottom and stop at the first failure; for example a 17-digit card
			// fails the length check before the name is looked at, and only 16 or 19 characters
			// pass.
			if(TextUtils.isEmpty(card)){
				Toast.makeText(AddYinHangKa.this, "银行卡不可以为空！", 1000).show();
			}else if(card.length()!=16&&card.length()!=19){
				Toast.makeText(AddYinHangKa.this, "银行卡输入有误！", 1000).show();
			}else if(TextUtils.isEmpty(name)){
				Toast.makeText(AddYinHangKa.this, "联系人不可以为空！", 1000).show();
			}else if(StringUtil.getCharacterNum(name)<2){
				Toast.makeText(AddYinHangKa.this, "请取一个长点的名字！", 1000).show();
			}else if(StringUtil.getCharacterNum(name)>32){
				Toast.makeText(AddYinHangKa.this, "名字不要太长！", 1000).show();
			}else if(TextUtils.isEmpty(hang)){
				Toast.makeText(AddYinHangKa.this, "开户银行不可以为空！", 1).show();
			}else if(StringUtil.getCharacterNum(hang)<2){
				Toast.makeText(AddYinHangKa.this, "输入太短！", 1000).show();
			}else if(StringUtil.getCharacterNum(hang)>32){
				Toast.makeText(AddYinHangKa.this, "输入不要太长！", 1000).show();
			}else if(TextUtils.isEmpty(mobile)){
				Toast.makeText(AddYinHangKa.this, "请输入手机号！", 1).show();
			}else if(mobile.length()!=11){
				Toast.makeText(AddYinHangKa.this, "输入手机号有误！", 1).show();
			}else if(!cb_agree.isChecked()){
				Toast.makeText(AddYinHangKa.this, "必须选中同意协议！", 1).show();
			}else{
				// Taps are blocked while the request is in flight; handler2 makes the button
				// clickable again on both the success and the failure message.
				bangding_phone_btn.setClickable(false);
				initWeb1();
			}
			break;

		case R.id.iv_backs:
			AddYinHangKa.this.finish();
			break;	
		}
	}
	public void initWeb1(){
		// The fields are read again here, including kaihufen, which onClick neither reads nor
		// validates, so it may be sent empty.
		card = et_kahao.getText().toString().trim();
		name = et_name.getText().toString().trim();
		hang = et_kaihus.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		kaihufen = et_kaihufen.getText().toString().trim();
		// Repeats the emptiness and agreement checks, so a direct call to initWeb1 still refuses
		// an incomplete form.
		if(TextUtils.isEmpty(card)||TextUtils.isEmpty(name)||TextUtils.isEmpty(hang)||TextUtils.isEmpty(mobile)){
			Toast.makeText(AddYinHangKa.this, "请先完善信息", 0).show();
			return;
		}else if(!cb_agree.isChecked()){
			Toast.makeText(AddYinHangKa.this, "请先同意快捷支付协议", 0).show();
			return;
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Network I/O runs off the UI thread; results go back through handler2 because
					// views may only be touched on the main thread.
					Header[] header = HttpUtil.getHeader(AddYinHangKa.this);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cardholderName", name);
					// The card number is sent under the key bankCode and the kaihufen field under
					// openingBank.
					map.put("bankCode", card);
					map.put("openingBank", kaihufen);
					map.put("bankName", hang);
					map.put("reservedPhoneNumber", mobile);
					try {
						// The base URL is read from shared preferences under USER_APP_BASE_URL and
						// the path is appended with no separator, so the stored value has to end
						// with a slash.
						String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", AddYinHangKa.this)+"wallet/addBankCard", header, map);
						if(post!=null){
							Message message = handler2.obtainMessage();
							message.what = 1;
							message.obj = post;
							handler2.sendMessage(message);
						}else{
							handler2.sendEmptyMessage(2);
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
	}
	/**
	 * Created on the main thread when the activity is constructed, so its messages run there;
	 * dispatchMessage is overridden, so every message is handled by this code directly.
	 */
	private Handler handler2 = new Handler(){
		public void dispatchMessage(Message msg) {
			String s = null;
			switch (msg.what) {
			case 1:
				bangding_phone_btn.setClickable(true);
				s = msg.obj.toString();
				try {
					// A body that is not JSON or lacks msg or code throws JSONException, which is
					// only logged; the button is already clickable again, so the user can retry.
					JSONObject jObject = new JSONObject(s);
					Toast.makeText(AddYinHangKa.this, jObject.getString("msg"), 0).show();
					// Only code 1 counts as success and closes the screen; any other code leaves
					// the form open, with the server's msg already shown.
					if(jObject.getInt("code")==1){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				bangding_phone_btn.setClickable(true);
				Toast.makeText(AddYinHangKa.this, "添加失败，请重试", 0).show();
				break;

			default:
				break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Finishes explicitly on back, then still passes the event on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Runs on every keystroke in the name field and recopies every field.
		card = et_kahao.getText().toString().trim();
		name = et_name.getText().toString().trim();
		hang = et_kaihus.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		kaihufen = et_kaihufen.getText().toString().trim();
	}
}
