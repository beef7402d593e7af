/*
 * Lets the user create a new address for the chosen community: a contact name, a phone number, and
 * a building and room picked from wheel dialogs filled from the local AddressListServies database.
 * The fragment inflates the form and copies its views into static fields of the activity, which
 * the click handling, dialogs and upload thread then read. Saving checks the fields in order,
 * shows a wait dialog and posts the address on a worker thread. The reply comes back through the
 * handler, which closes the dialog and reports success or failure.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.db.AddressListServies;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;
import com.cyrerel.shequ.widget.ArrayWheelAdapter;
import com.cyrerel.shequ.widget.OnWheelScrollListener;
import com.cyrerel.shequ.widget.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class XinJianAdress extends BaseActivity implements View.OnClickListener {
	/**
	 * Static so the static PlaceholderFragment can fill them and the activity can read them; each
	 * onCreateView overwrites them with the views of the newest fragment.
	 */
	private static Button tv_hao;
	private static TextView tv_shi;
	@SuppressWarnings("unused")
	private static TextView tv_xiaoqu;
	private static LinearLayout iv_backs;
	private static TextView tv_address;
	private static EditText et_person;
	private static EditText et_phone;
	private static Button tv_save;
	@SuppressWarnings("unused")
	private static ImageView iv_jiaofei;
	@SuppressWarnings("unused")
	private static TextView tv_jiaofei;

	/**
	 * Form values shared between onClick and the upload thread; name and mobile are read again
	 * from the boxes when save is pressed, and hao when the room button is pressed.
	 */
	private static String name;
	private static String mobile;
	private static String hao;
	private static String shi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the existing one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.xinjianadress, container, false);
			// These assignments must come before initView below, which uses et_person.
			tv_hao = (Button) rootView.findViewById(R.id.tv_hao);
			tv_shi = (Button) rootView.findViewById(R.id.tv_shi);
			tv_xiaoqu = (TextView) rootView.findViewById(R.id.tv_xiaoqu);
			iv_backs = (LinearLayout) rootView.findViewById(R.id.iv_backs);
			tv_address = (TextView) rootView.findViewById(R.id.tv_address);
			et_person = (EditText) rootView.findViewById(R.id.et_person);
			et_phone = (EditText) rootView.findViewById(R.id.et_phone);
			tv_save = (Button) rootView.findViewById(R.id.tv_save);
			iv_backs = (LinearLayout) rootView.findViewById(R.id.iv_backs);
			iv_backs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			// Area name and detail address from the stored user data are joined directly, with no
			// separator between them.
			tv_address.setText(SharePreferenceUtils.readUser("areaFullName", getActivity())
					+ (SharePreferenceUtils.readUser("detailAddress", getActivity())));
			initView();
			return rootView;
		}
	}

	/**
	 * Keeps the static name in step with the contact box on every edit.
	 */
	public static void initView() {
		et_person.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				name = et_person.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	/**
	 * Loads the building numbers stored for the community, sorts them ascending and offers them in
	 * a wheel dialog that writes the choice into tv_hao. With no stored buildings it asks the user
	 * to pick a community again and opens ChoseCommunityActivity instead.
	 */
	public void initSearchHao() {
		AddressListServies servies = new AddressListServies(this);
		List<Integer> list = servies.selectComlumn();
		if (list.size() != 0) {
			Integer[] newlist1 = getList(toIntegerArray(list));
			List<String> lists = new ArrayList<String>();
			for (int i = 0; i < newlist1.length; i++) {
				lists.add(newlist1[i].toString());
			}
			province = toStringArraylist(lists);
			showSelectDialog(this, "请选择小区楼号", province, tv_hao);
		} else {
			HttpUtil.showToast(this, "小区地址为空，请重新选择小区");
			Intent intent = new Intent(this,ChoseCommunityActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Loads the room numbers for the given building, sorted ascending, into city; unlike
	 * initSearchHao it shows no dialog, so the caller opens it.
	 */
	public void initSearchShi(String hao) {
		AddressListServies servies = new AddressListServies(this);
		List<Integer> list = servies.selectshi(hao);
		Integer[] newlist1 = getList(toIntegerArray(list));
		List<String> lists = new ArrayList<String>();
		for (int i = 0; i < newlist1.length; i++) {
			lists.add(newlist1[i].toString());
		}
		city = toStringArraylist(lists);
	}

	/**
	 * The last loaded building and room options, as the strings shown in the wheel.
	 */
	public String[] province;
	public String[] city;

	/**
	 * 显示可选择的item
	 */
	private void showSelectDialog(Context context, String title, final String[] left, final TextView tv_show) {
		// Builds a dialog holding one non-cyclic wheel over left with five rows visible;
		// confirming writes the chosen string into tv_show.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);

		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.HORIZONTAL);

		final WheelView wheelLeft = new WheelView(context);
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(left));

		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		paramsLeft.gravity = Gravity.CENTER;
		paramsLeft.topMargin = 10;
		paramsLeft.bottomMargin = 10;
		llContent.addView(wheelLeft, paramsLeft);

		wheelLeft.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The wheel's adapter was built from the same left array, so its current position
				// indexes straight into it.
				int leftPosition = wheelLeft.getCurrentItem();
				String show = null;
				show = left[leftPosition];
				// Once a building is set, any confirmation clears the room before writing the new
				// value, so a new building drops the old room; when tv_show is the room button the
				// cleared text is overwritten at once.
				if (tv_hao.getText().toString().trim().length() != 0) {
					tv_shi.setText("");
				}
				tv_show.setText(show);
				dialog.dismiss();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setView(llContent);

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_hao://楼号
			initSearchHao();
			break;
		case R.id.tv_shi://室
			// Rooms are looked up by building, so a building must be chosen first.
			hao = tv_hao.getText().toString().trim();
			if (hao.length() != 0) {
				initSearchShi(hao);
				showSelectDialog(this, "请选择住室", city, tv_shi);
			} else {
				HttpUtil.showToast(this, "请先输入小区楼号");
			}
			break;
		case R.id.tv_save://保存
			// Checks run in order and only the first failure is shown; for example a valid name
			// with a 10-character phone stops at the length check. The request is sent only when
			// every check passes.
			name = et_person.getText().toString().trim();
			mobile = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "联系人不可以为空！", 1000).show();
			} else if (StringUtil.getCharacterNum(name) < 2) {
				Toast.makeText(this, "请取一个长点的名字！", 1000).show();
			} else if (StringUtil.getCharacterNum(name) > 32) {
				Toast.makeText(this, "名字不要太长！", 1000).show();
			} else if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "手机号不可以为空！", 1000).show();
			} else if (mobile.length() != 11) {
				Toast.makeText(this, "请确保输入的是手机号！", 1000).show();
			} else if (TextUtils.isEmpty(tv_hao.getText().toString().trim())
					|| TextUtils.isEmpty(tv_shi.getText().toString().trim())) {
				Toast.makeText(this, "请选择详细地址！", 1000).show();
			} else {
				initWebAdd();
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		// Overriding dispatchMessage routes every message here instead of handleMessage; the wait
		// dialog is closed first whatever the outcome.
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// Code 1 means the server accepted the address; on either answer the screen
					// closes, while a reply that is not valid JSON leaves it open with a failure
					// message.
					if (json.getInt("code") == 1) {
						Toast.makeText(XinJianAdress.this, "添加新地址成功！", 1000).show();
					} else {
						Toast.makeText(XinJianAdress.this, "添加新地址失败！", 1000).show();
					}
					XinJianAdress.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(XinJianAdress.this, "添加新地址失败！", 1000).show();
				}
				break;
			// No reply or a network error: the form stays open so the user can try again.
			case 1:
				Toast.makeText(XinJianAdress.this, "添加新地址失败！", 1000).show();
				break;
			}
		};
	};

	/**
	 * Posts the new address off the main thread. On a null result or an IO error message 1 is
	 * sent, so the handler dismisses the dialog and reports the failure.
	 */
	private void initWebAdd() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(XinJianAdress.this);
				final Map<String, Object> map = new HashMap<String, Object>();
				// Values come from the static fields set when save was pressed; isDefault is
				// always sent as 0.
				map.put("contractName", name);// 联系人
				map.put("mobile", mobile);// 手机号
				map.put("roomNum", tv_shi.getText().toString().trim());// 室
				map.put("floorNum", tv_hao.getText().toString().trim());// 楼号
				map.put("isDefault", 0);

				try {
					// The base URL comes from preferences and address/add is appended directly to
					// it.
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", XinJianAdress.this)+ "address/add", headers, map);
					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sorts the array ascending in place by swapping out-of-order pairs and returns that same
	 * array; for example [3,1,2] becomes [1,3,2] after i=0 and [1,2,3] after i=1.
	 */
	public Integer[] getList(Integer[] list) {
		for (int i = 0; i < list.length; i++) {
			for (int j = i + 1; j < list.length; j++) {
				if (list[i] > list[j]) {
					int temp = list[i];
					list[i] = list[j];
					list[j] = temp;
				}
			}
		}
		return list;
	}

	/**
	 * Copies the list into an array of exactly its size; an empty list gives an empty array.
	 */
	public static Integer[] toIntegerArray(List<Integer> list) {
		Integer[] array = new Integer[list.size()];
		array = list.toArray(array);
		return array;
	}

	public static String[] toStringArraylist(List<String> strList) {
		String[] array = new String[strList.size()];
		array = strList.toArray(array);
		return array;
	}
}
