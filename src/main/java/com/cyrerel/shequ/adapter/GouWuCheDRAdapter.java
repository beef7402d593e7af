/*
 * Binds shopping-cart items to list rows that show name, slogan, price, image, quantity and a
 * select checkbox, while off-line items show a marker and accept no input. Selection and quantity
 * live in two static maps keyed by list position, which the constructor fills, and are mirrored
 * into the beans. The +/- buttons call initWeb2, and tapping the quantity opens a dialog that
 * calls initWeb3. Each starts a background POST whose reply goes to the handler2 set just before,
 * and on code 1 that handler updates map, bean and text. After selection or quantity changes, the
 * chosen items' totals go to the caller's handler as message 10 (price) and 8 (count), and
 * checkbox changes also send 11 (all selected).
 */
package com.cyrerel.shequ.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.GouWuCheDRBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 购物车适配器
 * 
 */
public class GouWuCheDRAdapter extends BaseAdapter {
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Backing data; positions in this list are the keys of both static maps, so the maps only line
	 * up while the list is not reordered or resized.
	 */
	private List<GouWuCheDRBean> list;
	private Context context;
	/**
	 * Row position of the quantity last tapped; the dialog's reply handler and its initWeb3 call
	 * read the item from here.
	 */
	private int positiontext;
	private LayoutInflater inflate;
	/**
	 * Caller's handler, which receives what 10 with a Double total price, 8 with an int total
	 * count and 11 with a boolean all-selected flag.
	 */
	private Handler mHandler;
	/**
	 * Reply target for the current server update; the click handlers replace it just before each
	 * request starts.
	 */
	private Handler handler2;
	/**
	 * Sent as the request's "type" field: 1 from the +/- buttons, 2 from the quantity dialog.
	 */
	private int type;
	/**
	 * Static, so every adapter instance shares one map, and each constructor call replaces it with
	 * a fresh one.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private static HashMap<Integer, Integer> product_count;
	/**
	 * Direction of a +/- click, -1 or 1, which initWeb2 sends as "productCount".
	 */
	private int typey;
	private EditText et_count;
	private Double total_money;
	private int nouseful;
	private EditText edt;

	/**
	 * The maps must be created before initDate and initDate1 fill them, and initOption must run
	 * before getView uses loader and options.
	 */
	public GouWuCheDRAdapter(List<GouWuCheDRBean> list, Context context,
			Handler mHandler, int nouseful) {
		super();
		this.list = list;
		this.context = context;
		this.inflate = LayoutInflater.from(context);
		this.mHandler = mHandler;
		this.nouseful = nouseful;
		isSelected = new HashMap<Integer, Boolean>();
		product_count = new HashMap<Integer, Integer>();
		initDate();
		initDate1();
		initOption();
	}

