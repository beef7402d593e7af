/*
 * Builds the one-key delivery screen. It loads the service introduction rows from the server and
 * shows them as alternating left and right chat bubbles, and it turns a finished voice recording
 * into a delivery order by uploading the audio file. The introduction request runs on a worker
 * thread and hands its reply to handler2, which parses it with ParseInfo and rebuilds the list
 * through initData. The upload uses the xUtils HttpUtils client, whose callbacks check that the
 * fragment is still attached before touching the activity. Clicking the arrow asks the host
 * activity, which must be a OneKeySend, to move the panel up or down in turn.
 */
package com.cyrerel.shequ.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.KeyDeliveryOrderListActivity;
import com.cyrerel.shequ.activity.OneKeySend;
import com.cyrerel.shequ.adapter.ChatMsgViewAdapter;
import com.cyrerel.shequ.bean.Bill_list_item;
import com.cyrerel.shequ.bean.ChatMsgEntity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.weixinyuyin.AudioRecordButton;
import com.cyrerel.shequ.weixinyuyin.MediaManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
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

public class SendDeliveryfragment extends Fragment implements View.OnClickListener {
	/**
	 * Rows behind the chat list; initData clears and refills it each time a reply arrives.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	private View view;
	private ListView mListView;
	private OneKeySend send;
	private ImageView iv_up, iv_shili1, iv_shili2;
	/**
	 * True when the next arrow click should call setComeUp, false when it should call setComeDown.
	 */
	private boolean falg = true;
	private List<Bill_list_item> listBean;
	private AudioRecordButton button;
	private String actionUrl;
	
