/*
 * Shows the user's bank cards: each time the screen starts it posts to wallet/findBankCards on a
 * worker thread under a wait dialog, and handler2 parses the reply into the list field and binds
 * it to the ListView. An empty result hides the list and shows the re_bank panel instead. Tapping
 * a card opens BankXiangQingActivity with that card's id, and the add icon opens AddYinHangKa.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.YinHangKa_itemAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.YinHangKaItemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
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

public class YinHangKa extends BaseActivity implements View.OnClickListener {
	private TextView tv_xiaoqu;
	private LinearLayout iv_backs;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private ListView lv_list;
	private List<YinHangKaItemBean> list;
	private ImageView iv_add;
	private RelativeLayout re_bank;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinhangka);
		initView();
	}

	public void initView() {
		re_bank = (RelativeLayout) findViewById(R.id.re_bank);
		// The empty-state panel stays hidden until a reply decides which view to show.
		re_bank.setVisibility(View.GONE);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("我的银行卡");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.INVISIBLE);
		tv_jiaofei.setVisibility(View.INVISIBLE);
		lv_list = (ListView) findViewById(R.id.lv_lists);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =new Intent(YinHangKa.this, BankXiangQingActivity.class);
				// position indexes the list field, the same list handed to the adapter, so the id
				// belongs to the tapped row.
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		// Fetching here rather than in onCreate reloads the cards whenever the screen comes back
		// into view, such as after adding a card.
		super.onStart();
		initWeb1();
	}

	@Override
	public void onClick(View v) {
		Intent intent =null;
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.iv_add:
			intent = new Intent(this, AddYinHangKa.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	public void initWeb1() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(YinHangKa.this);
				Map<String, Object> map = new HashMap<>();
				try {
					String result = null;
					// Sends an empty parameter map; a reply goes out as message 1, while a null
					// reply or a network error goes out as message 0.
					result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", YinHangKa.this) + "wallet/findBankCards",headers, map);
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = result;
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

	private Handler handler2 = new Handler() {
		// Every message closes the wait dialog, but only message 1 updates the screen, so a
		// failure leaves the previous list and panel as they were.
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String str1 = msg.obj.toString();
				list = ParseYINHANG(str1);
				if(list.size()==0){
					initViews();
				} else {
					re_bank.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
				}
				YinHangKa_itemAdapter adapter = new YinHangKa_itemAdapter(list, YinHangKa.this);
				lv_list.setAdapter(adapter);
			}
		};
	};

	/**
	 * Replaces the list field with a new list and also returns it. Only a reply whose code is 1
	 * adds cards, and a JSON error keeps any cards parsed before it; bankCode is stored as the
	 * card tail and userBankId as the id.
	 */
	public List<YinHangKaItemBean> ParseYINHANG(String str) {
		list = new ArrayList<YinHangKaItemBean>();
		try {
			JSONObject json = new JSONObject(str);
			if (json.getInt("code") == 1) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					YinHangKaItemBean bank = new YinHangKaItemBean(); 
					JSONObject object  =array.getJSONObject(i);
					bank.setBankName(object.getString("bankName"));
					bank.setCardTail(object.getString("bankCode"));
					bank.setId(object.getString("userBankId"));
					list.add(bank);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Used when the parsed list is empty, swapping the list for the empty-state panel.
	 */
	private void initViews() {
		re_bank.setVisibility(View.VISIBLE);
		lv_list.setVisibility(View.GONE);
	}
}
