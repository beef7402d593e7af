/*
 * Shows one domestic worker's profile and the employer comments about her, loaded from two server
 * endpoints whose base URL is read from shared preferences under USER_APP_BASE_URL. onCreate
 * starts background threads that post the worker id to domestic/domesticWorker and ask
 * domestic/findEmployerCommentList for comment page 1. Each thread hands the raw response to
 * handler with what 0 (profile), 1 (first comment page) or 2 (later page). handler parses the JSON
 * on the main thread and fills views or rebuilds the comment adapter. Pull gestures on the scroll
 * view go through GetDataTask, which either restarts at page 1 or asks for the next page, using
 * the shared page field.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.TemperyEmployDetailItemAdapter;
import com.cyrerel.shequ.bean.TemperyEmployDetailItemBean;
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

/**
 * 临时阿姨详情
 * 
 */
public class TemperyemployDetail extends JavaScriptActivity implements View.OnClickListener {

	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_name, tv_comment, tv_shenfen, tv_mobile, tv_type, tv_address, tv_where, tv_married, tv_now,
			tv_currentstate;
	private TextView tv_age, tv_shengxiao, tv_personstar, tv_eduction, tv_xiaoqu, tv_jiaofei;
	private ImageView iv_star, iv_head;
	private TextView[] textView;
	private ListView not_list;
	private List<String> listString;
	/**
	 * Comments now shown: a first page replaces the list, and later pages are appended to it.
	 */
	private List<TemperyEmployDetailItemBean> listBean;
	private TemperyEmployDetailItemAdapter adapter;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Comment page sent as currentPage. initWebGetComment resets it to 1, and a pull-up adds 1 to
	 * it before initWebGetMoreComment reads it on its own thread.
	 */
	private int page = 1;
	private ImageLoader loader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperyemploydetail);
		initView();
		initWebDate();
		// initOption runs after initWebDate has started its request, but still before loader is
		// first used. The response only reaches getAuntDetail through handler, and the main thread
		// handles that message after onCreate returns.
		initOption();
		initWebGetComment();
		// Both gestures use GetDataTask: true reloads from page 1, and false fetches the next
		// page.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(false).execute();
			}
		});
	}

	private void initView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("候选人详情");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		tv_shenfen = (TextView) findViewById(R.id.tv_shenfen);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_where = (TextView) findViewById(R.id.tv_where);
		tv_married = (TextView) findViewById(R.id.tv_married);
		tv_now = (TextView) findViewById(R.id.tv_now);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_shengxiao = (TextView) findViewById(R.id.tv_shengxiao);
		tv_personstar = (TextView) findViewById(R.id.tv_personstar);
		tv_eduction = (TextView) findViewById(R.id.tv_eduction);
		tv_currentstate = (TextView) findViewById(R.id.tv_currentstate);
		not_list = (ListView) findViewById(R.id.not_list);
		not_list.setFocusable(false);
		// The array order here follows the order of the profile views. setDate fills the views by
		// matching index.
		textView = new TextView[] { tv_name, tv_shenfen, tv_mobile, tv_type, tv_address, tv_where, tv_married, tv_now,
				tv_age, tv_shengxiao, tv_personstar, tv_eduction,tv_currentstate};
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
		default:
			break;
		}
	}

	/**
	 * handler is created on the main thread, so each message from the worker threads is handled
	 * there. dispatchMessage is overridden so the wait dialog closes before any case runs.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				getAuntDetail(msg.obj.toString());
				break;
			case 1:
				// getComment never returns null, so size() cannot fail here. An empty first page
				// leaves the list's current adapter in place.
				listBean = getComment(msg.obj.toString());
				if (listBean.size() > 0) {
					adapter = new TemperyEmployDetailItemAdapter(listBean, TemperyemployDetail.this);
					not_list.setAdapter(adapter);
				}
				break;
			case 2:
				List<TemperyEmployDetailItemBean> lists = getComment(msg.obj.toString());
				// Covers a later page that arrives before any first page has set listBean.
				if (listBean == null) {
					listBean = new ArrayList<TemperyEmployDetailItemBean>();
				}
				if (lists.size() > 0) {
					// Appends to the shared list, then builds a new adapter over the whole list
					// rather than updating the old one.
					for (int i = 0; i < lists.size(); i++) {
						listBean.add(lists.get(i));
					}
				}
				if (listBean.size() > 0) {
					adapter = new TemperyEmployDetailItemAdapter(listBean, TemperyemployDetail.this);
					not_list.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Copies list entries to the views with the same index, so list must not be longer than text
	 * or an ArrayIndexOutOfBoundsException follows.
	 */
	private void setDate(TextView[] text, List<String> list) {

		for (int i = 0; i < list.size(); i++) {
			text[i].setText(list.get(i));
		}
	}

	private void initWebDate() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TemperyemployDetail.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				// The worker id comes from the launching Intent's domesticWorkerId extra. Both
				// comment requests send the same value as workerId.
				parameters.put("domesticWorkerId", getIntent().getStringExtra("domesticWorkerId"));
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyemployDetail.this) + "domestic/domesticWorker", headers,
							parameters);
					// Only a non-null response is posted with its data. An exception posts 3,
					// which only closes the wait dialog.
					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Fills the profile only when code is 1 and data is neither empty nor "{}". Otherwise, or when
	 * a JSONException is thrown (for example on a missing key), the views keep their layout text.
	 */
	private void getAuntDetail(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.getInt("code") == 1) {
				if (!jo.getString("data").equals("{}") && !TextUtils.isEmpty(jo.getString("data"))) {
					JSONObject obj = jo.getJSONObject("data");
					loader.displayImage(JSONCatch.parseString("portraitUrl", obj), iv_head, options);
					setText(tv_name, "workerName", obj);
					setText(tv_shenfen, "idNumber", obj);
					setText(tv_mobile, "mobile", obj);
					setText(tv_address, "nativePlace", obj);
					setText(tv_where, "nation", obj);
					setText(tv_married, "maritalStatus", obj);
					setText(tv_now, "currentCity", obj);
					setText(tv_age, "age", obj);
					setText(tv_shengxiao, "animalSign", obj);
					setText(tv_personstar, "constellation", obj);
					setText(tv_eduction, "highestEducation", obj);
					// setStar changes the image only for values 1 to 5.
					setStar(JSONCatch.parseInt("serviceStar", obj));
					// Only workStatus "1" changes tv_currentstate; any other value leaves its
					// existing text.
					if(JSONCatch.parseString("workStatus", obj).equals("1")){
						tv_currentstate.setText("待岗");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * obj is the key and obj1 the object it is read from. If the field comes back null or empty,
	 * the view shows "--".
	 */
	private void setText(TextView textview, String obj, JSONObject obj1) {
		if (TextUtils.isEmpty(JSONCatch.parseString(obj, obj1))) {
			textview.setText("--");
		} else {
			textview.setText(JSONCatch.parseString(obj, obj1));
		}
	}

	private void initWebGetComment() {
		DailogShow.showWaitDialog(this);
		// Resetting page here makes a pull-down restart paging, so the request and any later
		// pull-up count from 1.
		page = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TemperyemployDetail.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("currentPage", page);
				// Ten comments per page. currentPage comes from page.
				parameters.put("pageSize", 10);
				parameters.put("workerId", getIntent().getStringExtra("domesticWorkerId"));
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyemployDetail.this)
							+ "domestic/findEmployerCommentList", headers, parameters);
					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Unlike initWebGetComment, this leaves page alone. GetDataTask increments it first, so after
	 * the first load the thread sends currentPage 2.
	 */
	private void initWebGetMoreComment() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TemperyemployDetail.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("currentPage", page);
				parameters.put("pageSize", 10);
				parameters.put("workerId", getIntent().getStringExtra("domesticWorkerId"));
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TemperyemployDetail.this)
							+ "domestic/findEmployerCommentList", headers, parameters);
					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * The list is created before any parsing, so callers always get a list. It is empty when code
	 * is not 1, when data is empty or "{}", or when the inner data array is empty. If a
	 * JSONException stops the loop, it holds the items read up to that point.
	 */
	private List<TemperyEmployDetailItemBean> getComment(String result) {
		List<TemperyEmployDetailItemBean> listBeans = null;
		try {
			listBeans = new ArrayList<TemperyEmployDetailItemBean>();
			JSONObject jo = new JSONObject(result);
			if (jo.getInt("code") == 1 && !TextUtils.isEmpty(jo.getString("data")) && !"{}".equals(jo.getString("data"))) {
				JSONObject obj = jo.getJSONObject("data");
				// The header count is set from totalItem on every page, so the shown total follows
				// the latest response.
				tv_comment.setText("雇主评价" + "(" + JSONCatch.parseInt("totalItem", obj) + ")");
				if (!TextUtils.isEmpty(obj.getString("data")) && !"[]".equals(obj.getString("data"))) {
					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						TemperyEmployDetailItemBean bean = new TemperyEmployDetailItemBean();
						JSONObject temObj = array.getJSONObject(i);
						bean.setName(JSONCatch.parseString("nickName", temObj));
						bean.setStar(JSONCatch.parseInt("score", temObj));
						bean.setContent(JSONCatch.parseString("assessmentContent", temObj));
						bean.setTime(JSONCatch.parseString("assessmentTime", temObj));
						bean.setUrl(JSONCatch.parseString("portraitUrl", temObj));
						listBeans.add(bean);
					}
					return listBeans;
				}
				return listBeans;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listBeans;
	}

	/**
	 * Any value outside 1 to 5 leaves the current star image unchanged.
	 */
	private void setStar(int star) {
		switch (star) {
		case 1:
			iv_star.setImageDrawable(getResources().getDrawable(R.drawable.xingxing1));
			break;
		case 2:
			iv_star.setImageDrawable(getResources().getDrawable(R.drawable.xingxing2));
			break;
		case 3:
			iv_star.setImageDrawable(getResources().getDrawable(R.drawable.xingxing3));
			break;
		case 4:
			iv_star.setImageDrawable(getResources().getDrawable(R.drawable.xingxing4));
			break;
		case 5:
			iv_star.setImageDrawable(getResources().getDrawable(R.drawable.xingxing5));
			break;

		default:
			break;
		}
	}

	private void initOption() {
		// Uses empty_aunt while loading, for an empty URL and on failure. Images are cached in
		// memory and on disk, decoded as RGB_565 and drawn with corners rounded by 20.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_aunt).showImageForEmptyUri(R.drawable.empty_aunt)
				.showImageOnFail(R.drawable.empty_aunt).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		loader = ImageLoader.getInstance();
	}

	/**
	 * doInBackground only sleeps 500 ms and returns null. The request itself is started in
	 * onPostExecute on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isPullDown) {
				initWebGetComment();
			} else {
				// Example: after pages 1 and 2 are loaded, page is 2, so this pull-up makes it 3
				// and requests currentPage 3.
				page = page + 1;
				initWebGetMoreComment();
			}
			// The refresh indicator is cleared as soon as the request thread starts, not when its
			// response arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
