/*
 * Lets a user book a temporary hourly domestic worker and then opens the payment screen. On create
 * it starts three background POSTs for the default address, the price config and the server time.
 * Their JSON replies come back to handler1, whose what codes 0 to 2 update the views and fields.
 * Picking a duration or a visit time in the wheel dialogs calls initGetAuntList; once both are
 * set, it fetches the available workers (code 4) into a grid whose adapter reports the selection
 * through handler. Tapping the order button checks the inputs and the selection count, sets
 * payMoney to price times hours and posts the order (code 3). Worker threads read the shared
 * fields i, comeTimes, userId and returnList, while the handlers and dialogs write them.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.Xsg_ChoseAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.TemperyEmployBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;
import com.cyrerel.shequ.widget.ArrayWheelAdapter;
import com.cyrerel.shequ.widget.OnWheelChangedListener;
import com.cyrerel.shequ.widget.OnWheelScrollListener;
import com.cyrerel.shequ.widget.WheelView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临时钟点工
 */
public class TemperyEmploy extends BaseActivity implements View.OnClickListener {
	/**
	 * Wheel labels for the duration dialog; the chosen index plus 2 becomes the hour count i, so
	 * index 0 means 2 hours.
	 */
	private String[] left = { "2 小时 ", "3 小时 ", "4 小时 " };// 临时钟点工的左边
	/**
	 * The 21 half-hour start slots from 8:00 to 18:00, shown on the right wheel; the chosen slot
	 * becomes the time part of comeTimes.
	 */
	private String[] hour_min = { "8:00:00", "8:30:00", "9:00:00", "9:30:00", "10:00:00", "10:30:00", "11:00:00", "11:30:00", "12:00:00",
			"12:30:00", "13:00:00", "13:30:00", "14:00:00", "14:30:00", "15:00:00", "15:30:00", "16:00:00", "16:30:00", "17:00:00",
			"17:30:00", "18:00:00" };// 上门时间
	/**
	 * Scratch buffer that getComeTime refills on every call before copying it into a fresh array.
	 */
	private String[] year_mon_day = new String[7];// 日期
	private String[] comeTime; // 可供选择七天的日期
	/**
	 * Refreshed from tv_come_time on every click and set by the time dialog; read by the worker
	 * threads as the visit time.
	 */
	private String comeTimes; // 最终拼接上门时间
	private String userId;
	/**
	 * Service hours: 0 until the duration dialog is confirmed, then 2, 3 or 4. A value of 0 blocks
	 * ordering and the worker fetch.
	 */
	private int i = 0;// 服务时长
	private String payMoney;// 支付的服务费
	/**
	 * Assigned in onCreate, so it points at the most recently created instance.
	 */
	public static TemperyEmploy temperyEmploy;
	private LinearLayout iv_backs, ll_choice_address, ll_empty, ll_cometime, ll_timetotal, ll_unchoseperson;
	private TextView tv_xiadan, tv_jiaofei, tv_xiaoqu, tv_time_long, tv_price, tv_name, tv_service_money, huzhu_name, tv_address,
			tv_come_time, tv_get_jifen, tv_zongjia;
	private ImageView iv_jiaofei;
	/**
	 * Hourly price from the config reply (code 2); it stays 0.0 until that reply arrives.
	 */
	private double price;// 单价
	private Xsg_ChoseAdapter adapter;
	private GridView gv_choseperson; // 可选家政人员
	private List<TemperyEmployBean> listBean;
	/**
	 * Server date as "yyyy:MM:dd", set by getHour. While it is null, the visit-time dialog
	 * refetches the time instead of opening.
	 */
	private String system_time;// 获取的系统的时间
	/**
	 * Workers selected in the grid, as reported by the adapter. It is replaced with an empty list
	 * whenever a new worker list loads and after an order post returns.
	 */
	private List<TemperyEmployBean> returnList = new ArrayList<TemperyEmployBean>();
	/**
	 * Points rate from the config reply. It stays null until that reply, and the points label is
	 * only filled once it is set.
	 */
	private Double rate;// 积分的费率

