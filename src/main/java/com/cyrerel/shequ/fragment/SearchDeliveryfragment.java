/*
 * Lets the user look up a parcel by its tracking number and courier. The number is typed or filled
 * in from a scan, and the courier is picked on a separate screen; the search then opens SendDetail
 * with both. Both picker screens are started for a result, and onActivityResult tells them apart
 * by request code.
 */
package com.cyrerel.shequ.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.CaptureActivity;
import com.cyrerel.shequ.activity.ChoseCompany;
import com.cyrerel.shequ.activity.SendDetail;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.weixinyuyin.MediaManager;

public class SearchDeliveryfragment extends Fragment implements View.OnClickListener{
	private View view;
	private Intent intent;
	private EditText et_sendcode1;
	private TextView et_sendcode2;
	private ImageView iv_camera;
	private Button btn_search;
	private LinearLayout ll_sendcode2;
	/**
	 * Distinct codes that onActivityResult uses to tell the scan result from the courier choice.
	 */
	private int requestCode1 = 17;
	private int requestCode2 = 34;
	private String companyCode;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.searchdeliveryfragment, null);
		MediaManager.release();
		initView();
		return view;
	}
	private void initView() {
		et_sendcode1=(EditText) view.findViewById(R.id.et_sendcode1);
		et_sendcode2=(TextView) view.findViewById(R.id.et_sendcode2);
		iv_camera=(ImageView) view.findViewById(R.id.iv_camera);
		btn_search=(Button) view.findViewById(R.id.btn_search);
		ll_sendcode2=(LinearLayout) view.findViewById(R.id.ll_sendcode2);
		btn_search.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		ll_sendcode2.setOnClickListener(this);
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camera:
			intent=new Intent(getActivity(), CaptureActivity.class);
			startActivityForResult(intent, requestCode1);
			break;
		case R.id.ll_sendcode2:
			intent=new Intent(getActivity(), ChoseCompany.class);
			startActivityForResult(intent, requestCode2);
			break;
		case R.id.btn_search:
			String num=et_sendcode1.getText().toString().trim();
			String company=et_sendcode2.getText().toString().trim();
			// Only companyCode, which is set from the courier chooser, counts here; the shown
			// courier name is not checked, so a typed number alone shows the toast.
			if(!TextUtils.isEmpty(num)&&!TextUtils.isEmpty(companyCode)){
				intent=new Intent(getActivity(), SendDetail.class);
				//com 	公司编码   nu 单号
				intent.putExtra("com", companyCode);
				intent.putExtra("nu", num);
				startActivity(intent);
			}else{
				HttpUtil.showToast(getActivity(), "快递单号或者快递类型不能为空");
			}
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==requestCode1){
			if(resultCode==getActivity().RESULT_OK){
				// The scanner returns its decoded text under code, and it replaces whatever number
				// was typed.
				String str=data.getStringExtra("code");
				et_sendcode1.setText(str);
			}
		}
		if(requestCode==requestCode2){
			if(resultCode==getActivity().RESULT_OK){
				// The chooser returns a display name for the text view and a separate code, which
				// is what the search sends.
				String str=data.getStringExtra("name");
				et_sendcode2.setText(str);
			    companyCode=data.getStringExtra("code");
			}
		}
	}
	
}
