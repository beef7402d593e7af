/*
 * Lists the user's bound bank cards, fetched from the server each time the screen starts. onStart
 * calls initWeb1, which posts on a worker thread; handler2 then parses the reply with ParseYINHANG
 * into the shared list and builds a new adapter from it. When the screen is opened with type
 * "tixian" and the list comes back empty, it opens AddYinHangKa, and flag limits this to once per
 * instance.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ChoiceYinHangKa_ItemAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.YinHangKaItemBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceYinHangKaActivity extends BaseActivity
{
	private LinearLayout iv_backs;// 返回
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private ListView choice_yinhangka_listview;
	/**
	 * Replaced by ParseYINHANG on every reply; the adapter is built from the new list each time,
	 * not updated in place.
	 */
	private List<YinHangKaItemBean> list;
	/**
	 * Becomes true after the first redirect to AddYinHangKa. Coming back from that screen runs
	 * onStart and reloads the list, and this flag stops a second redirect even if the list is
	 * still empty.
	 */
	private boolean flag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choice_yinhangka);
		init();
	}

	private void init()
	{	
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("选择银行卡");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);

		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);	
		choice_yinhangka_listview=(ListView) findViewById(R.id.choice_yinhangka_listview);
		//返回点击事件
		iv_backs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		//子条目点击事件（暂无操作）
		choice_yinhangka_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long idd)
			{
			}
		});
	}
	
	@Override
	protected void onStart()
	{

		super.onStart();
		// Loading here, not in onCreate, refreshes the list whenever the user returns to this
		// screen.
		initWeb1();	 // 获取数据
		
	}
	
	/** 获取银行卡列表(网络请求)*/

	public void initWeb1()
	{
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				Header[] headers = HttpUtil.getHeader(ChoiceYinHangKaActivity.this);
				// The parameter map stays empty; the request relies only on the headers built
				// above.
				Map<String, Object> params = new HashMap<String, Object>();
		
				String path_jiaofei = SharePreferenceUtils.read("USER_APP_BASE_URL", ChoiceYinHangKaActivity.this) + "wallet/findBankCards";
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
					else
					{
						// A null body and both kinds of exception all post what=0.
						handler2.sendEmptyMessage(0);
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}

			}
		}).start();
	}
	private Handler handler2 = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			// Every message closes the wait dialog, but what=0 has no case, so a failed request
			// leaves the current list and adapter unchanged and shows no message.
			DailogShow.dismissWaitDialog();
			String str;			
			switch (msg.what)
			{
			case 1:
				str = msg.obj.toString();	
				ChoiceYinHangKa_ItemAdapter adapter;
				// 解析数据
				list=ParseYINHANG(str);					
				// 加载适配器
				adapter = new ChoiceYinHangKa_ItemAdapter(list, ChoiceYinHangKaActivity.this);
				choice_yinhangka_listview.setAdapter(adapter);
				
				//  用于提现界面跳转
				if("tixian".equals(getIntent().getStringExtra("type")))
				{
					// For example, with type "tixian", zero cards and flag still false,
					// AddYinHangKa opens and flag becomes true; a second empty reply does nothing
					// more.
					if(list.size()==0&&!flag)
					{
						Intent intent = new Intent(ChoiceYinHangKaActivity.this,AddYinHangKa.class);
						startActivity(intent);
						flag=true;
					}	
				}
				break;				
			}
		};
	};
	/** 解析银行卡 */
	public List<YinHangKaItemBean> ParseYINHANG(String str)
	{

		// The result is assigned to the field as well as returned. A new empty list is made on
		// each call, so a code other than 1 or unparseable JSON gives an empty list, which in
		// "tixian" mode also triggers the redirect.
		list = new ArrayList<YinHangKaItemBean>(); // 创建数据源
		JSONObject json;
		try
		{
			json = new JSONObject(str);
			int code = json.getInt("code");

			if (code == 1)
			{
				JSONArray js = json.getJSONArray("data");
				// If a JSONException occurs partway through the array, the cards added before the
				// bad element are kept, because the catch falls through to the final return.
				for (int i = 0; i < js.length(); i++)
				{
					YinHangKaItemBean card = new YinHangKaItemBean();
					JSONObject js1 = js.getJSONObject(i);
					card.setBankName(js1.getString("bankName"));
					// bankCode is the card's tail number and is stored as cardTail.
					card.setCardTail(js1.getString("bankCode"));
					card.setId(js1.getString("userBankId"));
					
					list.add(card);
				}
				return list;
			}

		}
		
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
}
