/*
 * Backs a list of saved addresses, one row per entry of list, with a checkbox marking the default
 * that reads its state from the parallel flag list listmoren. Edit opens EditAddressActivity with
 * the row's fields. Delete asks for confirmation, then posts address/del on a worker thread.
 * Checking a box marks that row locally and posts address/setDefault. Replies return through
 * handler2, which shows a toast, sends 10 to the owner's handler after a confirmed delete, and on
 * a set-default reply either records the new default or re-marks the old one.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.EditAddressActivity;
import com.cyrerel.shequ.bean.GuanLiAddressItemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanliAddressAdapter extends BaseAdapter {
	/**
	 * Owner's handler; it receives message 10 only when the server reports a delete with code 1.
	 */
	private Handler handler;
	private Context context;
	private List<GuanLiAddressItemBean> list;
	/**
	 * One flag per row, matched to list by index; getView reads it by position and restoreDefault
	 * walks it while reading list, so both lists must stay the same length.
	 */
	private List<Boolean> listmoren;
	private LayoutInflater inflate;
	/**
	 * Id of the row whose delete button was last tapped; it is passed straight on to the confirm
	 * dialog.
	 */
	private String  userAddressId;
	/**
	 * Id of the default address last confirmed by the server, or null until a change succeeds.
	 */
	private String defaultAddressId;
	/**
	 * Id sent in the latest set-default request.
	 */
	private String pendingDefaultId;
	
	public GuanliAddressAdapter(Context context,
			List<GuanLiAddressItemBean> list,List<Boolean> listmoren,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.listmoren = listmoren;
		this.inflate = LayoutInflater.from(context);
		this.handler=handler;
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = inflate.inflate(R.layout.guanli_address_item,
					null);
			hoder.t_name = (TextView) convertView.findViewById(R.id.t_name);
			hoder.huzhu_name = (TextView) convertView.findViewById(R.id.huzhu_name);
			hoder.t_address = (TextView) convertView.findViewById(R.id.t_address);
			hoder.mo_ren_shezhi = (CheckBox) convertView
					.findViewById(R.id.mo_ren_shezhi);
			hoder.bianji_relative = (RelativeLayout) convertView.findViewById(R.id.bianji_relative);
			hoder.delete_relative = (RelativeLayout) convertView.findViewById(R.id.delete_relative);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		hoder.t_name.setText(list.get(position).getName());
		hoder.t_address.setText(list.get(position).getAddress());
		hoder.huzhu_name.setText(StringUtil.maskPhone(list.get(position).getPhoneNumber()));
		// The position is stored as a tag and re-set on every bind, so a recycled view's listeners
		// read the row it currently shows.
		hoder.bianji_relative.setTag(position);
		hoder.bianji_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position= (Integer) v.getTag();
				Intent intent=new Intent(context,EditAddressActivity.class);
				intent.putExtra("userAddressId", list.get(position).getUserAddressId());
				intent.putExtra("name", list.get(position).getName());
				intent.putExtra("phone", list.get(position).getPhoneNumber());
				intent.putExtra("floor", list.get(position).getFloor());
				intent.putExtra("room", list.get(position).getRoom());
				context.startActivity(intent);
			}
		});
		hoder.delete_relative.setTag(position);
		hoder.delete_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position=(Integer)v.getTag();
				userAddressId = list.get(position).getUserAddressId();
				getWindows(userAddressId);
			}
		});
		hoder.mo_ren_shezhi.setTag(position);
		// The old listener is removed before setChecked; otherwise binding a recycled view would
		// fire it and send a set-default request for the row being bound.
		hoder.mo_ren_shezhi.setOnCheckedChangeListener(null);
		hoder.mo_ren_shezhi.setChecked(listmoren.get(position));
		// A checked box is made unclickable, so the default cannot be unchecked directly; it only
		// moves when another row is checked.
		if(hoder.mo_ren_shezhi.isChecked()){
			hoder.mo_ren_shezhi.setClickable(false);
		}else{
			hoder.mo_ren_shezhi.setClickable(true);
		}
		hoder.mo_ren_shezhi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int position=(Integer)buttonView.getTag();
						// Uncheck events are ignored, and the unchecks done by setCheck happen
						// during rebinding while no listener is attached.
						if(isChecked){
							// The row is marked before the request is sent; if the request fails,
							// restoreDefault reverts the marks.
							setCheck(position);
							webMoRen(list.get(position).getUserAddressId());
						}
					}
				});
		return convertView;
	}
	private class ViewHoder {
		private TextView t_name;
		private TextView huzhu_name;
		private TextView t_address;
		private CheckBox mo_ren_shezhi;
		private RelativeLayout bianji_relative;
		private RelativeLayout delete_relative;
	}
	
	/**
	 * 删除
	 */
	private void webDelete(final String id){
		// The wait dialog is closed by handler2 on the first message it handles.
		DailogShow.showWaitDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] header = HttpUtil.getHeader(context);
				Map<String, Object > parm = new HashMap<String, Object>(1);
				parm.put("userAddressId", id);
				// The base URL is read from shared preferences on every request.
				String url=SharePreferenceUtils.read("USER_APP_BASE_URL", context)+"address/del";
				String body;
				try {
					body = HttpUtil.post(url, header, parm);
					if (body != null) {
						Message msg=handler2.obtainMessage();
						msg.what=0;
						msg.obj=body;
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * 设默认
	 */
	private void webMoRen(final String addressId){
		// No request is sent, and no wait dialog shown, when the address already equals the current
		// default id.
		if(!addressId.equals(defaultAddressId!=null?defaultAddressId:SharePreferenceUtils.readUser("userAddressId", context))){
			DailogShow.showWaitDialog(context);
			// Remembered so handler2 can adopt it as the default on success; a newer request
			// overwrites it.
			pendingDefaultId=addressId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(context);
					Map<String, Object > parm = new HashMap<String, Object>(1);
					parm.put("userAddressId", addressId);
					String url=SharePreferenceUtils.read("USER_APP_BASE_URL", context)+"address/setDefault";
					String body;
					try {
						body = HttpUtil.post(url, header, parm);
						if (body != null) {
							Message msg=handler2.obtainMessage();
							msg.what=1;
							msg.obj=body;
							handler2.sendMessage(msg);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}
	/**
	 * Created with the adapter, so replies from the worker threads are handled on that thread.
	 * what 0 is a delete reply and 1 a set-default reply; 2 and 3 mean the delete or set-default
	 * request got no reply. Every reply closes the wait dialog
	 * first.
	 */
	Handler handler2=new Handler(){
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				try {
					// The body must be JSON with an int "code", where 1 means success. If it
					// cannot be parsed, only the stack trace is printed and no toast appears.
					JSONObject json=new JSONObject(msg.obj.toString());
					if(json.getInt("code")==1){
						Toast.makeText(context, "删除地址成功！", 1000).show();
						handler.sendEmptyMessage(10);
					}else{
						Toast.makeText(context, "删除地址失败！", 1000).show();
					}
				} catch (JSONException e1) {
					 e1.printStackTrace();
				}
				break;
			case 1:
				try {
					JSONObject json=new JSONObject(msg.obj.toString());
					if(json.getInt("code")==1){
						Toast.makeText(context, "设置默认成功！", 1000).show();
						// For example, if A is the default and the user checks B, the row for B is
						// marked and pendingDefaultId is set to B. A reply with code 1 makes B the
						// default. Any other code, or message 3, re-marks A instead.
						defaultAddressId=pendingDefaultId;
					}else{
						Toast.makeText(context, "设置默认失败！", 1000).show();
						restoreDefault();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(context, "删除地址失败！", 1000).show();
				break;
			case 3:
				Toast.makeText(context, "设置默认失败！", 1000).show();
				restoreDefault();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 弹出窗口
	 */
	private void getWindows(final String addressId){
		// The delete request is sent only from the positive button; the negative button simply
		// closes the dialog.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);  
		builder1.setTitle("是否删除地址");  
		builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int which) {
		    	 webDelete(addressId);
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
	 * 设为默认地址，改变状态
	 */
	private void setCheck(int where){
		// All flags are cleared before one is set, so exactly one row ends up checked; where must
		// be a valid index.
		for(int i=0;i<listmoren.size();i++){
			listmoren.set(i, false);
		}
		listmoren.set(where, true);
		// Rebinding unchecks the old default's box and makes it clickable again.
		notifyDataSetChanged();
	}
	/**
	 * Marks the current default address again after a set-default request fails.
	 */
	private void restoreDefault(){
		for(int i=0;i<listmoren.size();i++){
			// A row is checked only when its id equals the current default. If no row matches,
			// every box is left unchecked.
			listmoren.set(i, list.get(i).getUserAddressId().equals(defaultAddressId!=null?defaultAddressId:SharePreferenceUtils.readUser("userAddressId", context)));
		}
		notifyDataSetChanged();
	}

}
