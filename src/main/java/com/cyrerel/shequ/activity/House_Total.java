/*
 * Runs a voice-ordering screen for a home-service category. The category number from the launching
 * intent sets the title, and a recorded clip is posted as a multipart upload together with that
 * number. On start it sends two background POSTs: one asks for the server's current time and one
 * for the category's introduction items. Both report to one main-thread handler, which shows an
 * after-hours notice based on the time and renders the items as alternating chat bubbles. The
 * intent extra "type" and the stored base URL are read again each time a request is built.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ChatMsgViewAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.Bill_list_item;
import com.cyrerel.shequ.bean.ChatMsgEntity;
import com.cyrerel.shequ.utils.AudioRecorder2Mp3Util;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.weixinyuyin.AudioRecordButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class House_Total extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private TextView tv_xiaoqu, tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private ListView lv_dialog;

	private ChatMsgViewAdapter mAdapter;
	/**
	 * Backing list for the chat adapter. initData only appends to it, so the list grows each time
	 * items are rendered.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

	private ImageView iv_jz_up;
	private AudioRecordButton record_Button;
	private String actionUrl;
	private int type;
	/**
	 * Holds the last result of ParseInfo, so the introduction items outlive the handler call.
	 */
	private List<Bill_list_item> listBean;
	private ImageView iv_shili;
	private String SDCardFile;
	AudioRecorder2Mp3Util util = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_tousu);
		// init must run first, because it binds the views the handler later writes to and sets
		// actionUrl before any recording can finish. The two requests that follow run at the same
		// time, so their replies may reach handler1 in either order.
		init();
		getTime();
		loadServiceIntro();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void init() {
		iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) this.findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) this.findViewById(R.id.iv_jiaofei);
		lv_dialog = (ListView) this.findViewById(R.id.lv_dialog);

		iv_jz_up = (ImageView) this.findViewById(R.id.iv_jz_up);
		iv_shili = (ImageView) this.findViewById(R.id.iv_shili);

		record_Button = (AudioRecordButton) this
				.findViewById(R.id.record_Button);
		tv_jiaofei.setVisibility(View.GONE);
		iv_shili.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		iv_backs.setOnClickListener(this);

		choseType(getIntent().getIntExtra("type", 0));		
		actionUrl = SharePreferenceUtils.read("USER_APP_BASE_URL", this) + "domestic/call";
		
		record_Button
				.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {

					@Override
					public void onFinished(float seconds, String filePath) {
						// Replaces the extension after the last dot with .mp3, so
						// /sdcard/a/123.amr becomes /sdcard/a/123.mp3. The recorder's path must
						// contain a dot for substring to succeed.
						String tofile =filePath.substring(0, filePath.lastIndexOf("."))+".mp3";
						upLoadFile(tofile);
					}
				});
	}
	/**
	 * 获取 SD 下的完整文件
	 * 
	 * @return
	 */
	public String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.iv_shili:
			startActivity(new Intent(this, CommunityJiaZhengActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * 上传语音
	 * 
	 * @param SDCardFile
	 */
	private void upLoadFile(String SDCardFile) {
		// Builds a multipart POST with the sign and token headers, the category number from the
		// intent as a form field, and the clip as a file part.
		RequestParams params = new RequestParams();
		
		params.addHeader("X-GL-Sign", "YOUR_SIGN_KEY");
		params.addHeader("X-GL-Token",SharePreferenceUtils.readUser("token", this));
		params.addBodyParameter("serviceType",getIntent().getIntExtra("type", 0)+"");
		params.addBodyParameter("file", new File(SDCardFile));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, actionUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						HttpUtil.showToast(House_Total.this, "语音下单失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// An empty body shows nothing. Code 1 confirms the order and opens the
						// order screen, and any other code shows the server's msg text.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getInt("code")==1) {
									HttpUtil.showToast(House_Total.this,
											"语音下单成功！");
									startActivity(new Intent(House_Total.this, CommunityJiaZhengActivity.class));
								}
								else {
									HttpUtil.showToast(House_Total.this,
											object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								HttpUtil.showToast(House_Total.this, "语音下单失败！");
							}

						}

					}
				});
	}

	public static final int RAW = 1;
	public static final int MP3 = 2;

	// 判断是否存在SD 卡，存在就读取 ，不存在提示 没有内存卡
	public File getSDCardFile() {
		// Returns the external storage root only when its state is MEDIA_MOUNTED. Otherwise it
		// warns the user and returns null, so callers must check the result.
		File f = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			f = Environment.getExternalStorageDirectory();
		} else {
			Toast.makeText(this, "您没有内存卡", Toast.LENGTH_SHORT).show();
		}
		return f;
	}

	public void tousu() {
		RequestParams params = new RequestParams();
		params.addHeader("X-GL-Sign", "YOUR_SIGN_KEY");
		params.addHeader("X-GL-Token",SharePreferenceUtils.readUser("token", this));
		// Unlike upLoadFile, this request sends the category as a query parameter taken from the
		// type field. The file path comes from the SDCardFile field, so both must be set
		// beforehand.
		params.addQueryStringParameter("serviceType", type + "");
		params.addBodyParameter("file", new File(SDCardFile));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, actionUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}
				});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so the view's normal handling
		// continues.
		return false;
	}

	/**
	 * Only values 1 to 5 set a title. Any other value, including the 0 that a missing extra gives,
	 * leaves the layout's own title.
	 */
	public void choseType(int type) {
		switch (type) {
		case 1:
			tv_xiaoqu.setText("长期钟点工");
			break;
		case 2:
			tv_xiaoqu.setText("住家保姆");
			break;
		case 3:
			tv_xiaoqu.setText("看护老人");
			break;
		case 4:
			tv_xiaoqu.setText("育儿嫂");
			break;
		case 5:
			tv_xiaoqu.setText("月嫂");
			break;

		}
	}

	/**
	 * 获取当前时间
	 */
	private void getTime() {
		// When the device is offline, only a toast appears and no request or wait dialog starts.
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(getApplicationContext(), "网络连接失败");
		} else {
			DailogShow.showWaitDialog(this);
			// The blocking HttpUtil.post runs off the main thread. The reply goes to handler1 as
			// what=1 with the raw body, and protocol or I/O failures send what=2.
			new Thread(new Runnable() {
				public void run() {
					Header[] headers = HttpUtil.getHeader(House_Total.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					try {
						String str = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL", House_Total.this)
								+ "common/getSysDateTime", headers, parameters);
						if (str != null) {
							Message msg = handler1.obtainMessage();
							msg.what = 1;
							msg.obj = str;
							handler1.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(2);
					} catch (IOException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	/*
	 * 获取时间
	 */
	private void getHour(Long time) {
		String dd;
		SimpleDateFormat formatters = new SimpleDateFormat("HH:mm");
		Date dates = new Date(time);
		dd = formatters.format(dates);
		int times;
		String[] dds;
		dds = dd.split(":");
		// Converts the time to minutes since midnight in the device's default time zone; for
		// example, 18:30 gives 18*60+30 = 1110.
		times = Integer.parseInt(dds[0]) * 60 + Integer.parseInt(dds[1]);
		// 540 and 1080 are 9:00 and 18:00 in minutes, and both ends count as open hours. So 18:00
		// (1080) shows nothing, while 18:01 (1081) shows the notice.
		if (times < 540 || times > 1080) {
			Toast.makeText(this,
					"小美现在不在家！小区家政当日18:00之后语音下单，小美隔日9:00帮您第一时间处理~~~",
					1000).show();
		}
	}
	private void loadServiceIntro() {
		if (!HttpUtil.isCheckNet(this)) {
			HttpUtil.showToast(this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {
				public void run() {
					Header[] headers = HttpUtil.getHeader(House_Total.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					// The category number goes as the serviceType form parameter. A null body is
					// treated as a failure and sent as what=2, while a reply is sent as what=0.
					parameters.put("serviceType", getIntent().getIntExtra("type", 0));
					try {
						String str = HttpUtil.post(SharePreferenceUtils.read(
								"USER_APP_BASE_URL", House_Total.this)
								+ "common/findServiceIntroduce", headers,
								parameters);
						if (str != null) {
							Message msg = handler1.obtainMessage();
							msg.what = 0;
							msg.obj = str;
							handler1.sendMessage(msg);
						} else {
							handler1.sendEmptyMessage(2);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(2);
					} catch (IOException e) {
						e.printStackTrace();
						handler1.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	/**
	 * 数据解析
	 * 
	 * @param info
	 * @return
	 */
	private List<Bill_list_item> ParseInfo(String info) {
		// The returned list is never null. If the code is not 1, the data array is missing or the
		// JSON is bad, it holds whatever items were parsed so far, possibly none.
		List<Bill_list_item> list = new ArrayList<Bill_list_item>();
		try {
			JSONObject obj = new JSONObject(info);
			if (JSONCatch.parseInt("code", obj) == 1) {
				JSONArray array = JSONCatch.parseJsonarray("data", obj);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						Bill_list_item bean = new Bill_list_item();
						JSONObject obj1 = array.getJSONObject(i);
						// Each entry maps introduceItemName to the bean's name and
						// introduceItemLink to its money field.
						bean.setName(JSONCatch.parseString(
								"introduceItemName", obj1));
						bean.setMoney(JSONCatch.parseString(
								"introduceItemLink", obj1));
						list.add(bean);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 初始化数据
	 * 
	 * @param listBean
	 */
	private void initData(List<Bill_list_item> listBean) {
		for (int i = 0; i < listBean.size(); i++) {
			ChatMsgEntity entity = new ChatMsgEntity();
			// Even indexes go on the left and odd ones on the right, so items 0, 1 and 2 appear
			// left, right, left.
			if (i % 2 == 0) {
				entity.setLeft(true);
			} else {
				entity.setLeft(false);
			}
			entity.setText(listBean.get(i).getName());
			// The link text is carried in the entity's time slot for the adapter to display.
			entity.setTime(listBean.get(i).getMoney());
			mDataArrays.add(entity);
		}
		// Each call sets a new adapter over the same shared list.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		lv_dialog.setAdapter(mAdapter);
	}
	/**
	 * The handler is created on the main thread while the activity is constructed, so its messages
	 * run there and can update views. what=0 carries introduction JSON, 1 the server time, and 2 a
	 * network failure.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Runs before every message, so the wait dialog is closed by whichever reply arrives.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				listBean = ParseInfo(msg.obj.toString());
				initData(listBean);
				break;
			case 1:
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.getInt("code")==1) {
						// data is read as epoch milliseconds for getHour. A code other than 1, or
						// bad JSON, skips the hours check.
						getHour(object.getLong("data"));
					}
					   
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				HttpUtil.showToast(House_Total.this, "网络连接失败");
				break;
			default:
				break;
			}
		}
	};
}
