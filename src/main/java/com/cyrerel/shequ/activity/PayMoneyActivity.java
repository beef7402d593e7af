/*
 * Collects a payment method and an optional points deduction for an order, then submits the order
 * to the backend and completes payment through WeChat Pay, Alipay or the wallet. The amounts and
 * the order id come from the launching Intent. A text watcher on the points field recomputes the
 * deduction and the amount due. When the pay button is pressed, the wallet path first checks the
 * pay password on a worker thread. Every path then ends in initWeb, whose response handler2 routes
 * by channelNo to the matching SDK or result handler. A successful payment, or a
 * "payment_complete" broadcast, opens the bill list and finishes this screen and the confirm-order
 * screen.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cyrerel.shequ.Manifest;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.sdk.pay.PayResult;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView pay_money_zongjia,di_jifen_shu,xian_jifen_shu,shiji_zhifu,tv_xiaoqu,tv_jiaofei;
    private LinearLayout iv_backs;
    private RadioButton weixin_btn, zhifubao_btn,pocket_btn;
    private Button ok_pay_btn;
    private String orderId;
    private EditText jifen_msg;
    private ImageView iv_jiaofei;
    private RadioButton[] radio;
    private RelativeLayout rl_weixin,rl_zhifubao,rl_pocket;
    //微信支付 api
    private IWXAPI api;
    /**
     * channelNo
     *int 支付类型 0001：微信 0002：支付宝 0004：钱包支付
     */
    private String channelNo=null;
    /**
     * avlIntegration is the user's available points. integralRate is points per yuan: the
     * deduction in yuan is points divided by this rate, so with the default 100, 250 points take
     * off 2.50.
     */
    private int avlIntegration,integralRate;
    private double totalAmount;
    private String use_jifen;
    private int uses_jifen=0;
    private int input_jifen;
    /**
     * Formats money with at least one integer digit and exactly two decimals, e.g. 5 becomes
     * "5.00" and 0.5 becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * 检测积分变化
     */
    private Handler handler1 = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            // Message codes come from the points watcher: 0 and 2 mean the input was capped at the
            // full order value, 1 means it was capped at the available points, and 3 means it was
            // accepted as typed. obj carries the clamped point count.
            String get_jifen=msg.obj.toString().trim();
            switch (msg.what) {
                case 0:
                    // setText fires the watcher again, so text is only rewritten when it differs
                    // from the clamped value. That comparison ends the loop, because the second
                    // pass sees equal text. Posting through a Handler also keeps the rewrite out
                    // of the watcher's own callback.
                    if(!get_jifen.equals(jifen_msg.getText().toString().trim())){
                        jifen_msg.setText(get_jifen);
                        jifen_msg.setSelection(jifen_msg.getText().length());
                        pocket_btn.setChecked(true);
                        weixin_btn.setClickable(false);
                        zhifubao_btn.setClickable(false);
                    }

                    break;
                case 1:
                    if(!get_jifen.equals(jifen_msg.getText().toString().trim())){
                        jifen_msg.setText(get_jifen);
                        jifen_msg.setSelection(jifen_msg.getText().length());
                    }
                    break;
                case 2:
                    if(!get_jifen.equals(jifen_msg.getText().toString().trim())){
                        jifen_msg.setText(get_jifen);
                        jifen_msg.setSelection(jifen_msg.getText().length());
                        pocket_btn.setChecked(true);
                        weixin_btn.setClickable(false);
                        zhifubao_btn.setClickable(false);
                    }

                    break;
                case 3:
                    if(!get_jifen.equals(jifen_msg.getText().toString().trim())){
                        jifen_msg.setText(get_jifen);
                        jifen_msg.setSelection(jifen_msg.getText().length());
                    }
                    break;
            }
        }
    };

    /**
     * 检测钱包密码的handler
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            // Dismisses the wait dialog shown by initPassYanZheng before handling either outcome.
            // Code 1 carries the verify response body and code 3 means a network failure or a null
            // response.
            DailogShow.dismissWaitDialog();
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject object;
                    try {
                        object = new JSONObject(msg.obj.toString());
                        // Only a server code of 1 continues into initWeb to submit the payment.
                        // Any other code, or unparsable JSON, re-enables the pay button so the
                        // user can try again.
                        if (object.getInt("code")==1) {
                            initWeb();
                        }else{
                            setBtn();
                            Toast.makeText(PayMoneyActivity.this, "支付密码输入错误!", 1000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setBtn();
                    }
                    break;
                case 3:
                    setBtn();
                    Toast.makeText(PayMoneyActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * 提交
     */
    private Handler handler2 = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            // Receives the result of initWeb: 0 with the response body, or 3 on failure. channelNo
            // is read when the response arrives, so it must still hold the channel that was
            // submitted.
            DailogShow.dismissWaitDialog();
            switch (msg.what) {
                case 0:
                    String json=msg.obj.toString();
                    if (channelNo.equals("0001")) {
                        getWeiXinPayResult(json);
                    }else if(channelNo.equals("0002")){
                        getAliPayResult(json);
                    }else if(channelNo.equals("0004")){
                        getQianBaoPayResult(json);
                    }
                    // Called after every channel's handler. For WeChat and Alipay this runs right
                    // after the SDK hand-off starts, not after payment completes.
                    setBtn();
                    break;
                case 3:
                    setBtn();
                    Toast.makeText(PayMoneyActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    // 支付宝支付

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Runs on the main thread with the raw Alipay result string that Pay posts under SDK_PAY_FLAG.
     * The string is parsed by PayResult into a status code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only status "9000" leaves the screen. "8000" just informs the user and
                        // waits, and any other status re-enables the pay button.
                        openPropertyBills();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayMoneyActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                    .show();
                            ok_pay_btn.setClickable(true);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(PayMoneyActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Listens for "payment_complete" broadcasts. The IsSuccess extra decides whether to leave for
     * the bill list. The extras must be present, or getExtras() returns null and the getBoolean
     * call fails.
     */
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             if(intent.getExtras().getBoolean("IsSuccess")){
                 //物业账单列表
                 Intent intentwuye=new Intent(PayMoneyActivity.this,WuYeBillActivity.class);
                 // billType arrives as a string extra and must parse as a decimal integer,
                 // otherwise parseInt throws.
                 intentwuye.putExtra("type",Integer.parseInt(getIntent().getStringExtra("billType")));
                 startActivity(intentwuye);
                 finish();
                 ConfirmOrderActivity.cofirmorderactivity.finish();
             }
        }
    };

    /**
     * init must run before getIntentMsg, because getIntentMsg writes into views that init looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pay_money);
        init();
        registBroadcast();
        getIntentMsg();
    }
    /**
     * 注册广播
     */
    private void registBroadcast() {
        // The receiver is registered with a permission, so Android delivers only broadcasts from
        // senders holding PAYMENT_COMPLETE. The maximum priority only matters for ordered
        // broadcasts. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("payment_complete");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver,filter, Manifest.permission.PAYMENT_COMPLETE, null);
    }
    /**
     * 获取跳转过来的数据
     */
    private void getIntentMsg() {
        // totalAmount and avlIntegration default to 0 when missing, which makes the maximum
        // deductible points 0.
        avlIntegration=getIntent().getIntExtra("avlIntegration", 0);
        totalAmount=getIntent().getDoubleExtra("totalAmount", 0);
        pay_money_zongjia.setText("￥"+df.format(getIntent().getDoubleExtra("totalAmount", 0)));
        getIntent().getDoubleExtra("avlBal", 0);
        xian_jifen_shu.setText("现有积分"+avlIntegration);
        shiji_zhifu.setText("￥"+df.format(getIntent().getDoubleExtra("totalAmount", 0)));
        // Defaults to 100 points per yuan. A value of 0 would make the divisions in setJifenmin
        // produce infinities.
        integralRate=getIntent().getIntExtra("integralRate", 100);
    }

    private void init() {
        iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
        pay_money_zongjia = (TextView) findViewById(R.id.pay_money_adress);
        xian_jifen_shu=(TextView) findViewById(R.id.jifen_shu);
        shiji_zhifu=(TextView) findViewById(R.id.shiji_zhifu);
        tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
        tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
        tv_jiaofei.setVisibility(View.GONE);
        tv_xiaoqu.setText("支付");
        jifen_msg=(EditText) findViewById(R.id.jifen_msg);
        di_jifen_shu=(TextView) findViewById(R.id.jifen_dikou);
        weixin_btn = (RadioButton) findViewById(R.id.weixin_btn);
        weixin_btn.setChecked(true);
        // WeChat is the preselected channel, so channelNo is non-null before any row is tapped.
        channelNo="0001";
        zhifubao_btn = (RadioButton) this.findViewById(R.id.zhifubao_btn);
        pocket_btn=(RadioButton) findViewById(R.id.pocket_btn);
        ok_pay_btn = (Button) findViewById(R.id.order_pay_btn);
        iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
        rl_weixin=(RelativeLayout) findViewById(R.id.rl_weixin);
        rl_zhifubao=(RelativeLayout) findViewById(R.id.rl_zhifubao);
        rl_pocket=(RelativeLayout) findViewById(R.id.rl_pocket);
        rl_weixin.setOnClickListener(this);
        rl_zhifubao.setOnClickListener(this);
        rl_pocket.setOnClickListener(this);
        // Used by initRadioButton to clear all three buttons before a row click checks one.
        // Channel selection comes from the row layouts' clicks, not from the radio buttons
        // themselves.
        radio=new RadioButton[]{weixin_btn,zhifubao_btn,pocket_btn};
        iv_backs.setOnClickListener(this);
        ok_pay_btn.setOnClickListener(this);
        //下单用的唯一订单号
        orderId=getIntent().getStringExtra("orderId");
        iv_jiaofei.setOnClickListener(this);
        // Caps how many characters can be typed into the points field. The cap is taken from the
        // points label's text length minus two, measured here before getIntentMsg rewrites that
        // label.
        jifen_msg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(xian_jifen_shu.length()-2)});
        uses_jifen=getIntent().getIntExtra("avlIntegration", 0);
        // On each edit, the typed points are clamped to both the available points and the points
        // needed to cover the whole order, ceil(totalAmount*integralRate). The labels are then
        // updated and the clamped value is posted back to handler1.
        jifen_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                use_jifen=jifen_msg.getText().toString().trim();
                if(use_jifen.length()==0){
                    di_jifen_shu.setText("积分，可抵扣￥0.00");
                    shiji_zhifu.setText("￥"+df.format(getIntent().getDoubleExtra("totalAmount", 0)));


                }else if(use_jifen.length()>0){

                    // parseInt throws on any non-digit text or on a number larger than an int.
                    input_jifen=Integer.parseInt(use_jifen);

                    // Example with total 5.00, rate 100 (cap 500) and 800 points available. Typing
                    // 900 clamps to 800; since 800 > 500, setJifenmax drops it to 500 and code 0
                    // rewrites the field to "500". The rewrite re-enters the watcher, which takes
                    // the code 2 branch with equal text, so nothing changes.
                    if(input_jifen>=avlIntegration){
                        input_jifen=avlIntegration;
                        // When the available points are below the cap, e.g. 200 available and 250
                        // typed, the field is rewritten to 200 and the amount due becomes 5.00 -
                        // 2.00 = 3.00.
                        if(input_jifen>Math.ceil(totalAmount*integralRate)){
                            setJifenmax();
                            handler1.sendMessage(handler1.obtainMessage(0,input_jifen));
                        }else{
                            setJifenmin();
                            handler1.sendMessage(handler1.obtainMessage(1,input_jifen));
                        }

                    }else if(input_jifen>Math.ceil(totalAmount*integralRate)-1){//输入积分超过最大可抵扣积分
                        // The threshold is the cap minus one, so typing exactly the cap (500 in
                        // the example) also takes the full-value branch. A value below that, such
                        // as 300, takes setJifenmin and shows a 3.00 deduction with 2.00 due.
                        setJifenmax();
                        handler1.sendMessage(handler1.obtainMessage(2,input_jifen));
                    }else{
                        setJifenmin();
                        handler1.sendMessage(handler1.obtainMessage(3,input_jifen));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Re-enables the WeChat and Alipay buttons before every edit. A full-value
                // deduction disables them again through setJifenmax or handler1.
                weixin_btn.setClickable(true);
                zhifubao_btn.setClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the pay button when the user returns from another screen, such as the password
        // setup or a payment app, since the button was disabled on submit.
        ok_pay_btn.setClickable(true);
        ok_pay_btn.setText("确认支付");
    }


    /**
     * Deduction in yuan is input_jifen / integralRate. The amount due is the total minus that
     * deduction, e.g. 300 / 100 = 3.00 off 5.00 leaves 2.00.
     */
    private void setJifenmin() {
        di_jifen_shu.setText("积分，可抵扣￥"+df.format(((double)(input_jifen)/integralRate)));
        shiji_zhifu.setText("￥"+df.format((totalAmount-((double)(input_jifen)/integralRate))));
    }

    private void setJifenmax() {
        // Replaces the input with the exact number of points that covers the whole total. The
        // result is rounded up so a fractional cent is still covered, e.g. 5.00 * 100 gives 500.
        // The wallet radio button is checked, but channelNo is left unchanged.
        input_jifen=(int)Math.ceil(totalAmount*integralRate);
        di_jifen_shu.setText("积分，可抵扣￥"+totalAmount);
        shiji_zhifu.setText("￥0.0");
        pocket_btn.setChecked(true);
        weixin_btn.setClickable(false);
        zhifubao_btn.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_backs:
            finish();
            break;
        case R.id.iv_jiaofei:

            startActivity(new Intent(PayMoneyActivity.this,PublicMessageActivity.class));
            break;

        case R.id.order_pay_btn:
            // channelNo starts as "0001" in init and is only ever set to one of the three codes,
            // so this check covers a null or empty value.
            if(TextUtils.isEmpty(channelNo)){
                Toast.makeText(PayMoneyActivity.this, "请选择支付方式！", 1000).show();
                return;
            }

            // Disables the button and relabels it while a request is in flight. Each end path
            // (setBtn, onRestart, an Alipay failure) makes it clickable again.
            ok_pay_btn.setClickable(false);
            ok_pay_btn.setText("正在支付");

            if(channelNo=="0004"){//钱包支付

                // A stored "isSetPayPwd" of "0" sends the user to set a pay password first.
                // Otherwise the password dialog collects it for verification before initWeb is
                // called.
                if(SharePreferenceUtils.readUser("isSetPayPwd", PayMoneyActivity.this).equals("0")){
                    setBtn();
                    startActivity(new Intent(PayMoneyActivity.this,SetPayPassActivity.class));
                }else{
                    getPassWindows();
                }
            }else{
                initWeb();

            }
            break;
            // Each row click clears all radio buttons, checks its own and sets the channel code
            // that handler2 later dispatches on.
            case R.id.rl_weixin:
                initRadioButton();
                weixin_btn.setChecked(true);
                channelNo = "0001";

                break;
            case R.id.rl_zhifubao:
                initRadioButton();
                zhifubao_btn.setChecked(true);
                channelNo = "0002";
                break;
            case R.id.rl_pocket:
                initRadioButton();
                pocket_btn.setChecked(true);
                channelNo = "0004";
                break;
            default:
                break;
        }
    }
    /**
     * Inflates the password layout once, so the confirm listener reads pass_edit from the same
     * view shown in the dialog.
     */
    private void getPassWindows(){
        final View textEntryView = LayoutInflater.from(this).inflate(
                R.layout.pay_password_layout, null);
        AlertDialog.Builder build=new AlertDialog.Builder(PayMoneyActivity.this);
        build.setTitle("请输入支付密码");
        build.setView(textEntryView);
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText pass_edit = (EditText) textEntryView.findViewById(R.id.pass_edit);

                String pass=pass_edit.getText().toString().trim();
                if(TextUtils.isEmpty(pass)){
                    setBtn();
                    Toast.makeText(PayMoneyActivity.this, "请输入支付密码", 1000).show();
                }else{
                    initPassYanZheng(pass);
                }
            }
        });
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setBtn();
            }
        });
        // The dialog can't be dismissed by back or an outside tap. It closes only through confirm
        // or cancel, and both paths either reset the button or start verification.
        build.setCancelable(false);
        build.show();
    }
    /**检测钱包密码*/
    private void initPassYanZheng(final String pass){
        // The network call runs on a new thread, since Android forbids network access on the main
        // thread. Results return to handler as code 1 with the body, or code 3 on a null response
        // or an exception.
        DailogShow.showWaitDialog(PayMoneyActivity.this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Header[] headers = HttpUtil.getHeader(PayMoneyActivity.this);
                Map<String,Object> parameters = new HashMap<String,Object>();
                parameters.put("payPwd", pass);
                try {
                    String response =HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", PayMoneyActivity.this)+"/wallet/verifyPayPwd",headers,parameters);
                        if (response != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(3);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
        thread.start();
    }
    /**
     * 提交支付信息到后台
     */
    private void initWeb() {
        // Builds the payment request on a worker thread. It sends the order id, the channel code,
        // the billType extra and the number of points to use, which is 0 when the field is empty.
        // Results go to handler2 as code 0 with the body, or code 3 on failure.
        DailogShow.showWaitDialog(PayMoneyActivity.this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Header[] headers = HttpUtil.getHeader(PayMoneyActivity.this);
                Map<String,Object> parameters = new HashMap<String,Object>();
                parameters.put("orderId",orderId);
                parameters.put("channelNo", channelNo);
                parameters.put("billType", getIntent().getStringExtra("billType"));
                // The points field is read from the worker thread at submit time, so the value
                // sent is whatever the watcher and handler1 last left in it.
                if(TextUtils.isEmpty(jifen_msg.getText().toString().trim())){
                    parameters.put("avlIntegration", 0);
                }else{
                    parameters.put("avlIntegration", Integer.parseInt(jifen_msg.getText().toString().trim()));
                }

                try {
                    String response =HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", PayMoneyActivity.this)+"property/pay/bill",headers,parameters);
                    if (response != null) {
                        Message msg = handler2.obtainMessage();
                        msg.what = 0;
                        msg.obj =response;
                        handler2.sendMessage(msg);
                    } else {
                        handler2.sendEmptyMessage(3);
                    }
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    handler2.sendEmptyMessage(3);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    handler2.sendEmptyMessage(3);
                }
            }
        });
        thread.start();


    }
    /**
     * 当请求停止时，将按钮设置为可点击
     */
    protected void setBtn() {
        // Restores the pay button after a request finishes, fails or is abandoned, so another
        // attempt can be made.
        ok_pay_btn.setClickable(true);
        ok_pay_btn.setText("确定支付");

    }

    /**
     * 处理请求返回的微信支付订单信息
     *
     */
    private void getWeiXinPayResult(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);

            // Acts only on code 1. The WeChat order fields sit under data.data, and a missing key
            // throws JSONException, which is only logged.
            if (object.getInt("code") == 1) {

                JSONObject object2 = object.getJSONObject("data");
                JSONObject object3 = object2.getJSONObject("data");
                // 设置APPID
                api = WXAPIFactory.createWXAPI(this,
                        object3.getString("appid"));
                PayReq req = new PayReq();
                // 微信支付id
                req.appId = object3.getString("appid");
                // 微信支付商户号
                req.partnerId = object3.getString("partnerid");
                // 微信订单号
                req.prepayId = object3.getString("prepayid");
                // 随机字符串
                req.nonceStr = object3.getString("noncestr");
                // 时间戳
                req.timeStamp = object3.getString("timestamp");
                // 扩展字段
                req.packageValue = object3.getString("package");
                // 签名
                req.sign = object3.getString("sign");
                // Hands the signed request to the WeChat app. The result comes back outside this
                // class, and the "payment_complete" broadcast handled by myReceiver is the path
                // back here.
                api.sendReq(req);

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * 处理请求返回的支付宝支付信息
     *
     */
    private void getAliPayResult(String json) {
        JSONObject object;
        try {
            // Acts only on code 1 and reads the signed order string from data.data.PayInfo, then
            // passes it to Pay.
            object = new JSONObject(json);
            if (object.getInt("code") == 1) {
                JSONObject object2 = object.getJSONObject("data");
                JSONObject object3 = object2.getJSONObject("data");
                object3.getString("PayInfo");
                Pay(object3.getString("PayInfo"));

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * 处理钱包支付结果
     */
    private void getQianBaoPayResult(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
            // A wallet payment finishes on the server, so code 1 means it succeeded and the bill
            // list opens. Any other code shows the server's msg text.
            if (object.getInt("code") == 1) {
                HttpUtil.showToast(PayMoneyActivity.this, "钱包支付成功");
                openPropertyBills();
            }else {
                Toast.makeText(PayMoneyActivity.this, object.getString("msg"), 1000).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    // 调用支付宝支付接口的方法
    private void Pay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The result
        // string is posted to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayMoneyActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**进入物业账单界面*/
    private void openPropertyBills() {
        Intent intent=new Intent(PayMoneyActivity.this,WuYeBillActivity.class);
        // Opens the bill list for the same billType, which must parse as an integer. This screen
        // and the confirm-order screen are then finished.
        intent.putExtra("type",Integer.parseInt(getIntent().getStringExtra("billType")));
        startActivity(intent);
        finish();
        // Relies on the static reference to the confirm-order activity being set, or this line
        // throws.
        ConfirmOrderActivity.cofirmorderactivity.finish();
    }
    /**
     * 界面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registBroadcast. Without it the receiver would outlive
        // this activity.
        unregisterReceiver(myReceiver);
    }
    /**
     * Unchecks every payment radio button so that only the one picked next ends up checked.
     */
    private void initRadioButton(){
        for (int i = 0; i < radio.length; i++) {
            radio[i].setChecked(false);
        }
    }
}
