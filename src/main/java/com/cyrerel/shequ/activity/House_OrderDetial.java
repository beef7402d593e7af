/*
 * Shows one domestic-service order. onCreate reads the order id, status, service type and integral
 * rate from the launching Intent, labels the screen for that status, and then initWeb fetches the
 * order detail on a worker thread. The JSON reply is posted to handler on the main thread. setData
 * parses it into address, service, schedule, deposit and worker views, and calls getstate again
 * once the evaluation flag is known. The two bottom rows act differently for each status: they
 * open deposit, payment, wage or evaluation screens, or confirm a cancel or delete. Cancel and
 * delete replies go through handler2, which opens the order list screen on success.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.EmployeeMessageBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家政订单详情界面
 */
public class House_OrderDetial extends BaseActivity implements View.OnClickListener {
	// 基础布局
	private LinearLayout iv_backs, ll_selected,ll_cancel,ll_pay,ll_first,ll_care,
	ll_selimg,ll_horizor,ll_showtaste,ll_showtaste1,
	ll_area,ll_home,ll_pet,ll_other,ll_number,ll_createtime,ll_sign,ll_paymoney,ll_yajin;
	/**
	 * The four rows that hold the schedule TextViews; getWeekDay hides the ones a schedule does
	 * not fill.
	 */
	private LinearLayout ll_week1,ll_week2,ll_week3,ll_week4;
	private ImageLoader loader;// 图片下载类
	private DisplayImageOptions options;// 图片下载配置类

	// 基础控件
	private TextView tv_xiaoqu, tv_jiaofei,tv_cun,tv_hang,tv_salaryType1,tv_salaryType2,tv_state,
	tv_showgetjifen2,tv_getjifen,tv_emp_type,tv_money,tv_showgetjifen1,
	tv_selname,tv_selsalary,tv_seljifen,tv_wantprice,tv_cancelorder,
	tv_remark,tv_taste,tv_showtaste,tv_taste1,tv_showtaste1,tv_area,tv_showarea,
	tv_home,tv_showhome,tv_pet,tv_showpet,tv_other,tv_showother,tv_number,tv_shownumber,
	tv_createtime,tv_showcreatetime,tv_sign,tv_showsign,tv_paymoney,tv_showpaymoney,
	tv_yajin,tv_showyajin,tv_pay,tv_cancel;
	/**
	 * getView fills these in order, one work-time entry each, so a schedule can show at most seven
	 * entries.
	 */
	private TextView tv_week1,tv_week2,tv_week3,tv_week4,tv_week5,tv_week6,tv_week7;
	/**
	 * setHorizonImage rebinds these for every recommended worker, so after it runs they point only
	 * at the last item's views.
	 */
	private TextView tv_name,tv_age,tv_education,tv_data,tv_province,tv_hour,tv_showrecommend;
	private View view,view_weekfor,
	view_weekaft,view_weekforbac,view_weekaftbac;
	private ImageView iv_jiaofei,iv_xing,iv_innerxing;// 星级图标
	/**
	 * Order id from the Intent. It is sent with the detail, cancel and delete requests and passed
	 * on to the follow-up screens.
	 */
	private String orderId;
	/**
	 * state drives both getstate and the actions in onClick. getjifen holds orderScore from the
	 * reply and is passed as totalIntegration when paying. isAssessment is 1 when the reply marks
	 * the order as evaluated, and stays 0 until setData runs.
	 */
	private int getjifen,state,ordertype,isAssessment;
	/**
	 * Read from the Intent and passed unchanged to the wage payment screen.
	 */
	private double integralRate;
	/**
	 * Service charge and deposit from the reply. Both stay null until setData fills them, and
	 * until then the pay action in state 5 does nothing.
	 */
	private Double serviesMoney,yajin;
	/**
	 * Reused for every screen that onClick launches.
	 */
	private Intent intent;

