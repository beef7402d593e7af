/*
 * Fills logistics rows from a list of DeliveryInfoBean, showing time, courier name, tracking
 * number, courier logo and a status text. getView reuses rows through Holder and loads the logo
 * with cached, rounded-corner image options. It hands each entry's status code to chose, which
 * sets the label.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.DeliveryInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 物流详情
 */
public class DeliveryInfoAdapter extends BaseAdapter
{
	/**
	 * Held by reference; getCount reads its size directly, so the list must be non-null.
	 */
	private List<DeliveryInfoBean> list;
	private Context context;
	/**
	 * Created once from the constructor's context and reused for every row.
	 */
	private LayoutInflater inflate;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public DeliveryInfoAdapter(List<DeliveryInfoBean> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
		inflate = LayoutInflater.from(context);
		initOption();
	}

	@Override
	public int getCount()
	{
		return list.size();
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

	/**
	 * deliveryinfo_item is inflated only when no recycled row is offered. Every field, including
	 * the status text set through chose, is rewritten on each bind, so a reused row shows nothing
	 * from its previous entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = inflate.inflate(R.layout.deliveryinfo_item, null);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		holder.tv_date.setText(list.get(position).getCreateTime());
		holder.tv_type.setText(list.get(position).getExpressCompanyName());
		holder.tv_order.setText(list.get(position).getExpressNo());
		loader.displayImage(list.get(position).getLogoUrl(), holder.iv_img, options);
		chose(holder, list.get(position).getOrderStatus());
		return convertView;
	}

	/**
	 * One instance per inflated row, kept in that row's tag.
	 */
	class Holder
	{
		private TextView tv_info;
		private TextView tv_date;
		private TextView tv_type;
		private TextView tv_order;
		private ImageView iv_img;
	}

	/**
	 * Called from the constructor, so options and loader exist before the first getView. Images
	 * show no_pic while loading, for an empty URI or on failure.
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
	 * Maps delivery state to the status text: 1 arrived at station, 2 signed for, 3 refused. Other
	 * values clear the text.
	 */
	private void chose(Holder holder, int state)
	{
		switch (state)
		{
		case 1:
			holder.tv_info.setText("已到站");
			break;
		case 2:
			holder.tv_info.setText("已签收");
			break;
		case 3:
			holder.tv_info.setText("已拒收");
			break;
		default:
			holder.tv_info.setText("");
			break;
		}
	}

}
