/*
 * Lists parcel orders with their creation time, community, floor and room, and sets each row's
 * status text, amount, phone icon and action button from the order's status code. Status 1 offers
 * cancelling with a required reason, status 2 offers payment through PayMoney_KeyDeliveryActivity
 * and dialing the stored service number, and statuses 3 and 4 offer deletion after a confirmation.
 * Cancel and delete requests run on worker threads and post to express/cancelOrder or
 * express/delete. Their replies return through handler, which sends 11 to the owner's handlers on
 * success. Tapping a row opens KeyDeliverDetailsActivity unless the order's status is 1.
 */
package com.cyrerel.shequ.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.KeyDeliverDetailsActivity;
import com.cyrerel.shequ.activity.PayMoney_KeyDeliveryActivity;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.view.ContainsEmojiEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代收快递adapter
 */
public class KeyDeliveryAdapter extends BaseAdapter{
	private Context context;
	private List<OrderListDZFBean> list;
	/**
	 * Owner's handler; it receives message 11 when a cancel or delete reply has code 1.
	 */
	private Handler handlers;
	public KeyDeliveryAdapter(Context context,List<OrderListDZFBean> list,Handler handlers){
		this.context=context;
		this.list=list;
		this.handlers=handlers;
	}
	@Override
	public int getCount() {
		// This evaluates to list.size() in every case.
		return list.size()>0?list.size():0;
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
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.key_delivery_item, null);
			holder=new ViewHolder();
			holder.linear_keydelivery=(LinearLayout) convertView.findViewById(R.id.linear_keydelivery);//整条订单
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);//订单状态
			holder.tv_order_time=(TextView) convertView.findViewById(R.id.tv_order_time);//下单时间
			holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);//订单地址（小区／房间号）
			holder.tv_pays=(TextView) convertView.findViewById(R.id.tv_pays);//"支付金额："
			holder.tv_pay=(TextView) convertView.findViewById(R.id.tv_pay);//支付金额
			holder.iv_phone=(ImageView) convertView.findViewById(R.id.iv_phone);//打电话给服务管家
			holder.order_btn=(ImageView) convertView.findViewById(R.id.order_btn);//订单操作
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// getView is only called for positions below getCount, so this test passes whenever a row
		// is bound.
		if(list.size()>0){
			OrderListDZFBean bean=list.get(position);
			//为textview赋值
			holder.tv_order_time.setText(bean.getCreateTime());
			// For example, community "X", floor 3 and room 201 give "X 3号    201室".
			holder.tv_address.setText(bean.getCommunityName()+" "+bean.getFloorNum()+"号    "+bean.getRoomNum()+"室");
			// Each of statuses 1 to 4 sets the visibility of the amount labels and the phone icon,
			// so a recycled row does not keep the previous order's state.
			getOrderStatus(holder,bean);
			//点击事件
			holder.linear_keydelivery.setOnClickListener(new MyClicked(bean));
		}
		return convertView;
	}
	private class ViewHolder{
		LinearLayout linear_keydelivery;
		TextView tv_state,tv_order_time,tv_address,tv_pays,tv_pay;
		ImageView iv_phone,order_btn;		
	}
	/**
	 * 根据订单状态设置显示和操作
	 * @param holder
	 * @param bean
	 */
	private void getOrderStatus(ViewHolder holder,final OrderListDZFBean bean){
		// Each branch replaces the button image and its click listener, so a recycled row's old
		// action is dropped.
		switch (bean.getOrderStatus()) {
		case 1://居管处理中
			holder.tv_state.setText("处理中");
			showKongJian(holder);			
			holder.order_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_cancelor));
			holder.order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCancleWindows(bean.getCollectParcelOrderId());
				}
			});
			break;
		case 2://待支付
			holder.tv_state.setText("待支付");
			// An amount of 0 hides both amount labels. Otherwise the amount is shown with two
			// decimals, so 12.5 becomes "￥12.50".
			if(bean.getOrderAmount()!=0){
				holder.tv_pays.setVisibility(View.VISIBLE);
				holder.tv_pay.setVisibility(View.VISIBLE);
				holder.tv_pay.setText("￥"+String.format("%.2f", bean.getOrderAmount()));
			}else{
				holder.tv_pays.setVisibility(View.INVISIBLE);
				holder.tv_pay.setVisibility(View.INVISIBLE);
			}
			// The phone icon appears only when a service number is stored. The number is read
			// again at click time, so the latest stored value is dialed.
			if(TextUtils.isEmpty(SharePreferenceUtils.readUser("serviceTel", context))){
				holder.iv_phone.setVisibility(View.INVISIBLE);
			}else{
				holder.iv_phone.setVisibility(View.VISIBLE);
				holder.iv_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:"+SharePreferenceUtils.readUser("serviceTel", context))));
					}
				});
			}
			holder.order_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_zhifuor));
			holder.order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,PayMoney_KeyDeliveryActivity.class);
					intent.putExtra("orderId", bean.getCollectParcelOrderId());
					intent.putExtra("payMoney", bean.getOrderAmount());
					context.startActivity(intent);
				}
			});
			break;
		case 3://已完成
			holder.tv_state.setText("订单完成");
			holder.iv_phone.setVisibility(View.INVISIBLE);
			holder.tv_pays.setVisibility(View.VISIBLE);
			holder.tv_pay.setVisibility(View.VISIBLE);
			holder.tv_pay.setText("￥"+String.format("%.2f", bean.getOrderAmount()));
			holder.order_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_deleteor));
			holder.order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getWindows(bean.getCollectParcelOrderId());
				}
			});
			break;
		case 4://已失败
			holder.tv_state.setText("订单失败");
			showKongJian(holder);
			holder.order_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.chao_deleteor));
			holder.order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getWindows(bean.getCollectParcelOrderId());
				}
			});
			break;
		}
	}
	/**
	 * Hides the amount label, the amount and the phone icon for statuses that have nothing to pay
	 * or call.
	 */
	private void showKongJian(ViewHolder holder){
		holder.tv_pays.setVisibility(View.INVISIBLE);
		holder.tv_pay.setVisibility(View.INVISIBLE);
		holder.iv_phone.setVisibility(View.INVISIBLE);
	}
	/**
	 * 订单状态为已完成/已失败的可以删除订单
	 */
	private void getWindows(final String orderId){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);  
		builder1.setTitle("是否删除订单");  
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		    	 initWebDelete(orderId);
		     }
		 });  
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		     }  
		 });   
		builder1.show();
	}
	/**
	 * 取消订单，需填写原因
	 */
	private void getCancleWindows(final String orderId){
		// The inflated layout supplies the reason field pass_edits that the positive button reads.
		final View textEntryView = LayoutInflater.from(context).inflate(R.layout.pay_cancle_layout, null);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);  
		builder1.setTitle("请填写取消订单原因");  
		builder1.setView(textEntryView);
		builder1.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		    	  ContainsEmojiEditText pass_edit=(ContainsEmojiEditText) textEntryView.findViewById(R.id.pass_edits);
		    	  String pass=pass_edit.getText().toString().trim();
		    	  // An empty or all-blank reason only shows a toast, and no request is sent;
		    	  // tapping the button still closes the dialog, so the user must open it again.
		    	  if(TextUtils.isEmpty(pass)){
		    		  Toast.makeText(context, "请输入取消订单原因！", 1000).show();
		    	  }else{
		    		  initWebCancle(orderId,pass);
		    	  }
		     }
		 });  
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		     }  
		 });   
		builder1.show();
	}

	/**
	 * Sends the order id and the reason; a reply arrives as message 1, and a failed request as
	 * message 3.
	 */
	private void initWebCancle(final String id,final String concelReason){
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object > parm = new HashMap<String, Object>(1);
				parm.put("orderId", id);
				parm.put("concelReason", concelReason);
				String url=SharePreferenceUtils.read("USER_APP_BASE_URL", context)
						+"express/cancelOrder";
				String body;
				try {
					body = HttpUtil.post(url, header, parm);
					if (body != null) {
						Message msg=handler.obtainMessage();
						msg.what=1;
						msg.obj=body;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	/**
	 * A reply arrives as message 2, and a failed request as message 3, the same code the cancel
	 * path uses.
	 */
	private void initWebDelete(final String id){
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object > parm = new HashMap<String, Object>(1);
				parm.put("orderId", id);
				String url=SharePreferenceUtils.read("USER_APP_BASE_URL", context)
						+"express/delete";
				String body;
				try {
					body = HttpUtil.post(url, header, parm);
					if (body != null) {
						Message msg=handler.obtainMessage();
						msg.what=2;
						msg.obj=body;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	private int i;
	/**
	 * The wait dialog is closed before any message is handled. Cancel (1) and delete (2) replies
	 * are parsed the same way, and a body whose "code" is 1 counts as success.
	 */
	Handler handler=new Handler(){
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 3:
				Toast.makeText(context, "操作失败！", 1000).show();
				break;
			case 1:
			case 2:
				try {
					JSONObject json=new JSONObject(msg.obj.toString());
					if(json.getInt("code")==1){
						// The owner is notified before the toast, so it can react to the changed
						// order.
						handlers.sendEmptyMessage(11);
						Toast.makeText(context, "操作成功！", 1000).show();
					}else{
						Toast.makeText(context, "操作失败！", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * 点击跳转到详情页
	 *
	 */
	private class MyClicked implements View.OnClickListener{
		private OrderListDZFBean bean;
		public MyClicked(OrderListDZFBean bean){
			this.bean=bean;
		}
		@Override
		public void onClick(View v) {
			// Orders still in status 1 do not open the details page, so tapping the row does
			// nothing.
			if(bean.getOrderStatus()!=1){
				Intent intent=new Intent(context,KeyDeliverDetailsActivity.class);
				intent.putExtra("orderId", bean.getCollectParcelOrderId());
				intent.putExtra("orderStatus", bean.getOrderStatus());
				context.startActivity(intent);
			}
		}
	}
}
