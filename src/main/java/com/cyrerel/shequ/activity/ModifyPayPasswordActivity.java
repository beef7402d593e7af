/*
 * Lets the user change the payment password using three fields: old, new and confirmed. onClick
 * runs local checks in a fixed order and stops at the first failure with a toast. Only when all
 * pass does initWeb2 copy the trimmed text into the string fields and POST it from a background
 * thread. handler2 receives the reply on the main thread and shows the server's msg; on code 1 it
 * opens ZhangHuAnQuanActivity and closes this screen. Exceptions and null replies reach it as what
 * 3 and show a network error toast.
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

/**
 * 修改支付密码页面
 */
public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    //头部
    private LinearLayout iv_backs;
    private TextView tv_xiaoqu, tv_jiaofei;
    private ImageView iv_jiaofei;
    private Button modify_ok;
    private EditText old_pay_password, new_pay_password, newok_pay_password;
    /**
     * Trimmed snapshots taken on the main thread in initWeb2, so the worker thread reads plain
     * strings instead of the EditText views.
     */
    private String str_old_pay_password, str_new_pay_password, str_newok_pay_password;

    /**
     * Runs on the main looper since it is built during activity construction. It dismisses the
     * wait dialog for every message before switching.
     */
    private Handler handler2 = new Handler() {
        public void dispatchMessage(Message msg) {
            DailogShow.dismissWaitDialog();
            switch (msg.what) {
                case 2:
                    String result = msg.obj.toString();//提交修改支付状态结果
                    try {
                        // If the reply is not JSON or lacks msg, the exception is caught before
                        // any toast, so the user only sees the dialog close.
                        JSONObject jsonObject = new JSONObject(result);
                        Toast.makeText(ModifyPayPasswordActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT)
                                .show();
                        int code = jsonObject.getInt("code");
                        // Only code 1 navigates away; any other code leaves the form as it is,
                        // with the server's message shown.
                        if (1 == code) {
                        Intent i = new Intent(ModifyPayPasswordActivity.this,ZhangHuAnQuanActivity.class);
                        startActivity(i);
                        ModifyPayPasswordActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Toast.makeText(ModifyPayPasswordActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypay_password);
        init();
    }

    private void init() {
        tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
        tv_xiaoqu.setText("修改支付密码");
        tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
        tv_jiaofei.setVisibility(View.GONE);
        iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);
        // The header icon is hidden here and gets no click listener.
        iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);iv_jiaofei.setVisibility(View.GONE);
        modify_ok = (Button) this.findViewById(R.id.modify_ok);
        old_pay_password = (EditText) this.findViewById(R.id.old_pay_password);
        new_pay_password = (EditText) this.findViewById(R.id.new_pay_password);
        newok_pay_password = (EditText) this.findViewById(R.id.newok_pay_password);
        iv_backs.setOnClickListener(this);
        modify_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backs:
                this.finish();
                break;
            case R.id.modify_ok:
                // Each branch rechecks the trimmed text, and the order decides which single
                // message appears. For example, an old password "12345" fails the length check
                // before the new password is looked at.
                if (TextUtils.isEmpty(old_pay_password.getText().toString().trim())) {
                    Toast.makeText(ModifyPayPasswordActivity.this, "请输入原密码！", 1000).show();
                } else if (old_pay_password.getText().toString().trim().length() < 6) {
                    Toast.makeText(ModifyPayPasswordActivity.this, "请正确输入旧密码！", 1000).show();
                } else if (TextUtils.isEmpty(new_pay_password.getText().toString().trim())) {
                    Toast.makeText(ModifyPayPasswordActivity.this, "请输入新密码！", 1000).show();
                } else if (new_pay_password.getText().toString().trim().length() < 6) {
                    Toast.makeText(ModifyPayPasswordActivity.this, "密码长度要在6--12！", 1000).show();
                } else if (StringUtil.isAllChar(new_pay_password.getText().toString().trim()) || StringUtil.isAllNum(new_pay_password.getText().toString().trim())) {
                    Toast.makeText(ModifyPayPasswordActivity.this, "密码要求数字和字母组合！", 1000).show();
                } else if (!newok_pay_password.getText().toString().trim().equals(new_pay_password.getText().toString().trim())) {
                    Toast.makeText(ModifyPayPasswordActivity.this, "两次输入密码不一致", 1000).show();
                } else {
                    initWeb2();//提交
                }
                break;
        }
    }

    public void initWeb2() {
        // All three values are trimmed again here, so the trimmed form is what the server
        // receives.
        str_old_pay_password = old_pay_password.getText().toString().trim();
        str_new_pay_password = new_pay_password.getText().toString().trim();
        str_newok_pay_password = newok_pay_password.getText().toString().trim();
        DailogShow.showWaitDialog(this);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Header[] headers = HttpUtil.getHeader(ModifyPayPasswordActivity.this);
                Map<String, Object> params = new HashMap<String, Object>();
                // Both the new and the confirmed value are sent, though they were already found
                // equal.
                params.put("oldPwd", str_old_pay_password);
                params.put("payPwd", str_new_pay_password);
                params.put("confirmPwd", str_newok_pay_password);
                try {
                    String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", ModifyPayPasswordActivity.this) + "acct/security/payPwd/update", headers, params);
                    // A null result sends what 3 to handler2.
                    if (result != null) {
                        Message msg = handler2.obtainMessage();
                        msg.what = 2;
                        msg.obj = result;
                        handler2.sendMessage(msg);
                    } else {
                        handler2.sendEmptyMessage(3);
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
