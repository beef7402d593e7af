/*
 * Binds a list of domestic-service orders to list rows and handles each row's action buttons.
 * getView fills a recycled row in three passes: getOrderType labels the order type, getOrderState
 * sets the status label and the two action images, and getOrderShow rewrites the amount fields.
 * Cancel, delete, finish and pay taps each start a background POST, and the reply comes back
 * through the handler field as message what 1 to 4. Cancel, delete and finish report success to
 * the caller's Handler as message 12. Pay opens the payment screen, using the orderId field that
 * was stored when the pay button was tapped.
 */
package com.cyrerel.shequ.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cyrerel.shequ.activity.FuGongZiActivity;
import com.cyrerel.shequ.activity.FuYaJinActivity;
import com.cyrerel.shequ.activity.House_OrderDetial;
import com.cyrerel.shequ.activity.JiaZhengPingJiaActivity;
import com.cyrerel.shequ.activity.PayMoney_JiaZhengActivity;
import com.cyrerel.shequ.activity.TemperyEmployFinishDetail;
import com.cyrerel.shequ.activity.TemperyEmployServiceDetail;
import com.cyrerel.shequ.bean.CommunityJiaZhengBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are driven only by the bean's status (1 to 7) and orderType (1 to 6); other values leave
 * the matching fields untouched.
 */
