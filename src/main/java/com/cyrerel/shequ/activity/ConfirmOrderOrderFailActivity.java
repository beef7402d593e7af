/*
 * Shows the details of one shopping order and lets the user delete it; the state label arrives as
 * an Intent extra. onCreate binds the views, then reads the order id from the Intent and posts a
 * detail request on a worker thread. The reply reaches the shared handler as what 1, and parseDZF
 * fills the views and the item list adapter. The delete button asks for confirmation, then posts
 * the same id to the delete endpoint; that reply arrives as what 2 and closes the screen when its
 * code is 1. A null reply or a network exception in either request is sent as what 3.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.ShangChaoOrderAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.OrderItemListBean;
import com.cyrerel.shequ.bean.OrderListDZFBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付失败的订单
 */

public class ConfirmOrderOrderFailActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_jiaofei;
    private LinearLayout iv_backs;
    private ImageView iv_jiaofei;
    private TextView tv_order_id, tv_order_state, tv_name, huzhu_name, tv_address, good_amount, tv_totalmoney;
    private TextView tv_yunfei, tv_shiji_paymoney, tv_xiadan_time, tv_xiaoqu, ed_user_liuyan;
    private LinearLayout delete_dingdan;
    private ListView good_listview;
    /**
     * Rebuilt on each parseDZF call; it holds at most one bean, the parsed order, and stays empty
     * when the code isn't 1, data is null or parsing throws.
     */
    private List<OrderListDZFBean> listdzf;
    /**
     * Running sum of productCount over the order's items, starting at 0 and never reset in
     * parseDZF, so it is only this order's piece count while one detail parse runs per activity
     * instance.
     */
    private int amount = 0;

    /**
     * Two fixed decimals for money, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order_orderfail);

        // init must run before getIntentMsg, because getIntentMsg and the later handler callbacks
        // write into the views that init looks up.
        init();
        getIntentMsg();
    }

    private void getIntentMsg() {


        // The state text comes from the caller's "orderState" extra, not from the server response.
        tv_order_state.setText(getIntent().getStringExtra("orderState"));
        //网络请求获取商超订单详情
        initWebOrderDetail(getIntent().getStringExtra("shoppingOrderId"));

    }

    private void init() {

        tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
        // The shared header title view is reused as this screen's caption.
        tv_xiaoqu.setText("订单详情");
        tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
        // Hides the header text view while its image view beside it stays clickable.
        tv_jiaofei.setVisibility(View.GONE);
        iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
        iv_backs.setOnClickListener(this);
        iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
        iv_jiaofei.setOnClickListener(this);
        //获取订单详细信息id
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        tv_name = (TextView) findViewById(R.id.tv_name);
        huzhu_name = (TextView) findViewById(R.id.huzhu_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        good_amount = (TextView) findViewById(R.id.good_amount);
        tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
        tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
        tv_shiji_paymoney = (TextView) findViewById(R.id.tv_shiji_paymoney);
        tv_xiadan_time = (TextView) findViewById(R.id.tv_xiadan_time);
        ed_user_liuyan = (TextView) findViewById(R.id.ed_user_liuyan);
        delete_dingdan = (LinearLayout) findViewById(R.id.delete_dingdan);
        good_listview = (ListView) findViewById(R.id.good_listview);

        // Only the back area, the header image and the delete area get listeners; no other view
        // here reacts to clicks.
        delete_dingdan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_backs:
                ConfirmOrderOrderFailActivity.this.finish();

                break;
            case R.id.iv_jiaofei:
                // Opens the shared message screen with no extras.
                Intent intent = new Intent(ConfirmOrderOrderFailActivity.this, PublicMessageActivity.class);//公共返回消息
                startActivity(intent);
                break;
            case R.id.delete_dingdan:

                // Deletion is not sent at once; it waits for the confirmation dialog's positive
                // button.
                getWindows();


                break;

        }

    }


    /**
     * 根据订单ID查询商超订单详情
     */
    private void initWebOrderDetail(final String id) {

        // Shown on the UI thread before the worker starts; every message the handler receives
        // dismisses it, and each path through run sends exactly one message.
        DailogShow.showWaitDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置头部验证
                Header[] headers = HttpUtil.getHeader(ConfirmOrderOrderFailActivity.this);
                // No body parameters are sent; the order id travels only in the URL path.
                Map<String, Object> parameters = new HashMap<String, Object>();
                try {
                    // The base URL comes from shared preferences, so a request built before it is
                    // stored has only the suffix, e.g. "order/detail/42".
                    String url = SharePreferenceUtils.read("USER_APP_BASE_URL", ConfirmOrderOrderFailActivity.this) + "order/detail/" + id;
                    // Blocks the worker thread; a non-null result is handed to the UI thread as
                    // what 1.
                    String result = HttpUtil.post(url, headers, parameters);
                    if (result != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(3);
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
     * Built in a field initializer on the main thread, so it is bound to the main looper and every
     * view update below runs there; codes are 1 detail reply, 2 delete reply, 3 failure.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The wait dialog is dismissed for every message. A null result or an exception in the
            // worker sends what 3, which dismisses the dialog and shows a failure toast.
            DailogShow.dismissWaitDialog();
            switch (msg.what) {

                case 1:
                    // Passes the raw JSON text on; parseDZF decides whether there is anything to
                    // show.
                    String result = msg.obj.toString();

                    parseDZF(result);
                    break;

                case 2:
                    try {
                        JSONObject job = new JSONObject(msg.obj.toString());
                        // A missing or non-numeric "code" throws JSONException, which is only
                        // printed, so neither toast appears and the screen stays open.
                        int code = job.getInt("code");
                        if (code == 1) {
                            Toast.makeText(ConfirmOrderOrderFailActivity.this, "操作成功！", 1000).show();
                            // The screen closes only when the server reports code 1 for the
                            // delete.
                            ConfirmOrderOrderFailActivity.this.finish();

                        } else {
                            Toast.makeText(ConfirmOrderOrderFailActivity.this, "操作失败！", 1000).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    Toast.makeText(ConfirmOrderOrderFailActivity.this, "网络请求失败！", 1000).show();
                    break;
            }
        }
    };

    private void parseDZF(String json) {

        listdzf = new ArrayList<>();

        try {
            JSONObject job = new JSONObject(json);
            int code = job.getInt("code");
            // Any other code leaves the views as they were and listdzf empty.
            if (code == 1) {

                String data = job.getString("data");

                // A JSON null under "data" reads back through getString as the text "null", which
                // this check catches before getJSONObject would throw.
                if ("null".equals(data)) {
                    return;
                } else {

                    JSONObject jsondata = job.getJSONObject("data");
                    JSONObject jsonshoppingOrder = jsondata.getJSONObject("shoppingOrder");
                    OrderListDZFBean bean = new OrderListDZFBean();
                    // The refund block is optional: it is read only when the key exists and is not
                    // JSON null, otherwise the bean's refund fields keep their defaults.
                    if (jsondata.has("shoppingOrderRefund")) {

                        if (!"null".equals(jsondata.getString("shoppingOrderRefund"))) {

                            JSONObject jsonshoppingOrderRefund = jsondata.getJSONObject("shoppingOrderRefund");
                            bean.setRefundReason(jsonshoppingOrderRefund.getString("refundReason"));
                            bean.setRefundTime(jsonshoppingOrderRefund.getString("refundTime"));
                        }
                    }

                    // Each getString, getDouble or getInt throws on a missing key, dropping to the
                    // catch with the bean never added, so the adapter is not set.
                    bean.setShoppingOrderId(jsonshoppingOrder.getString("shoppingOrderId"));
                    bean.setOrderCode(jsonshoppingOrder.getString("orderCode"));
                    bean.setReceiverPhone(jsonshoppingOrder.getString("receiverPhone"));
                    bean.setReceiverName(jsonshoppingOrder.getString("receiverName"));
                    bean.setReceiverAddr(jsonshoppingOrder.getString("receiverAddr"));
                    bean.setTotalAmount(jsonshoppingOrder.getDouble("totalAmount"));
                    bean.setPaymentType(jsonshoppingOrder.getString("paymentType"));
                    bean.setPaymentTypeText(jsonshoppingOrder.getString("paymentTypeText"));
                    bean.setOnlineOfflinePay(jsonshoppingOrder.getString("onlineOfflinePay"));
                    bean.setPaymentTime(jsonshoppingOrder.getString("paymentTime"));
                    bean.setPaymentAmount(jsonshoppingOrder.getString("paymentAmount"));
                    bean.setOrderRemark(jsonshoppingOrder.getString("orderRemark"));
                    bean.setHandleRemark(jsonshoppingOrder.getString("handleRemark"));
                    bean.setServiceCommunityId(jsonshoppingOrder.getString("serviceCommunityId"));
                    bean.setCommunityName(jsonshoppingOrder.getString("communityName"));
                    bean.setEarnTotalIntegration(jsonshoppingOrder.getString("earnTotalIntegration"));
                    bean.setFinishOrderTime(jsonshoppingOrder.getString("finishOrderTime"));
                    bean.setOrderStatus(jsonshoppingOrder.getInt("orderStatus"));
                    bean.setIsAssessment(jsonshoppingOrder.getString("isAssessment"));
                    bean.setDeliveryTypeDesc(jsonshoppingOrder.getString("deliveryTypeDesc"));
                    bean.setCreateTime(jsonshoppingOrder.getString("createTime"));
                    bean.setLastModifyTime(jsonshoppingOrder.getString("lastModifyTime"));

                    tv_order_id.setText(jsonshoppingOrder.getString("orderCode"));
                    tv_name.setText(jsonshoppingOrder.getString("receiverName"));
                    // The phone goes through StringUtil.maskPhone before display, while the bean
                    // keeps the value as received.
                    huzhu_name.setText(StringUtil.maskPhone(jsonshoppingOrder.getString("receiverPhone")));
                    tv_address.setText(jsonshoppingOrder.getString("receiverAddr"));
                    // This total-amount text is overwritten after the item loop by the piece
                    // count, so good_amount ends up showing "共n件".
                    good_amount.setText("" + jsonshoppingOrder.getDouble("totalAmount"));
                    tv_xiadan_time.setText("下单时间:" + jsonshoppingOrder.getString("createTime"));
                    ed_user_liuyan.setText(jsonshoppingOrder.getString("orderRemark"));
                    // Both the total and the paid amount show totalAmount, e.g. 25.0 gives
                    // "￥25.00".
                    tv_totalmoney.setText("￥" + df.format(jsonshoppingOrder.getDouble("totalAmount")));
                    tv_shiji_paymoney.setText("￥" + df.format(jsonshoppingOrder.getDouble("totalAmount")));
                    // Delivery fee is shown as a fixed zero rather than read from the response.
                    tv_yunfei.setText("￥0.00");

                    List<OrderItemListBean> listbean = new ArrayList<>();
                    // An empty itemList gives an empty adapter and a count of "共0件" on a fresh
                    // activity.
                    JSONArray jsonitemList = jsonshoppingOrder.getJSONArray("itemList");

                    for (int j = 0; j < jsonitemList.length(); j++) {

                        JSONObject item = jsonitemList.getJSONObject(j);
                        OrderItemListBean itembean = new OrderItemListBean();
                        itembean.setShoppingOrderItemId(item.getString("shoppingOrderItemId"));
                        itembean.setShoppingOrderId(item.getString("shoppingOrderId"));
                        itembean.setProductId(item.getString("productId"));
                        itembean.setProductCount(item.getInt("productCount"));
                        // Adds this item's count, e.g. items with counts 2 and 3 give amount 5 and
                        // the label "共5件".
                        amount = amount + item.getInt("productCount");
                        itembean.setProductName(item.getString("productName"));
                        itembean.setProductPrice(item.getDouble("productPrice"));
                        itembean.setTotalIntegration(item.getString("totalIntegration"));
                        itembean.setProductCode(item.getString("productCode"));
                        itembean.setArticleNumber(item.getString("articleNumber"));
                        itembean.setPrimaryImageUrl(item.getString("primaryImageUrl"));
                        itembean.setDeliveryType(item.getInt("deliveryType"));
                        itembean.setProductImage(item.getString("productImage"));

                        listbean.add(itembean);
                    }
                    good_amount.setText("共" + amount + "件");
                    bean.setItemList(listbean);
                    // The bean joins the list only after every field and item parsed, so a
                    // non-empty listdzf means a complete order.
                    listdzf.add(bean);

                }

            }
        } catch (JSONException e) {
            // Views already set before the failing key keep their new text; the list stays empty,
            // so the check below skips the adapter.
            e.printStackTrace();
        }
        // nothing to show when the request failed or the response could not be parsed
        if (listdzf.isEmpty()) {
            return;
        }
        // The adapter gets only the first (and only) bean's item list; the rest of the bean is not
        // passed to it.
        ShangChaoOrderAdapter adapters = new ShangChaoOrderAdapter(ConfirmOrderOrderFailActivity.this, listdzf.get(0).getItemList());

        good_listview.setAdapter(adapters);
    }


    /**
     * 根据ID 删除商超订单
     *
     * @param id
     */
    private void initWebDelete(final String id) {

        // The dialog is dismissed by the handler's what 2 or what 3, one of which run always
        // sends.
        DailogShow.showWaitDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置头部验证
                Header[] headers = HttpUtil.getHeader(ConfirmOrderOrderFailActivity.this);
                Map<String, Object> parameters = new HashMap<String, Object>();
                // Unlike the detail request, the id goes in the POST body under "shoppingOrderId"
                // and the path has no id.
                parameters.put("shoppingOrderId", id);
                try {
                    String url = SharePreferenceUtils.read("USER_APP_BASE_URL", ConfirmOrderOrderFailActivity.this) + "order/delete";
                    String result = HttpUtil.post(url, headers, parameters);

                    // A non-null reply is sent as what 2, whose JSON code decides between a
                    // success toast that closes the screen and a failure toast.
                    if (result != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(3);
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

    private void getWindows() {

        // The builder shows a fresh dialog on every click of the delete area.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(ConfirmOrderOrderFailActivity.this);
        dialog.setTitle("是否删除订单");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Reads the id from the Intent again, so it deletes the same order that was
                // loaded, whether or not the detail request succeeded.
                initWebDelete(getIntent().getStringExtra("shoppingOrderId"));


            }
        });

        // The cancel listener does nothing itself; the button closes the dialog and no request is
        // sent.
        dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {}

        });

        dialog.show();
    }

}
