/*
 * Binds recommended product beans to rows. Each row shows the product image as its background, the
 * points, the name, and two prices with two decimals. Every row's cart icon keeps its position as
 * a tag. Tapping it posts that product to shoppingCart/add on a worker thread. handler2 receives
 * the reply on the main thread, toasts the server's msg, and when the code is 1 sends empty
 * message 0 to the Handler the owner passed in, so the owner can react to the addition.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.CaiNiXiHuanBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiNiXiHuanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CaiNiXiHuanBean> list;
	/**
	 * The owner's handler; after a successful add it gets only empty message 0.
	 */
	private Handler mhandler;
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Index of the last tapped cart icon, written by ImgOnClick; it is separate from the position
	 * parameter of getView.
	 */
	private int position;

	public CaiNiXiHuanAdapter(Context context, List<CaiNiXiHuanBean> list,
			Handler mhandler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mhandler = mhandler;
		initOption();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			// Inflated with a null parent, so the root's layout params are not applied from a
			// parent.
			view = inflater.inflate(R.layout.cainixihuan, null);
			holder.ll_img = (LinearLayout) view.findViewById(R.id.ll_img);
			holder.tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);

			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_mprice = (TextView) view.findViewById(R.id.tv_mprice);
			holder.tv_saleprice = (TextView) view.findViewById(R.id.tv_saleprice);
			holder.iv_che = (ImageView) view.findViewById(R.id.iv_che);
			// One listener per inflated row stays across recycling; it reads the icon's tag at
			// click time, so it follows whatever item the row now shows.
			holder.iv_che.setOnClickListener(new ImgOnClick());
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Recycled rows must point at their current item
		holder.iv_che.setTag(position);
		CaiNiXiHuanBean bean = list.get(position);
		// BgViewAware makes the loader set the image as the LinearLayout's background instead of
		// an ImageView source.
		loader.displayImage(bean.getImg(), new BgViewAware(holder.ll_img),
				options);

		holder.tv_jifen.setText(bean.getJifen() + "积分");
		
		holder.tv_name.setText(bean.getName());
		// "%.2f" uses the default locale, so a price of 12.5 becomes "12.50元".
		holder.tv_mprice.setText(String.format("%.2f", list.get(position).getMprice())+"元");
		holder.tv_saleprice.setText(String.format("%.2f", list.get(position).getSaleprice())+"元");
		
		return view;
	}

	public void initOption() {
		// Shows no_pic while loading, for an empty URI and on failure, and caches in memory and on
		// disk. RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.no_pic)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				// 设置图片的缩放类型
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// The shared ImageLoader singleton; displayImage needs it to have been configured with
		// init first.
		loader = ImageLoader.getInstance();

	}

	class Holder {
		private LinearLayout ll_img;
		private TextView tv_jifen;
		private TextView tv_name;
		private TextView tv_mprice;
		private TextView tv_saleprice;
		private ImageView iv_che;

	}

	// Shows the loaded image as the view's background
	private class BgViewAware extends ViewAware {

		public BgViewAware(View imageView) {
			super(imageView);
		}

		/**
		 * Passes checkActualViewSize through to ViewAware, which decides whether the view's
		 * measured size is used for decoding.
		 */
		public BgViewAware(View imageView, boolean checkActualViewSize) {
			super(imageView, checkActualViewSize);
		}

		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			// A background drawable is stretched to the row's bounds.
			view.setBackgroundDrawable(drawable);
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			Drawable drawable;
			// Wrapping the bitmap with the view's Resources gives the drawable the screen density.
			drawable = new BitmapDrawable(view.getResources(), bitmap);
			view.setBackgroundDrawable(drawable);
		}

	}

	private final class ImgOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The Integer tag written in getView, unboxed to the row index.
			position = (Integer) v.getTag();
			initWeb(list.get(position).getProductId());
		}

	}

	/**
	 * Posts the product id, a count of "1" and type 1 to shoppingCart/add off the main thread;
	 * a non-null reply reaches handler2 as message 0, anything else as message 1.
	 */
	public void initWeb(final String id) {
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(context);
				Map<String, Object> params = new HashMap<String, Object>();
				// The count is sent as the string "1" and the type as the integer 1.
				params.put("productId", id);
				params.put("productCount", "1");
				params.put("type", 1);
				try {
					String json = HttpUtil.post(
							SharePreferenceUtils.read("USER_APP_BASE_URL",
									context) + "shoppingCart/add", headers,
							params);
					// A null reply and both caught exceptions become message 1. handler2 has no
					// case for 1, so it only closes the wait dialog.
					if (json != null) {
						Message message = handler2.obtainMessage();
						message.what = 0;
						message.obj = json;
						handler2.sendMessage(message);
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
	 * Handles the add-to-cart reply on the main thread: dismisses the wait
	 * dialog, shows the returned message and notifies the owner on success.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Runs for every message, so the wait dialog opened by initWeb always closes.
			DailogShow.dismissWaitDialog();
			JSONObject jsonObject = null;
			switch (msg.what) {
			case 0:
				String json = msg.obj.toString();
				try {
					jsonObject = new JSONObject(json);
					// The server's msg is toasted before the code is checked, so it appears on
					// both success and refusal.
					Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					if (jsonObject.getInt("code") == 1) {
						// Only code 1 notifies the owner.
						mhandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
