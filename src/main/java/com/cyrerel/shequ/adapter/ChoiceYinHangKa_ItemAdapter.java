/*
 * Lists bank cards by bank name and a "尾号…储蓄卡" tail line. Tapping a row ticks its checkbox and
 * starts TiXianActivity with that card's id, bank name and tail. It then finishes the hosting
 * activity. The context must therefore be an Activity, because the click handler casts it.
 */
package com.cyrerel.shequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.TiXianActivity;
import com.cyrerel.shequ.bean.YinHangKaItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChoiceYinHangKa_ItemAdapter extends BaseAdapter {
	private List<YinHangKaItemBean> list;
	private Context context;
	private LayoutInflater inflate;
	
	private ImageLoader loader;
	private DisplayImageOptions options;
	private int check = 1;
	public int	choiseId;
	public int	temp;
	public ChoiceYinHangKa_ItemAdapter(List<YinHangKaItemBean> list,Context context) {
		this.list = list;
		this.context = context;
	    inflate	= LayoutInflater.from(context);
	    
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
		Holder hoder;
		if (view == null) {
			hoder	= new Holder();
			// Inflated with a null parent, so parent layout params are not applied.
			view	= inflate.inflate(R.layout.choice_yinhangka_item, null);
			hoder.tv_card	= (TextView) view.findViewById(R.id.tv_card);
			hoder.tv_dec	= (TextView) view.findViewById(R.id.tv_dec);
			
			hoder.iv_img	=  (ImageView) view.findViewById(R.id.iv_img);
			
			
			// The row's checkbox has the view id iv_go.
			hoder.cb_img	= (CheckBox) view.findViewById(R.id.iv_go);
			hoder.choice_linear = (LinearLayout) view.findViewById(R.id.choice_linear);
			
			
			view.setTag(hoder);

		} else {
			hoder = (Holder) view.getTag();
		}
		
		// The click listener is set again on every bind, so a recycled row opens the card at its
		// current position.
		clickLinear(hoder,position);
		hoder.tv_card.setText(list.get(position).getBankName());
		// For a getCardTail() of "1234" this shows "尾号1234储蓄卡".
		hoder.tv_dec.setText("尾号"+list.get(position).getCardTail()+"储蓄卡");
		
		return view;
	}
	
	
	class Holder {
		private TextView tv_card;
		private TextView tv_dec;
		private ImageView iv_img;
		private LinearLayout	choice_linear;
		private CheckBox cb_img;
		
	}
	private void clickLinear(final Holder	hoder, final int position){
		hoder.choice_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The box is ticked just before this screen starts the next one and finishes.
				hoder.cb_img.setChecked(true);
				Intent intent	= new Intent(context,TiXianActivity.class);
				// TiXianActivity receives getId() as "userId", getBankName() as "bankName" and
				// getCardTail() as "card".
				intent.putExtra("userId", list.get(position).getId());
				intent.putExtra("bankName", list.get(position).getBankName());
				intent.putExtra("card", list.get(position).getCardTail());
				// After starting TiXianActivity the host is finished through a cast to Activity,
				// which throws ClassCastException if the adapter got any other Context.
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});
	}
}