	private Handler handler2=new Handler(){
		public void dispatchMessage(Message msg) {
			// Every message closes the wait dialog; only what 0 carries a reply, while what 1 from
			// a failed or empty request just ends the dialog.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String str=msg.obj.toString().trim();
				listBean=ParseInfo(str);
				initData(listBean);
				break;

			default:
				break;
			}
		};
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.senddeliveryfragment, null);
		initView();
		initWeb2();
		return view;
	}
	private void initView() {
		mListView = (ListView) view.findViewById(R.id.listview);
		iv_up = (ImageView) view.findViewById(R.id.iv_up);
		iv_shili1 = (ImageView) view.findViewById(R.id.iv_shili1);
		iv_shili2 = (ImageView) view.findViewById(R.id.iv_shili2);
		button = (AudioRecordButton) view.findViewById(R.id.recordButton);
		iv_up.setOnClickListener(this);
		iv_shili1.setOnClickListener(this);
		iv_shili2.setOnClickListener(this);
		
		// Read once when the view is built, so a base URL changed later is not picked up by
		// uploads from this view.
		actionUrl = SharePreferenceUtils.read("USER_APP_BASE_URL",getActivity())+"express/call";
		button.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			public void onFinished(float seconds, String filePath) {
				// The recorder's path has its extension swapped for .mp3 before upload, so
				// /x/rec.amr becomes /x/rec.mp3. Only the last dot counts, and a path without a
				// dot would make substring throw.
				String tofile = filePath.substring(0, filePath.lastIndexOf("."))+ ".mp3";
				upLoadFile(tofile);
			}
		});
	}

	private void initData(List<Bill_list_item> listBean) {
		mDataArrays.clear();
		for (int i = 0; i < listBean.size(); i++) {
			ChatMsgEntity entity = new ChatMsgEntity();
			// Even indexes go on the left and odd ones on the right, so rows 0, 1 and 2 show left,
			// right, left.
			if (i % 2 == 0) {
				entity.setLeft(true);
			} else {
				entity.setLeft(false);
			}
			entity.setText(listBean.get(i).getName());
			// The item's link text, which ParseInfo stores in its money field, is shown in the
			// bubble's time slot.
			entity.setTime(listBean.get(i).getMoney());
			mDataArrays.add(entity);
		}

		mAdapter = new ChatMsgViewAdapter(getActivity(), mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	private void initWeb2() {
		// Without a connection, only a toast is shown and no dialog is opened.
		if(!HttpUtil.isCheckNet(getActivity())){
			HttpUtil.showToast(getActivity(), "网络连接失败");
		}else{
			DailogShow.showWaitDialog(getActivity());
			new Thread(new Runnable() {
				public void run() {
					Header[] header=HttpUtil.getHeader(getActivity());
					Map<String,Object> params=new HashMap<String,Object>();
					params.put("serviceType", 1);
					try {
						String url=SharePreferenceUtils.read("USER_APP_BASE_URL",getActivity())+"common/findServiceIntroduce";
						String info=HttpUtil.post(url,header,params);
						if(info!=null){
							Message msg=handler2.obtainMessage();
							msg.what=0;
							msg.obj=info;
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
	}

	/**
	 * When code is 1, keeps one Bill_list_item per entry of the data array, putting
	 * introduceItemName into name and introduceItemLink into money. A JSON error stops parsing and
	 * returns the rows read so far.
	 */
	private List<Bill_list_item> ParseInfo(String info) {
		List<Bill_list_item> list = new ArrayList<Bill_list_item>();
		try {
			JSONObject json = new JSONObject(info);
			Integer code=JSONCatch.parseInt("code", json);
			if(code==1){
				JSONArray array=JSONCatch.parseJsonarray("data", json);
				if(array!=null){
					for(int i=0;i<array.length();i++){
						Bill_list_item bean=new Bill_list_item();
						JSONObject json1=array.getJSONObject(i);
						bean.setName(JSONCatch.parseString("introduceItemName", json1));
						bean.setMoney(JSONCatch.parseString("introduceItemLink", json1));
						list.add(bean);
					}
				}
			} 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_up:
			if (falg) {
				// The host activity is cast and kept on the first click; later clicks reuse that
				// reference for setComeDown.
				send = (OneKeySend) getActivity();
				send.setComeUp();
			} else {
				send.setComeDown();
			}
			falg = !falg;
			break;
		case R.id.iv_shili1:
			getActivity().startActivity(new Intent(getActivity(),KeyDeliveryOrderListActivity.class));
			break;
		case R.id.iv_shili2:
			// Plays the voice template whose URL is stored in preferences.
			MediaManager.playSound(SharePreferenceUtils.read("USER_APP_SERVICE_VOICE_TEMPLATE_URL",getActivity()),null);
			break;
		}
	}
	/**
	 * Hands the same template URL to any app that can view audio, instead of playing it
	 * in-process.
	 */
	private void initGetVoice(){
		Intent intent = new Intent();
		Uri uri=Uri.parse(SharePreferenceUtils.read("USER_APP_SERVICE_VOICE_TEMPLATE_URL",getActivity()));
		intent.setDataAndType(uri, "audio/*" );
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent); 
	}
	private void upLoadFile(String SDCardFile) {
		MediaManager.release();
		RequestParams params = new RequestParams();
		// Authentication travels in headers: a fixed sign value and the logged-in user's token.
		params.addHeader("X-GL-Sign","YOUR_APP_SIGN");
		params.addHeader("X-GL-Token",SharePreferenceUtils.readUser("token",getActivity()));
		params.addBodyParameter("file",new File(SDCardFile));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, actionUrl, params,new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current,isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The user may have left the screen before the reply came.
				if (getActivity() == null) {
					return;
				}
				String resultInfo = responseInfo.result;
				if (!TextUtils.isEmpty(resultInfo)) {
					try {
						JSONObject json = new JSONObject(resultInfo);
						// code 1 means the order was placed, so the order list screen is opened;
						// any other code shows the server's msg text.
						if (json.getInt("code") == 1) {
							HttpUtil.showToast(getActivity(), "语音下单成功！");
							getActivity().startActivity(new Intent(getActivity(),KeyDeliveryOrderListActivity.class));;
						} else {
							HttpUtil.showToast(getActivity(), json.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Same guard as onSuccess: a detached fragment has no activity to show the toast.
				if (getActivity() == null) {
					return;
				}
				HttpUtil.showToast(getActivity(), "语音下单失败！");
			}
		});
	}
}
