/*
 * Recharge screen: it checks the amount the user typed, asks the server to confirm a recharge, and
 * then opens PayMoney_ChongzhiActivity. The button calls initWeb2, which checks the text on the
 * main thread and, if valid, posts from a worker thread to handler2. The amount goes to the
 * payment screen as the original trimmed text, together with the order code returned in the
 * server's data field.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhi extends BaseActivity implements View.OnClickListener
{
	private LinearLayout iv_backs;// 返回
	private Button login_btn;//充值按钮
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private EditText et_chongzi;
	/**
	 * This is stored when the button is tapped and read again in handler2, so the amount passed on
	 * is the text as the user typed it, not the parsed number.
	 */
	private String str_totle;
	
	/**
	 * Set in onCreate to the most recently created instance; nothing in this class reads it or
	 * clears it.
	 */
	public static ChongZhi chongzhi;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chongzhi);
		
		chongzhi = this;
		
		initView();
	}

	public void initView()
	{
		tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("充值");
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs=(LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);// 返回

		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		// The header icon stays visible on this screen, and tapping it opens
		// PublicMessageActivity.
		iv_jiaofei.setOnClickListener(this);
					
		login_btn=(Button) findViewById(R.id.login_btn);
		
		login_btn.setOnClickListener(this);//充值按钮的点击事件	
		
		et_chongzi=(EditText) findViewById(R.id.et_chongzi);
		
		StringUtil.setPricePoint(et_chongzi);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{	
			case R.id.login_btn:
				initWeb2();
				break;
		    case R.id.iv_backs:
				finish();
				break;
			case R.id.iv_jiaofei:
				Intent intent2 = new Intent(this, PublicMessageActivity.class);
				startActivity(intent2);
				break;
		}
	}
	
	/** 校验金额并确认充值(网络请求)*/

	public void initWeb2()
	{
		str_totle = et_chongzi.getText().toString().trim();
		// Empty input only shows a toast; no wait dialog opens and no request starts.
		if(TextUtils.isEmpty(str_totle)){
			Toast.makeText(this, "请先输入金额", Toast.LENGTH_SHORT).show();
		}else{	
		
		Double totle=0.00;
		
		try
		{
			// The parsed value is used only for these checks; the request sends no parameters. For
			// example, "0.00" parses to 0 and is rejected below, "abc" throws and is caught, and
			// "12.5" passes.
			totle=Double.parseDouble(str_totle);
			
			if(totle==0){
				
				Toast.makeText(this, "充值金额不能为0", Toast.LENGTH_SHORT).show();
				
				return;
			}

		}
		catch (Exception e2)
		{
			Toast.makeText(ChongZhi.this, "请正确输入金额", Toast.LENGTH_SHORT).show();
			return;
		
	    }
		// The wait dialog is shown only after the amount has passed both checks, so an early
		// return never leaves it open.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				Header[] headers = HttpUtil.getHeader(ChongZhi.this);
				Map<String, Object> params = new HashMap<String, Object>();
				
				//支付请求接口
				String path_callpay = SharePreferenceUtils.read("USER_APP_BASE_URL", ChongZhi.this) + "wallet/recharge/confirmRecharge";
				try
				{
					String str = HttpUtil.post(path_callpay, headers, params);
					if (str != null)
					{
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = str;
						handler2.sendMessage(msg);

					}
					else
					{
						// A null body and both exceptions all map to what=3, which handler2
						// reports as a network error.
						handler2.sendEmptyMessage(3);
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				}

			}
		}).start();
	}
	
	}
	
	private Handler handler2 = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			// Every message closes the wait dialog, including codes that have no case below.
			DailogShow.dismissWaitDialog();
			String str;
			JSONObject json1;
			switch (msg.what)
			{		
			// what=2 carries the response and what=3 a failed request; any other message only closes the wait dialog.
			case 3:
				Toast.makeText(ChongZhi.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				str = msg.obj.toString();
				
				try
				{
					json1 = new JSONObject(str);
					int code=json1.getInt("code");
					// Only code 1 continues, and then data is read as the order code; any other
					// code ends here with no message.
					if(code==1)
					{
						//跳转到支付界面
						Intent intent5=new Intent(ChongZhi.this, PayMoney_ChongzhiActivity.class);
						
						// For example, input "12.5" is passed on as amount "12.5".
						intent5.putExtra("amount", str_totle);
						intent5.putExtra("orderCode", json1.getString("data"));
						
						startActivity(intent5);
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;		
		    }
		};
	};
}
