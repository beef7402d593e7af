/*
 * Shows the user's community supermarket orders, grouped by status, with one summary section per
 * status. Each load posts to order/getOrderList on a new thread, using the base URL stored in
 * preferences. The raw reply goes to handler2 on the main thread, with the requested status as the
 * message code. handler2 parses the reply with parseDZF into a per-status list and passes it to
 * getShowMsg, which fills that status's section from the first order only. The status-2 reply
 * starts the status-3 load, and both lists share the second section. onClick opens a detail screen
 * for a section's first order, and the cancel icon posts order/cancel, whose reply goes to
 * handler1.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.text.DecimalFormat;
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
 * Also acts as its own click listener: initView registers it on the back bar, the action icons and
 * the product thumbnails.
 */
public class CommunitySupermarketActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;
	private LinearLayout ll_list;
	private TextView tv_xiaoqu;
	private View tv_jiaofei;
	private ImageView iv_jiaofei;
	private ImageView iv_quxiao1;
	private ImageView iv_pay1;
	private ImageView iv_confrim2;
	private ImageView iv_shenqing2;
	private ImageView iv_delete5;
	private ImageView iv_pingjia5;
	private ImageView iv_delete6;
	private ImageView iv_delete7;
	private TextView tv_content1;
	private TextView tv_content2;
	private TextView tv_content4;
	private TextView tv_content5;
	private TextView tv_content6;
	private TextView tv_content7;
	private TextView tv_price1;
	private TextView tv_price2;
	private TextView tv_price4;
	private TextView tv_price5;
	private TextView tv_price6;
	private TextView tv_price7;
	private TextView tv_date1;
	private TextView tv_date2;
	private TextView tv_date4;
	private TextView tv_date5;
	private TextView tv_date6;
	private TextView tv_date7;
	private ImageView iv_shangpin1;
	private ImageView iv_shangpin2;
	private ImageView iv_shangpin4;
	private ImageView iv_shangpin5;
	private ImageView iv_shangpin6;
	private ImageView iv_shangpin7;
	/**
	 * Scratch list that parseDZF replaces with a fresh list on every call and then returns, so
	 * each per-status list below is a separate object.
	 */
	private List<OrderListDZFBean> listdzf ;
	/**
	 * Thumbnail strips, one per section; sethorizon appends one view per item when the first order
	 * does not have exactly one item.
	 */
	private LinearLayout header_ll1;
	private LinearLayout header_ll2;
	private LinearLayout header_ll4;
	private LinearLayout header_ll5;
	private LinearLayout header_ll6;
	private LinearLayout header_ll7;
	/**
	 * Single-product rows, one per section, made visible only when the first order has exactly one
	 * item.
	 */
	private RelativeLayout single_relative1;
	private RelativeLayout single_relative2;
	private RelativeLayout single_relative4;
	private RelativeLayout single_relative5;
	private RelativeLayout single_relative6;
	private RelativeLayout single_relative7;

	/**
	 * listdzfN holds the parsed orders for status N and is set by handler2 on the main thread.
	 * Each stays null until its reply arrives, which is why onClick checks for null. listdzf3 also
	 * gets the status-2 orders appended.
	 */
	private List<OrderListDZFBean> listdzf1 ;
	private List<OrderListDZFBean> listdzf2 ;
	private List<OrderListDZFBean> listdzf3 ;
	private List<OrderListDZFBean> listdzf4 ;
	private List<OrderListDZFBean> listdzf5 ;
	private List<OrderListDZFBean> listdzf6 ;
	private List<OrderListDZFBean> listdzf7 ;
	/**
	 * initOption must run first because getShowMsg and sethorizon use loader and options. initView
	 * must run before the loads because the replies write into the views it finds. Status 3 is not
	 * requested here; the status-2 reply triggers it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitysupermaket);
		initOption();
		initView();
		// The load with an empty status comes back as message 8, which handler2 uses only to
		// dismiss the wait dialog.
		initWebGetOrder();
		initWebGetOrder(1);
		initWebGetOrder(2);
		initWebGetOrder(4);
		initWebGetOrder(5);
		initWebGetOrder(6);
		initWebGetOrder(7);
	}

	/**
	 * Same request as initWebGetOrder(int) but with an empty orderStatus and a fixed message code
	 * of 8. Unlike that method, it sends nothing when the body is null or the post throws.
	 */
	private void initWebGetOrder() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Header[] headers = HttpUtil.getHeader(CommunitySupermarketActivity.this);
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("orderStatus", "");
				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", CommunitySupermarketActivity.this)+"order/getOrderList";
					String str = HttpUtil.post(url, headers, map);
					if(str!=null){
						Message msg = handler2.obtainMessage();
						msg.what=8;
						msg.obj=str;
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Created as an activity field on the main thread, so its messages are handled on the main
	 * thread and may update views. Each status fills only its own section, so replies can arrive
	 * in any order, except that 3 always follows 2.
	 */
	private Handler handler2 = new Handler(){
		
		public void dispatchMessage(Message msg) {
			// Every reply dismisses the wait dialog. If the parameterless load's post returns null
			// or throws, no message is sent and the dialog stays up.
			DailogShow.dismissWaitDialog();			
			switch (msg.what) {
			case 1:
				// A reply that parses to no orders leaves the section as laid out.
				String str1 = msg.obj.toString();
				listdzf1 = parseDZF(str1);
				Log.e("!!!@#@@@", "" + listdzf1.size());
				if (listdzf1.size() != 0) {
					getShowMsg(listdzf1, single_relative1, tv_content1, header_ll1,
							iv_shangpin1, tv_price1, tv_date1);
				}
				break;
			case 2:
				String str2 = msg.obj.toString();
				listdzf2 = parseDZF(str2);
				// Chains the status-3 request from here so that listdzf2 is already set when case
				// 3 merges it.
				initWebGetOrder(3);
				break;
			case 3:
				
				String str3 = msg.obj.toString();
			    listdzf3 = parseDZF(str3);
			    
			    // listdzf2 cannot be null here, because status 3 is only requested from case 2.
			    // Appending puts status-2 orders after status-3 orders, so the section shows a
			    // status-3 order whenever one exists. For example, if status 3 returns none and
			    // status 2 returns two orders, the section shows the first status-2 order.
			    if(listdzf2.size()!=0){
			    	for (OrderListDZFBean bean : listdzf2) {
						listdzf3.add(bean);
					}
			    }
			    if (listdzf3.size()!=0) {
					
					getShowMsg(listdzf3, single_relative2, tv_content2, header_ll2, iv_shangpin2, tv_price2, tv_date2);
				}
				break;
			case 4:
				String str4 = msg.obj.toString();
				listdzf4= parseDZF(str4);
				if (listdzf4.size()!=0) {
					getShowMsg(listdzf4,single_relative4,tv_content4,header_ll4,iv_shangpin4,tv_price4,tv_date4);
				}
				break;
			case 5:
				String str5 = msg.obj.toString();
				listdzf5 = parseDZF(str5);
				if (listdzf5.size()!=0) {
					getShowMsg(listdzf5,single_relative5,tv_content5,header_ll5,iv_shangpin5,tv_price5,tv_date5);
				}
				break;
			case 6:
				String str6 = msg.obj.toString();
				listdzf6 = parseDZF(str6);
				if (listdzf6.size()!=0) {
					getShowMsg(listdzf6,single_relative6,tv_content6,header_ll6,iv_shangpin6,tv_price6,tv_date6);
				}
				break;
			case 7:
				String str7 = msg.obj.toString();
				listdzf7 = parseDZF(str7);
				if (listdzf7.size()!=0) {
					getShowMsg(listdzf7,single_relative7,tv_content7,header_ll7,iv_shangpin7,tv_price7,tv_date7);
				}
				break;
			// Catches code 0 from a failed load and code 8 from the parameterless load.
			default:
				break;
			}
			
		};
		
	};
	/**
	 * Finds every view the sections need and registers this activity as their click listener. The
	 * header strips get their listener later, in sethorizon, and only for sections whose first
	 * order does not have exactly one item.
	 */
	public void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("小区商超订单");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		iv_quxiao1= (ImageView) findViewById(R.id.iv_quxiao1);
		iv_pay1= (ImageView) findViewById(R.id.iv_pay1);
		iv_confrim2= (ImageView) findViewById(R.id.iv_confrim2);
		iv_shenqing2= (ImageView) findViewById(R.id.iv_shenqing2);
		iv_delete5= (ImageView) findViewById(R.id.iv_delete5);
		iv_pingjia5= (ImageView) findViewById(R.id.iv_pingjia5);
		iv_delete6= (ImageView) findViewById(R.id.iv_delete6);
		iv_delete7= (ImageView) findViewById(R.id.iv_delete7);
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		tv_content4 = (TextView) findViewById(R.id.tv_content4);
		tv_content5 = (TextView) findViewById(R.id.tv_content5);
		tv_content6 = (TextView) findViewById(R.id.tv_content6);
		tv_content7 = (TextView) findViewById(R.id.tv_content7);
		
		tv_date1 = (TextView) findViewById(R.id.tv_date1);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
		tv_date4 = (TextView) findViewById(R.id.tv_date4);
		tv_date5 = (TextView) findViewById(R.id.tv_date5);
		tv_date6 = (TextView) findViewById(R.id.tv_date6);
		tv_date7 = (TextView) findViewById(R.id.tv_date7);
		
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		tv_price4 = (TextView) findViewById(R.id.tv_price4);
		tv_price5 = (TextView) findViewById(R.id.tv_price5);
		tv_price6 = (TextView) findViewById(R.id.tv_price6);
		tv_price7 = (TextView) findViewById(R.id.tv_price7);
		
		iv_shangpin1= (ImageView) findViewById(R.id.iv_shangpin1);
		iv_shangpin2= (ImageView) findViewById(R.id.iv_shangpin2);
		iv_shangpin4= (ImageView) findViewById(R.id.iv_shangpin4);
		iv_shangpin5= (ImageView) findViewById(R.id.iv_shangpin5);
		iv_shangpin6= (ImageView) findViewById(R.id.iv_shangpin6);
		iv_shangpin7= (ImageView) findViewById(R.id.iv_shangpin7);

		
		header_ll1 = (LinearLayout) findViewById(R.id.header_ll1);
		header_ll2 = (LinearLayout) findViewById(R.id.header_ll2);
		header_ll4 = (LinearLayout) findViewById(R.id.header_ll4);
		header_ll5 = (LinearLayout) findViewById(R.id.header_ll5);
		header_ll6 = (LinearLayout) findViewById(R.id.header_ll6);
		header_ll7 = (LinearLayout) findViewById(R.id.header_ll7);
		
		single_relative1= (RelativeLayout) findViewById(R.id.single_relative1);
		single_relative2= (RelativeLayout) findViewById(R.id.single_relative2);
		single_relative4= (RelativeLayout) findViewById(R.id.single_relative4);
		single_relative5= (RelativeLayout) findViewById(R.id.single_relative5);
		single_relative6= (RelativeLayout) findViewById(R.id.single_relative6);
		single_relative7= (RelativeLayout) findViewById(R.id.single_relative7);
		
		iv_quxiao1.setOnClickListener(this);
		iv_pay1.setOnClickListener(this);
		iv_confrim2.setOnClickListener(this);
		iv_shenqing2.setOnClickListener(this);
		iv_delete5.setOnClickListener(this);
		iv_pingjia5.setOnClickListener(this);
		iv_delete6.setOnClickListener(this);
		iv_delete7.setOnClickListener(this);
		
		iv_shangpin1.setOnClickListener(this);
		iv_shangpin2.setOnClickListener(this);
		iv_shangpin4.setOnClickListener(this);
		iv_shangpin5.setOnClickListener(this);
		iv_shangpin6.setOnClickListener(this);
		iv_shangpin7.setOnClickListener(this);
	}
	private ListView lv;
	/**
	 * Backing list for the adapter that sethorizon attaches to lv.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ArrayAdapter<String> adapter;
	
	/**
	 * 动态添加组件
	 * @param header_ll
	 * @param lists 订单的集合
	 */
	public void sethorizon(LinearLayout header_ll, List<OrderListDZFBean> lists) {
		// Reads items from the first order only; getShowMsg calls this only after its caller has
		// found the list non-empty. Views are appended without clearing header_ll, so a second
		// call for the same section would add the items again.
		for (int i = 0; i < lists.get(0).getItemList().size(); i++) {
			
			View coupon_home_ad_item = LayoutInflater.from(this).inflate(
					R.layout.home_item, null);
			ImageView icon = (ImageView) coupon_home_ad_item
					.findViewById(R.id.coupon_ad_iv);
			loader.displayImage(lists.get(0).getItemList().get(i).getPrimaryImageUrl(),
					icon, options);
			// Registering inside the loop repeats the same listener; it is what makes the strip
			// open the section's detail screen.
			header_ll.setOnClickListener(this);
			header_ll.addView(coupon_home_ad_item);
		}
		// Runs once per call after the loop and replaces lv's adapter each time.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				list);
		lv.setAdapter(adapter);
	};
	
	/**
	 * Returns an empty list when the reply is not JSON, when code is not 1, or when data is null.
	 * Otherwise it reads each order, with its items, from data.data. A missing or mistyped key
	 * throws JSONException, which is caught. The returned list then holds only the orders finished
	 * before the failing one.
	 */
	private List<OrderListDZFBean> parseDZF(String str) {
		listdzf=new ArrayList<OrderListDZFBean>();
		JSONObject json;
		try {
			json = new JSONObject(str);
			if (json.getInt("code") == 1) {
				String strs = json.getString("data");
				// A JSON null in data reads back through getString as the text null, which is what
				// this test catches.
				if ("null".equals(strs)) {
					return listdzf;
				} else {

					// The outer data object wraps the order array under its own data key.
					JSONArray array = json.getJSONObject("data").getJSONArray(
							"data");
					for (int i = 0; i < array.length(); i++) {
						OrderListDZFBean bean = new OrderListDZFBean();
						JSONObject j = array.getJSONObject(i);
						bean.setCreateTime(j.getString("createTime"));
						bean.setShoppingOrderId(j.getString("shoppingOrderId"));
						bean.setOrderCode(j.getString("orderCode"));
						bean.setReceiverPhone(j.getString("receiverPhone"));
						bean.setReceiverName(j.getString("receiverName"));
						bean.setReceiverAddr(j.getString("receiverAddr"));
						bean.setTotalAmount(j.getDouble("totalAmount"));
						bean.setPaymentType(j.getString("paymentType"));
						bean.setPaymentTypeText(j.getString("paymentTypeText"));
						bean.setOnlineOfflinePay(j
								.getString("onlineOfflinePay"));
						bean.setPaymentTime(j.getString("paymentTime"));
						bean.setPaymentAmount(j.getString("paymentAmount"));
						bean.setOrderRemark(j.getString("orderRemark"));
						bean.setHandleRemark(j.getString("handleRemark"));
						bean.setServiceCommunityId(j.getString("serviceCommunityId"));
						bean.setCommunityName(j.getString("communityName"));
						bean.setEarnTotalIntegration(j.getString("earnTotalIntegration"));
						bean.setFinishOrderTime(j.getString("finishOrderTime"));
						bean.setOrderStatus(j.getInt("orderStatus"));
						bean.setIsAssessment(j.getString("isAssessment"));
						bean.setDeliveryTypeDesc(j.getString("deliveryTypeDesc"));
						bean.setCreateTime(j.getString("createTime"));
						bean.setLastModifyTime(j.getString("lastModifyTime"));
						List<OrderItemListBean> listbean = new ArrayList<OrderItemListBean>();
						// Every order must carry itemList. An empty array gives an order with no
						// items, which getShowMsg treats like a multi-item order: no thumbnails
						// and a price of ￥：0.00元.
						JSONArray array1 = j.getJSONArray("itemList");
						for (int j2 = 0; j2 < array1.length(); j2++) {
							JSONObject j3 = array1.getJSONObject(j2);
							OrderItemListBean bean1 = new OrderItemListBean();
							bean1.setShoppingOrderItemId(j3.getString("shoppingOrderItemId"));
							bean1.setShoppingOrderId(j3.getString("shoppingOrderId"));
							bean1.setProductId(j3.getString("productId"));
							bean1.setProductCount(j3.getInt("productCount"));
							bean1.setProductName(j3.getString("productName"));
							bean1.setProductPrice(j3.getDouble("productPrice"));
							bean1.setTotalIntegration(j3.getString("totalIntegration"));
							bean1.setProductCode(j3.getString("productCode"));
							bean1.setArticleNumber(j3.getString("articleNumber"));
							bean1.setPrimaryImageUrl(j3.getString("primaryImageUrl"));
							bean1.setDeliveryType(j3.getInt("deliveryType"));
							bean1.setProductImage(j3.getString("productImage"));
							listbean.add(bean1);
						}
						bean.setItemList(listbean);
						listdzf.add(bean);
					}
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return listdzf;
	};
	
	
	/**
	 * The thumbnail and the header strip of a section both open the same detail screen for the
	 * first order in that section's list. They pass its shoppingOrderId and a state label. The
	 * empty check stops a tap from throwing when it comes before the reply or on an empty section.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.header_ll1:
		case R.id.iv_shangpin1:
			if (listdzf1 == null || listdzf1.isEmpty()) { break; }
			Intent intent1 = new Intent(CommunitySupermarketActivity.this,ConfirmOrderDaiZhiFuActivity.class);
			intent1.putExtra("shoppingOrderId",listdzf1.get(0).getShoppingOrderId());
			intent1.putExtra("orderState", "待支付");
			startActivity(intent1);
			break;
		// Cancel acts on the first status-1 order; see initWebCancleOrder.
		case R.id.iv_quxiao1:
			initWebCancleOrder();
			break;
		case R.id.header_ll2:
		case R.id.iv_shangpin2:
			// Section 2 reads listdzf3, which holds status-3 orders followed by status-2 orders.
			if (listdzf3 == null || listdzf3.isEmpty()) { break; }
			Intent intent3 = new Intent(CommunitySupermarketActivity.this,ConfirmOrderDaiFaHuoActivity.class);
			intent3.putExtra("shoppingOrderId",listdzf3.get(0).getShoppingOrderId());
			Log.e("!!!!!!!",listdzf3.get(0).getShoppingOrderId());
			intent3.putExtra("orderState", "待收货");
			startActivity(intent3);
			break;
		case R.id.header_ll5:
		case R.id.iv_shangpin5:
			if (listdzf5 == null || listdzf5.isEmpty()) { break; }
			Intent intent6 = new Intent(CommunitySupermarketActivity.this,ConfirmOrderOrderFinishActivity.class);
			intent6.putExtra("shoppingOrderId", listdzf5.get(0).getShoppingOrderId());
			intent6.putExtra("orderState", "订单完成");
			startActivity(intent6);
			break;
		case R.id.header_ll6:
		case R.id.iv_shangpin6:
			if (listdzf6 == null || listdzf6.isEmpty()) { break; }
			Intent intent7 = new Intent(CommunitySupermarketActivity.this,ConfirmOrderOrderFailActivity.class);
			intent7.putExtra("shoppingOrderId", listdzf6.get(0).getShoppingOrderId());
			intent7.putExtra("orderState", "订单失败");
			startActivity(intent7);
			break;
		case R.id.header_ll4:
		case R.id.iv_shangpin4:
			if (listdzf4 == null || listdzf4.isEmpty()) { break; }
			Intent intent5 = new Intent(CommunitySupermarketActivity.this,ConfirmOrderOrderTuiKuanActivity.class);
			intent5.putExtra("shoppingOrderId", listdzf4.get(0).getShoppingOrderId());
			intent5.putExtra("orderState", "退款中");
			startActivity(intent5);
			break;
		case R.id.header_ll7:
		case R.id.iv_shangpin7:
			if (listdzf7 == null || listdzf7.isEmpty()) { break; }
			Intent intent8 = new Intent(CommunitySupermarketActivity.this,ConfirmOrderOrderCloseActivity.class);
			intent8.putExtra("shoppingOrderId", listdzf7.get(0).getShoppingOrderId());
			intent8.putExtra("orderState", "订单关闭");
			startActivity(intent8);
			break;
		default:
			break;
		}

	}
	/**
	 * 对网络加载图片时，进行设置
	 */
	public void initOption() {
		// RoundedBitmapDisplayer(20) rounds image corners with a radius of 20 pixels. RGB_565 uses
		// two bytes per pixel instead of four, at the cost of alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)// 图片加载过程中的图片
				.showImageForEmptyUri(R.drawable.no_pic)// 空Uri下显示的图片
				.showImageOnFail(R.drawable.no_pic)// 加载失败时的图片
				.cacheInMemory(true)
				// 是否加载到内存
				.cacheOnDisc(true)
				// 是否缓存到sd卡
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置缩放模式
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				// 是否设置为圆角
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// ImageLoader is a singleton; it must have been initialised with a configuration before
		// displayImage runs.
		loader = ImageLoader.getInstance();
	}
	/**
	 * 网络加载订单的信息
	 * 
	 */
	private void initWebGetOrder(final int id) {
		// Every call shows the wait dialog again, and every outcome below sends a message so that
		// handler2 can dismiss it.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(CommunitySupermarketActivity.this);
				Map<String, Object> map = new HashMap<String, Object>();
				// orderStatus is sent as the integer id. The same id returns as msg.what so that
				// handler2 can route the reply to its section.
				map.put("orderStatus", id);
				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL",
							CommunitySupermarketActivity.this)
							+ "order/getOrderList";
					String str = HttpUtil.post(url, headers, map);
					if (str != null) {
						Message msg = handler2.obtainMessage();
						// A null body or a network error sends an empty message 0, which only
						// dismisses the wait dialog.
						msg.what = id;
						msg.obj = str;
						handler2.sendMessage(msg);
					} else {
						handler2.sendEmptyMessage(0);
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
	 * Only the first order of the list is shown, and the list must not be empty. With exactly one
	 * item the single-product row shows that item. Any other count adds one thumbnail per item.
	 * The price is the sum of each unit price times its productCount.
	 */
	private void getShowMsg(List<OrderListDZFBean> list,
			RelativeLayout single_relative, TextView tv_content,
			LinearLayout header_ll , ImageView iv_shangpin,
			TextView tv_price, TextView tv_date) {
		// price accumulates as a boxed Double starting from 0.0, so a first order with no items
		// shows 0.00.
		Double price = 0.0;
		if (list.get(0).getItemList().size()==1) {
			single_relative.setVisibility(View.VISIBLE);
			// For example, a unit price of 12.5 with a count of 2 gives 25.0.
			price=list.get(0).getItemList().get(0).getProductPrice()*list.get(0).getItemList().get(0).getProductCount();
			tv_content.setText(list.get(0).getItemList().get(0).getProductName());
			loader.displayImage(list.get(0).getItemList().get(0).getPrimaryImageUrl(),
					iv_shangpin,options);
		} else {
				sethorizon(header_ll,list);
			for (int i = 0; i < list.get(0).getItemList().size(); i++) {
				// For example, items at 3.0 × 1 and 4.5 × 2 sum to 12.0, shown as ￥：12.00元.
				price += list.get(0).getItemList().get(i).getProductPrice()*list.get(0).getItemList().get(i).getProductCount();
			}

		}
		// #0.00 always prints two decimals and at least one integer digit, so 0.5 becomes 0.50.
		DecimalFormat df = new DecimalFormat("#0.00");
		
		tv_price.setText("￥："+df.format(price)+"元");
		// The server's createTime string is shown unchanged.
		tv_date.setText(list.get(0).getCreateTime());

	}
	/**
	 * 网络取消订单的信息
	 * 
	 */
	private void initWebCancleOrder() {
		// Reads listdzf1 on the worker thread. If no status-1 orders have loaded yet, it posts an
		// empty shoppingOrderId.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(CommunitySupermarketActivity.this);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shoppingOrderId", listdzf1 != null && !listdzf1.isEmpty() ? listdzf1.get(0).getShoppingOrderId() : "");
				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL",
							CommunitySupermarketActivity.this)
							+ "order/cancel";
					String str = HttpUtil.post(url, headers, map);
					if (str != null) {
						Message msg = handler1.obtainMessage();
						msg.what = 1;
						msg.obj = str;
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
	/**
	 * Handles the cancel reply on the main thread. It only dismisses the wait dialog; no section
	 * is reloaded or changed. When the post returns null or throws, no message is sent.
	 */
	Handler handler1 = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:				
				// The reply body is converted to a string and then dropped.
				msg.obj.toString();
				break;

			default:
				break;
			}
		}

	};

}
