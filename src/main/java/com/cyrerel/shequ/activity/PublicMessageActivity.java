/*
 * Lists the user's messages from the server five per page, with a pull-up on a scroll view loading
 * further pages. init binds the views, hides the list and fetches page 1 through initWebGetMsg,
 * while initWebGetMoreMsg fetches the next page. Both post on worker threads and hand the raw
 * reply to handler, which parses it with analyJson and either replaces or extends list, the shared
 * data behind adapter. The placeholder layout stays in view until a parsed page holds at least one
 * message.
 */
package com.cyrerel.shequ.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.PublicMessageAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.PublicMessageBean;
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

/**
 * @Description 公共消息列表
 * 
 */
public class PublicMessageActivity extends BaseActivity {

	private RelativeLayout re_public_msg;
	private ListView list_view;
	private PublicMessageAdapter adapter;
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * page is the last page already requested. The first load asks for page 1, so the first
	 * pull-up requests page 2.
	 */
	private int page = 1;
	/**
	 * Shared by both load paths: the first page replaces it, later pages are appended to it, and
	 * the adapter is built on this same instance.
	 */
	private List<PublicMessageBean> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_message);
		init();
		// Both pull directions start a GetDataTask; only the pull-up one requests more data when
		// it finishes.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(true).execute();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(false).execute();
					}
				});

	}

	private void init() {
		re_public_msg = (RelativeLayout) findViewById(R.id.re_public_msg);
		list_view = (ListView) findViewById(R.id.list_view);
		// The list stays hidden, with re_public_msg showing in its place, until initViews swaps
		// them.
		list_view.setVisibility(View.GONE);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("消息");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		list_view = (ListView) findViewById(R.id.list_view);
		iv_backs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initWebGetMsg();
	}

	/**
	 * Loads page 1 with a page size of 5 and reports what 1 with the reply, or what 0 when the
	 * reply is null or the post throws. Without a network it only shows a toast and starts no
	 * request.
	 */
	private void initWebGetMsg() {
		if (!HttpUtil.isCheckNet(PublicMessageActivity.this)) {
			HttpUtil.showToast(PublicMessageActivity.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(PublicMessageActivity.this);
			new Thread(new Runnable() {
				public void run() {
					Header[] headers = HttpUtil
							.getHeader(PublicMessageActivity.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("currentPage", 1);
					parameters.put("pageSize", 5);

					try {
						String result = HttpUtil.post(SharePreferenceUtils
								.read("USER_APP_BASE_URL",
										PublicMessageActivity.this)
								+ "mycenter/findMsg", headers, parameters);
						if (result != null) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}

	}

	private void initWebGetMoreMsg() {
		if (!HttpUtil.isCheckNet(PublicMessageActivity.this)) {
			HttpUtil.showToast(PublicMessageActivity.this, "网络连接失败");
		} else {
			DailogShow.showWaitDialog(PublicMessageActivity.this);
			// page is raised on the UI thread before the worker starts and read inside run, so the
			// request asks for the new value. A failure reported as what 3 undoes the raise: page
			// 1 becomes 2, the request fails, page returns to 1, and the next pull-up asks for
			// page 2 again. Without a network page is left unchanged.
			page++;
			new Thread(new Runnable() {
				public void run() {
					Header[] headers = HttpUtil
							.getHeader(PublicMessageActivity.this);
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("currentPage", page);
					parameters.put("pageSize", 5);

					try {
						String result = HttpUtil.post(SharePreferenceUtils
								.read("USER_APP_BASE_URL",
										PublicMessageActivity.this)
								+ "mycenter/findMsg", headers, parameters);
						if (result != null) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(3);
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

	}

	/**
	 * Created with the activity, so messages arrive on the main thread and may touch views. The
	 * wait dialog is dismissed for every message, including what 0, which has no case and so ends
	 * a failed first load with nothing else shown.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// A first-page reply replaces list and gets a fresh adapter; an empty page leaves
				// the placeholder in view.
				String str = msg.obj.toString();
				list = analyJson(str);
				if (list.size() > 0) {
					initViews();
					adapter = new PublicMessageAdapter(PublicMessageActivity.this,
							list);
					list_view.setAdapter(adapter);
				}
				break;
			// what 2 appends to the list and refreshes the adapter, creating either one if case 1
			// did not set it.
			case 2:
				String s = msg.obj.toString();
				List<PublicMessageBean> lists = analyJson(s);
				if (list == null) {
					list = new ArrayList<PublicMessageBean>();
				}
				for (int k = 0; k < lists.size(); k++) {
					list.add(lists.get(k));
				}
				if (list.size() > 0) {
					initViews();
					if (adapter == null) {
						adapter = new PublicMessageAdapter(PublicMessageActivity.this,
								list);
						list_view.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:
				// Returns page to the last page that loaded.
				page--;
				break;
			}

		};

	};

	/**
	 * Parses a reply into beans only when its code field is 1, reading the array at data.data.
	 * messageType 1 and 2 map to their own labels and any other value to the third. A JSON error
	 * stops parsing but still returns the beans read so far, so the result is empty, never null,
	 * on a bad reply.
	 */
	private List<PublicMessageBean> analyJson(String json) {
		List<PublicMessageBean> list = new ArrayList<PublicMessageBean>();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("code") == 1) {
				JSONArray data = obj.getJSONObject("data").getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject subObj = data.getJSONObject(i);
					PublicMessageBean bean = new PublicMessageBean();
					if (subObj.getInt("messageType") == 1) {
						bean.setMessageType("账户资金变动");
					} else if (subObj.getInt("messageType") == 2) {
						bean.setMessageType("设备登录");
					} else {
						bean.setMessageType("推荐消息");
					}
					bean.setMessageContent(subObj.getString("messageContent"));
					bean.setPushMessageId(subObj.getString("pushMessageId"));
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Hides the placeholder and shows the list; both callers invoke it only when list is not
	 * empty.
	 */
	private void initViews() {
		re_public_msg.setVisibility(View.GONE);
		list_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Gives the pull-to-refresh view a short delay before its indicator is closed in
	 * onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		private boolean isPullDown = true;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Pulling up loads the next page of messages.
			if (!isPullDown) {
				initWebGetMoreMsg();
			}
			// The indicator is closed right away; the page request runs on its own thread with the
			// wait dialog as its progress cue.
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
