/*
 * Waits for the AudioRecordButton to finish a recording, then uploads the recorded file to the
 * complaint endpoint as a multipart POST with xUtils HttpUtils. The request carries the headers
 * built by HttpUtil.getHeader. A reply with code 1 shows success and opens MineTouSuActivity,
 * another code shows the server's msg, and a transport failure shows a failure toast.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.weixinyuyin.AudioRecordButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业投诉：a recorded voice clip is uploaded as the complaint, like House_Total's voice order.
 */
public class TouSuLuYinActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_xiaoqu, tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private ImageView iv_shili;
	private AudioRecordButton record_Button;
	private String actionUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_tousu);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_shili = (ImageView) findViewById(R.id.iv_shili);
		record_Button = (AudioRecordButton) findViewById(R.id.record_Button);
		tv_xiaoqu.setText("物业投诉");
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		iv_shili.setOnClickListener(this);

		// The URL is built once from the stored base URL, so every upload from this screen goes to
		// the same address.
		actionUrl = SharePreferenceUtils.read("USER_APP_BASE_URL", this) + "mycenter/complaint";
		record_Button.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				// Each finished recording starts its own upload of the file at filePath.
				upLoadFile(filePath);
			}
		});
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
			// Opens the same screen that a successful upload leads to.
			startActivity(new Intent(this, MineTouSuActivity.class));
			break;
		}
	}

	private void upLoadFile(String file) {
		RequestParams params = new RequestParams();
		// Each header from HttpUtil.getHeader is copied into the request by name and value.
		for (Header header : HttpUtil.getHeader(this)) {
			params.addHeader(header.getName(), header.getValue());
		}
		// The file goes as the multipart form part "file", so the server receives the file's
		// bytes, not its path.
		params.addBodyParameter("file", new File(file));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, actionUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						HttpUtil.showToast(TouSuLuYinActivity.this, "语音投诉失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// An empty body ends the upload with no message to the user.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getInt("code") == 1) {
									HttpUtil.showToast(TouSuLuYinActivity.this, "语音投诉成功！");
									startActivity(new Intent(TouSuLuYinActivity.this, MineTouSuActivity.class));
								} else {
									HttpUtil.showToast(TouSuLuYinActivity.this, object.getString("msg"));
								}
							} catch (JSONException e) {
								// A body that is not JSON, or that lacks code or msg, is only
								// logged.
								e.printStackTrace();
							}
						}
					}
				});
	}
}
