/*
 * Shows a product in three tabs, each backed by a fragment built from one URL passed in the
 * intent, and lets the user pick a quantity and add the product to the shopping cart. onCreate
 * reads the extras and binds views through initView, then builds the fragments and shows tab 0.
 * Every tab click goes through setFragment, which recolours the tab bar via changeUI before
 * swapping the fragment. The quantity lives in tv_count's text and is parsed back into count on
 * each click. Adding to the cart posts on a worker thread and reports back through handler2 on the
 * main thread.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.fragment.ProductDetailFragment1;
import com.cyrerel.shequ.fragment.ProductDetailFragment2;
import com.cyrerel.shequ.fragment.ProductDetailFragment3;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 商品详情
 * 
 */
public class ProductDetialActivity extends JavaScriptActivity implements
		View.OnClickListener {
	private ProductDetailFragment1 productdetailfragment1;
	private ProductDetailFragment2 productdetailfragment2;
	private ProductDetailFragment3 productdetailfragment3;
	private FragmentManager manager;
	private FragmentTransaction fragmentTransaction;
	private static int which = 1;
	private List<Fragment> listFragments = new ArrayList<Fragment>();
	private LinearLayout iv_backs;
	private ImageView iv_jianqu, iv_add;
	/**
	 * selected and unselect hold the two tab text colours resolved in initView. count is reparsed
	 * from tv_count before each use, so the text, not this field, is the lasting quantity.
	 */
	private int selected, unselect, count;
	/**
	 * url1 to url3 feed the three fragments in that order. productId gates the add-to-cart request
	 * and is null when the intent lacks that extra.
	 */
	private String url1, url2, url3, productId;

	private View view_product, view_detail, view_comment;

	// 前去购物车
	private ImageView gouwu_iv;

	private LinearLayout ll_product, ll_detail, ll_comment;
	private TextView tv_product, tv_detail, tv_comment, tv_count;
	private LinearLayout ll_addche;
	private ImageView iv_jiaofei;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetial);
		// initView must run first: it fills url1 to url3, which the fragment constructors below
		// take, and it binds the tab views that setFragment recolours.
		initView();
		productdetailfragment1 = new ProductDetailFragment1(url1);
		productdetailfragment2 = new ProductDetailFragment2(url2);
		productdetailfragment3 = new ProductDetailFragment3(url3);
		manager = getSupportFragmentManager();
		// The manager must be set before this call, which opens the screen on the product tab.
		setFragment(0);
	}

	private void initView() {
		url1 = getIntent().getStringExtra("url1");
		url2 = getIntent().getStringExtra("url2");
		url3 = getIntent().getStringExtra("url3");
		productId = getIntent().getStringExtra("productId");
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		ll_product = (LinearLayout) findViewById(R.id.ll_product);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_detail = (TextView) findViewById(R.id.tv_detial);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		gouwu_iv = (ImageView) findViewById(R.id.gouwu_iv);
		iv_jianqu = (ImageView) findViewById(R.id.iv_jianqu);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_count = (TextView) findViewById(R.id.tv_count);
		ll_addche = (LinearLayout) findViewById(R.id.ll_addche);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);

		gouwu_iv.setOnClickListener(this);
		iv_jianqu.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		ll_addche.setOnClickListener(this);
		ll_product.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);

		view_product = findViewById(R.id.view_product);
		view_detail = findViewById(R.id.view_detail);
		view_comment = findViewById(R.id.view_comment);

		unselect = getResources().getColor(R.color.mywhite);
		selected = getResources().getColor(R.color.h_yellow);
	}

	/**
	 * Recolours the tab bar, then replaces whatever sits in the fragment_product container with
	 * the fragment for index i (0 product, 1 detail, 2 comment). Any other index commits an empty
	 * transaction and, through changeUI, leaves every tab unselected.
	 */
	private void setFragment(int i) {

		changeUI(i);

		FragmentTransaction action = manager.beginTransaction();
		action.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		switch (i) {
		case 0:
			action.replace(R.id.fragment_product, productdetailfragment1);
			break;
		case 1:
			action.replace(R.id.fragment_product, productdetailfragment2);
			break;
		case 2:
			action.replace(R.id.fragment_product, productdetailfragment3);
			break;
		}
		action.commit();
	}

	private void changeUI(int i) {
		// Clearing all three tabs first means at most one tab is highlighted after the switch.
		initChose();
		switch (i) {
		case 0:
			tv_product.setTextColor(selected);
			view_product.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_detail.setTextColor(selected);
			view_detail.setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_comment.setTextColor(selected);
			view_comment.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initChose() {
		tv_product.setTextColor(unselect);
		tv_detail.setTextColor(unselect);
		tv_comment.setTextColor(unselect);
		view_product.setVisibility(View.INVISIBLE);
		view_detail.setVisibility(View.INVISIBLE);
		view_comment.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent2 = new Intent(ProductDetialActivity.this,
					PublicMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.iv_jianqu:
			// The quantity is kept between 1 and 999: from "5" this makes "4", while at "1" the
			// text is left as is and a toast is shown.
			count = Integer.parseInt(tv_count.getText().toString().trim());
			if (count > 1) {
				count--;
				tv_count.setText(count + "");
			} else {
				Toast.makeText(this, "商品数量不能少于1", 0).show();
			}
			break;
		case R.id.iv_add:
			// Mirrors the decrement: "998" becomes "999", and a further click at "999" only shows
			// a toast.
			count = Integer.parseInt(tv_count.getText().toString().trim());
			if (count < 999) {
				count++;
				tv_count.setText(count + "");
			} else {
				Toast.makeText(this, "商品数量不能多于999", 0).show();
			}
			break;
		case R.id.gouwu_iv:
			// The login state is a string preference compared with "true"; any other value, null
			// included, shows a toast and opens the login screen instead of the cart.
			String loginString = SharePreferenceUtils.read("login",
					ProductDetialActivity.this);
			if ("true".equals(loginString)) {
				Intent intent = new Intent(ProductDetialActivity.this,
						GouWuCheActivity.class);
				startActivity(intent);
			} else {
				HttpUtil.showToast(ProductDetialActivity.this, "请先登录");
				Intent intent1 = new Intent(ProductDetialActivity.this,
						LoginActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.ll_addche:
			// No request is made when the intent carried no productId.
			if (productId != null) {
				initWeb(productId);
			}
			break;
		case R.id.ll_product:
			setFragment(0);
			break;
		case R.id.ll_detail:
			setFragment(1);
			break;
		case R.id.ll_comment:
			setFragment(2);
			break;
		}
	}

	/**
	 * Description:加入购物车
	 * 
	 * @param id
	 */
	public void initWeb(String id) {
		// The quantity is read here on the UI thread and copied into a final local, so the worker
		// thread never touches the view.
		count = Integer.parseInt(tv_count.getText().toString().trim());
		final int productCount = count;
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(ProductDetialActivity.this);
				// The request goes to the base URL from preferences plus shoppingCart/add,
				// carrying the id, the chosen quantity and a fixed type of 2.
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("productId", id);
				parameters.put("productCount", productCount);
				parameters.put("type", 2);
				try {
					String result = HttpUtil.post(
							SharePreferenceUtils.read("USER_APP_BASE_URL",
									ProductDetialActivity.this)
									+ "shoppingCart/add", headers, parameters);

					// A non-null result is posted as what 0. A null result or a thrown
					// exception sends what 1 to handler2.
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 0;
						msg.obj = result;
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

	/**
	 * Created with the activity, so it runs on the main thread and may show toasts. Dismissing the
	 * wait dialog before the switch closes the dialog opened in initWeb whatever the outcome.
	 */
	private Handler handler2 = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				String strJson = msg.obj.toString();
				try {
					// On success the server's own msg field is shown; if the reply is not JSON
					// with a msg string, nothing is shown beyond the dismissed dialog.
					JSONObject obj = new JSONObject(strJson);
					Toast.makeText(ProductDetialActivity.this,obj.getString("msg"), 0).show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ProductDetialActivity.this, "加入购物车失败", 0).show();
				break;

			default:
				break;
			}

		};
	};

}
