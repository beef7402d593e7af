/*
 * Renders a list of supermarket orders as rows showing state, time, total and product images, and
 * turns each row's two action images into state-specific actions. getView fills a recycled
 * ViewHolder and calls getOrderStatus to set the label and buttons; taps on the product area go
 * through intentDetailActivity to the detail screen for that status. Cancel, confirm-receipt and
 * delete first ask for confirmation in an AlertDialog, then post to the server on a worker thread.
 * The result comes back through the internal handler, which closes the wait dialog, shows a toast,
 * and on success sends message 11 to the Handler given to the constructor.
 */
package com.cyrerel.shequ.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.ConfirmOrderDaiFaHuoActivity;
import com.cyrerel.shequ.activity.ConfirmOrderDaiZhiFuActivity;
import com.cyrerel.shequ.activity.ConfirmOrderOrderCloseActivity;
import com.cyrerel.shequ.activity.ConfirmOrderOrderFailActivity;
import com.cyrerel.shequ.activity.ConfirmOrderOrderFinishActivity;
import com.cyrerel.shequ.activity.ConfirmOrderOrderTuiKuanActivity;
import com.cyrerel.shequ.activity.PayMoney_SuperMarketActivity;
import com.cyrerel.shequ.activity.PingJiaActivity;
import com.cyrerel.shequ.activity.ShenQingTuiKuanActivity;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySupermarketAdapter extends BaseAdapter
{
	/**
	 * Rebuilt by sethorizon for each multi-item row and backed by arrayList.
	 */
	private ArrayAdapter<String> adapter;
	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Held by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<OrderListDZFBean> list;
	private Context context;
	/**
	 * Two decimal places with at least one integer digit: 5 becomes "5.00" and 0.5 becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Caller's handler; it receives message 11 after any cancel, delete or confirm-receipt that
	 * the server accepts.
	 */
	private Handler handlers;

	/**
	 * Builds the image options once, so every row shares the same loader settings.
	 */
	public CommunitySupermarketAdapter(List<OrderListDZFBean> list, Context context, Handler handlers)
	{
		super();
		this.list = list;
		this.context = context;
		this.handlers = handlers;
		initOption();
	}

	@Override
	public int getCount()
	{
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Views are inflated and looked up only when no recycled row is offered; otherwise the
		// holder stored in the row's tag is reused.
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.communitysupermarketitem1, null);

			holder.tv_pay_state = (TextView) convertView.findViewById(R.id.tv_pay_state);
			holder.tv_date_time = (TextView) convertView.findViewById(R.id.tv_date_time);
			holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			holder.tv_content_single = (TextView) convertView.findViewById(R.id.tv_content_single);
			holder.header_ll = (LinearLayout) convertView.findViewById(R.id.header_ll);
			holder.single_relative = (RelativeLayout) convertView.findViewById(R.id.single_relative);
			holder.iv_one = (ImageView) convertView.findViewById(R.id.iv_one);
			holder.iv_two = (ImageView) convertView.findViewById(R.id.iv_two);
			holder.iv_shangpin_single = (ImageView) convertView.findViewById(R.id.iv_shangpin_single);
			holder.lv = (ListView) convertView.findViewById(R.id.lv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Sets the state label and both action images for this order's status before the shared
		// fields are filled.
		getOrderStatus(holder, list.get(position));
		holder.tv_date_time.setText(list.get(position).getCreateTime());
		holder.tv_total_price.setText("￥" + df.format(list.get(position).getTotalAmount()));
		// The position is stored on both clickable areas so MyOnclick can read back which order
		// was tapped.
		holder.single_relative.setTag(position);
		holder.header_ll.setTag(position);
		// Exactly one item shows the single-product layout with its image and name. Any other
		// count, including zero, shows the horizontal image strip, which stays empty when there
		// are no items.
		if (list.get(position).getItemList().size() == 1)
		{
			holder.single_relative.setVisibility(View.VISIBLE);
			holder.header_ll.setVisibility(View.GONE);
			loader.displayImage(list.get(position).getItemList().get(0).getPrimaryImageUrl(),
					holder.iv_shangpin_single, options);
			holder.tv_content_single.setText(list.get(position).getItemList().get(0).getProductName());
		}
		else
		{
			holder.single_relative.setVisibility(View.GONE);
			holder.header_ll.setVisibility(View.VISIBLE);
			sethorizon(holder, list.get(position).getItemList());
		}
		// New listeners are attached on every bind, but the position comes from the tags set
		// above, so a recycled row opens its current order.
		holder.single_relative.setOnClickListener(new MyOnclick());
		holder.header_ll.setOnClickListener(new MyOnclick());
		return convertView;
	}

	/**
	 * Adds one inflated home_item view per order item to header_ll, and each view loads that
	 * item's primary image. It then gives the row's ListView a fresh adapter.
	 */
	public void sethorizon(ViewHolder holder, List<OrderItemListBean> lists)
	{
		// 复用的行里可能还留着上一条订单的图片
		holder.header_ll.removeAllViews();
		for (int i = 0; i < lists.size(); i++)
		{
			View itemView = LayoutInflater.from(context).inflate(R.layout.home_item, null);
			ImageView icon = (ImageView) itemView.findViewById(R.id.coupon_ad_iv);
			loader.displayImage(lists.get(i).getPrimaryImageUrl(), icon, options);
			holder.header_ll.addView(itemView);
		}
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arrayList);
		holder.lv.setAdapter(adapter);
	}
	/**
	 * Shared click handler for the single-product area and the image strip; the tag is the Integer
	 * position set in getView, unboxed here.
	 */
	private class MyOnclick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int position = (int) v.getTag();
			intentDetailActivity(position);
		}

	}
	/**
	 * Caches a row's view lookups; one instance lives in the tag of each inflated row.
	 */
	private class ViewHolder
	{
		private TextView tv_pay_state;
		private TextView tv_date_time;
		private TextView tv_total_price;
		private TextView tv_content_single;
		private LinearLayout header_ll;
		private RelativeLayout single_relative;
		private ImageView iv_one;
		private ImageView iv_two;
		private ImageView iv_shangpin_single;
		private ListView lv;
	}

	/**
	 * Maps status to buttons: 1 cancel/pay, 2 and 3 confirm-receipt/refund, 4 neither, 5
	 * review/delete, 6 and 7 delete only. A status outside 1 to 7 changes nothing, so a recycled
	 * row keeps what its previous order set.
	 */
	private void getOrderStatus(ViewHolder holder, final OrderListDZFBean bean)
	{
		int status = bean.getOrderStatus();
		if (status == 1)
		{// 待支付,取消订单/支付
			holder.tv_pay_state.setText("待支付");
			holder.iv_one.setVisibility(View.VISIBLE);
			holder.iv_two.setVisibility(View.VISIBLE);

			holder.iv_one.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_cancelor));
			holder.iv_two.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_zhifuor));

			holder.iv_one.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getCancleWindows(bean.getShoppingOrderId());
				}
			});
			holder.iv_two.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, PayMoney_SuperMarketActivity.class);
					intent.putExtra("shoppingOrderId", bean.getShoppingOrderId());
					intent.putExtra("money", bean.getTotalAmount());
					context.startActivity(intent);
				}
			});
		}
		else if (status == 2 || status == 3)
		{// 待发货，待收货
			holder.tv_pay_state.setText("待收货");

			// When onlineOfflinePay is "2", the confirm-receipt image is hidden; INVISIBLE rather
			// than GONE keeps its space, so iv_two stays in place.
			if (bean.getOnlineOfflinePay().equals("2"))
			{
				holder.iv_one.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.iv_one.setVisibility(View.VISIBLE);
				holder.iv_one.setImageDrawable(context.getResources().getDrawable(R.drawable.confrim_shouhuo));
			}

			holder.iv_two.setVisibility(View.VISIBLE);
			holder.iv_two.setImageDrawable(context.getResources().getDrawable(R.drawable.shenqing_tuokuan));

			holder.iv_one.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getOKWindows(bean.getShoppingOrderId());
				}
			});
			holder.iv_two.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, ShenQingTuiKuanActivity.class);
					// Passes the whole order bean as an extra, which compiles only because
					// OrderListDZFBean is Serializable or Parcelable.
					intent.putExtra("list", bean);
					context.startActivity(intent);
				}
			});
		}
		else if (status == 4)
		{// 退款中,不显示
			holder.tv_pay_state.setText("退款中");
			holder.iv_one.setVisibility(View.GONE);
			holder.iv_two.setVisibility(View.GONE);
		}
		else if (status == 5)
		{// 已完成,评价/删除
			holder.tv_pay_state.setText("订单完成");
			holder.iv_two.setVisibility(View.VISIBLE);
			// When isAssessment is "1", the review image is hidden but keeps its space.
			if (bean.getIsAssessment().equals("1"))
			{
				holder.iv_one.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.iv_one.setVisibility(View.VISIBLE);
				holder.iv_one.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_pingjiaor));
				holder.iv_one.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context, PingJiaActivity.class);
						intent.putExtra("shoppingOrderId", bean.getShoppingOrderId());
						context.startActivity(intent);
					}
				});
			}
			holder.iv_two.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_deleteor));
			holder.iv_two.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getDeleteWindows(bean.getShoppingOrderId());
				}
			});
		}
		else if (status == 6)
		{// 订单失败 删除
			holder.tv_pay_state.setText("订单失败");
			holder.iv_one.setVisibility(View.INVISIBLE);
			holder.iv_two.setVisibility(View.VISIBLE);
			holder.iv_two.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_deleteor));
			holder.iv_two.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getDeleteWindows(bean.getShoppingOrderId());
				}
			});
		}
		else if (status == 7)
		{// 订单关闭 删除
			holder.tv_pay_state.setText("订单关闭");
			holder.iv_one.setVisibility(View.INVISIBLE);
			holder.iv_two.setVisibility(View.VISIBLE);
			holder.iv_two.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_deleteor));
			holder.iv_two.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					initWebDelete(bean.getShoppingOrderId());
				}
			});
		}
	}

	/**
	 * Called from the constructor, so options and loader exist before getView uses them.
	 */
	public void initOption()
	{
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_pic) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_pic) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）//被水平压缩的图片进行处理
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new RoundedBitmapDisplayer(20)) // 不推荐用！！！！是否设置为圆角，弧度为多少
				.build(); // 构建完成
		loader = ImageLoader.getInstance();
	}

	/**
	 * Opens the detail activity matching the order's status and passes the state label and order
	 * id. For 2 and 3 it also passes onlineOfflinePay, and for 5 isAssessment, the same fields
	 * getOrderStatus checks for those states. A status outside 1 to 7 opens nothing.
	 */
	private void intentDetailActivity(int i)
	{
		int status = list.get(i).getOrderStatus();
		String id = list.get(i).getShoppingOrderId();
		if (status == 1)
		{// 待支付
			Intent intent = new Intent(context, ConfirmOrderDaiZhiFuActivity.class);
			intent.putExtra("orderState", "待支付");
			intent.putExtra("shoppingOrderId", id);
			context.startActivity(intent);
		}
		else if (status == 2 || status == 3)
		{// 待发货，待收货
			Intent intent = new Intent(context, ConfirmOrderDaiFaHuoActivity.class);
			intent.putExtra("orderState", "待收货");
			intent.putExtra("onlineOfflinePay", list.get(i).getOnlineOfflinePay());
			intent.putExtra("shoppingOrderId", id);
			context.startActivity(intent);
		}
		else if (status == 4)
		{// 退款中
			Intent intent = new Intent(context, ConfirmOrderOrderTuiKuanActivity.class);
			intent.putExtra("orderState", "退款中");
			intent.putExtra("shoppingOrderId", id);
			context.startActivity(intent);
		}
		else if (status == 5)
		{// 已完成
			Intent intent = new Intent(context, ConfirmOrderOrderFinishActivity.class);
			intent.putExtra("orderState", "订单完成");
			intent.putExtra("isAssessment", list.get(i).getIsAssessment());
			intent.putExtra("shoppingOrderId", id);
			context.startActivity(intent);
		}
		else if (status == 6)
		{// 订单失败
			Intent intent = new Intent(context, ConfirmOrderOrderFailActivity.class);
			intent.putExtra("orderState", "订单失败");
			intent.putExtra("shoppingOrderId", id);
			context.startActivity(intent);
		}
		else if (status == 7)
		{// 订单关闭
			Intent intent = new Intent(context, ConfirmOrderOrderCloseActivity.class);
			intent.putExtra("orderState", "订单关闭");
			intent.putExtra("shoppingOrderId", id);
			context.startActivity(intent);
		}
	}

	/**
	 * Shows the wait dialog on the calling thread, then posts the order id to "order/cancel" under
	 * the base URL stored in preferences. The blocking HTTP call runs on a new thread. A non-null
	 * reply goes to handler as message 1; a protocol or I/O error sends 0.
	 */
	private void initWebCancleOrder(final String id)
	{
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shoppingOrderId", id);
				try
				{
					String json = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context)
							+ "order/cancel", header, map);
					if (json != null)
					{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = json;
						handler.sendMessage(msg);
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Same flow as the cancel request, against "order/delete", reporting with message 2.
	 */
	private void initWebDelete(final String id)
	{
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shoppingOrderId", id);
				try
				{
					String json = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context)
							+ "order/delete", header, map);
					if (json != null)
					{
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = json;
						handler.sendMessage(msg);
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Same flow as the cancel request, against "order/confirm", reporting with message 3.
	 */
	private void initWebShouHuo(final String id)
	{
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shoppingOrderId", id);
				try
				{
					String json = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context)
							+ "order/confirm", header, map);
					if (json != null)
					{
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = json;
						handler.sendMessage(msg);
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Created on the thread that constructs the adapter and bound to that thread's Looper, so its
	 * messages run there and may show toasts. The worker threads only send to it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(android.os.Message msg)
		{
			// Every message, success or failure, first closes the wait dialog that the request
			// opened.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			// 0 is a transport failure. 1, 2 and 3 carry the server's JSON reply: "code" equal to
			// 1 means success, and any other value means the operation was refused. A reply that
			// is not valid JSON or lacks "code" is only logged, with no toast.
			switch (msg.what)
			{
			case 0:
				Toast.makeText(context, "操作失败！", 1000).show();
				break;
			case 1:
			case 2:
			case 3:
				try
				{
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getInt("code") == 1)
					{
						handlers.sendEmptyMessage(11);
						Toast.makeText(context, "操作成功！", 1000).show();
					}
					else
					{
						Toast.makeText(context, "操作失败！", 1000).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Only the positive button starts the cancel request; the negative button's empty listener
	 * just lets the dialog close.
	 */
	public void getCancleWindows(final String orderId)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle("是否取消订单");
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				initWebCancleOrder(orderId);
			}
		});
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder1.show();
	}

	/**
	 * Same confirmation pattern, run before confirming receipt.
	 */
	private void getOKWindows(final String orderId)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle("是否确认收货");
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				initWebShouHuo(orderId);
			}
		});
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder1.show();
	}

	/**
	 * Same confirmation pattern, run before deleting the order.
	 */
	private void getDeleteWindows(final String orderId)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle("是否删除订单");
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				initWebDelete(orderId);
			}
		});
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder1.show();
	}
}
