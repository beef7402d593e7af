/*
 * Loads the user's address list from the server and shows it in a ListView, or shows an
 * empty-state layout when there are none. initWebListAddress shows a wait dialog and posts to the
 * stored base URL plus "address/list" on a worker thread. It sends either the response body (what
 * 0) or a failure (what 1) to handler2 on the main thread. handler2 closes the dialog, parses the
 * body with getAddressList and binds a new adapter. The list is fetched again in onRestart and
 * whenever the adapter sends what 10 to the second handler. Parsing also saves each default
 * address id to shared preferences.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.GuanliAddressAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.GuanLiAddressItemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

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

//管理地址--获取用户地址列表
public class GuanLiAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout re_address, guanli_return;
	private ImageView co_paymsg;
	private Button add_adrdress;
	private ListView guli_address_listview;
	/**
	 * Replaced on every load.
	 */
	private List<GuanLiAddressItemBean> list = new ArrayList<GuanLiAddressItemBean>();
	/**
	 * Holds one default flag per address, at the same index as list, and is rebuilt on every
	 * parse.
	 */
	private List<Boolean> listmoren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanli_address);
		init();
		// init must run first because handler2 touches views that init binds.
		initWebListAddress();
	}

	private void init() {
		re_address = (RelativeLayout) findViewById(R.id.re_address);
		add_adrdress = (Button) findViewById(R.id.add_adrdress);
		guli_address_listview = (ListView) findViewById(R.id.guli_address_listview);
		// The list stays hidden until a non-empty result arrives.
		guli_address_listview.setVisibility(View.GONE);
		guanli_return = (RelativeLayout) findViewById(R.id.guanli_return);
		co_paymsg = (ImageView) findViewById(R.id.co_paymsg);
		co_paymsg.setOnClickListener(this);
		add_adrdress.setOnClickListener(this);
		guanli_return.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initWebListAddress();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.co_paymsg:// 跳转到消息界面
			Intent intent = new Intent(this, PublicMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.guanli_return://返回
			this.finish();
			break;
		case R.id.add_adrdress:// 新建地址
			Intent add_intent = new Intent(this, XinJianAdress.class);
			startActivity(add_intent);
			break;
		}

	}

	private void initWebListAddress() {
		// The dialog is dismissed in handler2, which is reached whether or not the request
		// succeeds.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = null;
				headers = HttpUtil.getHeader(GuanLiAddressActivity.this);
				// The request sends no body parameters; the user is identified only through the
				// headers.
				Map<String, Object> params = new HashMap<String, Object>();
				try {
					String url = String.valueOf(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", GuanLiAddressActivity.this))
							+ "address/list";
					String result = HttpUtil.post(url, headers, params);
					// A null response is handled like an exception: what 1 is sent, so the dialog
					// is still closed.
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

	private Handler handler2 = new Handler() {
		// Overriding dispatchMessage instead of handleMessage means the wait dialog is closed for
		// every message. A failure (what 1) has no case, so the screen keeps what it showed
		// before.
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String result = msg.obj.toString();
				list = getAddressList(result);
				// An empty result restores the empty-state layout and hides the list.
				if (list.size() > 0) {
					initViews();
					// The adapter gets the reload handler, not handler2, so it can ask for a
					// refresh after changing an address.
					GuanliAddressAdapter adapter = new GuanliAddressAdapter(
							GuanLiAddressActivity.this, list, listmoren, handler);
					guli_address_listview.setAdapter(adapter);
				} else {
					re_address.setVisibility(View.VISIBLE);
					guli_address_listview.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Returns an empty list when code is not 1 or the JSON cannot be parsed. Entries parsed before
	 * a JSON error are kept.
	 */
	private List<GuanLiAddressItemBean> getAddressList(String result) {
		List<GuanLiAddressItemBean> listGuan = new ArrayList<GuanLiAddressItemBean>();
		listmoren = new ArrayList<Boolean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					GuanLiAddressItemBean bean = new GuanLiAddressItemBean();
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					bean.setName(jsonObject2.getString("contractName"));
					bean.setPhoneNumber(jsonObject2.getString("mobile"));
					bean.setUserAddressId(jsonObject2.getString("userAddressId"));
					bean.setMoren(jsonObject2.getInt("isDefault"));
					// isDefault is read twice: getInt stores it in the bean and JSONCatch.parseInt
					// sets the flag. For example, isDefault 1 adds true and saves that
					// userAddressId, while 0 adds false.
					if (JSONCatch.parseInt("isDefault", jsonObject2) == 1) {
						listmoren.add(true);
						Map<String, String> map = new HashMap<String, String>();
						map.put("userAddressId",
								jsonObject2.getString("userAddressId"));
						// Runs once for each entry marked default, not only the first.
						SharePreferenceUtils.saveUser(map, this);
					} else {
						listmoren.add(false);
					}
					bean.setFloor(jsonObject2.getInt("floorNum"));
					bean.setRoom(jsonObject2.getInt("roomNum"));
					bean.setAddress(jsonObject2.getString("detailAddress"));
					listGuan.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listGuan;
	}

	/**
	 * Switches from the empty-state layout to the list.
	 */
	private void initViews() {
		re_address.setVisibility(View.GONE);
		guli_address_listview.setVisibility(View.VISIBLE);
	}

	// 地址变更后重新加载列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 10 is acted on. It reruns the full fetch, wait dialog included.
			if (msg.what == 10) {
				initWebListAddress();
			}
		}
	};

}
