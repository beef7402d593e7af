/*
 * Shows a property bill for confirmation and submits it to the server before payment. onCreate
 * looks up the views, then fills them from the intent extras for house name, total amount and
 * address. Tapping the pay button posts the bill merge id and bill type to the confirmPay endpoint
 * on a background thread. handler2 carries the reply back to the main thread, where it either
 * opens PayMoneyActivity with the server's order and balance figures or shows a failure toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
	private Button order_pay_btn,co_paymsg;
	private TextView co_adress,co_huzhu,co_paymoney;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_jiaofei,tv_xiaoqu;
	private Double  totalAmount;
	private String propertyBillMergeId;
	/**
	 * Public static reference that onCreate sets to the instance being created, so it points at
	 * the most recently created screen.
	 */
	public static ConfirmOrderActivity cofirmorderactivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_zhu);
		cofirmorderactivity = this;
		init();
		// Must run after init, because getIntentMsg writes to the TextViews that init looks up.
		getIntentMsg();

	}
	private void getIntentMsg() {
		co_huzhu.setText(getIntent().getStringExtra("houseName"));
		// The "#0.00" pattern always gives two decimals, so an extra of 12.5 shows as "￥12.50" and
		// a missing extra falls back to 0.00 and shows "￥0.00".
		DecimalFormat df = new DecimalFormat("#0.00");
		co_paymoney.setText("￥"+df.format(getIntent().getDoubleExtra("totalAmount", 0.00)));
		// The key "biilAddress" must match, spelling included, the key the starting Intent used,
		// or the address field is left empty.
		co_adress.setText(getIntent().getStringExtra("biilAddress"));
	}


	private void init() {
		order_pay_btn = (Button) findViewById(R.id.order_pay_btn);
		co_paymsg = (Button) findViewById(R.id.co_paymsg);
		co_adress= (TextView) findViewById(R.id.co_adress);
		co_huzhu= (TextView) findViewById(R.id.co_huzhu);
		co_paymoney= (TextView) findViewById(R.id.co_paymoney);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei= (ImageView) findViewById(R.id.iv_jiaofei);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		// Only the header text is hidden; iv_jiaofei stays clickable and opens
		// PublicMessageActivity.
		tv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu.setText("确认账单");
		iv_jiaofei.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		order_pay_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.order_pay_btn:
			/**
			 * 提交账单
			 */
			initWebConPay();
			break;
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(ConfirmOrderActivity.this, PublicMessageActivity.class));
			break;
		default:
			break;
		}
	}
/**
 * 提交物业缴费账单
 */
private void initWebConPay() {
	// The wait dialog is closed only by handler2, and handler2 gets a message when the post
	// returns a non-null result or fails.
	DailogShow.showWaitDialog(ConfirmOrderActivity.this);
	new Thread(new Runnable() {
		@Override
		public void run() {
			Header[] headers = HttpUtil.getHeader(ConfirmOrderActivity.this);
			Map<String, Object> params = new HashMap<String, Object>();
			// The server's orderId parameter is filled from the propertyBillMergeId extra, not
			// from the propertyBillMergeId field.
			params.put("orderId", getIntent().getStringExtra("propertyBillMergeId"));
			params.put("billType", getIntent().getStringExtra("billType"));
			try {
				// The path is appended directly to the stored base URL, so the stored value must
				// end with its own separator.
				String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", ConfirmOrderActivity.this) + "property/confirmPay", headers, params);
				
				if (result != null) {
					Message msg = handler2.obtainMessage();
					msg.what = 0;
					msg.obj = result;
					handler2.sendMessage(msg);
				} else {
					handler2.sendEmptyMessage(1);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler2.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				handler2.sendEmptyMessage(1);
			}
		}
	}).start();
}
/**
* 提交账单成功返回的数据
* @param result
*/
private void getConPayMsg(String result) {
	try {
		JSONObject jsonObject =new JSONObject(result);
		int code = jsonObject.getInt("code");
		if (code == 1) {
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			// These reads discard their values; each throws JSONException if its key is missing,
			// which sends control to the failure toast before any Intent is built.
			jsonObject2.getString("orderId");
			jsonObject2.getString("orderCode");
			jsonObject2.getDouble("totalAmount");
			jsonObject2.getDouble("avlBal");
			jsonObject2.getDouble("avlIntegration");
			jsonObject2.getInt("integralRate");
			Intent payMoneyIntent = new Intent(ConfirmOrderActivity.this, PayMoneyActivity.class);
			payMoneyIntent.putExtra("orderId", jsonObject2.getString("orderId"));
			payMoneyIntent.putExtra("orderCode", jsonObject2.getString("orderCode"));
			payMoneyIntent.putExtra("billType", getIntent().getStringExtra("billType"));
			payMoneyIntent.putExtra("totalAmount", jsonObject2.getDouble("totalAmount"));
			payMoneyIntent.putExtra("avlBal", jsonObject2.getDouble("avlBal"));
			// avlIntegration and integralRate are passed as ints, so getInt truncates a fractional
			// value, for example 12.7 becomes 12.
			payMoneyIntent.putExtra("avlIntegration", jsonObject2.getInt("avlIntegration"));
			payMoneyIntent.putExtra("integralRate", jsonObject2.getInt("integralRate"));
			startActivity(payMoneyIntent);
		}else {
			Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_LONG).show();
		}
	} catch (JSONException e) {
		e.printStackTrace();
		Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_LONG).show();
	}
}
/**
 * Created during field initialisation on the main thread, so messages from the worker thread run
 * on the UI thread. dispatchMessage is overridden so the wait dialog closes before any case is
 * handled.
 */
private Handler handler2 = new Handler() {
	@Override
	public void dispatchMessage(Message msg2) {
		DailogShow.dismissWaitDialog();
		switch (msg2.what) {
		case 0:
			// Only what 0 carries an obj; the worker sets it to the non-null response string.
			String strresult2 = msg2.obj.toString();
			getConPayMsg(strresult2);
			break;
		case 1:
			Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_LONG).show();
			break;
		}
	}
};
}
