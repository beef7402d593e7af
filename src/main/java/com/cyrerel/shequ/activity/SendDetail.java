/*
 * Looks up the tracking history of one express shipment and shows it as a list. getinfo reads the
 * carrier and number extras and hands them to initWeb2, which posts them on a worker thread.
 * handler2 receives the reply on the main thread, where ParseInfo fills the header views and
 * builds the list items. The empty-result layout stays visible, with the list hidden, until a
 * reply yields at least one item.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.SendDetailAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.SendDetailItemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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

@SuppressLint("HandlerLeak")
public class SendDetail extends BaseActivity implements View.OnClickListener {
	private LinearLayout  iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei,tv_sendtype,tv_code;
	private ImageView iv_jiaofei, iv_sendimg;
	private RelativeLayout re_empty_msg;
	private List<SendDetailItemBean> list;
	private ListView lv_state;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Carrier code and shipment number from the starting intent, read once in getinfo.
	 */
	private String com_2,nu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senddetial);
		// Must run before getinfo, because ParseInfo uses loader and options to display the logo
		// once a reply arrives.
		initOption();
		initView();
		getinfo();

	}

	private void initView() {
		re_empty_msg = (RelativeLayout) findViewById(R.id.re_empty_msg);
		re_empty_msg.setVisibility(View.VISIBLE);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("查询结果");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		iv_sendimg = (ImageView) findViewById(R.id.iv_sendimg);
		tv_sendtype = (TextView) findViewById(R.id.tv_sendtype);
		tv_code = (TextView) findViewById(R.id.tv_code);
		lv_state = (ListView) findViewById(R.id.lv_state);
		lv_state.setVisibility(View.GONE);
	}

	private void getinfo() {
		Intent intent=getIntent();
		com_2=intent.getStringExtra("com");
		nu=intent.getStringExtra("nu");
		// Absent extras arrive as null and are passed on as the com and nu values unchecked.
		initWeb2(com_2, nu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(this, PublicMessageActivity.class);
			this.startActivity(intent);
			break;

		}
	}

	public void initWeb2(final String com,final String nu) {
		// Without a connection only a toast is shown; no request is made and the empty layout
		// stays.
		if (HttpUtil.isCheckNet(SendDetail.this)) {
			DailogShow.showWaitDialog(SendDetail.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(SendDetail.this);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("com", com);
					params.put("nu",  nu);
					try {
						String entity = HttpUtil
								.post(SharePreferenceUtils.read(
										"USER_APP_BASE_URL",
										SendDetail.this) + "express/queryExpressOrderTail",
										header, params);
						// Without a body or after an exception message 1 is sent, so the wait
						// dialog is dismissed and a toast is shown.
						if (entity != null) {
							Message msg = handler2.obtainMessage();
							msg.what = 0;
							msg.obj = entity;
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
		} else {
			HttpUtil.showToast(SendDetail.this, "网络连接失败");
		}
	}

	/**
	 * Built on the main thread, so ParseInfo, which sets text and images, runs where view updates
	 * are allowed.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String info = msg.obj.toString().trim();
				list = ParseInfo(info);
				// With no items the empty layout stays and no adapter is set, although ParseInfo
				// may already have filled in the carrier name, logo and number.
				if (list.size() > 0) {
					showLayout();
					SendDetailAdapter adapter = new SendDetailAdapter(list, SendDetail.this);
					lv_state.setAdapter(adapter);
				}
				break;
			case 1:
				HttpUtil.showToast(SendDetail.this, "网络连接失败");
				break;
			}
		}

	};

	/**
	 * Returns an empty list if the reply is not JSON or its code is not 1. Header fields come from
	 * the data object and the events from a data array inside it. Each item's position is its
	 * index in that array, starting at 0.
	 */
	private List<SendDetailItemBean> ParseInfo(String data) {
		List<SendDetailItemBean> list = new ArrayList<SendDetailItemBean>();
		try {
			JSONObject json = new JSONObject(data);
			int code = JSONCatch.parseInt("code", json);
			if (code == 1) {
				JSONObject jsondata = JSONCatch.parseJsonobject("data", json);
				tv_sendtype.setText(JSONCatch.parseString("expTextName", jsondata));
				loader.displayImage(JSONCatch.parseString("logoUrl", jsondata), iv_sendimg, options);
				tv_code.setText(JSONCatch.parseString("mailNo", jsondata));
				JSONArray item = JSONCatch.parseJsonarray("data", jsondata);
				if (item != null) {
					for (int i = 0; i < item.length(); i++) {
						SendDetailItemBean senddetailbean = new SendDetailItemBean();
						JSONObject itemdata = item.getJSONObject(i);
						senddetailbean.setContent(JSONCatch.parseString("context", itemdata));
						senddetailbean.setTime(JSONCatch.parseString("time", itemdata));
						senddetailbean.setPosition(i);
						list.add(senddetailbean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Swaps the empty message for the event list; it is only called once a parsed reply holds at
	 * least one item.
	 */
	protected void showLayout() {
		re_empty_msg.setVisibility(View.GONE);
		lv_state.setVisibility(View.VISIBLE);
	}

	public void initOption() {
		// Every load state falls back to no_pic. Images are cached in memory and on disk, decoded
		// as RGB_565 and drawn with a corner radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
				.showImageOnFail(R.drawable.no_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		loader = ImageLoader.getInstance();
	}

}
