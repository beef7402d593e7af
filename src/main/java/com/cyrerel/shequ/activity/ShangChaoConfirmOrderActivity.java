/*
 * Order confirmation screen for cart items passed in as the Serializable extra "tranlist" together
 * with "count" and "money". On creation it lays out the views, starts a background request for the
 * default delivery address, and fills the item list, totals and points from the extras. The
 * address can be replaced through ShouHuoAddressActivity, whose result sets addressId. Submitting
 * posts the address id, comma-joined product ids and the trimmed remark to order/makeOrder. The
 * shared handler receives what 0 for the address, what 1 for an order response and what 2 for a
 * failed submit, and a successful order opens PayMoney_SuperMarketActivity with the amount, points
 * and order id.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ShangChaoConfirnOrderAdapter;
import com.cyrerel.shequ.adapter.ShangChaoOrderAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.GouWuCheDRBean;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangChaoConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private TextView tv_xiaoqu;

	private LinearLayout ok_order_relative;
	private LinearLayout choiceaddress_linear;
	private TextView tv_address, tv_name, huzhu_name;
	private TextView good_amount;
	private ListView good_listview;
	private EditText ed_user_liuyan;
	private TextView tv_money, tv_yunfei, tv_heji, tv_getjifen;
	private ShangChaoOrderAdapter adapter;
	private OrderItemListBean bean;
	private List<OrderItemListBean> list;
	private List<GouWuCheDRBean> tranlist;
	/**
	 * Set from the default-address response or from the chooser's result; while it is null
	 * webMakeOrder refuses to submit.
	 */
	private String addressId;
	private int count; // 商品数量
	private double money;// 价格
	/**
	 * Points earned: the sum of each item's integration times its product count, accumulated in
	 * initDate.
	 */
	private int total_jifen;
	private static final int CODE = 444;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_shangchao);
		init();
		// The request starts before initDate runs, but its reply is handled later from the main
		// thread's queue, after onCreate returns.
		webGetDefaultAddress();
		initDate();
	}

	// 获取默认收货地址
	private void webGetDefaultAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(ShangChaoConfirmOrderActivity.this);

				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
							ShangChaoConfirmOrderActivity.this) + "address/getDefault", headers, null);
					// On a null result or either caught exception nothing is sent, so the address
					// rows keep their layout text and addressId stays null until the user picks
					// one.
					if (result != null) {
						Message message = handler.obtainMessage();
						message.what = 0;// 成功
						message.obj = result;
						handler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {

			DailogShow.dismissWaitDialog();
			JSONObject json;
			switch (msg.what) {
			case 0:// 进行了网络请求,对服务器数据进行处理
				String res = msg.obj.toString();
				// A reply with a code other than 1 changes nothing; a parse error or missing field
				// instead swaps the name row to the choose-address prompt and hides the phone and
				// address rows, which onActivityResult shows again.
				try {
					json = new JSONObject(res);
					if (json.getInt("code") == 1) {
						JSONObject data = json.getJSONObject("data");
						tv_name.setText(data.getString("contractName"));
						huzhu_name.setText(StringUtil.maskPhone(data.getString("mobile")));
						tv_address.setText(data.getString("detailAddress"));// 家庭地址
						addressId = data.getString("userAddressId");
					}
				} catch (JSONException e) {
					tv_name.setText("请先选择收货地址");
					huzhu_name.setVisibility(View.GONE);
					tv_address.setVisibility(View.GONE);
					e.printStackTrace();
				}
				break;
			case 1:// 提交订单
				String result = msg.obj.toString();

				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						JSONObject jsondata = jsonObject.getJSONObject("data");
						Intent intent = new Intent(ShangChaoConfirmOrderActivity.this,
								PayMoney_SuperMarketActivity.class);
						// money and total_jifen come from initDate, not from the server reply;
						// only the order id is taken from the response.
						intent.putExtra("money", money);
						intent.putExtra("total_jifen", total_jifen);
						intent.putExtra("shoppingOrderId", jsondata.getString("shoppingOrderId"));
						startActivity(intent);
						finish();
					} else {
						// A code other than 1 shows the server's msg text; 0 is the value of
						// Toast.LENGTH_SHORT.
						Toast.makeText(ShangChaoConfirmOrderActivity.this, jsonObject.getString("msg"), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:// 提交订单失败
				Toast.makeText(ShangChaoConfirmOrderActivity.this, "网络异常，请稍后重试", 0).show();
				break;
			default:
				break;
			}
		};

	};

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("确认订单");
		ok_order_relative = (LinearLayout) findViewById(R.id.ok_order_relative);
		choiceaddress_linear = (LinearLayout) findViewById(R.id.choiceaddress_linear);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
		huzhu_name = (TextView) findViewById(R.id.huzhu_name);
		good_amount = (TextView) findViewById(R.id.good_amount);
		good_listview = (ListView) findViewById(R.id.good_listview);
		ed_user_liuyan = (EditText) findViewById(R.id.ed_user_liuyan);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_heji = (TextView) findViewById(R.id.tv_heji);
		tv_getjifen = (TextView) findViewById(R.id.tv_getjifen);

		iv_backs.setOnClickListener(this);
		ok_order_relative.setOnClickListener(this);
		choiceaddress_linear.setOnClickListener(this);
	}

	private void initDate() {
		Intent intent = getIntent();
		// Unchecked cast of the extra; when it is absent no adapter is set and total_jifen stays
		// 0.
		tranlist = (List<GouWuCheDRBean>) intent.getSerializableExtra("tranlist");
		if (tranlist != null) {
			ShangChaoConfirnOrderAdapter adapter = new ShangChaoConfirnOrderAdapter(this, tranlist);
			good_listview.setAdapter(adapter);
			for (GouWuCheDRBean gouwuche : tranlist) {
				// Example: items with integration 5 and count 2, and integration 3 and count 1,
				// give 5*2 + 3*1 = 13 points.
				total_jifen += gouwuche.getIntegration() * gouwuche.getProductCount();
			}
		}
		// Missing extras fall back to 0 items and 0.00; money is shown with two decimals, so 12.5
		// reads as "12.50元".
		count = intent.getIntExtra("count", 0);
		money = intent.getDoubleExtra("money", 0.00);
		good_amount.setText("共" + count + "件");
		tv_heji.setText(String.format("%.2f", money) + "元");
		tv_money.setText("￥ " + String.format("%.2f", money) + "元");
		tv_getjifen.setText(total_jifen + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.choiceaddress_linear:
			Intent intent = new Intent(this, ShouHuoAddressActivity.class);
			intent.putExtra("jumpstate", "shangchao");
			// The jumpstate extra "shangchao" is passed to the chooser, whose reply comes back
			// through onActivityResult with request code CODE.
			startActivityForResult(intent, CODE);
			break;
		case R.id.ok_order_relative:
			webMakeOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only replies to CODE that carry a data intent are used, and only RESULT_OK updates the
		// address; cancelling keeps the previous choice.
		if (data != null && requestCode == CODE) {
			switch (resultCode) {
			case RESULT_OK:
				huzhu_name.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				addressId = data.getStringExtra("userAddress");
				tv_name.setText(data.getStringExtra("name"));
				tv_address.setText(data.getStringExtra("address"));
				huzhu_name.setText(StringUtil.maskPhone(data.getStringExtra("phoneNumber")));
				break;

			default:
				break;
			}
		}
	}

	// 提交订单
	private void webMakeOrder() {
		// Without an address no dialog opens and no thread starts; only the toast shows.
		if (addressId == null) {
			Toast.makeText(this, "请先选择收货地址", 0).show();
			choiceaddress_linear.setClickable(true);
		} else {
			DailogShow.showWaitDialog(this);

			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(ShangChaoConfirmOrderActivity.this);
					Map<String, Object> params = new HashMap<String, Object>();
					// Builds a comma-separated id list by appending "id," for each item and then
					// cutting the final character, e.g. ids 7 and 9 give "7,9," and then "7,9".
					String productIds = "";
					for (int i = 0; i < tranlist.size(); i++) {
						productIds += tranlist.get(i).getProductId() + ",";
					}
					productIds = productIds.substring(0, productIds.length() - 1);
					params.put("userAddressId", addressId);
					params.put("productIds", productIds);
					// The remark is read from the EditText on this background thread when it runs,
					// not at the moment of the click.
					params.put("orderRemark", ed_user_liuyan.getText().toString().trim());
					try {
						String result = HttpUtil
								.post(SharePreferenceUtils.read("USER_APP_BASE_URL",
										ShangChaoConfirmOrderActivity.this) + "order/makeOrder", headers, params);
						if (result != null) {
							Message message = handler.obtainMessage();
							message.what = 1;// 成功
							message.obj = result;
							handler.sendMessage(message);
						} else {
							// Any failure is reported as what 2, which the handler turns into a
							// network-error toast after closing the dialog.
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. Other keys go to the default handling.
		switch (keyCode) {
		// 按下回退键
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks the back key as consumed after finish has been called.
		return true;
	}

}
