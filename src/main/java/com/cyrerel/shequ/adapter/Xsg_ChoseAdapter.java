/*
 * Binds a list of TemperyEmployBean workers to checkable rows that show name, detail, a star image
 * and a rounded portrait loaded through Universal Image Loader. Selection state lives in a static
 * HashMap keyed by list position. The constructor fills it with false, and each row's
 * CheckBoxListener updates it. After every check change, the listener builds a fresh list of
 * selected workers and sends it to the supplied Handler as message what 0. Because the map is
 * static and the constructor replaces it, creating a new adapter discards the selection held by
 * any earlier one.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.TemperyEmployBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Xsg_ChoseAdapter extends BaseAdapter{
	private List<TemperyEmployBean> list;
	private List<TemperyEmployBean> returnList;
	private Context context;
	/**
	 * Static, so every instance shares one map. It is keyed by position rather than by worker, so
	 * reordering the list moves the checks onto other workers.
	 */
	private static HashMap<Integer, Boolean> havechosed; 
	private LayoutInflater inflate;
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Gets a message after every check change and is used without a null check, so it must not be
	 * null.
	 */
	private Handler mhandler;
	
     public Xsg_ChoseAdapter(List<TemperyEmployBean> list,Context context,Handler handler) {
    	this.list=list;
    	this.context=context;
    	
    	this.mhandler = handler;
    	initOption();
    	inflate=LayoutInflater.from(context);
    	// The map must exist before initDate runs, because initDate writes into it through the
    	// static getter.
    	havechosed = new HashMap<Integer, Boolean>();
    	initDate();
    }
	  // 初始化  设置所有item都为未选择  
    private void initDate(){
        // Every position needs an entry because getView and chosenWorkers unbox the value, and a
        // missing key throws NullPointerException. Items added to the list after construction get
        // no entry.
        for(int i=0;i<list.size();i++){
            getHavechosed().put(i, false);              
        }
    }
    public static HashMap<Integer, Boolean> getHavechosed() {
        return havechosed;
    }
 
    /**
     * A map passed in here must hold a value for each position from 0 to getCount()-1, the same
     * rule initDate sets up.
     */
    public static void setHavechosed(HashMap<Integer, Boolean> havechosed) {
        Xsg_ChoseAdapter.havechosed = havechosed;
    }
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=inflate.inflate(R.layout.temperyemploy_choseitem, null);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_detail=(TextView)convertView.findViewById(R.id.tv_detail);
			holder.iv_head=(ImageView)convertView.findViewById(R.id.iv_head);
			holder.cb_chose=(CheckBox)convertView.findViewById(R.id.cb_chose);
			holder.iv_star=(ImageView)convertView.findViewById(R.id.iv_star);
			holder.ll_starmount = (LinearLayout)convertView.findViewById(R.id.ll_starmount);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getWorkerName());
		holder.tv_detail.setText(list.get(position).getDetail());
		// The listener reads the position from this tag instead of capturing it, so a recycled row
		// reports the position it currently shows.
		holder.cb_chose.setTag(position);
		// The row background changes only inside this listener. On a recycled row, setChecked
		// fires the listener only when the box's old state differs from the stored value.
		holder.cb_chose.setOnCheckedChangeListener(new CheckBoxListener(convertView));
		holder.cb_chose.setChecked(getHavechosed().get(position));
		setStar(holder.iv_star,list.get(position).getServiceStar());
		// setAlpha takes 0 to 255, so 100 leaves the star strip background about 39% opaque.
		holder.ll_starmount.getBackground().setAlpha(100);
		// Loads asynchronously with the options from initOption. resetViewBeforeLoading clears a
		// recycled row's old portrait first.
		loader.displayImage(list.get(position).getPortraitUrl(), holder.iv_head,options);
		return convertView;
	}
	//获取已选择数量
	private int chosenCount() {
		int total = 0;
		for(int i=0;i<list.size();i++){
			if (getHavechosed().get(i)) {
				total++;
			}
		}
		return total;
	}
	/**
	 * Builds new beans that carry only workTimeId and domesticWorkerId, in list order, so every
	 * other field is null or 0. A new list is made on each call, so the Handler gets a snapshot.
	 */
	private List<TemperyEmployBean> chosenWorkers(){
		List<TemperyEmployBean> returnList= new ArrayList<TemperyEmployBean>();
	
		for(int i=0;i<list.size();i++){
			if (getHavechosed().get(i)) {
				TemperyEmployBean bean =new TemperyEmployBean();
				bean.setWorkTimeId(list.get(i).getWorkTimeId()); 
				bean.setDomesticWorkerId(list.get(i).getDomesticWorkerId());
				returnList.add(bean);
			}
		}
		return returnList;
	}

	private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener{
		/**
		 * The row this checkbox belongs to, kept so its background can follow the check state.
		 */
		private View view;
		private CheckBoxListener(View view){
			this.view=view;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int positon=(Integer)buttonView.getTag();
			getHavechosed().put(positon, isChecked);
			if (isChecked) {
				view.setBackground(context.getResources().getDrawable(R.drawable.rect_shape_xsg));
			}else{
				view.setBackground(context.getResources().getDrawable(R.drawable.unrect_shape_xsg));
			}
			// Sends the whole current selection, not just the item that changed, so the receiver
			// can replace what it held.
			mhandler.sendMessage(mhandler.obtainMessage(0, chosenWorkers()));
		}
		
	}
	class Holder{
		private TextView tv_name,tv_detail;
		private ImageView iv_head,iv_star;
		private CheckBox cb_chose;
		private LinearLayout ll_starmount;
	}
	/**
	 * Only values 1 to 5 set an image. Any other value, such as 0, leaves the ImageView unchanged,
	 * so a recycled row keeps the previous item's stars.
	 */
	private void setStar(ImageView imageView, int num) {
		switch (num) {
		case 1:
			imageView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.xingxing1));
			break;

		case 2:
			imageView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.xingxing2));
			break;

		case 3:
			imageView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.xingxing3));
			break;

		case 4:
			imageView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.xingxing4));
			break;

		case 5:
			imageView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.xingxing5));
			break;
		}
	}
	/**
	 * Must run before getView, which uses options and loader. The same placeholder appears while
	 * loading, for an empty URI and on failure. RGB_565 uses 2 bytes per pixel, and
	 * RoundedBitmapDisplayer(20) rounds corners with radius 20.
	 */
	private void initOption() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_aunt)
				.showImageForEmptyUri(R.drawable.empty_aunt)
				.showImageOnFail(R.drawable.empty_aunt)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		loader = ImageLoader.getInstance();
	}
}
