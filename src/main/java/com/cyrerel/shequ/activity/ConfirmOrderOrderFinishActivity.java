/*
 * Shows the details of a completed shopping order and lets the user delete it, rate it, or open
 * another screen. onCreate binds the views, then reads the intent extras "orderState",
 * "isAssessment" and "shoppingOrderId". It starts two background HTTP posts: one for the order
 * detail and one for a page of recommended products. Each worker thread reports back to the
 * main-thread handler with a message code: 1 for detail, 2 for delete, 3 for recommendations, 4
 * for any failure. The handler parses the reply and fills the views and adapters.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.CaiNiXiHuanAdapter;
import com.cyrerel.shequ.adapter.ShangChaoOrderAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.CaiNiXiHuanBean;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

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
 *    交易完成的页面
 **/
public class ConfirmOrderOrderFinishActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_order_id;
	private TextView tv_order_state;
	private TextView tv_name;  //用户名字
	private TextView huzhu_name;  //手机号
	private TextView tv_address;  //地址
	private TextView good_amount;  //数量
	private TextView tv_totalmoney;  //商品金额
	private TextView tv_yunfei;  //运费
	private TextView tv_shiji_paymoney;  //实际支付金额
	private TextView tv_get_jifen;  //获得的积分
	private TextView tv_xiadan_time;  //下单时间
	private TextView ed_user_liuyan;  //用户留言
	private ListView good_listview;  //商品导购
	private GridView tuijian_show;  //推荐商品
	private CaiNiXiHuanAdapter adapter_tuijian;
	private LinearLayout ll_delete;
	private LinearLayout ll_pingjia;
	/**
	 * Holds at most one order bean, the parsed detail reply; it is rebuilt on every reload.
	 */
	private List<OrderListDZFBean> listdzf;
	/**
	 * Running total of product counts over the order's items, shown as the item count.
	 */
	private int amount=0;
	/**
	 * Formats money with at least one integer digit and two decimals, so 12.5 becomes "12.50" and
	 * 0.5 becomes "0.50".
	 */
	private DecimalFormat df=new DecimalFormat("#0.00");
	private int page=1;  //表示的是默认是第一页
	private List<CaiNiXiHuanBean> listgrid;
	/**
	 * init must run before getIntentMsg, because getIntentMsg writes to views that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_orderfinish);
		init();
		getIntentMsg();
	}
	/**
	 * An "isAssessment" extra of "1" hides the rate entry; any other value shows it. The detail
	 * and recommendation requests then start together, and each opens the wait dialog.
	 */
	private void getIntentMsg() {
		tv_order_state.setText(getIntent().getStringExtra("orderState"));
		if (getIntent().getStringExtra("isAssessment").equals("1")) {
			ll_pingjia.setVisibility(View.GONE);
		} else {
			ll_pingjia.setVisibility(View.VISIBLE);
		}
		initWebOrderDetail(getIntent().getStringExtra("shoppingOrderId"));
		initWebCaiXiHuan();
	}
	/**
	 * Looks up every view this screen writes to, sets the title bar text, hides the top-right text
	 * label, and registers this activity as the click listener for back, the top-right icon,
	 * delete and rate.
	 */
	private void init() {
		tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("订单详情");
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs=(LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		huzhu_name = (TextView) findViewById(R.id.huzhu_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		good_amount = (TextView) findViewById(R.id.good_amount);
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_shiji_paymoney = (TextView) findViewById(R.id.tv_shiji_paymoney);
		tv_get_jifen = (TextView) findViewById(R.id.tv_get_jifen);
		tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time);
		ed_user_liuyan = (TextView) findViewById(R.id.ed_user_liuyan);
		good_listview = (ListView) findViewById(R.id.good_listview);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
		tuijian_show = (GridView) findViewById(R.id.tuijian_show);
		ll_delete.setOnClickListener(this);
		ll_pingjia.setOnClickListener(this);
	}
	/**
	 * Back closes the screen. Delete only opens a confirmation dialog. Rate passes the same order
	 * id on to the rating screen. The top-right icon opens the message screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.ll_delete:
			getWindows();
			break;
		case R.id.ll_pingjia:
			Intent intent2=new Intent(ConfirmOrderOrderFinishActivity.this,PingJiaActivity.class);
			intent2.putExtra("shoppingOrderId", getIntent().getStringExtra("shoppingOrderId"));
			startActivity(intent2);
			break;
		case R.id.iv_jiaofei:
			Intent intent3=new Intent(ConfirmOrderOrderFinishActivity.this,PublicMessageActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	/**
	 * 进入获取数据
	 * @param shoppingOrderId
	 */
	private void initWebOrderDetail(final String shoppingOrderId) {
		// The post runs on a new thread so the network call stays off the UI thread. Only the
		// handler, which runs on the main thread, touches views.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderOrderFinishActivity.this);
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					String result = null;
					// The endpoint is the base URL stored in preferences, plus "order/detail/" and
					// the order id. The request body is an empty map.
					String url=String.valueOf(SharePreferenceUtils.read("USER_APP_BASE_URL", ConfirmOrderOrderFinishActivity.this))+"order/detail/"+shoppingOrderId;
					result = HttpUtil.post(url, headers, map);
					if (result != null) {
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	/**
	 * Created when the activity is constructed, so it runs messages on the main thread. It
	 * overrides dispatchMessage, so every message comes straight here.
	 */
	Handler handler=new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Both requests open the shared wait dialog, so every reply closes it. A request that
			// throws or returns null sends 4, which closes the dialog and shows an error.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 4:
				Toast.makeText(ConfirmOrderOrderFinishActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String result=msg.obj.toString();
				parseDZF(result);
				break;
			case 2:    //删除订单
				try {
					// A reply code of 1 means the delete succeeded, and the screen closes. Any
					// other code leaves the screen open with a failure toast. A body that is not
					// JSON only prints the stack trace.
					JSONObject obj=new JSONObject(msg.obj.toString());
					if (obj.getInt("code")==1) {
						Toast.makeText(ConfirmOrderOrderFinishActivity.this, "操作成功！", 1000).show();
						ConfirmOrderOrderFinishActivity.this.finish();
					} else {
						Toast.makeText(ConfirmOrderOrderFinishActivity.this, "操作失败！", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:             //推荐商品数据
				String resulte=msg.obj.toString();
				// Each recommendations reply replaces the grid's list and builds a new adapter.
				// The adapter gets cainihandler, so it can ask this screen to reload.
				listgrid = parseJsonDatacanx(resulte);
				adapter_tuijian=new CaiNiXiHuanAdapter(ConfirmOrderOrderFinishActivity.this, listgrid, cainihandler);
				tuijian_show.setAdapter(adapter_tuijian);
			default:
				break;
			}
		};
	};
	/**
	 * A message with what 0, sent through the adapter, re-requests the order detail for the same
	 * order id.
	 */
	private Handler cainihandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initWebOrderDetail(getIntent().getStringExtra("shoppingOrderId"));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 对json数据进行解析 
	 * @param result
	 */
	private void parseDZF(String result) {
		// A fresh list on each call means a reload replaces the earlier order instead of adding to
		// it.
		listdzf=new ArrayList<OrderListDZFBean>();
		// the order may be reloaded, so the item count starts over each time
		amount=0;
		try {
			JSONObject obj=new JSONObject(result);
			// Only a reply code of 1 is parsed. A "data" value of JSON null reads back as the
			// string "null", which ends parsing with listdzf empty, so the item list keeps its old
			// adapter.
			if (obj.getInt("code")==1) {
				String data1=obj.getString("data");
				if ("null".equals(data1)) {
					return;
				} else {
					// Any missing key throws JSONException. Views set before the missing key keep
					// their new text, but the bean is never added, so the item list is not
					// rebuilt.
					JSONObject data = obj.getJSONObject("data");
					JSONObject obj2 = data.getJSONObject("shoppingOrder");
					OrderListDZFBean bean=new OrderListDZFBean();
					bean.setShoppingOrderId(obj2.getString("shoppingOrderId"));
					bean.setOrderCode(obj2.getString("orderCode"));
					bean.setReceiverPhone(obj2.getString("receiverPhone"));
					bean.setReceiverName(obj2.getString("receiverName"));
					bean.setReceiverAddr(obj2.getString("receiverAddr"));
					bean.setTotalAmount(obj2.getDouble("totalAmount"));
					bean.setPaymentType(obj2.getString("paymentType"));
					bean.setPaymentTypeText(obj2.getString("paymentTypeText"));
					bean.setOnlineOfflinePay(obj2.getString("onlineOfflinePay"));
					bean.setPaymentTime(obj2.getString("paymentTime"));
					bean.setPaymentAmount(obj2.getString("paymentAmount"));
					bean.setOrderRemark(obj2.getString("orderRemark"));
					bean.setHandleRemark(obj2.getString("handleRemark"));
					bean.setServiceCommunityId(obj2.getString("serviceCommunityId"));
					bean.setCommunityName(obj2.getString("communityName"));
					bean.setEarnTotalIntegration(obj2.getString("earnTotalIntegration"));
					bean.setFinishOrderTime(obj2.getString("finishOrderTime"));
					bean.setOrderStatus(obj2.getInt("orderStatus"));
					bean.setIsAssessment(obj2.getString("isAssessment"));
					bean.setDeliveryTypeDesc(obj2.getString("deliveryTypeDesc"));
					bean.setCreateTime(obj2.getString("createTime"));
					bean.setLastModifyTime(obj2.getString("lastModifyTime"));
					
					tv_order_id.setText(obj2.getString("orderCode"));
					tv_name.setText(obj2.getString("receiverName"));
					// The phone number is passed through StringUtil.maskPhone before it is shown.
					huzhu_name.setText(StringUtil.maskPhone(obj2.getString("receiverPhone")));
					tv_address.setText(obj2.getString("receiverAddr"));
					tv_xiadan_time.setText("下单时间:"+obj2.getString("createTime"));
					ed_user_liuyan.setText(obj2.getString("orderRemark"));
					// Goods total and paid amount both show totalAmount, and shipping is fixed at
					// zero. A totalAmount of 12.5 shows "￥12.50" in both places.
					tv_totalmoney.setText("￥"+df.format(obj2.getDouble("totalAmount")));  //商品金额
					tv_shiji_paymoney.setText("￥"+df.format(obj2.getDouble("totalAmount")));
					tv_yunfei.setText("￥0.00");
					tv_get_jifen.setText(obj2.getString("earnTotalIntegration"));    //总获得
					
					List<OrderItemListBean> listbean=new ArrayList<OrderItemListBean>();
					JSONArray lit = obj2.getJSONArray("itemList");
					for (int i = 0; i < lit.length(); i++) {
						JSONObject obj3 = lit.getJSONObject(i);
						OrderItemListBean be=new OrderItemListBean();
						be.setShoppingOrderItemId(obj3.getString("shoppingOrderItemId"));
						be.setShoppingOrderId(obj3.getString("shoppingOrderId"));
						be.setProductId(obj3.getString("productId"));
						be.setProductCount(obj3.getInt("productCount"));
						// Counts add across items: two items with counts 2 and 3 give amount 5,
						// shown as "共5件".
						amount += obj3.getInt("productCount");
						be.setProductName(obj3.getString("productName"));
						be.setProductPrice(obj3.getDouble("productPrice"));
						be.setTotalIntegration(obj3.getString("totalIntegration"));
						be.setProductCode(obj3.getString("productCode"));
						be.setArticleNumber(obj3.getString("articleNumber"));
						be.setPrimaryImageUrl(obj3.getString("primaryImageUrl"));
						be.setDeliveryType(obj3.getInt("deliveryType"));
						be.setProductImage(obj3.getString("productImage"));
						listbean.add(be);
					}
					
					good_amount.setText("共"+amount+"件");
					bean.setItemList(listbean);
					listdzf.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The item list adapter is built from the first order's item list, and only when the parse
		// reached listdzf.add.
		if (!listdzf.isEmpty()) {
			ShangChaoOrderAdapter adapter=new ShangChaoOrderAdapter(ConfirmOrderOrderFinishActivity.this, listdzf.get(0).getItemList());
			good_listview.setAdapter(adapter);
		}
	}
	/**
	 * 推荐商品开始
	 */
	private void initWebCaiXiHuan() {
		// Requests page 1 of hot-sale products, six per page. The page number comes from the page
		// field.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(ConfirmOrderOrderFinishActivity.this);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("currentPage", page);
				map.put("pageSize", 6);
				try {
					String result = null;
					String url=String.valueOf(SharePreferenceUtils.read("USER_APP_BASE_URL",ConfirmOrderOrderFinishActivity.this))+"shoppingCart/findHotSaleProduct";
					result = HttpUtil.post(url, headers, map);
					if (result != null) {
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}

			}
		}).start();
	}
	/**
	 * Reads the product array nested at data.data when the reply code is 1. Any other code, or a
	 * JSONException, returns the empty or partly filled list. Per-product fields are read through
	 * the JSONCatch helpers.
	 */
	public List<CaiNiXiHuanBean> parseJsonDatacanx(String json) {
		List<CaiNiXiHuanBean> listgrid=new ArrayList<CaiNiXiHuanBean>();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("code")==1) {
				JSONObject data = obj.getJSONObject("data");
				JSONArray lit = data.getJSONArray("data");
				for (int i = 0; i < lit.length(); i++) {
					CaiNiXiHuanBean bean=new CaiNiXiHuanBean();
					JSONObject obj2 = lit.getJSONObject(i);
					bean.setImg(JSONCatch.parseString("primaryImageUrl", obj2));
					bean.setJifen(JSONCatch.parseInt("integration", obj2));
					bean.setName(JSONCatch.parseString("productName", obj2));
					bean.setMprice(JSONCatch.parseDouble("marketPrice", obj2));
					bean.setSaleprice(JSONCatch.parseDouble("salePrice", obj2));
					bean.setProductId(JSONCatch.parseString("productId", obj2));
					listgrid.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listgrid;
	}
	/**
	 * Posts the order id to "order/delete" on a worker thread. The handler gets the reply as code
	 * 2, or code 4 on a null result or an I/O error.
	 */
	private void initWebDelete(final String id) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil
						.getHeader(ConfirmOrderOrderFinishActivity.this);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shoppingOrderId", id);
				try {
					String result = null;
					String url=String.valueOf(SharePreferenceUtils.read("USER_APP_BASE_URL", ConfirmOrderOrderFinishActivity.this))+"order/delete";
					result = HttpUtil.post(url, headers, map);
					if (result != null) {
						Message message = handler.obtainMessage();
						message.what = 2;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}

			}
		}).start();
	}
	/**
	 * 点击删除
	 */
	private void getWindows() {
		// Deletion only starts from the positive button. The negative button has an empty
		// listener, so pressing it just closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(ConfirmOrderOrderFinishActivity.this);
		builder.setTitle("是否删除订单");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				initWebDelete(getIntent().getStringExtra("shoppingOrderId"));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}
}
