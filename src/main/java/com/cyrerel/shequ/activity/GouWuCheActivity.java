/*
 * Shows the user's shopping cart in two delivery sections, 闪电达 and 当日达, plus a paged grid of
 * recommended products. Each section has its own list, section checkbox, selected count and
 * subtotal. Network requests run on plain threads and post their JSON replies to handler2, which
 * parses them on the main thread, rebuilds the list adapters and switches the empty layout on or
 * off. The two list adapters report selection changes back through handler and handlerdr, which
 * keep per-section counts and totals and rewrite the combined checkout label. Per-item selection
 * lives in maps reached through the adapters' static getIsSelected, keyed by list position, and
 * both delete and checkout read those maps to gather beans and cart ids.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.CaiNiXiHuanAdapter;
import com.cyrerel.shequ.adapter.GouWuCheDRAdapter;
import com.cyrerel.shequ.adapter.GouWuCheSDAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.CaiNiXiHuanBean;
import com.cyrerel.shequ.bean.GouWuCheDRBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class GouWuCheActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs;// 标题左边的返回按钮
	/**
	 * Containers shown or hidden together by showlist and cancellist; ll_empty is the opposite
	 * view, made visible only when both cart sections are empty after a reply.
	 */
	private LinearLayout ll_sd, ll_dr, ll_chosesd, ll_chosedr, ll_empty;
	private TextView tv_chosecount, tv_chosecount1;// 已选择几件商品
	private TextView tv_xiaoqu;// 标题
	private TextView tv_jiaofei;// 缴费记录
	private ImageView iv_jiaofei;
	private TextView tv_delete, tv_count, tv_allprice, tv_allprice1;// 删除商品
	private TextView tv_yunfei;
	private TextView tv_prices;// 总价钱
	private ListView lv_sd, lv_dr;// 闪电达和当日达
	private GridView gv_show;// 猜你喜欢商品
	private CheckBox cb_shandian, cb_dangri, cb_allchose;
	/**
	 * Beans for the 当日达 section, replaced as a whole each time a cart reply is parsed; positions
	 * in this list are the keys of the 当日达 adapter's selection map.
	 */
	private List<GouWuCheDRBean> listdr = new ArrayList<GouWuCheDRBean>();
	/**
	 * Beans for the 闪电达 section, filled the same way from the data key "1" of the cart reply.
	 */
	private List<GouWuCheDRBean> listsd = new ArrayList<GouWuCheDRBean>();
	/**
	 * Recommended products; set from the first page, appended to by each later page, and read by
	 * position in the grid's click listener.
	 */
	private List<CaiNiXiHuanBean> listgrid;
	private CaiNiXiHuanAdapter adapter1;
	private GouWuCheDRAdapter adapterdr;
	private GouWuCheSDAdapter adaptersd;
	/**
	 * Shared by both section handlers and the select-all listener: when false, the next change of
	 * cb_allchose only updates that box and does not push the new state to every row; the listener
	 * then sets it back to true.
	 */
	private boolean flag = true;
	/**
	 * Cleared by selectedAll; while it is false, selected() puts flag back to true.
	 */
	private boolean flag1 = false;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * falgsd and falgdr are held false while a section checkbox click runs, so the cb_allchose
	 * change it causes through selected() does not fan out into selectedAll; the listener and
	 * onClick set both back to true.
	 */
	private boolean falgsd = true;// 做选择全选商品的时候点击改变item时候的boolean
	private boolean falgdr = true;
	/**
	 * Last subtotal reported by the 闪电达 adapter (what 10 on handler); tv_pricesTotal2 holds the
	 * 当日达 one, and checkout sends their sum.
	 */
	private Double tv_pricesTotal1 = 0.0;// 计算结算商品总金额
	private Double tv_pricesTotal2 = 0.0;
	/**
	 * Last selected count reported by the 闪电达 adapter (what 8); allcount2 is the 当日达 count.
	 */
	private int allcount1;// 选择商品的总商品数量
	private int allcount2;
	private Map<Integer, Boolean> mapdr;// 当日达
	/**
	 * Number of off-line rows added to tranlist by a delete click; it is added to the selected
	 * counts in the delete confirmation text.
	 */
	private int chosedcount = 0;
	/**
	 * Working list rebuilt at the start of each delete or checkout click; the helper methods below
	 * append to it and return the same list.
	 */
	private List<GouWuCheDRBean> tranlist;
	/**
	 * Raised while parsing and handed to the list adapter's constructor; set back to 0 after each
	 * refresh request so the next parse counts from zero.
	 */
	private int sd_nouseful;// 闪电达已下架不能使用商品数量
	private int dr_nouseful;// 当日达已下架不能使用商品数量
	/**
	 * Positions in listdr whose isOnLine is 0, which the select-all loops skip. It is created by
	 * parseJsonDatadr, and those loops only read it when listdr is non-empty, which only happens
	 * after a parse.
	 */
	private List<Integer> listnousefuldr;// 不能使用商品的位置
	private List<Integer> listnousefulsd;

	/**
	 * Receives the 闪电达 adapter's reports: what 10 carries the section subtotal as a Double, 8 the
	 * selected count as an Integer, 11 whether every row is now selected, and 9 asks for a redraw.
	 * Whatever the code, the combined checkout count and price are rewritten afterwards, e.g.
	 * subtotals 12.5 and 3.0 show ￥15.50元.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				Double tv_pricesTotal = (Double) msg.obj;
				tv_pricesTotal1 = tv_pricesTotal;
				if (tv_pricesTotal > 0) {
					tv_allprice.setText("￥"
							+ String.format("%.2f", tv_pricesTotal) + "元");

				} else {
					tv_allprice.setText("￥0.0元");
				}

			} else if (msg.what == 8) {
				int count = (Integer) msg.obj;
				allcount1 = count;
				if (count > 0) {
					tv_chosecount.setText("已选择"+ count + "件商品");
				} else {
					tv_chosecount.setText("已选择0件商品");
				}
			} else if (msg.what == 11) {
				// flag takes the reported state before the box changes: with false, the
				// cb_allchose change made by selected() only unticks that box and leaves other
				// rows' selections as they are.
				flag = (Boolean) msg.obj;
				cb_shandian.setChecked((Boolean) msg.obj);
				selected();
			} else if (msg.what == 9) {
				adaptersd.notifyDataSetChanged();
			}
			tv_count.setText("去结算(" + (allcount1 + allcount2) + ")");
			tv_prices.setText("￥"
					+ String.format("%.2f", (tv_pricesTotal1 + tv_pricesTotal2))
					+ "元");
		}
	};
	/**
	 * Mirror of handler for the 当日达 adapter, writing allcount2, tv_pricesTotal2 and the second set
	 * of section labels; it shares flag and the checkout labels with handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerdr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				Double tv_pricesTotal = (Double) msg.obj;
				tv_pricesTotal2 = tv_pricesTotal;
				if (tv_pricesTotal > 0) {
					tv_allprice1.setText("￥"
							+ String.format("%.2f", tv_pricesTotal) + "元");

				} else {
					tv_allprice1.setText("￥0.00元");
				}

			} else if (msg.what == 8) {
				int count = (Integer) msg.obj;
				allcount2 = count;
				if (count > 0) {
					tv_chosecount1.setText("已选择"+ count + "件商品");
				} else {
					tv_chosecount1.setText("已选择0件商品");
				}
			} else if (msg.what == 11) {
				flag = (Boolean) msg.obj;
				cb_dangri.setChecked((Boolean) msg.obj);
				selected();
			} else if (msg.what == 9) {
				adapterdr.notifyDataSetChanged();
			}
			tv_count.setText("去结算(" + (allcount1 + allcount2) + ")");
			tv_prices.setText("￥"
					+ String.format("%.2f", (tv_pricesTotal1 + tv_pricesTotal2))
					+ "元");
		}

	};

	/**
	 * Given to the recommendation adapter; what 0 reloads both cart sections and clears every
	 * selection and both off-line counters.
	 */
	private Handler cainihandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				initWeb();// 刷新当日达列表
				initWeb1();// 刷新闪电达列表
				selectedAll(false);
				sd_nouseful=0;
				dr_nouseful=0;
				cb_allchose.setChecked(false);
			}
		};


	};
	
	/**
	 * Recommendation page last requested; page 1 is loaded by initWeb2 and later pages by
	 * initWebFenYe.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche);
		// Views are bound before any request starts, because handler2 writes to them when the
		// replies arrive.
		initView();
		initWeb();
		initWeb1();
		initWeb2();
	}

	
	
	@Override
	protected void onRestart() {//activity重启的时候需要刷新数据
		super.onRestart();
		initWeb();// 刷新当日达列表
		initWeb1();// 刷新闪电达列表
		initViewSet();
		sd_nouseful=0;
		dr_nouseful=0;
		cb_allchose.setChecked(false);
	}
	
	/**
	 * 把购物车里没有商品的时候隐藏listview
	 */
	public void cancellist() {
		ll_dr.setVisibility(View.GONE);
		ll_sd.setVisibility(View.GONE);
		ll_chosedr.setVisibility(View.GONE);
		ll_chosesd.setVisibility(View.GONE);

	}
	
	public void showlist(){
		ll_dr.setVisibility(View.VISIBLE);
		ll_sd.setVisibility(View.VISIBLE);
		ll_chosedr.setVisibility(View.VISIBLE);
		ll_chosesd.setVisibility(View.VISIBLE);
		
	}

	/**
	 * 初始化各个控件
	 */
	public void initView() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("购物车");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_prices = (TextView) findViewById(R.id.tv_prices);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_count = (TextView) findViewById(R.id.tv_count);

		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);//左边返回按钮
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		cb_shandian = (CheckBox) findViewById(R.id.cb_shandian);//板块全选按钮
		cb_dangri = (CheckBox) findViewById(R.id.cb_diangri);//板块全选按钮
		cb_allchose = (CheckBox) findViewById(R.id.cb_allchose);//全选按钮
		tv_chosecount = (TextView) findViewById(R.id.tv_chosecount);//已选择板块商品
		tv_chosecount1 = (TextView) findViewById(R.id.tv_chosecount1);//已选择板块商品
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		tv_allprice1 = (TextView) findViewById(R.id.tv_allprice1);
		lv_sd = (ListView) findViewById(R.id.lv_sd);//闪电达
		lv_dr = (ListView) findViewById(R.id.lv_dr);//当日达
		gv_show = (GridView) findViewById(R.id.gv_show);//热销排行
		ll_sd = (LinearLayout) findViewById(R.id.ll_sd);//显示或隐藏用的
		ll_dr = (LinearLayout) findViewById(R.id.ll_dr);//当日达列表布局
		ll_chosesd = (LinearLayout) findViewById(R.id.ll_chosesd);//显示或隐藏用的
		ll_chosedr = (LinearLayout) findViewById(R.id.ll_chosedr);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);// 空布局
		cb_shandian.setOnClickListener(this);
		cb_allchose.setOnClickListener(this);
		cb_dangri.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_count.setOnClickListener(this);
		gv_show.setFocusable(false);
		// A user tap reaches selectedAll only when no section click is in progress and flag is
		// true; changes made by code, from selected() or cainihandler, pass through here too,
		// which is what the flags steer.
		cb_allchose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// -----------------------------------------全选------------------------------------------
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (falgsd && falgdr) {
					if (flag) {
						selectedAll(isChecked);
					}
					flag = true;
				}
				falgsd = true;
				falgdr = true;

			}
		});
		lv_dr.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed row's cart id goes to a confirm dialog and, on 确定, to a single
				// delete that replies as what 3.
				showButtionDialog(listdr.get(position).getShoppintCartId());
				return true;
			}
		});
		lv_sd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showButtionDialog(listsd.get(position).getShoppintCartId());
				return true;
			}
		});
		gv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 推荐商品详情
				Intent intent = new Intent(GouWuCheActivity.this,
						ProductDetialActivity.class);
				// Three page URLs are built from stored base URLs plus the same productId query,
				// and the id is also passed on its own.
				intent.putExtra("url1", SharePreferenceUtils.read(
						"USER_APP_PRODUCT_INFO_URL",
						getApplicationContext()) + "?productId="
						+ listgrid.get(position).getProductId());
				intent.putExtra("url2", SharePreferenceUtils.read(
						"USER_APP_PRODUCT_DESC_URL", getApplicationContext())
						+ "?productId=" + listgrid.get(position).getProductId());
				intent.putExtra("url3", SharePreferenceUtils.read(
						"USER_APP_PRODUCT_COMMENTLIST_URL",
						getApplicationContext()) + "?productId="
						+ listgrid.get(position).getProductId());
				intent.putExtra("productId", listgrid.get(position).getProductId());
				startActivity(intent);
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// true reloads the cart, false loads the next recommendation page.
						new GetDataTask(true).execute();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						new GetDataTask(false).execute();
					}
				});
	}

	public void showButtionDialog(final String shoppingId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GouWuCheActivity.this);
		builder.setMessage("确定删除吗");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initWebDelete(shoppingId);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setInverseBackgroundForced(true);
		dialog.show();
	}
	
	/**
	 * Adds the off-line 当日达 beans to tranlist by their recorded positions and counts them in
	 * chosedcount; delete uses it when the section box is checked, since the select-all loops skip
	 * those rows.
	 */
	private List<GouWuCheDRBean> nousefullistdr(List<Integer> listnousefuldr){
		if (listnousefuldr.size()!=0) {
			for (Integer indents : listnousefuldr) {
				tranlist.add(listdr.get(indents));
				chosedcount++;
			}
		}
		return tranlist;
	}

	/**
	 * Same as nousefullistdr for the 闪电达 section.
	 */
	private List<GouWuCheDRBean> nousefulllistsd(List<Integer> listnousefulsd){
		if (listnousefulsd.size()!=0) {
			for (Integer indents : listnousefulsd) {
				tranlist.add(listsd.get(indents));
				chosedcount++;
			}
		}
		return tranlist;
	}
	/**
	 * 判断那些商品是选择的
	 */
	private List<GouWuCheDRBean> tranListsd(Map<Integer, Boolean> mapdr) {
		// Appends to tranlist every listsd bean whose position maps to true; keys must be valid
		// positions in listsd, and beans come in the map's key order.
		if (mapdr != null) {
			Set<Integer> keys = mapdr.keySet();
			for (Integer i : keys) {
				if (mapdr.get(i)) {
					tranlist.add(listsd.get(i));
				}
			}
		}
		return tranlist;
	}

	/**
	 * 判断那些商品是选择的
	 */
	private List<GouWuCheDRBean> tranListdr(Map<Integer, Boolean> mapdr) {
		// At delete and checkout this runs before tranListsd, so 当日达 beans come first in tranlist.
		if (mapdr != null) {
			Set<Integer> keys = mapdr.keySet();
			for (Integer i : keys) {
				if (mapdr.get(i)) {
					tranlist.add(listdr.get(i));
				}
			}
		}
		return tranlist;
	}
	
	/**
	 * Copies cb_dangri's new state to every on-line row, redraws, and lets selected() update
	 * cb_allchose when flag is true.
	 */
	private void selectedAlldr() {//当日达全选
		// Off-line items are skipped by their recorded positions, so only on-line items are set.
		for (int i = 0; i < listdr.size(); i++) {
			if (!listnousefuldr.contains(i)) {
				GouWuCheDRAdapter.getIsSelected().put(i, cb_dangri.isChecked());
			}
		}
		if (adapterdr!=null) {
			adapterdr.notifyDataSetChanged();	
		}
		if (flag) {
		selected();
		}
	}

	/**
	 * Same as selectedAlldr for the 闪电达 section and cb_shandian.
	 */
	private void selectedAllsd() {
		for (int i = 0; i < listsd.size(); i++) {
			if (!listnousefulsd.contains(i)) {
				GouWuCheSDAdapter.getIsSelected().put(i, cb_shandian.isChecked());
			}
		}
		if (adaptersd!=null) {
			adaptersd.notifyDataSetChanged();	
		}
		if (flag) {
			selected();
		}
		
	}

	/**
	 * Sets both section boxes and every on-line row in both maps to the given state; the parameter
	 * hides the field flag. Setting the boxes by code does not run onClick, so the per-section
	 * methods are not re-entered.
	 */
	private void selectedAll(Boolean flag) {
		flag1 = false;
		cb_dangri.setChecked(flag);
		cb_shandian.setChecked(flag);
		for (int i = 0; i < listdr.size(); i++) {
			if (!listnousefuldr.contains(i)) {
				GouWuCheDRAdapter.getIsSelected().put(i, flag);
			}
		}
		if (adapterdr!=null) {
			adapterdr.notifyDataSetChanged();
		}
		for (int i = 0; i < listsd.size(); i++) {
			if (!listnousefulsd.contains(i)) {
				GouWuCheSDAdapter.getIsSelected().put(i, flag);
			}
		}
		if (adaptersd!=null) {
			adaptersd.notifyDataSetChanged();
		}
	}

	/**
	 * Ticks cb_allchose only when both section boxes are checked. That change goes through the
	 * select-all listener, so callers such as onClick and the handlers set falgsd, falgdr or flag
	 * first to steer what it does.
	 */
	private void selected() {
		if (cb_dangri.isChecked() && cb_shandian.isChecked()) {
			cb_allchose.setChecked(true);
		} else {
			cb_allchose.setChecked(false);
		}
		if (!flag1) {
			flag = true;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(GouWuCheActivity.this,
					PublicMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.cb_shandian:
			// Held false while the section is applied so the cb_allchose update does not trigger
			// selectedAll.
			falgsd = false;
			selectedAllsd();
			falgsd = true;
			break;
		case R.id.cb_diangri:
			falgdr = false;
			selectedAlldr();
			falgdr = true;
			break;
		case R.id.tv_delete:// 删除选中的商品
			// Delete order: off-line rows of any checked section, then selected 当日达 rows, then
			// selected 闪电达 rows.
			tranlist = new ArrayList<GouWuCheDRBean>();
		    chosedcount=0;
			if (cb_shandian.isChecked()) {
				tranlist = nousefulllistsd(listnousefulsd);
			}
			if (cb_dangri.isChecked()) {
				tranlist = nousefullistdr(listnousefuldr);
			}

			tranlist = tranListdr(GouWuCheDRAdapter.getIsSelected());
			tranlist = tranListsd(GouWuCheSDAdapter.getIsSelected());

			StringBuffer sb = new StringBuffer();
			if (tranlist.size() != 0) {
				for (int i = 0; i < tranlist.size(); i++) {
					sb.append(tranlist.get(i).getShoppintCartId() + ",");
				}
				String shoppingId = sb.toString();
				// Drops the trailing comma, e.g. ids a and b give "a,b," and then "a,b".
				shoppingId = shoppingId.substring(0, shoppingId.length() - 1);
				showDialogDelete(shoppingId);

			} else {
				// 0 is Toast.LENGTH_SHORT.
				Toast.makeText(GouWuCheActivity.this, "删除的订单不能为空", 0).show();
			}
			break;
		case R.id.tv_count:
			// Unlike delete, no off-line rows are added here; only positions marked true in the
			// two maps are sent.
			tranlist = new ArrayList<GouWuCheDRBean>();
			tranlist = tranListdr(GouWuCheDRAdapter.getIsSelected());
			tranlist = tranListsd(GouWuCheSDAdapter.getIsSelected());
			// The notice is shown, but checkout still goes on when rows are selected.
			if(SharePreferenceUtils.readUser("superServiceTimeState", GouWuCheActivity.this).equals("1")){
				Toast.makeText(GouWuCheActivity.this, "小美已累瘫！小区商超当日21:00之后下单，小美隔日9:00帮您第一时间配送~~~", Toast.LENGTH_LONG).show();
			}
			
			
			if (tranlist.size() != 0) {
				Intent intents = new Intent(GouWuCheActivity.this,
						ShangChaoConfirmOrderActivity.class);
				// The count and money passed are the last values reported by the adapters, not
				// recomputed from tranlist.
				intents.putExtra("tranlist", (Serializable) tranlist);
				intents.putExtra("count", (allcount1 + allcount2));
				intents.putExtra("money", (tv_pricesTotal1 + tv_pricesTotal2));
				startActivity(intents);
			} else {
				Toast.makeText(GouWuCheActivity.this, "选择的订单不能为空或者包含下架商品", 0).show();
			}
			break;

		default:
			break;
		}
	}

	private void showDialogDelete(final String str) {
		// The count adds the off-line rows in chosedcount to the selected counts, e.g. 2 and 1
		// selected plus 1 off-line reads 4.
		new AlertDialog.Builder(this)
				.setMessage(
						"您确定删除这" + (allcount1 + allcount2 + chosedcount) + "件商品吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								initWebDeleteMANY(str);
							}
						}).setNegativeButton("取消", null).create().show();

	}

	// -----------------------------------------------线程--------------------------------------------------------------
	public void initWeb() {
		// Posts to shoppingCart/list with no parameters off the main thread and sends the body as
		// what 0 for the 当日达 section, or -1 on a thrown error; a null body sends nothing.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(GouWuCheActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				try {
					String response = HttpUtil.post(SharePreferenceUtils
							.read("USER_APP_BASE_URL", GouWuCheActivity.this)
							+ "shoppingCart/list", headers, params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 0;
						msg.obj = response;
						handler2.sendMessage(msg);
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				} catch (IOException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				}
			}

		}).start();
	}

	/**
	 * Same request as initWeb, but the reply goes out as what 1 and is parsed into the 闪电达
	 * section, which reads its own key of the same data object.
	 */
	public void initWeb1() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(GouWuCheActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				try {
					String response = HttpUtil.post(SharePreferenceUtils
							.read("USER_APP_BASE_URL", GouWuCheActivity.this)
							+ "shoppingCart/list", headers, params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						handler2.sendMessage(msg);
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				} catch (IOException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				}
			}

		}).start();
	}

	/**
	 * Loads the first recommendation page, 6 items for the current page, delivered as what 2.
	 */
	public void initWeb2() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(GouWuCheActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("currentPage", page);
				params.put("pageSize", 6);
				try {
					String response = HttpUtil
							.post(SharePreferenceUtils.read(
									"USER_APP_BASE_URL",
									GouWuCheActivity.this)
									+ "shoppingCart/findHotSaleProduct",
									headers, params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = response;
						handler2.sendMessage(msg);
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				} catch (IOException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				}
			}

		}).start();
	}
	public void initWebFenYe() {
		DailogShow.showWaitDialog(this);
		// The page number is raised before the request and lowered again (what 23) when the
		// request fails, so the next pull-up asks for the same page again.
		page=page+1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(GouWuCheActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				// page is read inside the thread, after the increment above.
				params.put("currentPage", page);
				params.put("pageSize", 6);
				try {
					String response = HttpUtil
							.post(SharePreferenceUtils.read(
									"USER_APP_BASE_URL",
									GouWuCheActivity.this)
									+ "shoppingCart/findHotSaleProduct",
									headers, params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 22;
						msg.obj = response;
						handler2.sendMessage(msg);
					} else {
						handler2.sendEmptyMessage(23);
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(23);
				} catch (IOException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(23);
				}
			}

		}).start();
	}

	/**
	 * Deletes one cart id; the reply comes back as what 3.
	 */
	public void initWebDelete(final String shoppingId) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(GouWuCheActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shoppingCartIds", shoppingId);
				try {
					String response = HttpUtil
							.post(SharePreferenceUtils.read(
									"USER_APP_BASE_URL",
									GouWuCheActivity.this) + "shoppingCart/delete",
									headers, params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						handler2.sendMessage(msg);
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				} catch (IOException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				}
			}

		}).start();
	}
	
	/**
	 * Deletes a comma-joined id list with the same request as initWebDelete; the reply comes back
	 * as what 33.
	 */
	public void initWebDeleteMANY(final String shoppingId) {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(GouWuCheActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shoppingCartIds", shoppingId);
				try {
					String response = HttpUtil
							.post(SharePreferenceUtils.read(
									"USER_APP_BASE_URL",
									GouWuCheActivity.this) + "shoppingCart/delete",
									headers, params);
					if (response != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 33;
						msg.obj = response;
						handler2.sendMessage(msg);
					}

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				} catch (IOException e1) {
					e1.printStackTrace();
					handler2.sendEmptyMessage(-1);
				}
			}

		}).start();
	}
	

	private Handler handler2 = new Handler() {// 处理网络请求返回的数据
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden, so the wait dialog is closed for every message before
			// its case runs. A request that throws sends -1; one that returns null sends nothing,
			// and its dialog is not closed from here. The next recommendation page (initWebFenYe)
			// sends 23 instead on either failure.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case -1:
				Toast.makeText(GouWuCheActivity.this, "网络异常", 0).show();
				break;
			case 0:
				String drResponse = msg.obj.toString();
				// The parse also rebuilds listnousefuldr and raises dr_nouseful, so the adapter is
				// built afterwards with the new count.
				listdr = parseJsonDatadr(drResponse);
				adapterdr = new GouWuCheDRAdapter(listdr,
						GouWuCheActivity.this, handlerdr,dr_nouseful);
				lv_dr.setAdapter(adapterdr);
				//当购物车无物品的时候
				if (listdr.size() == 0 && listsd.size() == 0) {
					cancellist();
					ll_empty.setVisibility(View.VISIBLE);
				} else {
					ll_empty.setVisibility(View.GONE);
					showlist();
				}
				break;
			case 1:
				String sdResponse = msg.obj.toString();
				listsd = parseJsonDatasd(sdResponse);
				adaptersd = new GouWuCheSDAdapter(listsd,
						GouWuCheActivity.this, handler, sd_nouseful);
				lv_sd.setAdapter(adaptersd);
				// 当购物车无物品的时候
				if (listdr.size() == 0 && listsd.size() == 0) {
					cancellist();//隐藏闪电达当日达
					ll_empty.setVisibility(View.VISIBLE);
				} else {
					ll_empty.setVisibility(View.GONE);
					showlist();
				}
				break;
			case 2:
				String hotSaleResponse = msg.obj.toString();
				listgrid = parseJsonDatacanx(hotSaleResponse);
				adapter1 = new CaiNiXiHuanAdapter(GouWuCheActivity.this,
						listgrid,cainihandler);
				gv_show.setAdapter(adapter1);
				break;
			case 22:
				String moreHotSaleResponse = msg.obj.toString();
				List<CaiNiXiHuanBean> listgrid1 = parseJsonDatacanx(moreHotSaleResponse);
				// If page 1 never arrived, an empty list and adapter are made first so later pages
				// still have somewhere to go.
				if (adapter1 == null) {
					listgrid = new ArrayList<CaiNiXiHuanBean>();
					adapter1 = new CaiNiXiHuanAdapter(GouWuCheActivity.this,
							listgrid,cainihandler);
					gv_show.setAdapter(adapter1);
				}
				if (listgrid1.size()!=0) {
					for (int i = 0; i < listgrid1.size(); i++) {
						listgrid.add(listgrid1.get(i));
					}
					adapter1.notifyDataSetChanged();
				}
				break;
			case 23:
				// Undoes the increment made by initWebFenYe.
				page--;
				Toast.makeText(GouWuCheActivity.this, "网络异常", 0).show();
				break;
			case 3:
				String deleteResponse = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(deleteResponse);
					Toast.makeText(GouWuCheActivity.this, obj.getString("msg"), 0).show();
					// code 1 is the success value checked throughout; the server's msg is shown
					// either way, and only on success is the cart reloaded and the selection
					// cleared.
					if (obj.getInt("code")==1) {
						initWeb();// 刷新当日达列表
						initWeb1();// 刷新闪电达列表
						initViewSet();
						sd_nouseful=0;
						dr_nouseful=0;
						cb_allchose.setChecked(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Handled the same way as case 3.
			case 33:
				String deleteManyResponse = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(deleteManyResponse);
					Toast.makeText(GouWuCheActivity.this, obj.getString("msg"), 0).show();
					if (obj.getInt("code")==1) {
						initWeb();// 刷新当日达列表
						initWeb1();// 刷新闪电达列表
						initViewSet();
						sd_nouseful=0;
						dr_nouseful=0;
						cb_allchose.setChecked(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}
	};


	/**
	 * Rebuilds listdr and listnousefuldr from the data key "2"; dr_nouseful is only added to, so
	 * callers reset it. With a code other than 1 the list is empty, and on a JSON error the beans
	 * parsed so far are kept.
	 */
	public List<GouWuCheDRBean> parseJsonDatadr(String json) {
		listnousefuldr = new ArrayList<Integer>();
		listdr = new ArrayList<GouWuCheDRBean>();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("code") == 1) {
				JSONObject objdata = obj.getJSONObject("data");
				JSONArray array = objdata.getJSONArray("2");
				for (int i = 0; i < array.length(); i++) {
					GouWuCheDRBean bean = new GouWuCheDRBean();
					JSONObject obj2 = array.getJSONObject(i);
					// getJSONObject throws instead of returning null, so every element is added
					// and i is also the bean's position in listdr.
					if (obj2 != null) {
						bean.setDivery("当日达");
						bean.setCostPrice(JSONCatch.parseDouble(
								"costPrice", obj2));
						bean.setDiscount(JSONCatch.parseDouble("discount",
								obj2));
						bean.setIntegration(JSONCatch.parseInt("integration", obj2));
						bean.setMarketPrice(JSONCatch.parseDouble(
								"marketPrice", obj2));
						bean.setPrimaryImageUrl(JSONCatch.parseString(
								"primaryImageUrl", obj2));
						bean.setProductCount(JSONCatch.parseInt(
								"productCount", obj2));
						bean.setProductId(JSONCatch.parseString("productId",
								obj2));
						bean.setProductName(JSONCatch.parseString(
								"productName", obj2));
						bean.setSalePrice(JSONCatch.parseDouble("salePrice",
								obj2));
						bean.setShoppintCartId(JSONCatch.parseString(
								"shoppintCartId", obj2));
						bean.setIsOnline(JSONCatch.parseInt("isOnLine", obj2));
						if(JSONCatch.parseInt("isOnLine", obj2)==0){
							dr_nouseful++;
							listnousefuldr.add(i);
						}
						bean.setSlogan(JSONCatch.parseString("slogan", obj2));
						listdr.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listdr;
	}

	/**
	 * Same as parseJsonDatadr for the key "1", filling listsd, listnousefulsd and sd_nouseful.
	 */
	public List<GouWuCheDRBean> parseJsonDatasd(String json) {
		listsd = new ArrayList<GouWuCheDRBean>();
		listnousefulsd = new ArrayList<Integer>();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("code") == 1) {
				JSONObject objdata = obj.getJSONObject("data");
				JSONArray array = objdata.getJSONArray("1");
				for (int i = 0; i < array.length(); i++) {
					GouWuCheDRBean bean = new GouWuCheDRBean();
					JSONObject obj2 = array.getJSONObject(i);
					bean.setDivery("闪电达");
					bean.setCostPrice(JSONCatch.parseDouble("costPrice", obj2));
					bean.setDiscount(JSONCatch.parseDouble("discount", obj2));
					bean.setIntegration(JSONCatch.parseInt("integration", obj2));
					bean.setMarketPrice(JSONCatch.parseDouble("marketPrice", obj2));
					bean.setPrimaryImageUrl(JSONCatch.parseString("primaryImageUrl", obj2));
					bean.setProductCount(JSONCatch.parseInt("productCount", obj2));
					bean.setProductId(JSONCatch.parseString("productId",obj2));
					bean.setProductName(JSONCatch.parseString("productName",obj2));
					bean.setSalePrice(JSONCatch.parseDouble("salePrice",obj2));
					bean.setShoppintCartId(JSONCatch.parseString("shoppintCartId",obj2));
					bean.setSlogan(JSONCatch.parseString("slogan", obj2));
					bean.setIsOnline(JSONCatch.parseInt("isOnLine", obj2));
					if(JSONCatch.parseInt("isOnLine", obj2)==0){
						sd_nouseful++;
						listnousefulsd.add(i);
					}
					listsd.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listsd;
	}

	/**
	 * Maps product fields onto recommendation beans; the local list hides the field, so listgrid
	 * changes only where the caller assigns the result.
	 */
	public List<CaiNiXiHuanBean> parseJsonDatacanx(String json) {
		List<CaiNiXiHuanBean> listgrid = new ArrayList<CaiNiXiHuanBean>();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("code") == 1) {
				JSONObject objdata = obj.getJSONObject("data");
				JSONArray array = objdata.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					CaiNiXiHuanBean bean = new CaiNiXiHuanBean();
					JSONObject obj2 = array.getJSONObject(i);
					bean.setImg(JSONCatch.parseString("primaryImageUrl", obj2));
					bean.setJifen(JSONCatch.parseInt("integration", obj2));
					bean.setName(JSONCatch.parseString("productName", obj2));
					bean.setMprice(JSONCatch.parseDouble("marketPrice", obj2));
					bean.setSaleprice(JSONCatch.parseDouble("salePrice", obj2)); 
					bean.setProductId(JSONCatch.parseString("productId",obj2));
					listgrid.add(bean);
				}
				return listgrid;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listgrid;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// finish() is called here and the event still goes on to super.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	//初始化界面控件信息
		public  void initViewSet() {
			// Clears every selection and writes zero labels directly; allcount1, allcount2 and the
			// two subtotal fields are left to the adapters' next reports.
			selectedAll(false);
			tv_count.setText("去结算(0)");
			tv_prices.setText("￥0.00");
			tv_allprice.setText("￥0.00");
			tv_allprice1.setText("￥0.00");
			tv_chosecount.setText("已选择0件商品");
			tv_chosecount1.setText("已选择0件商品");
		}

		/**
		 * Waits one second off the main thread, then on the main thread starts the chosen load and
		 * ends the pull indicator; the indicator ends when the requests start, not when their
		 * replies arrive.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, String[]> {
			private boolean isPullDown = true;

			public GetDataTask(boolean isPullDown) {
				this.isPullDown = isPullDown;
			}
			@Override
			protected String[] doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				if (isPullDown) {
					initWeb();// 刷新当日达列表
					initWeb1();// 刷新闪电达列表
					initViewSet();
					// Reset after the requests start; their replies are handled later on this same
					// thread.
					sd_nouseful=0;
					dr_nouseful=0;
					cb_allchose.setChecked(false);
				} else {
					initWebFenYe();// 加载下一页猜你喜欢商品
				}
				// Call onRefreshComplete when the list has been refreshed.
				mPullRefreshScrollView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}
	
}
