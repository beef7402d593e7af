/*
 * Shows the details of one bound bank card and lets the user unbind it after the payment password
 * is verified. The card is identified by the "id" extra, which is read once in init and sent as
 * userBankId by both the detail request and the unbind request. Unbinding runs in a fixed order:
 * the button opens the password dialog, confirming it stores pas and calls initWeb2, and a
 * successful check in handler2 calls initWeb3. Each initWeb method shows the shared wait dialog
 * and posts its reply to handler2 with its own what code, and handler2 closes that dialog before
 * it updates the views or moves to the next step.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class BankXiangQingActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout iv_backs;// 返回
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private ImageView iv_img;//图标
	private TextView tv_card;//卡／储蓄卡
	private TextView tv_dec;//尾号
	private TextView host_name;//持卡人姓名
	private TextView host_phone;//电话号码
	private Button jiechu_bangding;//解除绑定
	/**
	 * Card key taken from the intent; it stays null or empty if the caller gave none, and initWeb1
	 * checks for that.
	 */
	private String id;
	/**
	 * Reassigned every time showViewDialog inflates a new dialog layout, so it always refers to
	 * the field of the dialog opened last.
	 */
	private EditText et_password;// 密码
	/**
	 * Written on the main thread by the dialog's confirm button just before initWeb2 starts the
	 * thread that sends it as payPwd.
	 */
	private String pas;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bang_xiangqing);
		init();
	}

	private void init()
	{
		tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("银行卡详情");
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs=(LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		
		
		iv_img=(ImageView) findViewById(R.id.iv_img);
		tv_card=(TextView) findViewById(R.id.tv_card);
		tv_dec=(TextView) findViewById(R.id.tv_dec);
		host_name=(TextView) findViewById(R.id.host_name);
		host_phone=(TextView) findViewById(R.id.host_phone);
		jiechu_bangding=(Button) findViewById(R.id.jiechu_bangding);
		jiechu_bangding.setOnClickListener(this);//解除绑定的点击事件
		
		iv_backs.setOnClickListener(this);// 返回
		
		// This must be read before initWeb1 runs, because initWeb1 checks id first and sends it as
		// the request key.
		id = getIntent().getStringExtra("id");
		initWeb1();
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.iv_backs:
			finish();
			break;
		case R.id.jiechu_bangding://解绑
			// A stored value of "0" sends the user to set a payment password first, so the
			// verification dialog opens only when some other value is stored.
			if(SharePreferenceUtils.readUser("isSetPayPwd", this).equals("0")){
				Intent intent = new Intent(this,SetPayPassActivity.class);
				startActivity(intent);
			}else{	
			showViewDialog();
			}
			break;
		}
	}
	
	/** 获取银行卡详情(网络请求)*/

	public void initWeb1()
	{
		// With a null or empty id, only a toast is shown: no wait dialog opens and no thread
		// starts.
		if(TextUtils.isEmpty(id)){
			Toast.makeText(BankXiangQingActivity.this, "id为空", Toast.LENGTH_SHORT).show();
		}else{
		DailogShow.showWaitDialog(BankXiangQingActivity.this);
		// The request runs off the main thread, and only a non-null response is posted to handler2
		// as what=1. A network failure posts what=0, and a null response posts nothing.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				Header[] headers = HttpUtil.getHeader(BankXiangQingActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userBankId",id);
				// The endpoint path is added directly after the stored base URL with no separator
				// in between.
				String path_jiaofei = SharePreferenceUtils.read("USER_APP_BASE_URL", BankXiangQingActivity.this) + "wallet/bankCardDetail";
				try
				{
					String str = HttpUtil.post(path_jiaofei, headers, params);
					if (str != null)
					{
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = str;
						handler2.sendMessage(msg);

					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}

			}
		}).start();}
	}
	
	/** 验证支付密码(网络请求)*/

	public void initWeb2()
	{
		// The password check sends the pas value captured by the dialog and replies with what=2.
		// On an IOException it posts what=0, and on a null body it posts nothing.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				Header[] headers = HttpUtil.getHeader(BankXiangQingActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("payPwd",pas);
				String path_jiaofei = SharePreferenceUtils.read("USER_APP_BASE_URL", BankXiangQingActivity.this) + "wallet/verifyPayPwd";
				try
				{
					String str = HttpUtil.post(path_jiaofei, headers, params);
					if (str != null)
					{
						Message msg = handler2.obtainMessage();
						msg.what = 2;
						msg.obj = str;
						handler2.sendMessage(msg);

					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}

			}
		}).start();
	}
	
	/** 解除绑定银行卡(网络请求)*/

	public void initWeb3()
	{
		// This is called only from handler2 after the password check returns code 1, and its reply
		// arrives as what=3.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable()
		{

			@SuppressWarnings("deprecation")
			@Override
			public void run()
			{

				Header[] headers = HttpUtil.getHeader(BankXiangQingActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userBankId",id);
				String path_jiaofei = SharePreferenceUtils.read("USER_APP_BASE_URL", BankXiangQingActivity.this) + "wallet/cancelBank";
				try
				{
					String str = HttpUtil.post(path_jiaofei, headers, params);
					if (str != null)
					{
						Message msg = handler2.obtainMessage();
						msg.what = 3;
						msg.obj = str;
						handler2.sendMessage(msg);

					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}

			}
		}).start();
	}
	
	/**
	 * Created while the activity is built, so it handles messages on the main thread. what=1 is
	 * card detail, 2 is the password check, 3 is the unbind result and 0 is a network failure.
	 */
	private Handler handler2 = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			// Every message is handled this way, failures included, so the wait dialog from
			// whichever request just answered is closed before its reply is handled.
			DailogShow.dismissWaitDialog();
			String str;
			JSONObject json;
			switch (msg.what)
			{
			case 0:
				Toast.makeText(BankXiangQingActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				str = msg.obj.toString();
			
				try
				{
					json = new JSONObject(str);
					int code = json.getInt("code");											
					// Only code 1 fills the views; any other code leaves the layout's default
					// texts as they are and shows no message.
					if (code == 1)
					{
						JSONObject o = json.getJSONObject("data");
						tv_card.setText(o.getString("bankName"));
						// For example, bankCode "1234" is shown as "尾号1234储蓄卡".
						tv_dec.setText("尾号" + o.getString("bankCode") + "储蓄卡");
						String name = o.getString("cardholderName");
						// For example, a cardholderName of "Wang" is shown as "*Wang".
						host_name.setText("*"+name);
						host_phone.setText(o.getString("reservedPhoneNumber"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;	
				
			case 2:
				str = msg.obj.toString();
				
				try
				{
					json = new JSONObject(str);
					int code=json.getInt("code");
					// On success the unbind request starts straight away, with no further user
					// action; initWeb3 shows a new wait dialog because the previous one was just
					// closed.
					if(code==1)
					{
						//解绑
						initWeb3();								
					}
					else
					{
						// On a failed check the server's msg text is shown and the process stops;
						// the user has to tap unbind again to retry.
						Toast.makeText(BankXiangQingActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				break;
				
			case 3:
				str = msg.obj.toString();
				
				try
				{
					json = new JSONObject(str);
					// The server's msg is shown whether the unbind succeeded or failed; only code
					// 1 closes this screen.
					Toast.makeText(BankXiangQingActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					int code=json.getInt("code");
					if(code==1)
					{
						finish();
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
	/** 显示dialog */
	@SuppressWarnings("deprecation")
	public void showViewDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请先输入支付密码");

		// A fresh layout is inflated on every call, so each dialog starts with an empty password
		// field.
		View view = LayoutInflater.from(this).inflate(R.layout.alterdialog, null);
		builder.setView(view);
		et_password = (EditText) view.findViewById(R.id.et_password);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				pas = et_password.getText().toString().trim();
				// A blank password, including one made only of spaces, is caught here because the
				// value was trimmed.
				if ("".equals(pas))
				{
					Toast.makeText(BankXiangQingActivity.this, "请输入支付密码", Toast.LENGTH_SHORT).show();

					Field field;
					try
					{
						// dialog.getClass() is the AlertDialog, so getSuperclass() looks up
						// mShowing one class higher. If the lookup or the write fails, the catch
						// blocks below only print the trace.
						field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false); // false：点击按钮后弹出框不关闭；true：允许关闭
					}
					catch (NoSuchFieldException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Field field;
					try
					{
						field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// The flag is set back to true before dismiss, because an earlier blank
						// attempt may have left it false on this same dialog.
						field.set(dialog, true); // false：点击按钮后弹出框不关闭；true：允许关闭
					}
					catch (NoSuchFieldException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					// The input dialog is closed before initWeb2 starts, so only the wait dialog
					// stays on screen while the check runs.
					dialog.dismiss();
					//支付密码验证接口
					initWeb2();
				}

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// Cancel restores the flag too, because an earlier blank confirm may have left
					// it false, and only then dismisses.
					field.set(dialog, true); // false：点击按钮后弹出框不关闭；true：允许关闭
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
