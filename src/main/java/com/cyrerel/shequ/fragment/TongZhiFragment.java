/*
 * Shows a searchable, paged list of notices from the index/getNotAct endpoint, where the type
 * argument (1 or 2) picks the belongType sent and the handler codes used. Each load shows the wait
 * dialog, runs the request on a new thread and posts the reply to handler2, which parses it with
 * ParseShouYe3. handler2 either replaces the list with page 1 or appends a later page to it. The
 * first view, typing, the search icon and a pull-down reload page 1 with the current keyword,
 * while a pull-up asks for the next page. The page counter is changed on the main thread and read
 * by each worker when it builds its parameters.
 */
package com.cyrerel.shequ.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.FreshActivity;
import com.cyrerel.shequ.adapter.WuYeTongZhiFragment_Adapter;
import com.cyrerel.shequ.bean.WuYeTongZhiFragment_Bean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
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

public class TongZhiFragment extends Fragment implements View.OnClickListener,
		TextWatcher {
	private View view;// 视图
	private EditText et_search;//
	private ListView lv_list;//
	/**
	 * Backs the current adapter and is indexed by clicked row position; replaced by each page-1
	 * reply and grown in place by later pages.
	 */
	private List<WuYeTongZhiFragment_Bean> list; //
	private ImageLoader loader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageView iv_search;//
	/**
	 * 1-based page sent as currentPage: reset to 1 by each page-1 load, raised by each load-more
	 * and lowered again when that load fails.
	 */
	private int page = 1;// 当前页
	private PullToRefreshScrollView mPullRefreshScrollView;// 刷新控件

	/**
	 * Runs on the main thread. What codes 2 and 3 replace the list with page 1 for belongType 1
	 * and 2, and 21 and 31 append a later page. What code 0 tells of a failed first page, and 4
	 * also undoes the page counter of a failed load-more. The wait dialog is dismissed for every
	 * message, including ones that add nothing or come after the user has left.
	 */
	private Handler handler2 = new Handler() {
		// Created by each page-1 reply, or by a load-more reply that finds no list yet; later
		// pages only notify it.
		private WuYeTongZhiFragment_Adapter adapter1;

		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			// The user may have left the screen before the reply came.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				// 查询 或者 下拉刷新 返回的数据
				String data1 = msg.obj.toString();
				// ParseShouYe3 never returns null, so a non-success or unparsable reply gives an
				// empty list and a new empty adapter, which clears the rows.
				list = ParseShouYe3(data1);
				if (list != null) {
					// A new adapter is built for each page-1 response. Appending later pages
					// calls notifyDataSetChanged on it, or builds list and adapter if no page-1
					// response has arrived.
					adapter1 = new WuYeTongZhiFragment_Adapter(list,
							getActivity());
					lv_list.setAdapter(adapter1);
					// 隐藏软键盘
					et_search.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN); // 强制隐藏键盘
				}

				break;

			case 3:
				// 查询 或者 下拉刷新 返回的数据
				data1 = msg.obj.toString();
				list = ParseShouYe3(data1);
				if (list != null) {
					adapter1 = new WuYeTongZhiFragment_Adapter(list,
							getActivity());
					lv_list.setAdapter(adapter1);
					// 隐藏软键盘
					et_search.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN); // 强制隐藏键盘
				}
				break;
			case 21:
				// 加载更多时返回的数据
				data1 = msg.obj.toString();
				List<WuYeTongZhiFragment_Bean> list1 = new ArrayList<WuYeTongZhiFragment_Bean>();
				list1 = ParseShouYe3(data1);
				// Appends only when the new page has rows, so an empty page leaves the adapter
				// untouched.
				if (list1.size() != 0) {
					if (list == null) {
						list = new ArrayList<WuYeTongZhiFragment_Bean>();
						adapter1 = new WuYeTongZhiFragment_Adapter(list, getActivity());
						lv_list.setAdapter(adapter1);
					}
					for (int i = 0; i < list1.size(); i++) {
						list.add(list1.get(i));
					}
					if (list != null) {
						adapter1.notifyDataSetChanged();
						// 隐藏软键盘
						et_search.clearFocus();
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN); // 强制隐藏键盘
					}
				}
				break;
			case 31:
				// 加载更多时返回的数据
				data1 = msg.obj.toString();
				list1 = new ArrayList<WuYeTongZhiFragment_Bean>();
				list1 = ParseShouYe3(data1);
				if (list == null) {
					list = new ArrayList<WuYeTongZhiFragment_Bean>();
					adapter1 = new WuYeTongZhiFragment_Adapter(list, getActivity());
					lv_list.setAdapter(adapter1);
				}
				for (int i = 0; i < list1.size(); i++) {
					list.add(list1.get(i));
				}
				// Unlike code 21, list and adapter are created here even when the new page is
				// empty; the redraw and keyboard hiding happen only when rows were added.
				if (list1.size() != 0) {
					adapter1.notifyDataSetChanged();
					// 隐藏软键盘
					et_search.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN); // 强制隐藏键盘
				}
				break;
			case 0:
				// A failed page-1 load leaves page at 1 and keeps the rows already on screen.
				HttpUtil.showToast(context, "网络连接失败，请稍后重试");
				break;
			case 4:
				// A pull-down may have reset the page to 1 meanwhile.
				if (page > 1) {
					page--;
				}
				HttpUtil.showToast(context, "网络连接失败，请稍后重试");
				break;

			default:
				break;
			}
		}
	};

	private Context context;// 上下文
	private int type; // 列表类型，决定请求的 belongType
	/**
	 * Set only in onTextChanged, so the search icon resends the last text typed rather than
	 * reading the box again.
	 */
	private String search = "";// 搜索关键字

	/** The system makes the fragment again through this constructor, with its saved arguments. */
	public TongZhiFragment() {
	}

	/**
	 * Puts type in the arguments bundle, where onCreateView reads it back, also when the system
	 * re-creates the fragment through the empty constructor.
	 */
	public TongZhiFragment(Context context, int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is what handler2 uses for its failure toasts.
		context = getActivity();
		// Only 1 and 2 start a load; any other value shows nothing and opens details without a
		// type1 extra.
		type = getArguments().getInt("type");
		// 绑定布局
		view = inflater.inflate(R.layout.wuyegonggao_tongzhi, null);
		// initView must run before initSet, because the reply to the first load writes to lv_list
		// and et_search.
		initView();
		initSet();
		return view;
	}

	/**
	 * 查找控件
	 */
	public void initView() {
		et_search = (EditText) view.findViewById(R.id.et_search);

		lv_list = (ListView) view.findViewById(R.id.lv_list);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		// 设置搜索输入框的监听
		et_search.addTextChangedListener(this);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 打开详情
				Intent intent = new Intent(getActivity(), FreshActivity.class);
				// arg2 indexes list directly, which works because every adapter is built over that
				// same list object.
				intent.putExtra("propertyNoticeActivityId", list.get(arg2)
						.getPropertyNoticeActivityId());
				if (type == 1) {
					intent.putExtra("type1", 1);
				} else if (type == 2) {
					intent.putExtra("type1", 2);
				}
				getActivity().startActivity(intent);
			}
		});

		// 初始化刷新控件
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(true).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(false).execute();
					}

				});
	}

	/**
	 * doInBackground does nothing, so onPostExecute runs on the main thread right away and only
	 * starts the load; onRefreshComplete closes the pull indicator before the reply arrives, and
	 * the wait dialog covers the rest.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isPullDown = true;// 是否是下拉 true为下拉 false为上拉

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isPullDown) {
				// 初始化控件默数据
				if (type == 1) {
					initWeb2();
				} else if (type == 2) {
					initWeb3();
				}
			} else {
				// 在结尾增加数据
				if (type == 1) {
					initWeb21();
				} else if (type == 2) {
					initWeb31();
				}
			}
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 设置控件的数据
	 */
	public void initSet() {
		if (type == 1) {
			initWeb2();
		} else if (type == 2) {
			initWeb3();
		}
	}

	public void initWeb2() {
		// Reset before the worker starts so that its currentPage is 1.
		page = 1;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步先获取公共头
				Header head[] = null;
				head = HttpUtil.getHeader(getActivity());
				// 第二步将请求参数存入Map集合中
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("belongType", 1);
				parameters.put("keyword", search);
				parameters.put("currentPage", page);
				// Five rows per page: page 2 covers rows 6 to 10.
				parameters.put("pageSize", 5);
				// 第三步 请求数据
				try {
					// The path is appended directly to the base URL read from preferences.
					String doPost = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", getActivity())
							+ "index/getNotAct", head, parameters);
					// A null body or an error posts what 0, which closes the wait dialog and tells
					// of the failure.
					// The wait dialog shown above is dismissed only inside handler2.
					if (doPost != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = doPost;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler2.sendEmptyMessage(0);

			}
		}).start();
	}

	// 在加载数据
	public void initWeb21() {

		// Incremented before the request and rolled back only if it fails. After page 1, two
		// pull-ups request pages 2 and 3 even if page 2 came back empty.
		page++;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步先获取公共头
				Header head[] = null;
				head = HttpUtil.getHeader(getActivity());
				// 第二步将请求参数存入Map集合中
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("belongType", 1);
				parameters.put("keyword", search);
				parameters.put("currentPage", page);
				parameters.put("pageSize", 5);
				// 第三步 请求数据
				try {
					String doPost = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", getActivity())
							+ "index/getNotAct", head, parameters);
					if (doPost != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 21;
						msg.obj = doPost;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Code 4 rather than 0, so handler2 also takes back the page raised above.
				handler2.sendEmptyMessage(4);

			}
		}).start();
	}

	public void initWeb3() {
		page = 1;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步先获取公共头
				Header head[] = null;
				head = HttpUtil.getHeader(getActivity());
				// 第二步将请求参数存入Map集合中
				Map<String, Object> parameters = new HashMap<String, Object>();
				// Same request as initWeb2 but with belongType 2, and with the reply posted under
				// code 3.
				parameters.put("belongType", 2);
				parameters.put("keyword", search);
				parameters.put("currentPage", page);
				parameters.put("pageSize", 5);
				// 第三步 请求数据
				try {
					String doPost = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", getActivity())
							+ "index/getNotAct", head, parameters);
					if (doPost != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 3;
						msg.obj = doPost;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler2.sendEmptyMessage(0);

			}
		}).start();
	}

	public void initWeb31() {
		// 在加载数据
		page++;
		DailogShow.showWaitDialog(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一步先获取公共头
				Header head[] = null;
				head = HttpUtil.getHeader(getActivity());
				// 第二步将请求参数存入Map集合中
				Map<String, Object> parameters = new HashMap<String, Object>();
				// Same as initWeb21 for belongType 2; the reply goes out under code 31, a failure
				// under 4.
				parameters.put("belongType", 2);
				parameters.put("keyword", search);
				parameters.put("currentPage", page);
				parameters.put("pageSize", 5);
				// 第三步 请求数据
				try {
					String doPost = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", getActivity())
							+ "index/getNotAct", head, parameters);
					if (doPost != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 31;
						msg.obj = doPost;
						handler2.sendMessage(msg);
						return;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler2.sendEmptyMessage(4);

			}
		}).start();
	}

	/**
	 * 解析数据
	 */
	public List<WuYeTongZhiFragment_Bean> ParseShouYe3(String data1) {
		// Records are added in array order, and a code other than 1 gives an empty list. A
		// JSONException stops the loop but keeps beans already added: if the third of five records
		// lacks title, two beans come back.
		List<WuYeTongZhiFragment_Bean> list = new ArrayList<WuYeTongZhiFragment_Bean>();

		try {
			// 1.将json转化为JSONObject对象
			JSONObject jsonObject = new JSONObject(data1);
			if (jsonObject.getInt("code") == 1) {
				// 2.获得data数据
				jsonObject = jsonObject.getJSONObject("data");
				// 3.获得其中的data数组
				JSONArray array = jsonObject.getJSONArray("data");
				// 4.循环解析每一条记录
				for (int i = 0; i < array.length(); i++) {
					jsonObject = array.getJSONObject(i);
					WuYeTongZhiFragment_Bean bean = new WuYeTongZhiFragment_Bean();
					bean.setUrl(jsonObject.getString("smallCoverImageUrl"));
					bean.setTitle(jsonObject.getString("title"));
					bean.setTime(jsonObject.getString("lastModifyTime"));
					bean.setPropertyNoticeActivityId(jsonObject
							.getString("propertyNoticeActivityId"));
					bean.setContent(jsonObject.getString("shortDesc"));
					list.add(bean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 异步加载图片用到的方法
	 */
	public void initOption() {
		// no_pic shows while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// RoundedBitmapDisplayer(20) rounds corners with radius 20, and RGB_565 stores 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		loader = ImageLoader.getInstance();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Starts a page-1 load with the keyword last captured by onTextChanged.
		case R.id.iv_search:
			// 开始搜索信息， 根据输入的关键字
			if (type == 1) {
				initWeb2();
			} else if (type == 2) {
				initWeb3();
			}

			break;

		default:
			break;
		}
	}

	// 输入框内容的改变
	public void afterTextChanged(Editable s) {
	}

	// 输入正在输入
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 文字改变完成
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change, even one that leaves the trimmed text the same, starts its own page-1
		// request, so typing sends one request per keystroke and each reply replaces the list as
		// it arrives.
		search = et_search.getText().toString().trim();
		if (type == 1) {
			initWeb2();
		} else if (type == 2) {
			initWeb3();
		}
	}
}
