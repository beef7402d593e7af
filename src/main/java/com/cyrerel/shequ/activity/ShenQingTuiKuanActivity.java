/*
 * Shows an order passed in the launching Intent under "list" and lets the user submit a refund
 * request with a written reason. getMsg fills the totals, the item count and the item list from
 * that order. The refund button checks the reason, asks for confirmation in a dialog, then
 * initWebTuiKuan posts shoppingOrderId and refundReason to the stored base URL plus "order/refund"
 * on a background thread. The result returns to the main thread through handler: what=1 carries
 * the response text and what=2 marks a network failure. On success the screen closes; otherwise it
 * stays open.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ShangChaoOrderAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenQingTuiKuanActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private Button tuikuan;
	private TextView good_amount,tv_totalmoney,tv_yunfei,tv_shiji_paymoney;
	private ListView good_listview;
	private EditText ed_tuikuan;
	private OrderListDZFBean bean;
	/**
	 * Total number of product units in the order, summed in getMsg from a start of zero.
	 */
	private int amount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenqing_tuikuan);
		init();
		// getMsg has to run after init, because it writes into the views that init looks up.
		getMsg();	
		
	}

	private void getMsg() {
		// The order must be in the Intent under "list"; its shoppingOrderId is what the refund
		// request later sends.
		bean=(OrderListDZFBean) getIntent().getSerializableExtra("list");
		tv_totalmoney.setText("￥:"+bean.getTotalAmount());
		// Shipping is always shown as zero, so the actual paid amount shown is the same as the
		// order total.
		tv_yunfei.setText("￥:0.00");
		tv_shiji_paymoney.setText("￥:"+bean.getTotalAmount());
		// Example: two items with counts 2 and 3 give amount 5, which is shown as "共5件".
		for(int i=0;i < bean.getItemList().size();i++){
			 amount +=((OrderItemListBean) bean.getItemList().get(i)).getProductCount();
		 }
		good_amount.setText("共"+amount+"件");
		ShangChaoOrderAdapter adapter=new ShangChaoOrderAdapter(ShenQingTuiKuanActivity.this, bean.getItemList());
		good_listview.setAdapter(adapter);
	}

	private void init() {
		tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("申请退款");
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs=(LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setClickable(true);
		iv_backs.setOnClickListener(this);
		
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		ed_tuikuan=(EditText) findViewById(R.id.ed_tuikuan);
		good_amount=(TextView) findViewById(R.id.good_amount);
		tv_totalmoney=(TextView) findViewById(R.id.tv_totalmoney);
		tv_yunfei=(TextView) findViewById(R.id.tv_yunfei);
		tv_shiji_paymoney=(TextView) findViewById(R.id.tv_shiji_paymoney);
		good_listview=(ListView) findViewById(R.id.good_listview);
		tuikuan=(Button) findViewById(R.id.tuikuan);
		tuikuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			// The back area stops accepting clicks before finish, so further taps during closing
			// are ignored.
			iv_backs.setClickable(false);
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(ShenQingTuiKuanActivity.this,PublicMessageActivity.class));
			break;
		case R.id.tuikuan:
			// The reason is trimmed, so input made only of spaces counts as empty and only shows
			// the "reason required" toast.
			final String refundReason=ed_tuikuan.getText().toString().trim();
			final String id=bean.getShoppingOrderId();
			if(TextUtils.isEmpty(refundReason)||"".equals(refundReason)){
				Toast.makeText(this, "退款原因必填！", 1000).show();
			}else{
				getWindows(refundReason,id);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Only the positive button goes on to send the request; the negative button just closes the
	 * dialog.
	 */
	private void getWindows(final String refundReason,final String id){
		AlertDialog.Builder builder1=new AlertDialog.Builder(this);
		builder1.setTitle("是否申请退款");
		builder1.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initWebTuiKuan(refundReason,id);
			}
		});
		builder1.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder1.show();
	}

	private void initWebTuiKuan(final String refundReason,final String id) {
		// The wait dialog shown here is dismissed in handler for every message, whether it reports
		// success or failure.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(ShenQingTuiKuanActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("shoppingOrderId", id);
				parameters.put("refundReason", refundReason);
				try {
					// The endpoint path is appended directly to the value stored under
					// USER_APP_BASE_URL, with no separator added.
					String url=String.valueOf(SharePreferenceUtils.read("USER_APP_BASE_URL", ShenQingTuiKuanActivity.this));
					String str= HttpUtil.post(url+"order/refund", header, parameters);
					if (str!=null){
						Message msg=handler.obtainMessage();
						msg.what=1;
						msg.obj=str;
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
	 * Overriding dispatchMessage means every message is handled here directly, on the main thread
	 * where this field is created.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				JSONObject object;
				try {
					object = new JSONObject(msg.obj.toString());
					int code=object.getInt("code");
					// A body code of 1 shows success and returns to the previous screen; any other
					// code, or a body that is not valid JSON, shows the failure toast.
					if(code==1){
						Toast.makeText(ShenQingTuiKuanActivity.this, "操作成功！", 1000).show();
						finish();
					}else{
						Toast.makeText(ShenQingTuiKuanActivity.this, "操作失败！", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShenQingTuiKuanActivity.this, "操作失败！", 1000).show();
				}
				break;			
			case 2:
				Toast.makeText(ShenQingTuiKuanActivity.this, "操作失败！", 1000).show();
				break;
			}
		}
	};
}
