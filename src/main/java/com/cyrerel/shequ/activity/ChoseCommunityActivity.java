/*
 * Lets the user search for a community, pick one and store it as their current community. Searches
 * run on a worker thread that posts the server's reply to handler2, which fills the list. Tapping
 * a row saves the community's fields and a login flag to preferences and sends a second request;
 * its reply opens MainActivity and stores any user data it returns. The search text is read from
 * et_search each time a request starts, and every edit of it fires a new search. Pressing back
 * while no community name is stored logs the user out to LoginActivity.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ChoseCommunityAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.ChoseCommunity_Bean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.ParseUser;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseCommunityActivity extends BaseActivity implements
		View.OnClickListener , TextWatcher {

	private ListView lv_xiaoqu;
	private EditText et_search;

	private ChoseCommunityAdapter adapter;
	private List<ChoseCommunity_Bean> list;

	private ImageView iv_search;

	/**
	 * Minimum gap in milliseconds between accepted row taps, and between accepted back presses.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Time of the last back press that logged the user out; it starts at 0, so the first press
	 * always passes the gap check.
	 */
	private long firstClick;

	/**
	 * This handler is created on the UI thread, so it runs there and may touch views; the worker
	 * threads only post results to it. Every message dismisses the wait dialog first. what 0
	 * carries the search result and what 1 the selection result; what 2 and 3 report a failed
	 * search and a failed selection.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String comm = msg.obj.toString();
				// A reply whose code is not 1 gives an empty list, which replaces the rows shown
				// before.
				list = getCommBiao(comm);
				if (list != null) {
					adapter = new ChoseCommunityAdapter(list,
							ChoseCommunityActivity.this);
					lv_xiaoqu.setAdapter(adapter);

					lv_xiaoqu
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// Each search result installs a new listener, so this timer starts
								// again at 0 and the first tap on fresh results is always
								// accepted. A second tap 400 ms after an accepted one is ignored,
								// so the selection request is not sent twice.
								long lastClickTime = 0;

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									long currentTime = Calendar.getInstance()
											.getTimeInMillis();
									if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
										lastClickTime = currentTime;
										// The selection reply is handled later on this same UI
										// thread, so the name, address and id saved below are
										// already stored when case 1 runs.
										initWeb2(list.get(arg2)
												.getServiceCommunityId());
										// 保存小区名称，id，地址
										Map<String, String> maps = new HashMap<String, String>();
										maps.put("communityName", list.get(arg2)
												.getCommunityName());
										maps.put("detailAddress", list.get(arg2)
												.getDetailAddress());
										maps.put("serviceCommunityId", list
												.get(arg2).getServiceCommunityId());
										maps.put("areaFullName", list.get(arg2)
												.getAreaFullName());
										SharePreferenceUtils.saveUser(maps, ChoseCommunityActivity.this);
										
										// 选择完小区后设置成true
										Map<String, String> mapp = new HashMap<String, String>();
										mapp.put("login", "true");
										SharePreferenceUtils.save(mapp, ChoseCommunityActivity.this);

										// Closes an already running MainActivity, if its static
										// reference is set, so that only the one started in case 1
										// remains.
										if (MainActivity.main != null) {
											MainActivity.main.finish();
										}
									}
								}
							});
				}
				break;
			case 1:
				String result = msg.obj.toString();
				// MainActivity is opened whatever the reply says; choiceComm stores the returned
				// user data only when the reply's code is 1.
				startActivity(new Intent(ChoseCommunityActivity.this,
						MainActivity.class));
				choiceComm(result);
				break;
			case 2:
				HttpUtil.showToast(ChoseCommunityActivity.this, "网络连接失败");
				break;
			case 3:
				HttpUtil.showToast(ChoseCommunityActivity.this, "网络连接失败");
				// Even when the selection request fails, the community saved on tap is kept and
				// MainActivity still opens.
				startActivity(new Intent(ChoseCommunityActivity.this,
						MainActivity.class));
				break;
			}
		}
	};

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.chosecommunity);	
		initView();
		initWeb1();
	}

	public void initView() {
		lv_xiaoqu = (ListView) findViewById(R.id.lv_xiaoqu);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		et_search.addTextChangedListener(this);
	}

	/**
	 * Hands the whole reply object to ParseUser only when its code is 1; malformed JSON is just
	 * printed and nothing is stored.
	 */
	private void choiceComm(String json) {

		try {
			JSONObject jsobj = new JSONObject(json);
			int code = jsobj.getInt("code");
			if (code == 1) {
				ParseUser.choseSaveUser(jsobj , ChoseCommunityActivity.this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the trimmed search text as keyword to the findSc path under the stored base URL and
	 * reports the reply as message 0, or 2 on an HTTP or IO error.
	 */
	private void initWeb1() {
		if (!HttpUtil.isCheckNet(this)) {
			HttpUtil.showToast(this, "网络连接失败");
		}
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(ChoseCommunityActivity.this);
				Map<String, Object> paras = new HashMap<String, Object>();
				// The box is read when the worker builds the request, so rapid edits each send
				// whatever text is current at that moment.
				paras.put("keyword", et_search.getText().toString().trim());
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", ChoseCommunityActivity.this)+"findSc", headers, paras);
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 0;
						msg.obj = result;
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Posts the chosen serviceCommunityId to the selectSc path and reports the reply as message 1,
	 * or 3 on an HTTP or IO error.
	 */
	private void initWeb2(final String id) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(ChoseCommunityActivity.this);
				Map<String, Object> paras = new HashMap<String, Object>();
				paras.put("serviceCommunityId", id);
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", ChoseCommunityActivity.this)+"selectSc", headers, paras);
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = result;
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

	/**
	 * Builds one bean per element of the reply's data array when code is 1. The list is created
	 * before parsing, so a code other than 1 gives an empty list and a JSON error part way through
	 * returns the rows read until then.
	 */
	private List<ChoseCommunity_Bean> getCommBiao(String json) {
		List<ChoseCommunity_Bean> list = null;
		try {
			list = new ArrayList<ChoseCommunity_Bean>();
			JSONObject response = new JSONObject(json);
			int code = response.getInt("code");
			if (code == 1) {
				JSONArray jarray = response.getJSONArray("data");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject community = jarray.getJSONObject(i);
					ChoseCommunity_Bean ccb = new ChoseCommunity_Bean();
					ccb.setCommunityName(community.getString("communityName"));
					ccb.setServiceCommunityId(community
							.getString("serviceCommunityId"));
					ccb.setDetailAddress(community.getString("detailAddress"));
					ccb.setAreaFullName(community.getString("areaFullName"));
					list.add(ccb);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_search:
			Toast.makeText(this, "正在查询，请稍后", 1000).show();
			// The search button reruns the same search with the current text.
			initWeb1();
			break;
		}
	}

	public void afterTextChanged(Editable arg0) {
		// Every edit, each typed character included, starts its own request and wait dialog; the
		// last reply handled decides the rows shown.
		initWeb1();
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String name = SharePreferenceUtils.readUser("communityName", ChoseCommunityActivity.this);
			// Applies only while no community is saved; once a name is stored, back falls through
			// to the default handling.
			if(name.length()==0){
			long secondClick = System.currentTimeMillis();
			// An accepted press clears the saved user, stores login false, opens LoginActivity,
			// closes this screen and consumes the key. A press within 1000 ms of the last accepted
			// one falls through to super.
			if ((secondClick - firstClick) > MIN_CLICK_DELAY_TIME) {
				Toast.makeText(ChoseCommunityActivity.this, "点击两次重新登陆",
						Toast.LENGTH_SHORT).show();
				firstClick = secondClick;
				SharePreferenceUtils.cleanUser(this);
				Map<String, String> mapp = new HashMap<String, String>();
				mapp.put("login", "false");
				SharePreferenceUtils.save(mapp, ChoseCommunityActivity.this);
				
				Intent intent = new Intent(this , LoginActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
