/*
 * Shows the parking fee bills of one of the user's addresses. It lets the user switch address,
 * page through the bills and merge the checked ones into an order. onCreate starts two
 * address/list requests on worker threads: the reply handled as code 0 fills xiaoqulist for the
 * address popup, and the reply handled as code 2 takes the first address and loads its first bill
 * page through initWeb2. Every request posts its JSON to handler2, which parses it on the main
 * thread, so list, xiaoqulist, page and position are changed only on the main thread. The next
 * button posts the checked bill ids for merging, and that reply opens ConfirmOrderActivity.
 */
package com.cyrerel.shequ.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.PopListAdapter;
import com.cyrerel.shequ.adapter.WuYeListAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.Bill_list_item;
import com.cyrerel.shequ.bean.WuYeDanYuanMsgBean;
import com.cyrerel.shequ.bean.WuYeItemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_xiaoqu, tv_jiaofei, xiaoqu_ok;
	private ImageView iv_jiaofei;
	private LinearLayout iv_backs;
	private RelativeLayout relatives, choice_relative, re_add_addresses;
	private Button address_btns, parking_next;
	private ListView parking_listview;
	/**
	 * Bills of the current address; code 1 replaces this list, code 21 appends to it, and adapter3
	 * is built over it.
	 */
	private List<WuYeItemBean> list = new ArrayList<WuYeItemBean>();
	/**
	 * Addresses from address/list in server order, shown by the popup; position indexes into this
	 * list.
	 */
	private List<WuYeDanYuanMsgBean> xiaoqulist = new ArrayList<WuYeDanYuanMsgBean>();
	public WuYeListAdapter adapter3;
	private TextView tv_texts;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private PopListAdapter popAdapter;
	private PopupWindow window;
	private List<Bill_list_item> slist;
	/**
	 * Ids of the bills checked in adapter3, joined with commas for the merge request.
	 */
	private ArrayList<String> str_bill;
	/**
	 * page is the last bill page loaded for the current address, counting from 1; position is the
	 * index in xiaoqulist of the chosen address.
	 */
	private int page = 1, position = 0;
	/**
	 * Total of the merged order from the last code 3 reply, passed on to ConfirmOrderActivity.
	 */
	private Double totalAmount;

	/**
	 * Runs on the main thread, so the worker threads below hand their responses here. The wait
	 * dialog is closed for every message. Codes: 0 fills the address list, 1 loads the first bill
	 * page, 2 picks the first address, 3 opens the merged order, 21 appends a later bill page, 4
	 * a request failed.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			String str;
			switch (msg.what) {
			case 0:
				str = msg.obj.toString();
				getSouSuoXiaoqu(str);
				break;
			case 1:
				str = msg.obj.toString();
				// A fresh list replaces the old one, so a reload drops bills from later pages; if
				// the reply has another code or fails to parse, the list is empty and the empty
				// notice is shown.
				list = getParkingList(str);
				if (list.size() == 0) {
					initViews();
				} else {
					re_add_addresses.setVisibility(View.GONE);
					parking_listview.setVisibility(View.VISIBLE);
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					parking_next.setVisibility(View.VISIBLE);
				}
				// The old adapter was built over the previous list object, so a new adapter is
				// made for the new list.
				adapter3 = new WuYeListAdapter(ParkingOrderActivity.this, list);
				parking_listview.setAdapter(adapter3);
				break;
			case 2:
				str = msg.obj.toString();
				getFirstXiaoQu(str);
				break;
			case 3:
				str = msg.obj.toString();
				openConfirmOrder(str);
				break;
			// Appends to the list that adapter3 shows; adapter3 is built if no code 1 load has run.
			case 21:
				str = msg.obj.toString();
				List<WuYeItemBean> lists = getParkingList(str);
				for (int i = 0; i < lists.size(); i++) {
					list.add(lists.get(i));
				}
				// The check is on the whole list, so an empty later page leaves the bills already
				// shown in place.
				if (list.size() == 0) {
					initViews();
				} else {
					re_add_addresses.setVisibility(View.GONE);
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					parking_listview.setVisibility(View.VISIBLE);
					parking_next.setVisibility(View.VISIBLE);
				}
				if (adapter3 == null) {
					adapter3 = new WuYeListAdapter(ParkingOrderActivity.this, list);
					parking_listview.setAdapter(adapter3);
				} else {
					adapter3.notifyDataSetChanged();
				}
				// page advances even when the page came back empty, e.g. an empty page 3 sets page
				// to 3 and the next pull up asks for page 4.
				page = msg.arg1;
				break;
			case 4:
				Toast.makeText(ParkingOrderActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_order);
		// init must run first because the handler and the request methods use the views it looks
		// up.
		init();
		// Both calls post to address/list on separate threads, so their replies, codes 0 and 2,
		// may arrive in either order.
		initWebXiaoQu();
		initFirstOneParking();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Code 0 appends to xiaoqulist, so without this clear each restart would duplicate every
		// address in the popup. Code 2 shows the first address again, so pulls go back to it.
		xiaoqulist.clear();
		position = 0;
		initWebXiaoQu();
		initFirstOneParking();
	}
	/**
	 * Looks up the views, wires the click listeners and the pull listener, and sets the fixed
	 * header labels.
	 */
	private void init() {
		re_add_addresses = (RelativeLayout) findViewById(R.id.re_add_addresses);
		re_add_addresses.setVisibility(View.GONE);
		address_btns = (Button) findViewById(R.id.address_btns);
		tv_texts = (TextView) findViewById(R.id.tv_texts);
		address_btns.setOnClickListener(this);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("停车费账单");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setText("缴费记录");
		relatives = (RelativeLayout) findViewById(R.id.relatives);
		choice_relative = (RelativeLayout) findViewById(R.id.choice_relative);
		parking_next = (Button) findViewById(R.id.parking_next_btn);
		parking_listview = (ListView) findViewById(R.id.parking_msg_list);
		xiaoqu_ok = (TextView) findViewById(R.id.xiaoqu_oks);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		tv_jiaofei.setOnClickListener(this);

		relatives = (RelativeLayout) findViewById(R.id.relatives);
		choice_relative = (RelativeLayout) findViewById(R.id.choice_relative);
		parking_next = (Button) findViewById(R.id.parking_next_btn);
		parking_listview = (ListView) findViewById(R.id.parking_msg_list);
		xiaoqu_ok = (TextView) findViewById(R.id.xiaoqu_oks);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		choice_relative.setOnClickListener(this);
		parking_next.setOnClickListener(this);

		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up; both go
		// through GetDataTask, which starts the request from onPostExecute on the main thread.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(true).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(false).execute();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.tv_jiaofei:// 缴费记录页
			Intent intent = new Intent(this, WuYeBillActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.iv_jiaofei:// 公共信息展示页
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.choice_relative:
			showPopwindow();
			break;
		case R.id.address_btns:
			startActivity(new Intent(this, XinJianAdress.class));
			break;
		case R.id.parking_next_btn:
			// list holds the loaded bills; initWebMeg then checks which of them are ticked. With
			// no bills loaded, only a toast is shown.
			if (list.size() != 0) {
				initWebMeg();
				break;
			} else {
				Toast.makeText(this,"请先选择账单", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 获取第一个小区名
	 */
	private void initFirstOneParking() {
		// Posts the same request as initWebXiaoQu, but its reply is handled as code 2, which uses
		// only the first address.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {// 开启新的线程去获取网络的数据
					@Override
					public void run() {
						Header[] headers = HttpUtil
								.getHeader(ParkingOrderActivity.this);
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("req ", "");
						try {
							String result = HttpUtil.post(SharePreferenceUtils
									.read("USER_APP_BASE_URL",
											ParkingOrderActivity.this)
									+ "address/list", headers, parameters);
							if (result != null) {
								Message msg = handler2.obtainMessage();
								msg.what = 2;
								msg.obj = result;
								handler2.sendMessage(msg);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						} catch (IOException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						}

					}
				}).start();
	}

	/** 提交数据，并跳到下一页 */
	private void initWebMeg() {
		str_bill = new ArrayList<String>();
		// str_bill refers to the adapter's list of checked ids, so it holds the ticks as they are
		// at the time of the click.
		str_bill = adapter3.checkedBillIds;
		if (str_bill.size() == 0) {
			Toast.makeText(this, "请先选择账单", 1000).show();
			// Further taps are blocked for 3000 ms, after which the posted runnable makes the
			// button clickable again.
			parking_next.setClickable(false);
			parking_next.postDelayed(new Runnable() {
				@Override
				public void run() {
					parking_next.setClickable(true);
				}
			}, 3000);
		} else {
			DailogShow.showWaitDialog(this);
			// Read on the main thread before the worker starts. If position is past the end of
			// xiaoqulist, as before code 0 has arrived, the id that getFirstXiaoQu saved is used
			// instead.
			final Object userAddressId = position < xiaoqulist.size() ? xiaoqulist.get(position).getUserAddressId() : SharePreferenceUtils.read("userAddressId", ParkingOrderActivity.this);
			new Thread(new Runnable() {// 开启新的线程去获取网络的数据
						@Override
						public void run() {
							Header[] headers = HttpUtil
									.getHeader(ParkingOrderActivity.this);
							Map<String, Object> parameters = new HashMap<String, Object>();
							// Joins the ids with commas and then cuts the trailing one, e.g. ids 7
							// and 9 give "7,9," and then "7,9". The list has at least one id here,
							// so a comma is always found.
							String dates = "";
							for (int i = 0; i < str_bill.size(); i++) {
								dates = dates + str_bill.get(i) + ",";
							}
							dates = dates.substring(0,
									dates.lastIndexOf(','));
							parameters.put("parkingFeeBillIds", dates);
							// The address id follows position, the address shown in the label.
							parameters.put("userAddressId", userAddressId);
							try {
								String result = HttpUtil
										.post(SharePreferenceUtils.read(
												"USER_APP_BASE_URL",
												ParkingOrderActivity.this)
												+ "property/mergeParkingBill",
												headers, parameters);
								if (result != null) {
									Message msg = handler2.obtainMessage();
									msg.what = 3;
									msg.obj = result;
									handler2.sendMessage(msg);
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								handler2.sendEmptyMessage(4);
							} catch (IOException e) {
								e.printStackTrace();
								handler2.sendEmptyMessage(4);
							}

						}
					}).start();
		}

	}

	/**
	 * 获取该用户所拥有的的小区，单元楼
	 */
	private void initWebXiaoQu() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {// 开启新的线程去获取网络的数据
					@Override
					public void run() {
						Header[] headers = HttpUtil
								.getHeader(ParkingOrderActivity.this);
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("req ", "");
						try {
							String result = HttpUtil.post(SharePreferenceUtils
									.read("USER_APP_BASE_URL",
											ParkingOrderActivity.this)
									+ "address/list", headers, parameters);
							// Code 0 appends each returned address to xiaoqulist.
							if (result != null) {
								Message msg = handler2.obtainMessage();
								msg.what = 0;
								msg.obj = result;
								handler2.sendMessage(msg);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						} catch (IOException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						}

					}
				}).start();
	}

	/**
	 * 点击事件，绑定新的单元楼展示账单信息
	 * 
	 * @param userAddressId
	 */
	public void initWeb2(final String userAddressId) {
		// A reload starts from page 1 again, so the next pull up asks for page 2.
		page = 1;
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {// 开启新的线程去获取网络的数据
					@Override
					public void run() {
						Header[] headers = HttpUtil
								.getHeader(ParkingOrderActivity.this);
						Map<String, Object> parameters = new HashMap<String, Object>();
						// Always asks for page 1 with 5 bills per page; the reply is handled as
						// code 1.
						parameters.put("userAddressId", userAddressId);
						parameters.put("currentPage", 1);
						parameters.put("pageSize", 5);
						try {
							String result = HttpUtil
									.post(SharePreferenceUtils
											.read("USER_APP_BASE_URL",
													ParkingOrderActivity.this)
											+ "property/listParkingBill",
											headers, parameters);
							if (result != null) {
								Message msg = handler2.obtainMessage();
								msg.what = 1;
								msg.obj = result;
								handler2.sendMessage(msg);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						} catch (IOException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						}

					}
				}).start();
	}

	/**
	 * 刷新第二次发起网络请求
	 * 
	 * @param userAddressId
	 */
	public void initWeb21(final String userAddressId) {
		// The next page is taken here, and page moves to it only when that page arrives, e.g.
		// after the first load page is 1 and a pull up asks for page 2.
		final int next = page + 1;
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {// 开启新的线程去获取网络的数据
					@Override
					public void run() {
						Header[] headers = HttpUtil
								.getHeader(ParkingOrderActivity.this);
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("userAddressId", userAddressId);
						parameters.put("currentPage", next);
						parameters.put("pageSize", 5);
						try {
							String result = HttpUtil
									.post(SharePreferenceUtils
											.read("USER_APP_BASE_URL",
													ParkingOrderActivity.this)
											+ "property/listParkingBill",
											headers, parameters);
							if (result != null) {
								Message msg = handler2.obtainMessage();
								msg.what = 21;
								// next travels in arg1 so that code 21 can store it in page once
								// that page has arrived; a failed request leaves page unchanged.
								msg.arg1 = next;
								msg.obj = result;
								handler2.sendMessage(msg);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						} catch (IOException e) {
							e.printStackTrace();
							handler2.sendEmptyMessage(4);
						}

					}
				}).start();
	}

	/**
	 * Used when the server returns no address for the user: the panel with the add-address button
	 * takes the place of the bill list and the next button.
	 */
	private void initView() {
		re_add_addresses.setVisibility(View.VISIBLE);
		parking_listview.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
		parking_next.setVisibility(View.GONE);
		address_btns.setClickable(true);
	}

	/**
	 * Used when the current address has no bills. The same panel shows an empty notice, and its
	 * button is made unclickable and given the empty-state image; initView makes the button
	 * clickable again.
	 */
	private void initViews() {
		re_add_addresses.setVisibility(View.VISIBLE);
		tv_texts.setText("当前单元缴停车费账单为空！");
		parking_listview.setVisibility(View.GONE);
		parking_next.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		address_btns.setClickable(false);
		address_btns.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.empty_order_jilu));
	}

	/**
	 * 提交数据，跳到下一页
	 * 
	 * @param json
	 */
	private void openConfirmOrder(String json) {
		List<WuYeItemBean> list = new ArrayList<WuYeItemBean>();
		try {
			// Only a code 1 reply opens the confirm page; any other code, or a parse error, leaves
			// this screen as it is.
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 1) {
				JSONObject jsonData1 = object.getJSONObject("data");
				String parkingBillMergeId = jsonData1
						.getString("parkingBillMergeId");
				String parkingBillMergeCode = jsonData1
						.getString("parkingBillMergeCode");
				// carNumber is passed on under the key houseName, and the merge id under
				// propertyBillMergeId.
				String houseName = jsonData1.getString("carNumber");
				String biilAddress = jsonData1.getString("biilAddress");
				totalAmount = jsonData1.getDouble("totalAmount");
				Map<String, String> map = new HashMap<String, String>();
				map.put("biilAddress", biilAddress);
				// biilAddress is also kept in shared preferences, besides being passed in the
				// intent.
				SharePreferenceUtils.save(map, this);
				Intent intent = new Intent(this, ConfirmOrderActivity.class);
				intent.putExtra("houseName", houseName);
				intent.putExtra("biilAddress", biilAddress);
				intent.putExtra("totalAmount", totalAmount);
				intent.putExtra("propertyBillMergeId", parkingBillMergeId);
				intent.putExtra("billType", "2");
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getFirstXiaoQu(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 1) {
				// A JSON null data reads back from getString as the text "null", so a user with no
				// address is skipped. An empty array instead throws at getJSONObject(0) and is
				// caught below, which leaves the label and the bills unchanged.
				if (!object.getString("data").equals("null")) {
					JSONArray array = object.getJSONArray("data");
					JSONObject jsonData = array.getJSONObject(0);
					int roomNum = jsonData.getInt("roomNum");
					int floorNum = jsonData.getInt("floorNum");
					String communityName = SharePreferenceUtils.readUser(
							"communityName", this);
					Map<String, String> map = new HashMap<String, String>();
					map.put("roomNum", roomNum + "");
					map.put("floorNum", floorNum + "");
					map.put("userAddressId",
							jsonData.getString("userAddressId"));
					// The userAddressId saved here is the fallback that initWebMeg uses.
					SharePreferenceUtils.save(map, this);
					xiaoqu_ok.setText(communityName + floorNum + "号" + roomNum
							+ "室");
					initWeb2(jsonData.getString("userAddressId"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getSouSuoXiaoqu(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 1) {
				// A JSON null data means the user has no address, so the else branch shows the
				// add-address panel.
				if (!object.getString("data").equals("null")) {
					JSONArray array = object.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						WuYeDanYuanMsgBean bean = new WuYeDanYuanMsgBean();
						JSONObject jsonData = array.getJSONObject(i);
						int roomNum = jsonData.getInt("roomNum");
						int floorNum = jsonData.getInt("floorNum");
						String communityName = SharePreferenceUtils.readUser(
								"communityName", this);
						Map<String, String> map = new HashMap<String, String>();
						map.put("roomNum", roomNum + "");
						map.put("floorNum", floorNum + "");
						// roomNum and floorNum are saved for each entry, so after the loop the
						// stored values are those of the last address.
						SharePreferenceUtils.save(map, this);
						bean.setUserAddressId(jsonData
								.getString("userAddressId"));
						// The label uses the same community, floor and room format as
						// getFirstXiaoQu, so a popup entry and the header label read alike.
						bean.setDanYan(communityName + floorNum + "号" + roomNum
								+ "室");
						xiaoqulist.add(bean);
					}
				}else {
					initView();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a listParkingBill reply into bills, each with its item lines. A code other than 1
	 * gives an empty list, and a parse error ends the loop and returns the bills read before it.
	 */
	private List<WuYeItemBean> getParkingList(String json) {
		List<WuYeItemBean> list = new ArrayList<WuYeItemBean>();
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 1) {
				JSONObject jsonData1 = object.getJSONObject("data");
				JSONArray data = jsonData1.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					WuYeItemBean bean = new WuYeItemBean();
					JSONObject object2 = data.getJSONObject(i);
					bean.setPropertyFeeBillId(object2
							.getString("parkingFeeBillId"));
					bean.setDate(object2.getString("billDate"));
					bean.setLicensePlateNum(object2
							.getString("licensePlateNum"));
					bean.setGood_pay_state(object2.getInt("billStatus"));
					JSONArray array = object2.getJSONArray("items");
					// The slist field gets a new list for each bill, so each bean keeps its own
					// items.
					slist = new ArrayList<Bill_list_item>();
					for (int j = 0; j < array.length(); j++) {
						Bill_list_item beanitem = new Bill_list_item();
						JSONObject object3 = array.getJSONObject(j);
						beanitem.setName(object3.getString("itmeName"));
						beanitem.setMoney(object3.getString("totalAmount"));
						slist.add(beanitem);
					}
					bean.setList(slist);
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 该方法是点击下拉小区名弹出popWindows
	 * */
	@SuppressWarnings("deprecation")
	private void showPopwindow() {
		// Builds a new popup on each tap, matching its parent's width and dropped below relatives,
		// that lists xiaoqulist.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwin, null);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAsDropDown(relatives, 0, 0);
		// pop/item上的数据
		ListView list_view = (ListView) view.findViewById(R.id.list_view);
		popAdapter = new PopListAdapter(this, xiaoqulist);
		list_view.setAdapter(popAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// On a pick, the label shows that address and its first bill page loads; position
				// follows the pick, so later pulls and the merge request use this address.
				xiaoqu_ok.setText(xiaoqulist.get(arg2).getDanYan());
				initWeb2(xiaoqulist.get(arg2).getUserAddressId());
				position = arg2;
				page = 1;
				window.dismiss();
			}

		});
		// 收起邻区选择布局
		RelativeLayout relative_shouqi = (RelativeLayout) view
				.findViewById(R.id.relative_shouqi);
		relative_shouqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
	}

	/**
	 * Does no background work; its only effect is to start the request from onPostExecute on the
	 * main thread. isPullDown chooses a reload of page 1 or a load of the next page.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isPullDown) {
				// With no addresses loaded, nothing is requested, but the pull still completes
				// below.
				if (xiaoqulist.size() > 0) {
					initWeb2(xiaoqulist.get(position).getUserAddressId());
				}
			} else {
				if (xiaoqulist.size() > 0) {
					initWeb21(xiaoqulist.get(position).getUserAddressId());
				}
			}
			// The refresh indicator ends here at once, not when the bill reply comes back.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