	// 推荐人员横向列表
	private LinearLayout header_ll, ll_headimg;
	/**
	 * Inflated again on each setHorizonImage call and attached to ll_horizor.
	 */
	private View headerView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.house_order);
		// The loader and options must exist, and the views must be bound, before getserverType and
		// getstate write into them and before setData loads portraits.
		initOption();
		initView();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// A missing extra gives 0, which matches no case in getstate or onClick, so both action
		// rows do nothing and only back works.
		state = intent.getIntExtra("state", 0);
		ordertype = intent.getIntExtra("type", 0);
		integralRate = intent.getDoubleExtra("integralRate", 0);
		getserverType(ordertype);
		// At this point isAssessment is still 0, so state 6 first shows the wage and evaluation
		// actions; setData calls getstate again after it reads the real flag.
		getstate(state);
		initWeb();
	}

	/**
	 * Binds every view the screen updates, hides the header's right-hand text and the remark, and
	 * routes the back row and both action rows to onClick.
	 */
	private void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_xiaoqu.setText("订单详情");
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		tv_salaryType1 = (TextView) findViewById(R.id.tv_salaryType1);
		tv_salaryType2 = (TextView) findViewById(R.id.tv_salaryType2);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_remark.setVisibility(View.GONE);
		tv_cun = (TextView) findViewById(R.id.tv_cun);
		tv_hang = (TextView) findViewById(R.id.tv_hang);
		tv_emp_type = (TextView) findViewById(R.id.tv_emp_type);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_getjifen = (TextView) findViewById(R.id.tv_getjifen);
		tv_showgetjifen1 = (TextView) findViewById(R.id.tv_showgetjifen1);
		tv_showgetjifen2 = (TextView) findViewById(R.id.tv_showgetjifen2);
		tv_pet = (TextView) findViewById(R.id.tv_pet);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_yajin = (TextView) findViewById(R.id.tv_yajin);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_createtime = (TextView) findViewById(R.id.tv_createtime);
		tv_showrecommend = (TextView) findViewById(R.id.tv_showrecommend);
		ll_horizor= (LinearLayout) findViewById(R.id.ll_horizor);
		tv_taste = (TextView) findViewById(R.id.tv_taste);
		tv_showtaste = (TextView) findViewById(R.id.tv_showtaste);
		ll_showtaste=(LinearLayout) findViewById(R.id.ll_showtaste);
		ll_care=(LinearLayout) findViewById(R.id.ll_care);
		tv_taste1 = (TextView) findViewById(R.id.tv_taste1);
		tv_showtaste1 = (TextView) findViewById(R.id.tv_showtaste1);
		ll_showtaste1=(LinearLayout) findViewById(R.id.ll_showtaste1);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_showarea = (TextView) findViewById(R.id.tv_showarea);
		ll_area=(LinearLayout) findViewById(R.id.ll_area);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_showhome = (TextView) findViewById(R.id.tv_showhome);
		ll_home=(LinearLayout) findViewById(R.id.ll_home);
		tv_pet = (TextView) findViewById(R.id.tv_pet);
		tv_showpet = (TextView) findViewById(R.id.tv_showpet);
		ll_pet=(LinearLayout) findViewById(R.id.ll_pet);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_showother = (TextView) findViewById(R.id.tv_showother);
		ll_other=(LinearLayout) findViewById(R.id.ll_other);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_shownumber = (TextView) findViewById(R.id.tv_shownumber);
		ll_number=(LinearLayout) findViewById(R.id.ll_number);
		view = findViewById(R.id.view);
		tv_createtime = (TextView) findViewById(R.id.tv_createtime);
		tv_showcreatetime = (TextView) findViewById(R.id.tv_showcreatetime);
		ll_createtime=(LinearLayout) findViewById(R.id.ll_createtime);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_showsign = (TextView) findViewById(R.id.tv_showsign);
		ll_sign=(LinearLayout) findViewById(R.id.ll_sign);
		tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
		tv_showpaymoney = (TextView) findViewById(R.id.tv_showpaymoney);
		ll_paymoney=(LinearLayout) findViewById(R.id.ll_paymoney);
		tv_yajin = (TextView) findViewById(R.id.tv_yajin);
		tv_showyajin = (TextView) findViewById(R.id.tv_showyajin);
		ll_yajin=(LinearLayout) findViewById(R.id.ll_yajin);
		ll_week1=(LinearLayout) findViewById(R.id.ll_week1);
		ll_week2=(LinearLayout) findViewById(R.id.ll_week2);
		ll_week3=(LinearLayout) findViewById(R.id.ll_week3);
		ll_week4=(LinearLayout) findViewById(R.id.ll_week4);
		tv_week1 = (TextView) findViewById(R.id.tv_week1);
		tv_week2 = (TextView) findViewById(R.id.tv_week2);
		tv_week3 = (TextView) findViewById(R.id.tv_week3);
		tv_week4 = (TextView) findViewById(R.id.tv_week4);
		tv_week5 = (TextView) findViewById(R.id.tv_week5);
		tv_week6 = (TextView) findViewById(R.id.tv_week6);
		tv_week7 = (TextView) findViewById(R.id.tv_week7);
		view_weekfor=findViewById(R.id.view_weekfor);
		view_weekaft=findViewById(R.id.view_weekaft);
		view_weekforbac=findViewById(R.id.view_weekforbac);
		view_weekaftbac=findViewById(R.id.view_weekforbac);
		ll_selected=(LinearLayout) findViewById(R.id.ll_selected);
		ll_selimg=(LinearLayout) findViewById(R.id.ll_selimg);
		iv_innerxing = (ImageView) findViewById(R.id.iv_innerxing);
		tv_selname = (TextView) findViewById(R.id.tv_selname);
		tv_selsalary = (TextView) findViewById(R.id.tv_selsalary);
		tv_seljifen = (TextView) findViewById(R.id.tv_seljifen);
		tv_wantprice = (TextView) findViewById(R.id.tv_wantprice);
		tv_cancelorder = (TextView) findViewById(R.id.tv_cancelorder);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		ll_cancel.setOnClickListener(this);
		ll_pay.setOnClickListener(this);
		ll_first=(LinearLayout) findViewById(R.id.ll_first);
	}

	/**
	 * Builds the recommended-worker strip. One header layout holds a row, and one inflated item
	 * per worker is added to it, showing the name, the portrait as a background and the
	 * reservation time. Age, province and education are hidden in each item.
	 */
	private void setHorizonImage(List<EmployeeMessageBean> list) {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.item_home_header, null);
		header_ll = (LinearLayout) headerView.findViewById(R.id.header_ll);
		for (int i = 0; i < list.size(); i++) {
			View itemView = LayoutInflater.from(this).inflate(R.layout.house_orderhorizonscroll, null);
			ll_headimg = (LinearLayout) itemView.findViewById(R.id.ll_headimg);
			iv_xing = (ImageView) itemView.findViewById(R.id.iv_xing);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_age = (TextView) itemView.findViewById(R.id.tv_age);
			tv_age.setVisibility(View.GONE);
			tv_province = (TextView) itemView.findViewById(R.id.tv_province);
			tv_province.setVisibility(View.GONE);
			tv_education = (TextView) itemView.findViewById(R.id.tv_education);
			tv_education.setVisibility(View.GONE);
			tv_data = (TextView) itemView.findViewById(R.id.tv_data);
			tv_hour = (TextView) itemView.findViewById(R.id.tv_hour);
			// The launcher icon is set as the background first, so the item shows something until
			// the loader replaces it with the portrait.
			ll_headimg.setBackground(getResources().getDrawable(R.drawable.ic_launcher));
			// 显示图片
			loader.displayImage(list.get(i).getPortraitUrl(),
					new BgViewAware(ll_headimg), options);
			tv_name.setText(list.get(i).getWorkerName());
			// The time is skipped when the reply held the literal text null, which leaves the
			// layout's default text.
			if (!"null".equals(list.get(i).getCreateTime())) {
				tv_data.setText(list.get(i).getCreateTime());
			}
			header_ll.addView(itemView);
		}
		ll_horizor.addView(headerView);
	}

	/**
	 * Fills the chosen-worker panel for states 5 and 6. The salary is formatted to two places
	 * (3500 gives ￥3500.00) and the worker's unit follows a slash. tv_salaryType1 is hidden, and
	 * charePrice replaces the expected salary that setData put in tv_money.
	 */
	private void selectedImage(EmployeeMessageBean bean,String charePrice) {
		tv_selname.setText(bean.getWorkerName());
		// 显示图片
		loader.displayImage(bean.getPortraitUrl(),
				new BgViewAware(ll_selimg), options);
		tv_selsalary.setText("￥"+String.format("%.2f", bean.getSalary()));
		tv_seljifen.setText(bean.getIntegral()+"");
		tv_salaryType2.setText("/"+bean.getSalaryUnit());
		tv_showgetjifen1.setText("完成本单您可获得");
		tv_wantprice.setText("居间服务");
		tv_salaryType1.setVisibility(View.GONE);
		tv_money.setText(charePrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		// The meaning of this row depends on state and matches the labels getstate sets: state 3
		// asks to cancel, 4 opens the deposit screen, 6 opens the wage screen; all other states do
		// nothing.
		case R.id.ll_cancel:
			switch (state) {
			case 3:
					getCancleWindow(orderId);
				break;
			case 4:
				intent=new Intent(this,FuYaJinActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				break;
			case 6:
				intent=new Intent(this,FuGongZiActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("integralRate", integralRate);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		// State 3 opens deposit payment, 4 asks to cancel, 5 pays the balance, 6 opens evaluation
		// and 7 asks to delete. States 3 and 4 swap the roles of the two rows, as getstate swaps
		// their labels.
		case R.id.ll_pay:
			switch (state) {
			case 3:
				intent=new Intent(this,FuYaJinActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				break;
			case 4:
				getCancleWindow(orderId);
				break;
			case 5:
				if (serviesMoney == null || yajin == null) {
					break;
				}
				intent=new Intent(this,PayMoney_JiaZhengActivity.class);
				intent.putExtra("orderId", orderId);
				// The amount due is the service charge minus the deposit, sent as text; for
				// example 500.0 and 100.0 give "400.0".
				intent.putExtra("payAmount", (serviesMoney-yajin)+"");
				intent.putExtra("transType", 2);
				intent.putExtra("totalIntegration", getjifen);
				startActivity(intent);
				break;
			case 6:
				intent=new Intent(this,JiaZhengPingJiaActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				break;
			case 7:
				getDeleteWindow(orderId);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the user to confirm. Only the positive button sends the cancel request; the negative
	 * button just closes the dialog.
	 */
	public void getCancleWindow(final String orderId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("是否取消订单");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				initWebCancle(orderId);
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
	/**
	 * Same confirmation pattern as getCancleWindow, but the positive button sends the delete
	 * request.
	 */
	private void getDeleteWindow(final String orderId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("是否删除订单");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				initWebDelete(orderId);
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * 获取服务数据
	 */
	public void initWeb() {
		// With no network, only a toast is shown and the screen keeps its initial labels.
		// Otherwise the wait dialog opens here, and handler dismisses it when any reply arrives.
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(this, "请检查网络连接");
		} else {
			DailogShow.showWaitDialog(House_OrderDetial.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread because HttpUtil.post blocks; results reach the
					// views only through handler.
					Header[] headers = HttpUtil
							.getHeader(House_OrderDetial.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("orderId", orderId);
					try {
						// The endpoint is the base URL stored in preferences with the path
						// appended directly, so the stored value must end with a slash for the two
						// to join.
						String str = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL", House_OrderDetial.this)
								+ "domestic/orderDetail", headers, parameters);
						if (str != null) {
							// what 0 carries the raw reply; what 1 marks a null reply or a
							// transport error and produces a toast.
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = str;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	/**
	 * Created with the activity on the main thread, so dispatchMessage runs there and may touch
	 * views. Because it overrides dispatchMessage, every message first dismisses the wait dialog.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String str = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(str);
					// Only code 1 fills the screen. Any other code, or malformed JSON, leaves the
					// screen as it is and shows no message.
					if (obj.getInt("code") == 1) {// 数据请求成功
						setData(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				HttpUtil.showToast(House_OrderDetial.this, "获取数据失败");
				break;
			}
		};
	};

	// 处理数据
	private void setData(JSONObject obj) {
		// Gathers one "weekDay start-end" entry per work time, to be passed to getWeekDay.
		List<String> list=new ArrayList<String>();
		try {
			JSONObject dataObj=obj.getJSONObject("data");
			// Any value other than "1" counts as not evaluated.
			if (dataObj.getString("isAssessment").equals("1")) {
				isAssessment=1;
			}else {
				isAssessment=0;
			}
			// Applied again now that isAssessment is known, so a completed order that was already
			// evaluated hides the pay row.
			getstate(state);
			tv_cun.setText(JSONCatch.parseString("serviceAddress", dataObj));
			tv_hang.setText(JSONCatch.parseString("userCommunityAddress", dataObj));

			// Service-specific details. When they are absent, the first section and all of its
			// rows are hidden instead.
			JSONObject orderDetailObj=JSONCatch.parseJsonobject("orderDetail", dataObj);
			if (orderDetailObj != null) {
				tv_salaryType1.setText(JSONCatch.parseString("payUnit", orderDetailObj));
				// serviceItemParam holds a JSON array encoded as a string. Each element's paramVal
				// is joined with a trailing space, so [{"paramVal":"A"},{"paramVal":"B"}] gives "A
				// B ".
				if (!(JSONCatch.parseString("serviceItemParam", orderDetailObj).length() == 0)) {
					JSONArray foodTastearray = new JSONArray(JSONCatch.parseString("serviceItemParam", orderDetailObj));
					String serviesType = "";
					for (int i = 0; i < foodTastearray.length(); i++) {
						serviesType = serviesType + JSONCatch.parseString("paramVal", foodTastearray.getJSONObject(i)) + " ";
					}
					showText(serviesType, tv_taste, ll_showtaste, tv_showtaste, "服务内容 : ");
				}else {
					ll_showtaste.setVisibility(View.GONE);
				}

				// Food tastes and pet types are decoded the same way, each into its own row.
				if (!(JSONCatch.parseString("foodTaste", orderDetailObj).length() == 0)) {
					JSONArray foodTastearray = new JSONArray(JSONCatch.parseString("foodTaste", orderDetailObj));
					String tasteType = "";
					for (int i = 0; i < foodTastearray.length(); i++) {
						tasteType = tasteType + JSONCatch.parseString("paramVal", foodTastearray.getJSONObject(i)) + " ";
					}
					showText(tasteType, tv_taste1, ll_showtaste1, tv_showtaste1, "烧饭口味 : ");
				}else {
					ll_showtaste1.setVisibility(View.GONE);
				}
				if (!(JSONCatch.parseString("petTypeParam", orderDetailObj).length() == 0)) {
					JSONArray foodTastearray = new JSONArray(JSONCatch.parseString("petTypeParam", orderDetailObj));
					String petType = "";
					for (int i = 0; i < foodTastearray.length(); i++) {
						petType = petType + JSONCatch.parseString("paramVal", foodTastearray.getJSONObject(i)) + " ";
					}
					showText(petType, tv_pet, ll_pet, tv_showpet, "是否有宠物 : ");
				}else {
					ll_pet.setVisibility(View.GONE);
				}
				// showTextMust keeps this row and shows a placeholder when there is no
				// requirement.
				showTextMust(JSONCatch.parseString("otherRequire", orderDetailObj),tv_other,ll_other,tv_showother,"其他需求 ：");
				
				tv_salaryType1.setText(JSONCatch.parseString("payUnit", orderDetailObj));
				// For hourly pay, the points label is reworded as a per-hour estimate.
				if ("元/小时".equals(JSONCatch.parseString("payUnit", orderDetailObj))) {
					tv_showgetjifen1.setText("预计每小时可获得");
				}
				// Expected salary to two places; in states 5 and 6, selectedImage overwrites it
				// with the service charge.
				tv_money.setText("￥ "+String.format("%.2f", JSONCatch.parseDouble("expectedSalary", orderDetailObj)));
				// Read from the top-level data, but only inside this branch, so it stays null when
				// orderDetail is missing.
				serviesMoney=JSONCatch.parseDouble("serviceCharge", dataObj);
				
				// A zero area formats as 0.00, which hides the row; the next line still sets the
				// area text with its unit.
				showTextDouble(String.format("%.2f", JSONCatch.parseDouble("houseArea", orderDetailObj)), tv_area, ll_area, tv_showarea, "房屋面积 ：");
				tv_area.setText(String.format("%.2f", JSONCatch.parseDouble("houseArea", orderDetailObj))+"平米");
				
				// Any non-zero isStay shows the live-in row; zero leaves the row as the layout set
				// it.
				if (JSONCatch.parseInt("isStay", orderDetailObj) != 0) {
					ll_home.setVisibility(View.VISIBLE);
					tv_home.setText("住家");
				}
			}else {
				ll_first.setVisibility(View.GONE);
				ll_showtaste1.setVisibility(View.GONE);
				ll_showtaste.setVisibility(View.GONE);
				ll_pet.setVisibility(View.GONE);
				ll_other.setVisibility(View.GONE);
				ll_area.setVisibility(View.GONE);
				ll_home.setVisibility(View.GONE);
			}
			
			// Order code and creation time always keep their rows and fall back to the placeholder
			// text when empty.
			showTextMust(JSONCatch.parseString("orderCode", dataObj),tv_number,ll_number,tv_shownumber,"订单编号 : ");
			tv_getjifen.setText(""+JSONCatch.parseInt("orderScore", dataObj));
			getjifen=JSONCatch.parseInt("orderScore", dataObj);
			showTextMust(JSONCatch.parseString("createTime", dataObj),tv_createtime,ll_createtime,tv_showcreatetime,"创建时间 ：");
			
			// The formatted deposit always has text, so this row is never hidden, even when the
			// deposit is zero.
			showText("￥ "+String.format("%.2f", JSONCatch.parseDouble("deposit", dataObj)), tv_yajin, ll_yajin, tv_showyajin, "押金 ：");
			// Kept for the balance worked out when paying in state 5.
			yajin=JSONCatch.parseDouble("deposit", dataObj);
			
			// A non-empty remark is shown inside parentheses.
			if (!(JSONCatch.parseString("serviceRemark", dataObj).length() == 0)) {
				tv_remark.setText("(" + JSONCatch.parseString("serviceRemark", dataObj) + ")");
			}else {
				tv_remark.setVisibility(View.GONE);
			}
			
			// Each work time becomes "weekDay start-end". With no array, all schedule rows and
			// divider views are hidden.
			JSONArray timearray=JSONCatch.parseJsonarray("domesticWorkTimes", dataObj);
			if (timearray != null) {
				for (int i = 0; i < timearray.length(); i++) {
					JSONObject timeObj=timearray.getJSONObject(i);
					list.add(JSONCatch.parseString("weekDay", timeObj)+" "+JSONCatch.parseString("workStartTime", timeObj)+"-"+JSONCatch.parseString("workEndTime", timeObj));
				}
				getWeekDay(timearray.length(),list);
			}else {
				view_weekfor.setVisibility(View.GONE);
				view_weekaft.setVisibility(View.GONE);
				view_weekforbac.setVisibility(View.GONE);
				view_weekaftbac.setVisibility(View.GONE);
				ll_week1.setVisibility(View.GONE);
				ll_week2.setVisibility(View.GONE);
				ll_week3.setVisibility(View.GONE);
				ll_week4.setVisibility(View.GONE);
			}
			
			JSONArray arrayImage=JSONCatch.parseJsonarray("recommendWorkers", dataObj);
			List<EmployeeMessageBean> listMessage=new ArrayList<EmployeeMessageBean>();
			// Workers are read only when the array is non-empty, so listMessage.get(0) below
			// always has an element.
			if (arrayImage != null && arrayImage.length() != 0) {
				for (int i = 0; i < arrayImage.length(); i++) {
					JSONObject dataobj=arrayImage.getJSONObject(i);
					EmployeeMessageBean bean=new EmployeeMessageBean();
					bean.setPortraitUrl(JSONCatch.parseString("portraitUrl", dataobj));
					bean.setWorkerName(JSONCatch.parseString("workerName", dataobj));
					bean.setCreateTime(JSONCatch.parseString("reservationTime", dataobj));
					bean.setIntegral(JSONCatch.parseInt("integral", dataobj));
					bean.setSalary(JSONCatch.parseDouble("salary", dataobj));
					bean.setSalaryUnit(JSONCatch.parseString("salaryUnit", dataobj));
					listMessage.add(bean);
				}
				// States 5 and 6 show the first recommended worker as the chosen one, priced at
				// the service charge; state 6 also fills the signing and fee-payment times. State
				// 7 and every other state show the full strip, and state 7 also hides the
				// chosen-worker panel.
				if (state == 5) {
					selectedImage(listMessage.get(0),"￥ "+String.format("%.2f", JSONCatch.parseDouble("serviceCharge", dataObj)));
				}else if (state == 6) {
					selectedImage(listMessage.get(0),"￥ "+String.format("%.2f", JSONCatch.parseDouble("serviceCharge", dataObj)));
					tv_sign.setText(JSONCatch.parseString("contractTime", dataObj));
					tv_paymoney.setText(JSONCatch.parseString("serviceFeePayTime", dataObj));
				}else if (state == 7) {
					setHorizonImage(listMessage);
					ll_selected.setVisibility(View.GONE);
				}else {
					setHorizonImage(listMessage);
				}
			}else {
				tv_showrecommend.setVisibility(View.GONE);
				ll_horizor.setVisibility(View.GONE);
				ll_selected.setVisibility(View.GONE);
			}
			// A failed order reuses the signing row, under a different label, to show its cancel
			// time.
			if (state == 7) {
				ll_sign.setVisibility(View.VISIBLE);
				tv_showsign.setText("取消时间 ：");
				tv_sign.setText(JSONCatch.parseString("cancelTime", dataObj));
			}
		} catch (JSONException e) {
			// A missing required key, such as data or isAssessment, throws here, and the remaining
			// views are left unfilled.
			e.printStackTrace();
		}
	}
	/**
	 * Like showText, but also hides the row when the value is exactly "0.00", which is a zero
	 * amount formatted to two places.
	 */
	private void showTextDouble(String value,TextView showtv,LinearLayout linear,TextView tvTaste,String tvText){
		if (value.length() != 0 && !value.equals("0.00")) {
			showtv.setText(value);
			tvTaste.setText(tvText);
		}else {
			linear.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the value and its label when the value is non-empty; otherwise hides the whole row.
	 */
	private void showText(String value,TextView showtv,LinearLayout linear,TextView tvTaste,String tvText){
		if (value.length() != 0) {
			showtv.setText(value);
			tvTaste.setText(tvText);
		}else {
			linear.setVisibility(View.GONE);
		}
	}
	/**
	 * Never hides the row. An empty value is replaced by a placeholder, and the label keeps the
	 * layout's text.
	 */
	private void showTextMust(String value,TextView showtv,LinearLayout linear,TextView tvTaste,String tvText){
		if (value.length() != 0) {
			showtv.setText(value);
			tvTaste.setText(tvText);
		}else {
			showtv.setText("无");
		}
	}

	/**
	 * 根据订单状态设置界面
	 * @param type  3已受理 4待选择 5待支付 6订单完成 7订单失败
	 */
	private void getstate(int type){
		// Sets only what each status changes, and views it does not mention keep their earlier
		// settings. Calling it again from setData therefore reapplies the same settings, except in
		// state 6, where the result depends on isAssessment.
		switch (type) {
		case 3://已受理 
			tv_state.setText("已受理");
			tv_showrecommend.setVisibility(View.GONE);
			ll_horizor.setVisibility(View.GONE);
			ll_selected.setVisibility(View.GONE);
			tv_cancel.setText("取消订单");
			tv_pay.setText("付押金");
			break;
		case 4://待选择 
			tv_state.setText("待选择");
			ll_selected.setVisibility(View.GONE);
			// In this state the left row pays the deposit and the right row cancels, the reverse
			// of state 3; onClick follows the same swap.
			tv_cancel.setText("付押金");
			tv_pay.setText("取消订单");
			break;
		case 5://待支付
			tv_state.setText("待支付");
			tv_showrecommend.setVisibility(View.GONE);
			ll_horizor.setVisibility(View.GONE);
			ll_showtaste.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.GONE);
			tv_pay.setText("立即支付");
			tv_showgetjifen1.setText("完成本单您可获得");
			break;
		case 6://订单完成
			tv_state.setText("订单完成");
			tv_showrecommend.setVisibility(View.GONE);
			ll_horizor.setVisibility(View.GONE);
			ll_paymoney.setVisibility(View.VISIBLE);
			ll_sign.setVisibility(View.VISIBLE);
			tv_cancel.setVisibility(View.VISIBLE);
			// An evaluated order hides the pay row, so only the wage action remains.
			if (isAssessment == 1) {
				ll_pay.setVisibility(View.GONE);
			}else {
				ll_pay.setVisibility(View.VISIBLE);
				tv_cancel.setText("付工资");
				tv_pay.setText("去评价");
			}
			break;
		case 7://订单失败
			tv_state.setText("订单失败");
			tv_cancelorder.setVisibility(View.VISIBLE);
			ll_sign.setVisibility(View.VISIBLE);
			ll_cancel.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			tv_pay.setText("删除订单");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 删除订单
	 * @param id
	 */
	private void initWebDelete(final String id) {
		// Same flow as initWeb, but it posts to the delete endpoint and reports through handler2
		// with what 2, or with what 3 on a transport error.
		if (!HttpUtil.isCheckNet(this)) {
			HttpUtil.showToast(this, "请检查网络连接");
		} else {
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(House_OrderDetial.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("orderId", id);
					try {
						String str = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL",House_OrderDetial.this)
								+ "domestic/deleteOrder", headers, parameters);
						if (str != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 2;
							msg.obj = str;
							handler2.sendMessage(msg);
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
	}
	
	/**
	 * 取消订单
	 * 
	 * @param id
	 */
	private void initWebCancle(final String id) {
		// Posts to the cancel endpoint. The reply reaches handler2 with what 1, and a transport
		// error with what 3.
		if (!HttpUtil.isCheckNet(this)) {
			HttpUtil.showToast(this, "请检查网络连接");
		} else {
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(House_OrderDetial.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("orderId", id);
					try {
						String str = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL", House_OrderDetial.this)
								+ "domestic/cancelOrder", headers, parameters);
						if (str != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 1;
							msg.obj = str;
							handler2.sendMessage(msg);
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
	}

	/**
	 * Handles cancel and delete replies on the main thread. The wait dialog is dismissed first,
	 * then super.dispatchMessage runs the default handling before the switch.
	 */
	Handler handler2 = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
			case 2:
				// 取消或删除订单的结果
				try {
					JSONObject data = new JSONObject(msg.obj.toString());
					// Code 1 confirms the change and opens the order list screen; any other code
					// only shows a failure toast.
					if (data.getInt("code") == 1) {
						Toast.makeText(House_OrderDetial.this, "操作成功！", 1000).show();
						Intent intent=new Intent(House_OrderDetial.this,CommunityJiaZhengActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(House_OrderDetial.this, "操作失败！", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(House_OrderDetial.this, "操作失败！", 1000).show();
				break;
			}
		}
	};

	/**
	 * 显示服务类型
	 * @param type  1长期钟点工 2保姆 3看护老人 4育儿嫂 5月嫂
	 */
	private void getserverType(int type){
		// Maps the service type from the Intent to its label; values outside 1 to 5 leave the
		// layout text unchanged.
		switch (type) {
		case 1:
			tv_emp_type.setText("请长期钟点工");
			break;
		case 2:
			tv_emp_type.setText("保姆");
			break;
		case 3:
			tv_emp_type.setText("看护老人");
			break;
		case 4:
			tv_emp_type.setText("育儿嫂");
			break;
		case 5:
			tv_emp_type.setText("月嫂");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 构造一周时间
	 * @param totalweek
	 * @param data 
	 */
	private void getWeekDay(int totalweek, List<String> data) {
		// Fills the first totalweek TextViews, then hides the rows and single TextViews that are
		// not needed. For example, 3 entries hide tv_week4 and rows 3 and 4, while 7 entries hide
		// nothing. totalweek must not exceed 7, the number of TextViews getView fills.
		getView(totalweek, data);
		switch (totalweek) {
		case 0:
			ll_week1.setVisibility(View.GONE);
			ll_week2.setVisibility(View.GONE);
			ll_week3.setVisibility(View.GONE);
			ll_week4.setVisibility(View.GONE);
			break;
		case 1:
			ll_week1.setVisibility(View.VISIBLE);
			tv_week2.setVisibility(View.GONE);
			ll_week2.setVisibility(View.GONE);
			ll_week3.setVisibility(View.GONE);
			ll_week4.setVisibility(View.GONE);
			break;
		case 2:
			ll_week2.setVisibility(View.GONE);
			ll_week3.setVisibility(View.GONE);
			ll_week4.setVisibility(View.GONE);
			break;
		case 3:
			tv_week4.setVisibility(View.GONE);
			ll_week3.setVisibility(View.GONE);
			ll_week4.setVisibility(View.GONE);
			break;
		case 4:
			ll_week3.setVisibility(View.GONE);
			ll_week4.setVisibility(View.GONE);
			break;
		case 5:
			tv_week6.setVisibility(View.GONE);
			ll_week4.setVisibility(View.GONE);
			break;
		
		case 6:
			ll_week4.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示数据 
	 * @param size
	 * @param list
	 */
	private void getView(int size,List<String> list){
		// Entry i goes to the i-th TextView in order, so size must not exceed seven or the length
		// of the list.
		TextView[] allText={tv_week1,tv_week2,tv_week3,tv_week4,tv_week5,tv_week6,tv_week7};
		for (int i = 0; i < size; i++) {
			allText[i].setText(list.get(i)+"");
		}
	}
	
	/**
	 * 下载图片参数配置
	 */
	public void initOption() {
		// Portraits show no_pic while loading, for empty URLs and on failure. They are cached in
		// memory and on disk, decoded as RGB_565, and the view is reset before each load.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		loader = ImageLoader.getInstance();
	}

	// ImageView要设置背景的话，用该方法重写
	private class BgViewAware extends ViewAware {

		/**
		 * Wraps a view for the loader; the first constructor uses ViewAware's default size check,
		 * and the second passes checkActualViewSize through.
		 */
		public BgViewAware(View view) {
			super(view);
		}

		public BgViewAware(View view, boolean checkActualViewSize) {
			super(view, checkActualViewSize);
		}

		/**
		 * The loader calls these two hooks, and both put the image into the view's background
		 * instead of an image source, so plain layouts such as ll_headimg and ll_selimg can show
		 * portraits.
		 */
		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			view.setBackgroundDrawable(drawable);
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(),
					bitmap));
		}
	}
}