public class CommunityJiaZhengAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, build dialogs and toasts, start activities and read the base URL
	 * preference.
	 */
	private Context context;
	/**
	 * The caller's list, kept by reference rather than copied.
	 */
	private List<CommunityJiaZhengBean> list;
	/**
	 * Formats amounts with at least one integer digit and exactly two decimals, e.g. "3500"
	 * becomes "3500.00" and "0.5" becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Written when a status-5 pay button is tapped and read by handler case 3 to build the payment
	 * intent.
	 */
	private String orderId;
	/**
	 * Caller-owned Handler that gets an empty message 12 after a successful cancel, delete or
	 * finish.
	 */
	private Handler handlers;

	public CommunityJiaZhengAdapter(Context context,
			List<CommunityJiaZhengBean> list,Handler handlers) {
		this.context = context;
		this.list = list;
		this.handlers = handlers;
	}

	@Override
	public int getCount() {
		// Equivalent to list.size(); a null list would throw here.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	/**
	 * Recycled rows keep the texts and visibilities left by the bean they showed before, so every
	 * field that can differ between beans must be set again on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated with a null parent, and its view lookups are cached once in a
		// ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.communityjiazhengitem, null);

			holder.image_1 = (ImageView) convertView
					.findViewById(R.id.image_1);
			
			holder.image_2 = (ImageView) convertView
					.findViewById(R.id.image_2);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

			holder.tv_pay_state = (TextView) convertView
					.findViewById(R.id.tv_pay_state);
			
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			
			holder.tv_userNeed = (TextView) convertView.findViewById(R.id.tv_userNeed);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			holder.jiazheng_linear = (LinearLayout) convertView.findViewById(R.id.jiazheng_linear);
			holder.tv_haoandShi = (TextView) convertView.findViewById(R.id.tv_haoandShi);
			
			// This tag must be set before getOrderState runs, because that method reads the holder
			// back from the tag rather than taking it as a parameter.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final CommunityJiaZhengBean bean = list.get(position);
		
		// A null bean leaves the recycled row exactly as it was.
		if(bean != null){
			
			getOrderType(holder,bean);
			// getOrderShow runs after this call, so for any status other than 1 the tv_money and
			// tv_total_price texts it writes replace the ones set here.
			getOrderState(convertView, bean);
			
			holder.tv_time.setText(bean.getCreateTime());
			
			if(bean.getStatus() != 1){
				getOrderShow(holder, bean);
			}
			
			
			holder.tv_address.setText(bean.getUserCommunity());
			//去详情页
			holder.jiazheng_linear.setOnClickListener(new MyClicked(bean));
		}
		
		
		


		return convertView;
	}

	/*获取订单状态*/
	private void getOrderState(View convertView,final CommunityJiaZhengBean bean){
		// Each status branch sets the status label, picks the images and attaches their click
		// handlers, creating new listeners on every bind.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Status 1 ("processing") shows the order code in the money field and a single cancel
		// button.
		if(bean.getStatus() == 1){
			
			
			holder.tv_pay_state.setText("处理中");
			holder.tv_total.setVisibility(View.INVISIBLE);
			holder.tv_total_price.setVisibility(View.INVISIBLE);
			holder.tv_money.setVisibility(View.VISIBLE);
			holder.tv_money.setText(bean.getOrderCode());
			holder.tv_haoandShi.setText("");
			holder.image_1.setVisibility(View.INVISIBLE);
			holder.image_2.setVisibility(View.VISIBLE);
			holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_cancle));
			
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					// Asks for confirmation first; only the dialog's positive button sends the
					// cancel request.
					getCancleWindow(bean.getDomesticOrderId());
				}});
			
		}else if(bean.getStatus() == 2){
			
			// Status 2 ("awaiting service") offers one button that finishes the order.
			holder.tv_pay_state.setText("待服务");
			
			holder.image_1.setVisibility(View.INVISIBLE);
			holder.image_2.setVisibility(View.VISIBLE);
			holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_finish_ok));
			
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					// Sends the finish request at once, without a confirmation dialog.
					getFinishWindow(bean.getDomesticOrderId());
				}});
			
			
		}else if(bean.getStatus() == 3){
			
			// Status 3 ("accepted") offers the FuYaJinActivity button on image_1 and cancel on
			// image_2.
			holder.tv_pay_state.setText("已受理");
			holder.tv_money.setVisibility(View.VISIBLE);
			// An absent expectedSalary (null or "null") is left to getOrderShow.
			if(hasValue(bean.getExpectedSalary())){
				// A value other than null or "null" must parse as a double, so an empty string
				// throws here; e.g. "3500" gives "￥3500.00" followed by the pay unit text.
				holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getExpectedSalary()))+ bean.getPayUnit());
			}
			
			holder.image_1.setVisibility(View.VISIBLE);
			holder.image_2.setVisibility(View.VISIBLE);
			holder.image_1.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_fuyajin));
			holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_cancle));
			
			holder.image_1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Only the order id is passed; the deposit screen loads everything else
					// itself.
					Intent intent = new Intent(context, FuYaJinActivity.class);
					intent.putExtra("orderId", bean.getDomesticOrderId());
					context.startActivity(intent);
				}});
			
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					getCancleWindow(bean.getDomesticOrderId());
				}});
			
		}else if(bean.getStatus() == 4){
			// Status 4 ("awaiting selection") shows the same buttons as status 3.
			holder.tv_pay_state.setText("待选择");
			
			holder.tv_money.setVisibility(View.VISIBLE);
			if(hasValue(bean.getExpectedSalary())){
				holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getExpectedSalary()))+ bean.getPayUnit());
			}
			
			holder.image_1.setVisibility(View.VISIBLE);
			holder.image_2.setVisibility(View.VISIBLE);
			
			holder.image_1.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_fuyajin));
			holder.image_1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, FuYaJinActivity.class);
					intent.putExtra("orderId", bean.getDomesticOrderId());
					context.startActivity(intent);
				}});
			holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_cancle));
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					getCancleWindow(bean.getDomesticOrderId());
				}});
			
		}else if(bean.getStatus() == 5){
			// Status 5 ("awaiting payment") shows the service charge as the total and a pay-now
			// button.
			holder.tv_pay_state.setText("待支付");
			holder.tv_total.setVisibility(View.VISIBLE);

			if(bean.getServiceCharge() != null && !(bean.getServiceCharge().equals("null"))){
				// showText hides the view only for empty or "null" text, and the "￥" prefix means
				// neither case can occur from this call.
				showText("￥"+String.format("%.2f", Double.parseDouble(bean.getServiceCharge())), holder.tv_total_price);
			}
			
			
			if(bean.getSalary() != null && !(bean.getSalary().equals("null"))){
				holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getSalary()))
						+ bean.getSalaryUnit());
			}
			
			
			
			holder.image_1.setVisibility(View.INVISIBLE);
			holder.image_2.setVisibility(View.VISIBLE);
			holder.tv_total_price.setVisibility(View.VISIBLE);
			holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_paynow));
			
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Stored here because the asynchronous reply in handler case 3 has no other
					// way to learn which order was tapped.
					orderId = bean.getDomesticOrderId();
					
					initWebGetService(bean.getDomesticOrderId());
				}});
			
		}else if(bean.getStatus() == 6){
			// Status 6 ("order complete"): image_2 becomes the review button unless the order is
			// already assessed.
			holder.tv_pay_state.setText("订单完成");
			
			// Type 6 orders show the total amount with no unit and no wages button; the other
			// types show wages plus service charge; absent amounts are skipped here.
			if(bean.getOrderType() == 6){
				if(hasValue(bean.getServiceTotalAmount())){
					holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getServiceTotalAmount())));
				}
				holder.image_1.setVisibility(View.INVISIBLE);
			}else{
				if(hasValue(bean.getSalary())){
					holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getSalary()))
							+ bean.getSalaryUnit());
				}
				holder.tv_total.setVisibility(View.VISIBLE);
				
				holder.tv_total.setVisibility(View.VISIBLE);
				holder.tv_total_price.setVisibility(View.VISIBLE);
				if(hasValue(bean.getServiceCharge())){
					holder.tv_total_price.setText("￥"+df.format(Double.parseDouble(bean.getServiceCharge())));
				}
				
				holder.image_1.setVisibility(View.VISIBLE);
				holder.image_1.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_paymoney));
			}
			
			
			// An isAssessment of 1 removes the review button from the layout (GONE) instead of
			// just hiding it.
			if(bean.getIsAssessment() == 1){
				holder.image_2.setVisibility(View.GONE);
			}else{
				holder.image_2.setVisibility(View.VISIBLE);
				holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_pingjia));
			}
			
			holder.image_1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Debounce shared by all rows through one field: with lastClickTime 10000, a
					// tap at 11500 (1500 ms later) is ignored and a tap at 12001 (2001 ms later)
					// opens the screen; the first tap always passes because lastClickTime starts
					// at 0.
					long currentTime = Calendar.getInstance().getTimeInMillis();
					if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
					    lastClickTime = currentTime;
					    	Intent intent = new Intent(context, FuGongZiActivity.class);
							intent.putExtra("orderId", bean.getDomesticOrderId());
							intent.putExtra("integralRate", bean.getIntegralRate());
							context.startActivity(intent);
					}
				}});
			
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, JiaZhengPingJiaActivity.class);
					intent.putExtra("orderId", bean.getDomesticOrderId());
					context.startActivity(intent);
					
				}});
			
		}else if(bean.getStatus() == 7){
			// Status 7 ("order failed") hides the totals and offers only delete.
			holder.tv_pay_state.setText("订单失败");
			holder.tv_total.setVisibility(View.INVISIBLE);
			holder.tv_total_price.setVisibility(View.INVISIBLE);

			holder.image_1.setVisibility(View.INVISIBLE);
			holder.image_2.setVisibility(View.VISIBLE);
			holder.image_2.setImageDrawable(context.getResources().getDrawable(R.drawable.jiazheng_delete));
			
			holder.image_2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					getDeleteWindow(bean.getDomesticOrderId());
					
				}});
		}
		
	}
	
	/**
	 * Time in milliseconds of the last wages tap that was accepted; only the status-6 image_1
	 * listener reads or writes it.
	 */
	private long lastClickTime = 0;
	/**
	 * Minimum gap in milliseconds between two accepted wages taps.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 2000;
	
	/**
	 * Treats both Java null and the literal text "null" from the server as absent; an empty string
	 * counts as a value.
	 */
	private boolean hasValue(String value){
		return value != null && !value.equals("null");
	}
	
	/**
	 * Called from the worker thread; posting through handler makes its dispatchMessage dismiss the
	 * wait dialog before the toast runs on the handler's thread.
	 */
	private void postFailure(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "操作失败！", 1000).show();
			}
		});
	}
	
	/*获取订单明细*/
	private void getOrderShow(ViewHolder holder,CommunityJiaZhengBean bean) {
		
		// An absent service address clears the text so a recycled row does not show the previous
		// order's address.
		if(bean.getServiceAddress() == null || bean.getServiceAddress().equals("null")){
			holder.tv_haoandShi.setText("");
		}else{
			holder.tv_haoandShi.setText(bean.getServiceAddress());
		}
		
		if(bean.getSalary() == null || bean.getSalary().equals("null")){
			holder.tv_money.setText(""); 
		}else{
			holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getSalary())) + bean.getSalaryUnit());
		}
		
		// This check is the last write to tv_money, so the row ends up showing the expected salary
		// with its pay unit, or nothing when that value is absent.
		if(bean.getExpectedSalary() == null || bean.getExpectedSalary().equals("null")){
			holder.tv_money.setText(""); 
		}else{
			holder.tv_money.setText("￥"+df.format(Double.parseDouble(bean.getExpectedSalary()))+ bean.getPayUnit());
		}
		
		// The service charge takes priority; the service total amount is shown only when there is
		// no charge, and the total label is hidden only when both are absent.
		if(bean.getServiceCharge() == null || bean.getServiceCharge().equals("null")){
			if(bean.getServiceTotalAmount() == null || bean.getServiceTotalAmount().equals("null")){
				holder.tv_total.setVisibility(View.INVISIBLE);
				holder.tv_total_price.setText("");
			}else{
				holder.tv_total.setVisibility(View.VISIBLE);
				holder.tv_total_price.setVisibility(View.VISIBLE);
				holder.tv_total_price.setText("￥" + String.format("%.2f",Double.parseDouble(bean.getServiceTotalAmount())));
			}
		}else{
			holder.tv_total.setVisibility(View.VISIBLE);
			holder.tv_total_price.setVisibility(View.VISIBLE);
			holder.tv_total_price.setText("￥" + String.format("%.2f",Double.parseDouble(bean.getServiceCharge())));
		}
		
		
	}
	
	/**
	 * Either sets the text or hides the view; it never makes the view visible again.
	 */
	private void showText(String text,TextView textView){
		if(text.length() == 0 || text.equals("null")){
			textView.setVisibility(View.GONE);
		}else{
			textView.setText(text);
		}
		
	}
	
	
	/*获取订单类型*/
	private void getOrderType(ViewHolder holder,CommunityJiaZhengBean bean){
		// Maps orderType 1 to 6 to a label; any other value leaves the recycled row's old label in
		// place.
		if(bean.getOrderType() == 1){
			holder.tv_userNeed.setText("请长期钟点工");
		}else if(bean.getOrderType() == 2){
			holder.tv_userNeed.setText("住家保姆");
		}else if(bean.getOrderType() == 3){
			holder.tv_userNeed.setText("看护老人");
		}else if(bean.getOrderType() == 4){
			holder.tv_userNeed.setText("育儿嫂");
		}else if(bean.getOrderType() == 5){
			holder.tv_userNeed.setText("月嫂");
		}else if(bean.getOrderType() == 6){
			holder.tv_userNeed.setText("临时钟点工");
		}
	}

	/**
	 * Caches the row's views so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		private ImageView image_1;
		private ImageView image_2,iv_image;
		private TextView tv_pay_state;
		private TextView tv_time,tv_userNeed,tv_money,tv_address,tv_total,tv_total_price,tv_date;
		private LinearLayout jiazheng_linear;
		private TextView tv_haoandShi;
		
	}

	/**
	 * Public, so a caller can also open the cancel confirmation for any order id.
	 */
	public void getCancleWindow(final String id) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否取消订单");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {

				initWebCancle(id);
			}});
		
		// The negative button only closes the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}});
		
		builder.show();
	}
	
	/**
	 * Holds the bean the row was bound to, so a tap opens the detail screen for the order shown at
	 * that time.
	 */
	private class MyClicked implements View.OnClickListener{

		private CommunityJiaZhengBean bean;
		public MyClicked(CommunityJiaZhengBean bean) {
			this.bean = bean;
		}
		
		@Override
		public void onClick(View v) {
			
			// Orders that are processing (status 1) open nothing; those awaiting service open the
			// service detail screen.
			if(bean.getStatus() == 2){//待服务
				Intent intent = new Intent(context,TemperyEmployServiceDetail.class);
				intent.putExtra("orderId", bean.getDomesticOrderId());
				context.startActivity(intent);
			}else if(bean.getStatus() == 1){//处理中
				
			}else{
				// For every other status, type 6 orders open the finish detail screen and all
				// other types open the general detail screen with status, type and integralRate.
				if(bean.getOrderType() == 6){//临时订单完成详情
					
					Intent intent = new Intent(context,TemperyEmployFinishDetail.class);
					intent.putExtra("orderId", bean.getDomesticOrderId());
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, House_OrderDetial.class);
					intent.putExtra("orderId", bean.getDomesticOrderId());
					intent.putExtra("state", bean.getStatus());
					intent.putExtra("type", bean.getOrderType());
					intent.putExtra("integralRate", bean.getIntegralRate());
					context.startActivity(intent);
				}
				
			}

		}}
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that constructs the adapter.
	 */
	Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {

			// Runs before any message or posted Runnable is handled, so every reply, including
			// postFailure's, dismisses the wait dialog.
			DailogShow.dismissWaitDialog();
			super.dispatchMessage(msg);
			
			switch (msg.what) {
			// Reply to a cancel request; a code of 1 reports message 12 to the caller, and any
			// other code shows the server's msg text.
			case 1:
				
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getInt("code") == 1){
						handlers.sendEmptyMessage(12);
						Toast.makeText(context, "操作成功！", 1000).show();;
					}else{
						Toast.makeText(context, json.getString("msg"), 1000).show();;
					}
					
				} catch (JSONException e) {
					// A reply that is not JSON with an int code is only logged, and the user sees
					// no toast.
					e.printStackTrace();
				}
				
				
				break;
			// Reply to a delete request, handled in the same way as a cancel reply.
			case 2:
				
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getInt("code") == 1){
						handlers.sendEmptyMessage(12);
						Toast.makeText(context, "操作成功！", 1000).show();;
					}else{
						Toast.makeText(context, json.getString("msg"), 1000).show();;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				break;
			// Reply to a pay-service-fee request; a code of 1 opens the payment screen using
			// amounts from the data object.
			case 3:
				
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getInt("code") == 1){
						JSONObject data = json.getJSONObject("data");
						Intent intent = new Intent(context, PayMoney_JiaZhengActivity.class);
						// Taken from the field set on tap, not from the reply.
						intent.putExtra("orderId", orderId);
						intent.putExtra("payAmount", data.getString("serviceCharge"));
						intent.putExtra("totalIntegration", data.getInt("totalIntegration"));
						intent.putExtra("transType", 2);
						context.startActivity(intent);
						
					}else{
						Toast.makeText(context, "操作失败！", 1000).show();;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// Reply to a finish request, handled in the same way as a cancel reply.
			case 4:
				
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if(json.getInt("code") == 1){
						handlers.sendEmptyMessage(12);
						Toast.makeText(context, "操作成功！", 1000).show();;
					}else{
						Toast.makeText(context, json.getString("msg"), 1000).show();;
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
	
	/**
	 * Sends the cancel POST; the reply arrives as message what 1.
	 */
	private void initWebCancle(final String id) {
		
		// When offline, only a toast is shown and no wait dialog is opened, so there is nothing to
		// dismiss later.
		if(!HttpUtil.isCheckNet(context.getApplicationContext())){
			HttpUtil.showToast(context, "请检查网络连接");
			return;
		}else{
			DailogShow.showWaitDialog(context);
		}
		
		// The blocking HTTP call runs off the calling thread, and only the message is handed back
		// through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Header[] headers = HttpUtil.getHeader(context);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					
					// The endpoint is the base URL stored under USER_APP_BASE_URL with the path
					// appended.
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context) + "domestic/cancelOrder", headers, parameters);
					// A null response sends no message at all.
					if(response != null){
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
						
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Network and protocol failures go through postFailure, which dismisses the
					// dialog and shows a generic failure toast.
					postFailure();
				} catch (IOException e) {
					e.printStackTrace();
					postFailure();
				}
				
			}
		}).start();
	}

	/**
	 * The order is deleted only after the user confirms in this dialog.
	 */
	private void getDeleteWindow(final String id) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否删除订单");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				initWebDelete(id);
			}});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}});
		
		builder.show();
	}
	
	/**
	 * Sends the delete POST by the same steps as initWebCancle; the reply arrives as message what
	 * 2.
	 */
	private void initWebDelete(final String id) {
		
		if(!HttpUtil.isCheckNet(context.getApplicationContext())){
			HttpUtil.showToast(context, "请检查网络连接");
			return;
		}else{
			DailogShow.showWaitDialog(context);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Header[] headers = HttpUtil.getHeader(context);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context) + "domestic/deleteOrder", headers, parameters);
					if(response != null){
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = response;
						handler.sendMessage(msg);
						
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure();
				} catch (IOException e) {
					e.printStackTrace();
					postFailure();
				}
				
			}
		}).start();
	}
	
	/**
	 * Sends the pay-service-fee POST; the reply arrives as message what 3, and the payment screen
	 * opens only from that reply.
	 */
	private void initWebGetService(final String id) {
		
		if(!HttpUtil.isCheckNet(context.getApplicationContext())){
			HttpUtil.showToast(context, "请检查网络连接");
			return;
		}else{
			DailogShow.showWaitDialog(context);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Header[] headers = HttpUtil.getHeader(context);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context) + "domestic/confirmPayServiceFee", headers, parameters);
					if(response != null){
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						handler.sendMessage(msg);
						
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure();
				} catch (IOException e) {
					e.printStackTrace();
					postFailure();
				}
				
			}
		}).start();
	}
	
	/**
	 * Sends the finish POST straight away without showing a dialog; the reply arrives as message
	 * what 4.
	 */
	private void getFinishWindow(final String id) {
		
		if(!HttpUtil.isCheckNet(context.getApplicationContext())){
			HttpUtil.showToast(context, "请检查网络连接");
			return;
		}else{
			DailogShow.showWaitDialog(context);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Header[] headers = HttpUtil.getHeader(context);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("orderId", id);
				try {
					
					String response = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", context) + "domestic/finishTempDomesticOrder", headers, parameters);
					if(response != null){
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = response;
						handler.sendMessage(msg);
						
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure();
				} catch (IOException e) {
					e.printStackTrace();
					postFailure();
				}
				
			}
		}).start();
	}

}
