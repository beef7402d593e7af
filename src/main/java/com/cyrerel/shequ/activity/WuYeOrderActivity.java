/*
 * Shows the property-fee bills for one of the user's addresses and merges the bills the user
 * checks into one order. On start two threads each post to the address-list endpoint: one reply
 * fills xiaoqulist for the address picker, the other labels the first address and loads its first
 * bill page. Every request runs on a plain thread and sends its reply to handler2, which parses it
 * on the UI thread and updates the views. Pull-down reloads page one and pull-up appends the next
 * page of five for the address at position. The next button posts the checked bill IDs to the
 * merge endpoint, and a successful reply opens the confirm-order screen.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class WuYeOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView wuyefei_listview;
	private LinearLayout iv_backs;
	private TextView tv_jiaofei,tv_xiaoqu,tv_text;
	private ImageView iv_jiaofei;
	private RelativeLayout re_add_address,jiaofei_relative,relative;
	private Button address_btn,wuyefei_next;
	/**
	 * Bill rows on screen. A first-page reply replaces this list, and a further page is appended
	 * to it before adapter3 is notified.
	 */
	private List<WuYeItemBean> list = new ArrayList<WuYeItemBean>();
	public WuYeListAdapter adapter3;
	public Intent intent;
	private PopupWindow window;
	private PopListAdapter popAdapter;
	/**
	 * Addresses parsed from the address-list reply, in server order. The popup lists them and
	 * position indexes them. getSouSuoXiaoqu only appends, so callers clear the list before
	 * reloading it.
	 */
	private List<WuYeDanYuanMsgBean> xiaoqulist = new ArrayList<WuYeDanYuanMsgBean>(); 
	private ArrayList<String> str_bill;
	private String propertyBillMergeId;
	/**
	 * Last bill page loaded. initWeb2 resets it to 1, and it moves to a higher page only when that
	 * page's reply is handled.
	 */
	private int currentPage = 1;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Item rows of the bill being parsed. getWuyeList replaces it for each bill.
	 */
	private List<Bill_list_item> slist;
	/**
	 * Total of the last merged order, read from the merge reply and passed on to the confirm
	 * screen.
	 */
	private Double totalAmount;
	/**
	 * Index into xiaoqulist of the chosen address. 0 selects the first address.
	 */
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_order);
		// Views must be bound before any request starts, because handler2 writes to them when
		// replies arrive.
		init();
		// These two requests run in parallel, and their replies can reach handler2 in either
		// order.
		initWebXiaoQu();
		initFirstOneXiaoQu();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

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
	protected void onRestart() {
		super.onRestart();
		// getSouSuoXiaoqu appends to xiaoqulist, so without this clear a restart would list every
		// address twice. Resetting position keeps the index inside the refilled list.
		xiaoqulist.clear();
		position=0;
		initWebXiaoQu();
		initFirstOneXiaoQu();
	}
	/**
	 * 下拉刷新或上拉加载当前所选小区的物业费账单
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;
		public GetDataTask(boolean isPullDown){
			this.isPullDown = isPullDown;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(isPullDown){
				if(xiaoqulist.size()>0){
				// position indexes xiaoqulist. The popup sets it, and a restart returns it to the
				// first address.
				initWeb2( xiaoqulist.get(position).getUserAddressId());
				}
			}else{
				if(xiaoqulist.size()>0){
				initMoreWeb2(xiaoqulist.get(position).getUserAddressId());
				}
			}
			// The refresh indicator is cleared as soon as the request has started, not when its
			// reply arrives. The wait dialog covers the load itself.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	private void init() {
		re_add_address=(RelativeLayout) findViewById(R.id.re_add_address);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		re_add_address.setVisibility(View.GONE);
		address_btn=(Button) findViewById(R.id.address_btn);
		tv_text=(TextView) findViewById(R.id.tv_text);
		address_btn.setOnClickListener(this);
		jiaofei_relative=(RelativeLayout) findViewById(R.id.jiaofei_relative);
		relative=(RelativeLayout) findViewById(R.id.relative);
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("物业费账单");
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		iv_backs=(LinearLayout) findViewById(R.id.iv_backs);
		wuyefei_next=(Button) findViewById(R.id.wuyefei_next_btn);
		wuyefei_listview=(ListView) findViewById(R.id.list_view);
		xiaoqu_ok=(TextView) findViewById(R.id.xiaoqu_ok);
		wuyefei_next.setOnClickListener(this);	
		jiaofei_relative.setOnClickListener(this);
		 iv_backs.setOnClickListener(this);
		 tv_jiaofei.setOnClickListener(this);
		 iv_jiaofei.setOnClickListener(this);
	}
	/**
	 * Label that shows the chosen address text, set from the first address or from a popup pick.
	 */
	private TextView xiaoqu_ok;
	/**
	 * 进入页面，直接调用接口，获取第一个小区的名字，赋值到小区上面
	 */
	private void initFirstOneXiaoQu() {
		// Posts to the same endpoint as initWebXiaoQu, but its reply goes to handler2 as code 2,
		// which labels and loads only the first address.
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(WuYeOrderActivity.this);// 构造消息头
				Map<String, Object> params = new HashMap<String, Object>();// 设置请求参数
				params.put("req ", "");
				try {
					String data_url = SharePreferenceUtils.read(
							"USER_APP_BASE_URL", WuYeOrderActivity.this)
							+ "address/list";
					String response = HttpUtil.post(data_url, headers,
							params);
					// A null reply sends no message, so the UI stays as it was.
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = response;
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
	protected void onResume() {
		super.onResume();
	}
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View arg0) {
		// Dispatches on the clicked view's id. Only the id of each view registered in init reaches
		// a case.
		switch (arg0.getId()) {
		case R.id.iv_backs:
				finish();
			break;
		case R.id.tv_jiaofei:
				intent=new Intent(WuYeOrderActivity.this,WuYeBillActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(WuYeOrderActivity.this,PublicMessageActivity.class));
			break;
		case R.id.jiaofei_relative:
				showPopwindow();
			break;
		case R.id.address_btn:
			startActivity(new Intent(WuYeOrderActivity.this,XinJianAdress.class));
			break;
		case R.id.wuyefei_next_btn:
				// A non-empty list means a bill page has been handled, and both handler paths that
				// fill list also set adapter3, so initWebMeg can read adapter3 here.
				if(list.size()!=0){
					initWebMeg();
				}else{
					Toast.makeText(WuYeOrderActivity.this, "请先选择账单", 0).show();
				}
			break;
		default:
			break;
		}
	}
	/**
	 * 根据选择的物业费，合并订单
	 */
	private void initWebMeg() {
		str_bill=new ArrayList<String>();
		// The IDs come from the adapter's checked rows, not from list. Rows in list with nothing
		// checked still lead to the empty-selection branch below.
		str_bill=adapter3.checkedBillIds;
		if(str_bill.size()==0){
			Toast.makeText(WuYeOrderActivity.this, "请先选择账单", 1000).show();
			// Taps are ignored for 3000 ms after the toast; a delayed runnable turns them back on.
			wuyefei_next.setClickable(false);
			wuyefei_next.postDelayed(new Runnable() {
				@Override
				public void run() {
					wuyefei_next.setClickable(true);
				}
			}, 3000);
		}else{
		DailogShow.showWaitDialog(this);
		// The address is read on the UI thread before the worker starts. If position lies outside
		// xiaoqulist, the stored userAddressId preference is used instead.
		final Object userAddressId = position<xiaoqulist.size() ? xiaoqulist.get(position).getUserAddressId() : SharePreferenceUtils.read("userAddressId", WuYeOrderActivity.this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(WuYeOrderActivity.this);// 构造消息头
				Map<String, Object> params = new HashMap<String, Object>();// 设置请求参数
				String propertyFeeBillIds="";
				for(int i=0;i<str_bill.size();i++){
					propertyFeeBillIds+=str_bill.get(i)+",";
				}
				// Drops the trailing comma. For IDs "a" and "b" the loop builds "a,b," and this
				// leaves "a,b". The else branch guarantees at least one ID, so a comma always
				// exists.
				propertyFeeBillIds=propertyFeeBillIds.substring(0, propertyFeeBillIds.lastIndexOf(','));
				params.put("propertyFeeBillIds", propertyFeeBillIds);
				// The address ID follows position, the address shown in the label.
				params.put("userAddressId", userAddressId);
				try {
					String data_url = SharePreferenceUtils.read(
							"USER_APP_BASE_URL", WuYeOrderActivity.this)
							+ "property/mergeBill";
					String response = HttpUtil.post(data_url, headers,
							params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						handler2.sendMessage(msg);// 成功时获取到数据，把数据发送到handler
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
	 * Every message, whatever its code, dismisses the wait dialog, and nothing else in this class
	 * does. A request that ends in an exception sends code 4, except initFirstOneXiaoQu, which
	 * opens no dialog of its own and sends nothing. Codes: 0 address list, 1 first bill page, 11
	 * further bill page, 2 first address, 3 merge result, 4 request failed.
	 */
	private Handler handler2 = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				// Code 0 fills the picker's list. It does not load bills or change the label.
				String addressListResponse = msg.obj.toString();
				getSouSuoXiaoqu(addressListResponse);
				break;
			case 1:
				String billsResponse = msg.obj.toString();
				// A first-page load replaces the whole list and builds a new adapter, so
				// initWebMeg reads the new adapter's checkedBillIds afterwards.
				list=getWuyeList(billsResponse);
				// An empty first page shows the empty-bill panel. The adapter is still rebuilt
				// below, so the list view clears.
				if(list.size()==0){
					initViews();
				}else{
					re_add_address.setVisibility(View.GONE);
					wuyefei_listview.setVisibility(View.VISIBLE);
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					wuyefei_next.setVisibility(View.VISIBLE);
				}
				adapter3=new WuYeListAdapter(WuYeOrderActivity.this, list);
				wuyefei_listview.setAdapter(adapter3);
				break;
			case 11:
				String moreBillsResponse = msg.obj.toString();
				List<WuYeItemBean> morePage=new ArrayList<WuYeItemBean>();
				morePage=getWuyeList(moreBillsResponse);
				// Further pages are appended to the same list, and the existing adapter is
				// notified; one is built if no first page has loaded.
				for(int i=0;i<morePage.size();i++){
					list.add(morePage.get(i));
				}
				if(list.size()==0){
					initViews();
				}else{
					re_add_address.setVisibility(View.GONE);
					wuyefei_listview.setVisibility(View.VISIBLE);
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					wuyefei_next.setVisibility(View.VISIBLE);
				}
				if(adapter3==null){
					adapter3=new WuYeListAdapter(WuYeOrderActivity.this, list);
					wuyefei_listview.setAdapter(adapter3);
				}else{
					adapter3.notifyDataSetChanged();
				}
				// arg1 holds the page number that initMoreWeb2 requested, so the counter matches
				// the page just appended.
				currentPage=msg.arg1;
				break;
			case 2:
				String firstAddressResponse = msg.obj.toString();
				getFirstXiaoQu(firstAddressResponse);
				break;
			case 3:
				String mergeResponse = msg.obj.toString();
				openConfirmOrder(mergeResponse);
				break;
			case 4:
				Toast.makeText(WuYeOrderActivity.this, "网络异常，请稍后重试", 0).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 跳转到确认订单的页面,并把小区地址传递到下个页面中
	 * @param json
	 */
	private void openConfirmOrder(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Only code 1 goes on to the confirm screen. Any other code returns quietly after the
			// wait dialog has closed.
			if((jsonObject.getInt("code"))==1){
				JSONObject data=jsonObject.getJSONObject("data");
				String propertyBillMergeId = data.getString("propertyBillMergeId");
				// The value is discarded, but getString throws if the key is missing, so the reply
				// must still carry it or the catch below shows the error toast.
				data.getString("propertyBillMergeCode");
				String houseName = data.getString("householderName");
				String biilAddress=data.getString("biilAddress");
				// getDouble also accepts a number sent as a string. A missing or non-numeric value
				// throws and goes to the catch.
				totalAmount = data.getDouble("totalAmount");
				
				Map<String, String>prefs=new HashMap<String, String>();
				prefs.put("biilAddress",biilAddress);
				// The bill address is stored in preferences as well as passed in the intent.
				SharePreferenceUtils.save(prefs, WuYeOrderActivity.this);
				Intent intent=new Intent(WuYeOrderActivity.this,ConfirmOrderActivity.class);
				intent.putExtra("houseName", houseName);
				intent.putExtra("biilAddress",biilAddress);
				intent.putExtra("totalAmount", totalAmount);
				intent.putExtra("propertyBillMergeId", propertyBillMergeId);
				intent.putExtra("billType", "1");
				startActivity(intent);
				
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(WuYeOrderActivity.this, "数据异常，请稍后重试", 0).show();
		}
	}
	/**
	 * 获取到访问网络的用户小区信息，默认在第一个
	 * @param json
	 */
	private void getFirstXiaoQu(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if(code==1){
				// A JSON null under data reads back through getString as the text null, and for
				// such a reply nothing is labelled or loaded.
				if(!jsonObject.getString("data").equals("null")){
					JSONArray addresses=jsonObject.getJSONArray("data");
						// Only the first address in the array is used. Its room and floor numbers
						// and ID overwrite the stored preferences.
						JSONObject address=addresses.getJSONObject(0);
						int roomNum=address.getInt("roomNum");
						int floorNum=address.getInt("floorNum");
						String communityName=SharePreferenceUtils.readUser("communityName", WuYeOrderActivity.this);
						Map<String, String>prefs=new HashMap<String, String>();
						prefs.put("roomNum",roomNum+"");
						prefs.put("floorNum", floorNum+"");
						prefs.put("userAddressId", address.getString("userAddressId"));
						SharePreferenceUtils.save(prefs, WuYeOrderActivity.this);
						// The label joins the stored community name, the floor number with 号 and
						// the room number with 室. Floor 3 and room 502 give the community name
						// followed by 3号502室.
						xiaoqu_ok.setText(communityName+floorNum+"号"+roomNum+"室");
						initWeb2(address.getString("userAddressId"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 异步获取用户的小区地址列表
	 */
	private void initWebXiaoQu() {		
		// The dialog opened here closes on the next message that handler2 handles, whichever
		// request sent it.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(WuYeOrderActivity.this);// 构造消息头
				Map<String, Object> params = new HashMap<String, Object>();// 设置请求参数
				params.put("req ", "");
				try {
					String data_url = SharePreferenceUtils.read(
							"USER_APP_BASE_URL", WuYeOrderActivity.this)
							+ "address/list";
					String response = HttpUtil.post(data_url, headers,
							params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 0;
						msg.obj = response;
						handler2.sendMessage(msg);// 成功时获取到数据，把数据发送到handler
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
	 * 加载物业费账单（第一页）
	 * @param userAddressId
	 */
	public void initWeb2(final String userAddressId) {
		// 重新从第一页加载，分页计数随之重置
		currentPage=1;
		// Each call opens the wait dialog, and the code 1 or code 4 message from this request
		// closes it.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(WuYeOrderActivity.this);// 构造消息头
				Map<String, Object> params = new HashMap<String, Object>();// 设置请求参数
				params.put("userAddressId", userAddressId);
				// Always asks for page 1 with 5 bills, so a reload drops any pages appended by
				// pull-up.
				params.put("currentPage", 1);
				params.put("pageSize", 5);
				try {
					String data_url = SharePreferenceUtils.read(
							"USER_APP_BASE_URL", WuYeOrderActivity.this)
							+ "property/listBill";
					String response = HttpUtil.post(data_url, headers,
							params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						handler2.sendMessage(msg);// 成功时获取到数据，把数据发送到handler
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
	 * 解析小区地址列表，没有地址时显示添加地址页面
	 * @param json
	 */
	private void getSouSuoXiaoqu(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if(code==1){
				// With no addresses the add-address panel is shown and xiaoqulist stays as it was.
				if(jsonObject.getString("data").equals("null")){
					initView();
				}else{
					JSONArray array = jsonObject.getJSONArray("data");
					for(int i =0;i<array.length();i++){
						WuYeDanYuanMsgBean wuMsg=new WuYeDanYuanMsgBean();
						JSONObject address=array.getJSONObject(i);
						int roomNum=address.getInt("roomNum");
						int floorNum=address.getInt("floorNum");
						// The community name comes from the stored user data, not from the reply,
						// so every address gets the same prefix.
						String communityName=SharePreferenceUtils.readUser("communityName", WuYeOrderActivity.this);
						Map<String, String> prefs=new HashMap<String, String>();
						prefs.put("roomNum",roomNum+"");
						prefs.put("floorNum", floorNum+"");
						prefs.put("userAddressId", address.getString("userAddressId"));
						wuMsg.setUserAddressId(address.getString("userAddressId"));
						wuMsg.setDanYan(communityName+floorNum+"号"+roomNum+"室");
						// The preferences are saved once per address. After the loop they hold the
						// last address in the array, and whichever address reply is handled last
						// decides the stored values.
						SharePreferenceUtils.save(prefs, WuYeOrderActivity.this);
						xiaoqulist.add(wuMsg);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 当没有小区的时候显示这个页面
	 */
	private void initView() {
		// The add-address panel is shown with its button enabled, and the bill list, next button
		// and scroll view are hidden.
		re_add_address.setVisibility(View.VISIBLE);
		address_btn.setClickable(true);
		wuyefei_listview.setVisibility(View.GONE);
		wuyefei_next.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.INVISIBLE);
	}
	/**
	 * 当没有物业费账单的时候显示这个页面
	 */
	private void initViews() {
		// The same panel is reused as an empty-bill notice. Its text changes, the button is
		// disabled and given the empty-record image, and the next button stays visible.
		re_add_address.setVisibility(View.VISIBLE);
		tv_text.setText("当前单元缴物业费账单为空！");
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		wuyefei_listview.setVisibility(View.GONE);
		wuyefei_next.setVisibility(View.VISIBLE);
		address_btn.setClickable(false);
		address_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_order_jilu));
	}
	/**
	 * 获取详细的物业缴费信息
	 * @param json
	 */
	private List<WuYeItemBean>getWuyeList(String json) {
		// Built row by row, so a parse error in the middle returns the bills read before it. A
		// code other than 1 returns an empty list.
		List<WuYeItemBean> list=new ArrayList<WuYeItemBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if(code==1){
				JSONObject page = jsonObject.getJSONObject("data");
				// The reply nests a page object under data, and the bill array sits under that
				// object's own data key.
				JSONArray items_list=page.getJSONArray("data");
				for(int i = 0;i<items_list.length();i++){
					WuYeItemBean itemBean=new WuYeItemBean();
					JSONObject sjson=items_list.getJSONObject(i);
					itemBean.setPropertyFeeBillId(sjson.getString("propertyFeeBillId"));
					itemBean.setDate(sjson.getString("billDate"));
					itemBean.setGood_pay_state(sjson.getInt("billStatus"));
					JSONArray array=sjson.getJSONArray("items");
					// Each bill gets a fresh item list, and setList stores it on that bill.
					slist=new ArrayList<Bill_list_item>();
					for(int j=0;j<array.length();j++){
						Bill_list_item beanitem=new Bill_list_item();
						JSONObject item=array.getJSONObject(j);
						beanitem.setName(item.getString("itmeName"));
						beanitem.setMoney(item.getString("totalAmount"));
						slist.add(beanitem);
					}
					itemBean.setList(slist);
					list.add(itemBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 弹出小区单元选择列表
	 */
	private void showPopwindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popwin, null);
		// A new popup and adapter are built on every tap, so the picker reflects the current
		// xiaoqulist.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// A background plus outside-touchable lets a tap outside the popup close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAsDropDown(relative, 0, 0);
		
		ListView list_view = (ListView) view.findViewById(R.id.list_view);
		popAdapter=new PopListAdapter(WuYeOrderActivity.this,xiaoqulist);
		list_view.setAdapter(popAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pick updates the label and position before loading, so later pull refreshes
				// and the merge request use this address.
				xiaoqu_ok.setText(xiaoqulist.get(arg2).getDanYan());
				position=arg2;
				currentPage=1;
				initWeb2(xiaoqulist.get(arg2).getUserAddressId());
				window.dismiss();
			}
		});
		RelativeLayout relative_shouqi = (RelativeLayout) view
				.findViewById(R.id.relative_shouqi);
		// 点击收起，关闭弹窗
		relative_shouqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setFocusable(true);
		window.setTouchable(true);
		// Together with the background set above, this allows dismissal by touching outside the
		// popup.
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
	}
	/**
	 * Loads the page after currentPage for the given address and sends it as code 11. On failure
	 * it sends code 4, and currentPage stays unchanged.
	 */
	public void initMoreWeb2(final String userAddressId) {
		DailogShow.showWaitDialog(this);
		final int page = currentPage + 1;
		new Thread(new Runnable() {
			public void run() {
				// The next page is taken on the UI thread, and the counter moves to it only when
				// that page arrives. After a first-page load (currentPage 1), the first pull-up asks for
				// page 2, which is bills 6 to 10 at pageSize 5; the next asks for page 3.
				Header[] headers = HttpUtil.getHeader(WuYeOrderActivity.this);// 构造消息头
				Map<String, Object> params = new HashMap<String, Object>();// 设置请求参数
				params.put("userAddressId", userAddressId);
				params.put("currentPage", page);
				params.put("pageSize", 5);
				try {
					String data_url = SharePreferenceUtils.read(
							"USER_APP_BASE_URL", WuYeOrderActivity.this)
							+ "property/listBill";
					String response = HttpUtil.post(data_url, headers,params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 11;
						// Carries the requested page number, so handler2 can move currentPage to
						// it.
						msg.arg1 = page;
						msg.obj = response;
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