	// 接收适配器中已选的家政人员
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, because the Handler is built in a field
		// initializer with the default looper.
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The adapter sends its whole current selection as msg.obj, so each message
				// replaces the previous list rather than adding to it.
				returnList = (List<TemperyEmployBean>) msg.obj;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.temperyemploy);
		// Views must be bound before the three requests start, because their replies write into
		// those views.
		temperyEmploy = this;
		init();
		// The three requests run on separate threads, so their replies can reach handler1 in any
		// order. Each one shows the wait dialog, and the first message handled dismisses it.
		webGetDefaultAddress();
		initWeb();
		getTime();
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	};

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		ll_choice_address = (LinearLayout) findViewById(R.id.ll_choice_address);
		ll_cometime = (LinearLayout) findViewById(R.id.ll_cometime);
		ll_timetotal = (LinearLayout) findViewById(R.id.ll_timetotal);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("临时钟点工");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setText("服务内容");
		// After the tv_jiaofei cast, the 27 right margin is applied while its arrow icon is set to
		// GONE just below.
		ViewGroup.MarginLayoutParams marginLayoutParams4 = (ViewGroup.MarginLayoutParams) tv_jiaofei.getLayoutParams();
		marginLayoutParams4.setMargins(0, 0, 27, 0);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		tv_time_long = (TextView) findViewById(R.id.tv_time_long);// 时长
		tv_price = (TextView) findViewById(R.id.tv_price);// 单价
		tv_name = (TextView) findViewById(R.id.tv_name);// 用户名字
		huzhu_name = (TextView) findViewById(R.id.huzhu_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_come_time = (TextView) findViewById(R.id.tv_come_time);
		tv_service_money = (TextView) findViewById(R.id.tv_service_money);// 服务费
		tv_get_jifen = (TextView) findViewById(R.id.tv_get_jifen);// 积分
		tv_zongjia = (TextView) findViewById(R.id.tv_zongjia);// 总价
		tv_xiadan = (TextView) findViewById(R.id.tv_xiadan);
		gv_choseperson = (GridView) findViewById(R.id.gv_choseperson);// 可选家政人员
		ll_unchoseperson = (LinearLayout) findViewById(R.id.ll_unchoseperson);// 想选家政人员的布局，直接隐藏
		ll_unchoseperson.setVisibility(View.GONE);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		// Keeping the grid unfocusable and clickable sends taps to the item listener below.
		gv_choseperson.setFocusable(false);
		gv_choseperson.setClickable(true);
		ll_timetotal.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		ll_choice_address.setOnClickListener(this);
		ll_cometime.setOnClickListener(this);
		tv_xiadan.setOnClickListener(this);
		tv_jiaofei.setOnClickListener(this);
		gv_choseperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TemperyEmploy.this, TemperyemployDetail.class);
				// The position indexes listBean, the same list handed to the adapter, so the
				// detail screen gets that worker's id.
				intent.putExtra("domesticWorkerId", listBean.get(position).getDomesticWorkerId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The label is re-read on every click, so comeTimes always follows what the user last
		// confirmed in the time dialog.
		comeTimes = tv_come_time.getText().toString().trim();
		switch (v.getId()) {
		// 返回上一页
		case R.id.iv_backs:
			finish();
			break;
		// 服务内容
		case R.id.tv_jiaofei:
			startActivity(new Intent(this, ServiceContextActivity.class));
			break;
		// 时长
		case R.id.ll_timetotal:
			showSelectDialog(this, left, tv_time_long);
			break;
		// 选择地址
		case R.id.ll_choice_address:
			Intent intent = new Intent(this, ShouHuoAddressActivity.class);
			intent.putExtra("jumpstate", "tempClock");
			// The reply comes back in onActivityResult, which matches it with the same CODE.
			startActivityForResult(intent, CODE);
			break;
		// 选择上门时间
		case R.id.ll_cometime:
			// Before the server date is known, this click only asks for it again; the user has to
			// tap once more after the reply arrives.
			if (system_time == null) {
				getTime();
				break;
			}
			String system_times = system_time;
			// Builds the seven dates after the server date, starting from the next day, for the
			// left wheel.
			comeTime = getComeTime(system_times);
			showSelectDialog(this, comeTime, hour_min, tv_come_time);
			break;
		// 下单
		case R.id.tv_xiadan:
			comeTimes = tv_come_time.getText().toString().trim();
			// Checks run in order: duration, time, address, fetched worker list, then selection
			// count. The first failure shows a toast and stops the order.
			if (i == 0) {
				Toast.makeText(this, "请选择服务时长！", 1000).show();
				break;
			}
			if (TextUtils.isEmpty(comeTimes)) {
				Toast.makeText(this, "请选择上门服务时间！", 1000).show();
				break;
			}
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(this, "请选择地址！", 1000).show();
				break;
			}
			// listBean is only set by the worker-list reply (code 4), so null means no list has
			// been fetched yet.
			if (listBean == null) {
				HttpUtil.showToast(this, "请选择家政人员");
				break;
			}
			// If three or fewer workers are offered, all must be selected; if more, at least
			// three. For example, with 5 offered, selecting 2 is refused and selecting 3 proceeds.
			if (listBean.size() <= 3) {
				if (returnList.size() != listBean.size()) {
					HttpUtil.showToast(this, "请全选家政人员");
					break;
				}
			}
			if (listBean.size() > 3) {
				if (returnList.size() < 3) {
					HttpUtil.showToast(this, "请至少选择三位家政人员");
					break;
				}
			}
			// Double concatenation, so a price of 35.0 and 3 hours give the string "105.0". This
			// value is passed on as payAmount.
			payMoney = "" + price * i;
			initWebXiaDan();
			break;
		default:
			break;
		}

	}

	/**
	 * 下单
	 */
	private void initWebXiaDan() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TemperyEmploy.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				// Turns the label form Y年M月D日  H:MM:SS into Y-M-D  H:MM:SS, keeping the two spaces
				// between the date and the time.
				String serviceTime = comeTimes.replace("年", "-").replace("月", "-").replace("日", "");
				parameters.put("serviceDataSize", i);
				parameters.put("addressId", userId);
				parameters.put("serviceTime", serviceTime);
				String domesticWorkerIds = "";
				String workTimeIds = "";
				// This loop's i shadows the hours field only inside the loop; the serviceDataSize
				// put above uses the field.
				for (int i = 0; i < returnList.size(); i++) {
					domesticWorkerIds += returnList.get(i).getDomesticWorkerId() + ",";
					workTimeIds += returnList.get(i).getWorkTimeId() + ",";
				}
				// Removes the trailing comma, so ids a and b are sent as "a,b". An empty selection
				// is sent as an empty string.
				if (!TextUtils.isEmpty(domesticWorkerIds)) {
					domesticWorkerIds = domesticWorkerIds.substring(0, domesticWorkerIds.lastIndexOf(','));
				}
				if (!TextUtils.isEmpty(workTimeIds)) {
					workTimeIds = workTimeIds.substring(0, workTimeIds.lastIndexOf(','));
				}
				parameters.put("domesticWorkerIds", domesticWorkerIds);
				parameters.put("workTimeIds", workTimeIds);
				try {
					String toString = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyEmploy.this)
							+ "domestic/callTempDomestic", headers, parameters);
					if (toString != null) {
						Message msg = handler1.obtainMessage();
						msg.what = 3;
						msg.obj = toString;
						handler1.sendMessage(msg);
					}
					// The selection is cleared once the post returns without an exception,
					// whatever code the server answers.
					returnList = new ArrayList<TemperyEmployBean>();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Both exception types post code 5, which dismisses the wait dialog and shows
					// the network-failure toast.
					handler1.sendEmptyMessage(5);
				} catch (IOException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * Every background request here reports to this handler. Each message first dismisses the wait
	 * dialog, then is handled by its what code: 0 address, 1 time, 2 price, 3 order, 4 workers, 5
	 * failure.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 加载地址
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Only a code of 1 is used; any other code leaves the address views and userId
					// unchanged.
					if (jsonObject.getInt("code") == 1) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						// userAddressId becomes userId, which is later sent as addressId and also
						// marks that an address is chosen.
						userId = jsonObject2.getString("userAddressId");
						tv_name.setText(jsonObject2.getString("contractName"));
						huzhu_name.setText(StringUtil.maskPhone(jsonObject2.getString("mobile")));
						tv_address.setText(jsonObject2.getString("detailAddress"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 获取系统时间
			case 1:
				try {
					JSONObject JsonObject = new JSONObject(msg.obj.toString());
					if (JsonObject.getInt("code") == 1) {
						Long results = JsonObject.getLong("data");
						// The server's epoch milliseconds are turned into system_time and checked
						// against service hours.
						getHour(results);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 金额
			case 2:
				try {
					JSONObject JsonObject = new JSONObject(msg.obj.toString());
					if (JsonObject.getInt("code") == 1) {
						JSONObject jsonObject = JsonObject.getJSONObject("data");
						// The price label shows two decimals, so 35 becomes "35.00".
						tv_price.setText("单价" + String.format("%.2f", jsonObject.getDouble("servicePrice")) + "元每小时");
						price = jsonObject.getDouble("servicePrice");
						// The rate is stored as a Double and kept for the points shown in the
						// duration dialog and for the payment screen.
						rate = jsonObject.getDouble("rate");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 下单
			case 3:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("code") == 1) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						// On success the payment screen receives the order id, transType 4, the
						// payMoney string and the points rate. Any other code shows the server's
						// msg text.
						Intent intents = new Intent(TemperyEmploy.this, PayMoney_JiaZheng_GongZi.class);
						intents.putExtra("orderId", JSONCatch.parseString("orderId", jsonObject2));
						intents.putExtra("transType", 4);
						intents.putExtra("payAmount", payMoney);
						intents.putExtra("integralRate", rate);
						startActivity(intents);
					} else {
						HttpUtil.showToast(TemperyEmploy.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 获取可选家政人员
			case 4:
				listBean = getAuntList(msg.obj.toString());
				// Earlier selections belong to the previous list, so the selection is reset
				// whenever a new worker list arrives.
				returnList = new ArrayList<TemperyEmployBean>();
				// An empty result hides the grid and shows ll_empty; a non-empty one shows the
				// grid with a new adapter.
				if (listBean.size() == 0) {
					ll_unchoseperson.setVisibility(View.GONE);
					gv_choseperson.setVisibility(View.GONE);
					ll_empty.setVisibility(View.VISIBLE);
				} else {
					ll_unchoseperson.setVisibility(View.VISIBLE);
					gv_choseperson.setVisibility(View.VISIBLE);
					ll_empty.setVisibility(View.GONE);
					// The adapter is given handler, so selection changes come back as what 0
					// messages into returnList.
					adapter = new Xsg_ChoseAdapter(listBean, TemperyEmploy.this, handler);
					gv_choseperson.setAdapter(adapter);
				}
				break;
			// 请求失败
			case 5:
				HttpUtil.showToast(TemperyEmploy.this, "网络连接失败");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Request code shared by the address picker launch and onActivityResult.
	 */
	private static final int CODE = 666;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the address picker, with data, replaces the shown contact, the
		// address and userId.
		if (data != null) {
			if (requestCode == CODE) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					huzhu_name.setVisibility(View.VISIBLE);
					tv_address.setVisibility(View.VISIBLE);
					// The picker returns the address id under "userAddress"; it is stored as
					// userId, just like the default address.
					userId = data.getStringExtra("userAddress");
					tv_name.setText(data.getStringExtra("name"));
					tv_address.setText(data.getStringExtra("address"));
					huzhu_name.setText(StringUtil.maskPhone(data.getStringExtra("phoneNumber")));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 服务价格
	 */
	private void initWeb() {
		// Fetches servicePrice and rate with an empty parameter map; the reply arrives as code 2.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TemperyEmploy.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				try {
					String toString = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyEmploy.this)
							+ "domestic/getTempDomesticConfig", headers, parameters);
					if (toString != null) {
						Message msg = handler1.obtainMessage();
						msg.what = 2;
						msg.obj = toString;
						handler1.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(5);
				} catch (IOException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * 获取系统时间
	 */
	private void getTime() {
		// When offline, only a toast is shown and no request or wait dialog is started.
		if (!HttpUtil.isCheckNet(TemperyEmploy.this.getApplicationContext())) {
			HttpUtil.showToast(TemperyEmploy.this.getApplicationContext(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(TemperyEmploy.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(TemperyEmploy.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					try {
						String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyEmploy.this)
								+ "common/getSysDateTime", headers, parameters);
						if (result != null) {
							Message msg = handler1.obtainMessage();
							msg.what = 1;
							msg.obj = result;
							handler1.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(5);
					} catch (IOException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(5);
					}
				}
			}).start();
		}
	}

	/**
	 * 解析系统时间
	 * 
	 * @param time
	 */
	@SuppressLint("SimpleDateFormat")
	private void getHour(Long time) {
		// 小于9点或大于18点时提示
		SimpleDateFormat formatters = new SimpleDateFormat("HH:mm");
		// The colon-separated date format is the one getComeTime later splits on ":".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");

		// SimpleDateFormat uses the device's default time zone, so the server's milliseconds are
		// shown in local time.
		Date dates = new Date(time);
		system_time = sdf.format(dates);

		String[] dds = formatters.format(dates).split(":");
		// Minutes since midnight: 540 is 9:00 and 1080 is 18:00. For example, 18:30 gives 1110,
		// which is above 1080, so the notice shows; 18:00 exactly does not trigger it.
		int times = Integer.parseInt(dds[0]) * 60 + Integer.parseInt(dds[1]);
		if (times < 540 || times > 1080) {
			Toast.makeText(this, "小美现在不在家！小区家政当日18:00之后语音下单，小美隔日9:00帮您第一时间处理~~~", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取默认地址
	 */
	private void webGetDefaultAddress() {
		DailogShow.showWaitDialog(TemperyEmploy.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TemperyEmploy.this);
				try {
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyEmploy.this)
							+ "address/getDefault", headers, null);
					if (response != null) {
						Message msg = handler1.obtainMessage();
						msg.what = 0;
						msg.obj = response;
						handler1.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(5);
				} catch (IOException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * 时长联动显示
	 * 
	 * @param context
	 * @param left
	 * @param tv_show
	 */
	private void showSelectDialog(Context context, final String[] left, final TextView tv_show) {
		// Duration picker: a single three-row wheel over left with a confirm button, built in
		// code.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setBackgroundColor(getResources().getColor(R.color.mywhite));
		TextView tv_singleprice = new TextView(context);
		tv_singleprice.setTextSize(15);
		tv_singleprice.setTextColor(getResources().getColor(R.color.h_yellow));
		tv_singleprice.setBackgroundColor(getResources().getColor(R.color.mywhite));
		llContent.addView(tv_singleprice);
		// Once added to a LinearLayout, a view's params are LinearLayout.LayoutParams, a
		// MarginLayoutParams subclass, so the cast works.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tv_singleprice.getLayoutParams();
		marginLayoutParams.setMargins(50, 30, 0, 0);
		final WheelView wheelLeft = new WheelView(context);
		wheelLeft.setVisibleItems(3);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(left));
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		paramsLeft.gravity = Gravity.CENTER;
		llContent.addView(wheelLeft, paramsLeft);

		Button btn_confirn = new Button(context);
		btn_confirn.setText("确定");
		btn_confirn.setTextSize(18);
		btn_confirn.setTextColor(getResources().getColor(R.color.gray));
		btn_confirn.setBackground(getResources().getDrawable(R.drawable.button_recordnormal));
		llContent.addView(btn_confirn);
		ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) btn_confirn.getLayoutParams();
		marginLayoutParams2.setMargins(200, 20, 200, 50);

		wheelLeft.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

			}
		});
		btn_confirn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int leftPosition = wheelLeft.getCurrentItem();
				String show = left[leftPosition];
				// The wheel index maps to hours by adding 2, matching the labels 2 to 4 hours.
				i = leftPosition + 2;
				// Fee and total are the same figure. For example, price 35 and 3 hours show
				// ￥105.00.
				tv_service_money.setText("￥" + String.format("%.2f", price * i));
				tv_zongjia.setText("￥" + String.format("%.2f", price * i));
				if (rate != null) {
					// Points are floored. For example, 3 × 35 × 0.1 = 10.5 gives 10.
					Double points = Math.floor((double) i * price * rate);
					int jifen = points.intValue();
					tv_get_jifen.setText(jifen + "");
				}
				tv_show.setText(show);
				dialog.dismiss();
				// The worker list is refreshed after each confirm, but initGetAuntList only
				// fetches once a visit time is also set.
				initGetAuntList();
			}
		});
		dialog.setView(llContent);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 时间联动显示
	 * 
	 * @param context
	 * @param left
	 * @param right
	 * @param tv_show
	 */
	private void showSelectDialog(Context context, final String[] left, final String[] right, final TextView tv_show) {
		// Visit-time picker: a date wheel and a time wheel side by side, with weights 3 and 4,
		// plus a positive dialog button.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		LinearLayout lllContent = new LinearLayout(context);
		lllContent.setBackgroundColor(getResources().getColor(R.color.mywhite));
		lllContent.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(context);
		tv.setBackgroundColor(getResources().getColor(R.color.mywhite));
		lllContent.addView(tv);
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		marginLayoutParams.setMargins(0, 30, 0, 0);
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		final WheelView wheelLeft = new WheelView(context);
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(left));
		final WheelView wheelRight = new WheelView(context);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		wheelRight.setAdapter(new ArrayWheelAdapter<String>(right));
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 3);
		paramsLeft.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 4);
		paramsRight.gravity = Gravity.CENTER;
		llContent.addView(wheelLeft, paramsLeft);
		llContent.addView(wheelRight, paramsRight);
		wheelLeft.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each change of date gives the right wheel a new adapter over the same slot
				// array.
				wheelRight.setAdapter(new ArrayWheelAdapter<String>(right));
			}
		});
		wheelLeft.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int leftPosition = wheelLeft.getCurrentItem();
				String vLeft = left[leftPosition];
				String vRight = right[wheelRight.getCurrentItem()];
				// The label and comeTimes get the same "date  time" text, which the requests later
				// rewrite with dashes.
				tv_show.setText(vLeft + "  " + vRight);
				dialog.dismiss();
				// comeTimes is set here directly because the worker fetch reads it before any
				// later click re-reads the label.
				comeTimes = vLeft + "  " + vRight;
				initGetAuntList();
			}
		});
		lllContent.addView(llContent);
		dialog.setView(lllContent);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 根据当前日期生成之后七天的日期（区分大小月及闰年平年）
	 * 
	 * @param date
	 * @return
	 */
	private String[] getComeTime(String date) {
		// Splits "yyyy:MM:dd" and steps the day forward seven times. Moving past the month's last
		// day resets it to 1 and moves to the next month, or to January of the next year in
		// December. For example, April 28 gives April 29 and 30, then May 1 to 5.
		String[] comeTime = new String[7];
		String[] dds = date.split(":");
		int year = Integer.parseInt(dds[0]);
		int month = Integer.parseInt(dds[1]);
		int day = Integer.parseInt(dds[2]);
		switch (month) {
		// 1 3 5 7 8 10月 31天
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
			for (int j = 0; j < 7; j++) {
				day += 1;
				if (day > 31) {
					day = 1;
					month += 1;
				}
				year_mon_day[j] = "" + year + "年" + month + "月" + day + "日";
			}
			// Copies from the shared year_mon_day buffer into this call's own array; this loop's i
			// shadows the hours field.
			for (int k = 0, i = 0; i < year_mon_day.length; i++, k++) {
				comeTime[k] = year_mon_day[i];
			}
			break;
		// 4 6 9 11月 30天
		case 4:
		case 6:
		case 9:
		case 11:
			for (int j = 0; j < 7; j++) {
				day += 1;
				if (day > 30) {
					day = 1;
					month += 1;
				}
				year_mon_day[j] = "" + year + "年" + month + "月" + day + "日";
			}
			for (int k = 0, i = 0; i < year_mon_day.length; i++, k++) {
				comeTime[k] = year_mon_day[i];
			}
			break;
		// 12月 31天，跨年
		case 12:
			for (int j = 0; j < 7; j++) {
				day += 1;
				if (day > 31) {
					day = 1;
					month = 1;
					year += 1;
				}
				year_mon_day[j] = "" + year + "年" + month + "月" + day + "日";
			}
			for (int k = 0, i = 0; i < year_mon_day.length; i++, k++) {
				comeTime[k] = year_mon_day[i];
			}
			break;
		// 2月 平 28天 闰 29天
		case 2:
			// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, gives
			// February 29 days.
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				for (int j = 0; j < 7; j++) {
					day += 1;
					if (day > 29) {
						day = 1;
						month += 1;
					}
					year_mon_day[j] = "" + year + "年" + month + "月" + day + "日";
				}
			} else {
				for (int j = 0; j < 7; j++) {
					day += 1;
					if (day > 28) {
						day = 1;
						month += 1;
					}
					year_mon_day[j] = "" + year + "年" + month + "月" + day + "日";
				}
			}
			for (int k = 0, i = 0; i < year_mon_day.length; i++, k++) {
				comeTime[k] = year_mon_day[i];
			}
			break;
		default:
			break;
		}
		return comeTime;
	}

	/**
	 * 获取可选家政人员
	 */
	private void initGetAuntList() {
		// The fetch needs both hours and a visit time. Its exceptions are only printed and post no
		// message.
		if (i != 0 && !TextUtils.isEmpty(comeTimes)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(TemperyEmploy.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					// The same character rewriting as the order request, so both send serviceTime
					// in the same form.
					String serviceTime = comeTimes.replace("年", "-").replace("月", "-").replace("日", "");
					parameters.put("serviceDataSize", i);
					parameters.put("serviceTime", serviceTime);
					try {
						String json = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyEmploy.this)
								+ "domestic/findDomesticWorkerByWorkTime", headers, parameters);
						if (json != null) {
							Message msg = handler1.obtainMessage();
							msg.what = 4;
							msg.obj = json;
							handler1.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Returns an empty list when code is not 1 or data is an empty array. A JSONException returns
	 * whatever entries were parsed before it.
	 */
	private List<TemperyEmployBean> getAuntList(String json) {
		List<TemperyEmployBean> list = null;
		try {
			list = new ArrayList<TemperyEmployBean>();
			JSONObject jsonObjects = new JSONObject(json);
			if (jsonObjects.getInt("code") == 1) {
				// getJSONArray runs before the text checks, so a data value that is not an array
				// ends in the catch with an empty list.
				JSONArray jsonArray = jsonObjects.getJSONArray("data");
				if (jsonObjects.getString("data").equals("[]")) {
					return list;
				}
				if (TextUtils.isEmpty(jsonObjects.getString("data"))) {
					return list;
				}
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						TemperyEmployBean janitorServiceBean = new TemperyEmployBean();
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						// Each entry keeps workTimeId next to domesticWorkerId, so the order
						// request can send both id lists in the same order.
						janitorServiceBean.setDomesticWorkerId(JSONCatch.parseString("domesticWorkerId", jsonObject1));
						janitorServiceBean.setPortraitUrl(JSONCatch.parseString("portraitUrl", jsonObject1));
						janitorServiceBean.setWorkerName(JSONCatch.parseString("workerName", jsonObject1));
						janitorServiceBean.setAge(JSONCatch.parseInt("age", jsonObject1));
						janitorServiceBean.setServiceStar(JSONCatch.parseInt("serviceStar", jsonObject1));
						janitorServiceBean.setWorkTimeId(JSONCatch.parseString("workTimeId", jsonObject1));
						list.add(janitorServiceBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
