/*
 * Lists the user's saved addresses and returns the tapped one to the caller as an activity result.
 * The title depends on the "jumpstate" extra. onStart fetches "address/list" on a background
 * thread each time the screen becomes visible, so the list reloads after returning from the
 * management or new-address screens. handler2 parses the reply with getJson and replaces both list
 * and adapter. onItemClick packs the chosen entry's id, name, phone and address into the result
 * with RESULT_OK and finishes.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ShouHuoAddressAdapter;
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

/**
 * 收货地址
 */
public class ShouHuoAddressActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private LinearLayout guanli_linear;
	private ImageView iv_add;
	private LinearLayout sh_relative;
	private ListView list_view;
	/**
	 * Holds exactly what the adapter shows; onItemClick indexes into it by position, so it must be
	 * replaced together with the adapter.
	 */
	private List<GuanLiAddressItemBean> list = new ArrayList<GuanLiAddressItemBean>();
	private ShouHuoAddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouhuo_address);
		init();
	}

	private void init() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		
		// "shangchao" gives the delivery-address title and "tempClock" the service-address title;
		// any other value keeps the layout's own title.
		if (getIntent().getStringExtra("jumpstate").equals("shangchao")) {
			tv_xiaoqu.setText("收货地址");
		} else if (getIntent().getStringExtra("jumpstate").equals("tempClock")) {
			tv_xiaoqu.setText("服务地址");
		}

		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		guanli_linear = (LinearLayout) findViewById(R.id.guanli_linear);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		list_view = (ListView) findViewById(R.id.shouhuo_address_listview);
		iv_backs.setOnClickListener(this);
		guanli_linear.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		tv_jiaofei.setText("地址管理");
		final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv_jiaofei
				.getLayoutParams();
		// The margins are in pixels and leave an 18-pixel gap on the right of the header text.
		mlp.setMargins(0, 0, 18, 0);

		list_view.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the list whenever the user comes back
		// from GuanLiAddressActivity or XinJianAdress.
		initWebAddressList();
	}

	private void initWebAddressList() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(ShouHuoAddressActivity.this);
				// No body parameters are sent; only the headers from HttpUtil.getHeader go with
				// the request.
				Map<String, Object> parameters = new HashMap<String, Object>();
				try {
					String url = String.valueOf(SharePreferenceUtils.read(
							"USER_APP_BASE_URL",
							ShouHuoAddressActivity.this));
					String str = HttpUtil.post(url + "address/list", header,
							parameters);
					if (str != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = str;
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// what=0 matches no case in handler2, so a failure only dismisses the wait
					// dialog and leaves the current list on screen.
					handler2.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	Handler handler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String str = msg.obj.toString();
				// getJson returns an empty list when the code is not 1 or parsing fails, so in
				// those cases the list view is cleared.
				list = getJson(str);
				adapter = new ShouHuoAddressAdapter(ShouHuoAddressActivity.this, list);
				list_view.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.guanli_linear:
			startActivity(new Intent(ShouHuoAddressActivity.this,
					GuanLiAddressActivity.class));
			break;
		case R.id.iv_add:
			startActivity(new Intent(ShouHuoAddressActivity.this,
					XinJianAdress.class));
			break;
		}
	}
	/**
	 * 数据解析
	 */
	private List<GuanLiAddressItemBean> getJson(String str) {
		List<GuanLiAddressItemBean> listGuan = new ArrayList<GuanLiAddressItemBean>();
		try {
			JSONObject object = new JSONObject(str);
			int code = object.getInt("code");
			if (code == 1) {
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					GuanLiAddressItemBean bean = new GuanLiAddressItemBean();
					JSONObject objectAttr = array.getJSONObject(i);
					bean.setName(objectAttr.getString("contractName"));
					bean.setPhoneNumber(objectAttr.getString("mobile"));
					bean.setUserAddressId(objectAttr.getString("userAddressId"));
					bean.setMoren(objectAttr.getInt("isDefault"));
					String address = JSONCatch.parseString("detailAddress", objectAttr);
					bean.setAddress(address);
					listGuan.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listGuan;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// The caller reads these four extras by these key names from the result Intent.
		intent.putExtra("userAddress", list.get(position).getUserAddressId());
		intent.putExtra("name", list.get(position).getName());
		intent.putExtra("phoneNumber", list.get(position).getPhoneNumber());
		intent.putExtra("address", list.get(position).getAddress());
		setResult(RESULT_OK,intent);
		finish();
	}
}