	// 初始化isSelected的数据
	private void initDate() {
		// Every on-line position gets a selection entry, all true. Off-line items get none,
		// wherever they sit in the list.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsOnline() != 0) {
				getIsSelected().put(i, true);
			}
		}
	}

	/**
	 * Copies every item's count, off-line ones included, so each row has a number to show.
	 */
	private void initDate1() {
		for (int i = 0; i < list.size(); i++) {
			getProduct_count().put(i, list.get(i).getProductCount());// 初始化每个商品的数量
		}
	}

	/**
	 * Returns the live map, so changes made by a caller show in the rows on the next redraw.
	 */
	public static HashMap<Integer, Integer> getProduct_count() {
		return product_count;
	}

	public static void setProduct_count(
			HashMap<Integer, Integer> product_count) {
		GouWuCheDRAdapter.product_count = product_count;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		GouWuCheDRAdapter.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.gouwucheshandian_item, null);
			holder.cb_selected = (CheckBox) convertView
					.findViewById(R.id.cb_selected);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.iv_jianqu = (ImageView) convertView
					.findViewById(R.id.iv_jianqu);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.et_count = (TextView) convertView.findViewById(R.id.et_count);
			holder.iv_nouseful = (ImageView) convertView
					.findViewById(R.id.iv_nouseful);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).getProductName());
		holder.tv_content.setText(list.get(position).getSlogan());
		// Two decimals, so a price of 12.5 shows as "￥12.50元".
		holder.tv_price.setText("￥"
				+ String.format("%.2f", list.get(position).getSalePrice()) + "元");
		/**
		 * 判断是否下架
		 */
		if (list.get(position).getIsOnline() == 0) {
			holder.cb_selected.setVisibility(View.GONE);
			holder.iv_nouseful.setVisibility(View.VISIBLE);
		} else {
			holder.cb_selected.setVisibility(View.VISIBLE);
			holder.iv_nouseful.setVisibility(View.GONE);
			// The listener reads the row position from this tag, so one listener class serves
			// every row.
			holder.cb_selected.setTag(position);
			holder.cb_selected.setOnCheckedChangeListener(new CheckBoxChangedListener());
			// Only on-line positions reach this point, and initDate gave each of them an entry, so
			// get returns a non-null value here.
			if (getIsSelected().size() != 0) {
				holder.cb_selected.setChecked(getIsSelected().get(position));
			}
		}
		// The count comes from product_count rather than the bean, so confirmed server updates
		// show up here.
		holder.et_count.setText("" + getProduct_count().get(position));
		holder.et_count.setTag(position);
		holder.iv_jianqu.setTag(position);
		holder.iv_add.setTag(position);
		if(list.get(position).getIsOnline() != 0){
			holder.iv_jianqu.setOnClickListener((new ButtonClickListener(holder.et_count,holder.cb_selected)));// 给减号加上监听器
			holder.iv_add.setOnClickListener(new ButtonClickListener(holder.et_count,holder.cb_selected));// 给加号加上监听器
			holder.et_count.setOnClickListener(new ShopNumberClickListener());
		} else {
			// Listeners are cleared because a recycled view may still carry those of an on-line
			// item.
			holder.iv_jianqu.setOnClickListener(null);
			holder.iv_add.setOnClickListener(null);
			holder.et_count.setOnClickListener(null);
		}
		loader.displayImage(list.get(position).getPrimaryImageUrl(),
				holder.iv_img, options);
		return convertView;
	}
	/**
	 * Built while the adapter's fields are set up, so it runs on the thread that created the
	 * adapter; postRequestFailed uses it to get back there from a worker thread.
	 */
	private Handler handlertext1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 writes numbercount into the TextView passed as msg.obj.
			if (msg.what == 1) {
				TextView text = (TextView) msg.obj;
				text.setText(numbercount + "");
			}
		};
	};
	/**
	 * Quantity typed into the dialog; the reply handler stores it once the server accepts it.
	 */
	private int numbercount;

	/**
	 * The dialog is prefilled with the row's current count; Cancel closes it with no request.
	 */
	private void showDialog(int number, final TextView textNum) {
		View view = inflate.inflate(R.layout.number_update, null);
		edt = (EditText) view.findViewById(R.id.edt);
		edt.setText(String.valueOf(number));
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context,
				R.style.add_dialog);
		builder.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty or non-numeric input becomes 0 and is then rejected by the check
						// below, so no request is sent.
						try {
							numbercount = Integer.parseInt(edt.getText().toString()
									.trim());
						} catch (NumberFormatException e) {
							// 输入为空或无法解析时按0处理
							numbercount = 0;
						}
						if (numbercount <= 0) {
							Toast.makeText(context, "数量不能为0，请重新选择",
									Toast.LENGTH_SHORT).show();
						} else {
							// The request below is built from positiontext, which
							// ShopNumberClickListener sets before opening this dialog. The tag
							// holds the same position.
							int position = (Integer) textNum.getTag();
							// Set before initWeb3 reads it inside its worker thread.
							type = 2;
							// Assigned before initWeb3 so that the request captures this handler
							// as its reply target.
							handler2 = new Handler() {
								@Override
								public void dispatchMessage(
										android.os.Message msg) {
									DailogShow.dismissWaitDialog();
									switch (msg.what) {
									// Message 3 is the reply that initWeb3 posts.
									case 3:
										String str2 = msg.obj.toString();
										try {
											JSONObject json = new JSONObject(str2);
											Toast.makeText(context, json.getString("msg"),
													Toast.LENGTH_SHORT).show();
											// The server's msg is shown either way, but only code
											// 1 changes the local count, the bean and the totals.
											if (json.getInt("code") == 1) {
												list.get(positiontext).setProductCount(numbercount);
												product_count.put(positiontext,numbercount);
												list.get(positiontext).setProductCount(numbercount);
												textNum.setText(numbercount + "");
												mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));
												mHandler.sendMessage(mHandler.obtainMessage(8, getTotalCount()));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										break;
									default:
										break;
									}
								};
							};
							// Unlike the +/- path, this sends the absolute new count.
							initWeb3(numbercount,list.get(positiontext).getShoppintCartId(),
									list.get(positiontext).getProductId());
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 物品点击加减按钮的监听器
	 */
	private final class ButtonClickListener implements View.OnClickListener {
		/**
		 * The row's quantity view, read for the current count and updated on success.
		 */
		private TextView et_count;
		private CheckBox cb_selected;
		public ButtonClickListener(TextView et_count,CheckBox cb_selected) {
			super();
			this.et_count = et_count;
			this.cb_selected = cb_selected;
		}

		@Override
		public void onClick(View v) {
			// The same listener class serves both buttons; the tag gives the row and the view id
			// gives the direction.
			int position = (Integer) v.getTag();// 获得当前tag索引
			type = 1;
			// handler2 is replaced on every click, before the request starts, and each request
			// replies to the handler set for its own click. A reply with what == 2 comes from
			// initWeb2.
			handler2 = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					DailogShow.dismissWaitDialog();
					switch (msg.what) {
					case 2:
						String str2 = msg.obj.toString();
						try {
							JSONObject json = new JSONObject(str2);
							Toast.makeText(context, json.getString("msg"),
									Toast.LENGTH_SHORT).show();
							if (json.getInt("code") == 1) {
								// Stores the adapter field number as set by the click, e.g. the
								// text "3" with + gives 4, which is what was sent.
								product_count.put(position, number);
								list.get(position).setProductCount(number);
								et_count.setText(number + "");
								// Copies the row's selection into the bean so that getTotalPrice
								// and getTotalCount include or exclude it.
								list.get(position).setChoosed(getIsSelected().get(position));
								mHandler.sendMessage(mHandler.obtainMessage(
										10, getTotalPrice()));
								mHandler.sendMessage(mHandler.obtainMessage(
										8, getTotalCount()));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			};
			// At a count of 1 the minus does nothing beyond setting handler2 and typey, so no
			// request is sent and the count stays at least 1.
			if (v.getId() == R.id.iv_jianqu) {
				// initWeb2 sends this -1, not the new count, as "productCount", together with type
				// 1.
				typey = -1;
				number = Integer.parseInt(et_count.getText().toString()
						.trim());
				if (number > 1) {
					number--;	
					initWeb2(number,list.get(position).getShoppintCartId(),
							list.get(position).getProductId());
					}
			} else if (v.getId() == R.id.iv_add) {
				// Plus has no upper bound here; the server's reply decides whether the new count
				// is kept.
				typey = 1;
				number = Integer.parseInt(et_count.getText().toString()
						.trim());
				number++;
				initWeb2(number,list.get(position).getShoppintCartId(),
						list.get(position).getProductId());
			}
		}
	}

	/**
	 * listview中点击按键弹出对话框
	 */
	private final class ShopNumberClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Must be set before showDialog, because the reply handler and initWeb3 take the item
			// from positiontext.
			positiontext = (Integer) v.getTag();
			TextView textView = ((TextView) v);
			String Number = textView.getText().toString();
			// Parses the count currently shown, which becomes the dialog's starting value.
			int number = Integer.valueOf(Number);
			showDialog(number, (TextView) v);
		}

	}

	// 获取选择部分总金额
	private Double getTotalPrice() {
		// Sums count times price over chosen items, e.g. 2 × 3.50 plus 1 × 10.00 gives 17.0;
		// unchosen and off-line items add nothing unless marked chosen.
		Double totalPrice = 0.0;
		for (int i = 0; i < list.size(); i++) {
			GouWuCheDRBean c = list.get(i);
			if (c.isChoosed()) {
				totalPrice += c.getProductCount() * c.getSalePrice();
			}
		}
		return totalPrice;
	}

	// 获取选择部分总商品的量
	private int getTotalCount() {
		// Counts units rather than lines, so 2 of one item plus 1 of another gives 3.
		int totalCount = 0;
		for (int i = 0; i < list.size(); i++) {
			GouWuCheDRBean c = list.get(i);
			if (c.isChoosed()) {
				totalCount += c.getProductCount();
			}
		}
		return totalCount;
	}

	/**
	 * check修改的监听器
	 */
	private final class CheckBoxChangedListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean flag) {
			// The position comes from the tag that getView set, so it matches the row this
			// checkbox is showing.
			int position = (Integer) cb.getTag();
			// Both the map and the bean are updated: getView reads the map, and the totals read
			// the bean.
			getIsSelected().put(position, flag);// 变更isSelected集合中保存的值
			GouWuCheDRBean c = list.get(position);
			c.setChoosed(flag);// 变更商品中保存的值
			mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));// 发送当前选择物品的总价格
			mHandler.sendMessage(mHandler.obtainMessage(8, getTotalCount()));// 发送当前选择物品的总数量
			// The all-selected flag is sent only here, on checkbox changes, and not after quantity
			// updates.
			mHandler.sendMessage(mHandler.obtainMessage(11,
					isAllSelected()));// 是否全选

		}
	}

	// 子项是否全部为选中状态
	private boolean isAllSelected() {
		boolean flag = true;
		// Only on-line positions are checked. If there are none the result is true.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsOnline() != 0 && !getIsSelected().get(i)) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * 存放控件
	 */
	private final class Holder {
		/**
		 * Cached row views; a row keeps its Holder in its tag for reuse.
		 */
		private CheckBox cb_selected; // 选择按钮
		private ImageView iv_img; // 图片
		private ImageView iv_jianqu; // 减去
		private ImageView iv_add;// 增加
		private ImageView iv_selected; // 选择图标
		private ImageView iv_nouseful;
		private TextView tv_title; // 标题
		private TextView tv_content; // 商品描述
		private TextView tv_price; // 商品价格
		private TextView et_count; // 商品的数量
		private TextView tv_allprice;// 商品总价格
		private TextView tv_chosecount;// 总共加入商品的数量
	}

	/**
	 * Uses no_pic while loading, for an empty URI and on failure; images are cached in memory and
	 * on disk and drawn with corners of radius 20.
	 */
	public void initOption() {
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				// 设置 image Uri 为空或错误时显示图片
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				// 设置图片的缩放类型
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置任何数据图片解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 使图片在加载之前重置
				.resetViewBeforeLoading(true)
				// 设置图片圆角
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// Returns the library's shared loader instance.
		loader = ImageLoader.getInstance();
	}

	/**
	 * Count computed by the last +/- click; the reply handler reads it when the server answers.
	 */
	private int number = 0;

	/**
	 * Called from worker threads, so the dialog and toast are posted to handlertext1's thread
	 * rather than run directly.
	 */
	private void postRequestFailed() {
		handlertext1.post(new Runnable() {
			@Override
			public void run() {
				DailogShow.dismissWaitDialog();
				Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发送购物车item点击加减号
	 */
	public void initWeb2(final int number, final String id,
			final String productId) {
		// The wait dialog is shown on the calling thread; the reply handler or postRequestFailed
		// dismisses it.
		DailogShow.showWaitDialog(context);
		// The request runs off the main thread because Android rejects network calls on it. A null
		// result or an exception only closes the wait dialog, so the local count stays as it was.
		final Handler h = handler2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Request headers come from HttpUtil for this context.
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shoppingCartId", id);
				params.put("productId", productId);
				// Holds the click direction from typey, not the resulting count.
				params.put("productCount", typey);
				params.put("type", type);
				String result;
				try {
					// The base URL stored under USER_APP_BASE_URL has "shoppingCart/update"
					// appended.
					result = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", context)
							+ "shoppingCart/update", header, params);
					// A non-null reply is posted as what == 2 to the handler2 that was set when
					// the request started.
					if (result != null) {
						Message obtainMessage = h.obtainMessage();
						obtainMessage.what = 2;
						obtainMessage.obj = result;
						h.sendMessage(obtainMessage);
					} else {
						postRequestFailed();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postRequestFailed();
				} catch (IOException e) {
					e.printStackTrace();
					postRequestFailed();
				}

			}
		}).start();
	}

	/**
	 * 提交对话框中修改后的购物车商品数量
	 * 
	 * @param count
	 */

	public void initWeb3(final int count, final String id,
			final String productId) {
		// Same flow as initWeb2, but it sends the typed count and replies with what == 3.
		DailogShow.showWaitDialog(context);
		// Captures the handler that showDialog set just before this call.
		final Handler h = handler2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shoppingCartId", id);
				params.put("productId", productId);
				// The absolute quantity chosen in the dialog; "type" is 2 here.
				params.put("productCount", count);
				params.put("type", type);
				String result;
				try {
					result = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", context)
							+ "shoppingCart/update", header, params);
					if (result != null) {
						Message obtainMessage = h.obtainMessage();
						obtainMessage.what = 3;
						obtainMessage.obj = result;
						h.sendMessage(obtainMessage);
					} else {
						postRequestFailed();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postRequestFailed();
				} catch (IOException e) {
					e.printStackTrace();
					postRequestFailed();
				}

			}
		}).start();
	}

}
