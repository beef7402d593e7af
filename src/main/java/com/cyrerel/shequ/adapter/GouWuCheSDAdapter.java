/*
 * Binds a shopping-cart list in which each row shows an item's name, slogan, price, image and
 * count. Available items get a checkbox plus minus, plus and count-edit controls, while
 * unavailable ones show a marker and have no listeners. Selection and counts live in two static
 * maps keyed by list index, which each constructor rebuilds and static accessors expose. Checking
 * a box updates the map and the bean, then sends the host handler totals with what 10 (price), 8
 * (count) and 11 (all selected). Count changes go to the server on a worker thread through
 * initWeb2 or initWeb3, and the reply reaches the handler2 created for that click; only a reply
 * with code 1 commits the new count and resends totals.
 */
package com.cyrerel.shequ.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.GouWuCheDRBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表
 */

public class GouWuCheSDAdapter extends BaseAdapter{

    /**
     * Cart items; rows, counts and totals are all indexed by position in this list, so the maps
     * below match it only while its order and size stay the same.
     */
    private List<GouWuCheDRBean> list;
    private Context context;
    private LayoutInflater inflate;//加载器
    /**
     * Host handler that receives totals: what 10 carries a Double price, what 8 an Integer count
     * and what 11 a Boolean for all-selected.
     */
    private Handler mHandler;//消息通知者
    /**
     * Static, so it is shared by every instance and replaced by each new constructor; keys exist
     * only for available items.
     */
    private static HashMap<Integer, Boolean> isSelected;//判断是否选中的集合
    /**
     * Kept as a field so the dialog's confirm button can read the value typed into the last dialog
     * opened.
     */
    private EditText edt;//用戶修改购物车中商品的数量
    /**
     * Index of the row whose count text was last tapped; the typed-count request and its success
     * branch read it.
     */
    private int positiontext;
    /**
     * Parsed value from the count dialog; handlertext1 and the success branch of the typed-count
     * reply read it when they run.
     */
    private int numbercount;
    private EditText et_count;
    private boolean flag = false;
    /**
     * Static map from index to the count loaded at construction or last accepted by the server;
     * rows display it and a typed edit reverts to it when a reply arrives.
     */
    private static HashMap<Integer, Integer> product_count;//存储改变的值
    private int nouseful;//不可用商品数量
    private Double total_money;
    /**
     * Reply target for the next request; initWeb2 and initWeb3 copy it before starting their
     * thread.
     */
    private Handler handler2;/*修改商品接口回调*/
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * New absolute count worked out by the plus or minus button, committed on a code 1 reply.
     */
    private int number = 0;
    private Handler handler;
    /**
     * Sent as the request's type: 1 for plus or minus, 2 for a typed count.
     */
    private int type;
    /**
     * Step that initWeb2 sends as productCount: -1 for minus, 1 for plus.
     */
    private int typey;

    /**
     * nouseful is the number of unavailable items, which may sit anywhere in the list. Only
     * indexes of available items get a selection entry.
     */
    public GouWuCheSDAdapter(List<GouWuCheDRBean> list, Context context, Handler mHandler,int nouseful) {
        this.list = list;
        this.context = context;
        inflate = LayoutInflater.from(context);//将上下文转换成loater加载器
        this.mHandler = mHandler;
        this.nouseful=nouseful;
        isSelected = new HashMap<Integer, Boolean>();//勾选或者未勾选
        product_count = new HashMap<Integer, Integer>();//修改的值
        initDate();//初始化集合默认全部选中
        initDate1();//初始化选择后商品的数量
        initOption();//初始化图片
    }

    /**
     * Only isSelected is filled here; the beans' own choosed flags, which the totals read, are not
     * touched.
     */
    private void initDate() {// 初始化集合默认全部选中
        // With 5 items of which indexes 1 and 3 are unavailable, keys 0, 2 and 4 are set to true,
        // and indexes 1 and 3 get no entry.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsOnline() != 0) {
                getIsSelected().put(i, true);
            }
        }
    }

    /**
     * Copies each bean's count into product_count for every index, available or not, so each row
     * has a value to show.
     */
    private void initDate1() {//初始化选择后商品的数量
        for (int i = 0; i < list.size(); i++) {
            getProduct_count().put(i, list.get(i).getProductCount());
        }
    }

    /**
     * Caches a row's views in the convertView tag so recycled rows skip findViewById.
     */
    private final class Holder{//列表项控件
        private CheckBox cb_selected;
        private ImageView iv_img,iv_jianqu,iv_add,iv_selected,iv_nouseful;
        private TextView et_count,tv_allprice,tv_chosecount;
        private TextView tv_title,tv_content,tv_price;
        private LinearLayout ll_position;

    }
    /**
     * Returns the static map itself, so changes made through it are seen by every row and
     * listener.
     */
    public static HashMap<Integer, Integer> getProduct_count() {

        return product_count;
    }

    public static void setProduct_count(HashMap<Integer, Integer> product_count) {

        GouWuCheSDAdapter.product_count = product_count;
    }

    public static HashMap<Integer, Boolean> getIsSelected() { // 获取记录点击过没

        return isSelected;

    }

    /**
     * Replaces the shared map; later lookups for available indexes unbox the value and need a key
     * for each.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {

        GouWuCheSDAdapter.isSelected = isSelected;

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
        // Uses the position as id, so an id follows the index, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses its Holder
        // and is fully rebound below.
        if (convertView==null){
            holder=new Holder();
            convertView =inflate.inflate(R.layout.gouwucheshandian_item,null);
            holder.cb_selected= (CheckBox) convertView.findViewById(R.id.cb_selected);//勾选
            holder.iv_img= (ImageView) convertView.findViewById(R.id.iv_img);//图片
            holder.iv_jianqu= (ImageView) convertView.findViewById(R.id.iv_jianqu);//减去
            holder.iv_add= (ImageView) convertView.findViewById(R.id.iv_add);//添加
            holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);//标题
            holder.tv_content= (TextView) convertView.findViewById(R.id.tv_content);//内容
            holder.tv_price= (TextView) convertView.findViewById(R.id.tv_price);//价钱、
           holder.et_count= (TextView) convertView.findViewById(R.id.et_count);//数量
            holder.ll_position= (LinearLayout) convertView.findViewById(R.id.ll_position);
            holder.iv_nouseful= (ImageView) convertView.findViewById(R.id.iv_nouseful);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        holder.tv_title.setText(list.get(position).getProductName());//名称
        holder.tv_content.setText(list.get(position).getSlogan());//内容
       // Price with two decimals in the default locale, e.g. 12.5 becomes ￥12.50元.
       holder.tv_price.setText("￥"+String.format("%.2f",list.get(position).getSalePrice())+"元");
        Log.i("tag",list.get(position).getIsOnline()+"");
        // Unavailable rows hide the checkbox and show the marker; the else branch restores both,
        // since a recycled view may come from the other kind of row.
        if(list.get(position).getIsOnline()==0){
            holder.cb_selected.setVisibility(View.GONE);
            holder.iv_nouseful.setVisibility(View.VISIBLE);
        }else{
            holder.cb_selected.setVisibility(View.VISIBLE);
            holder.iv_nouseful.setVisibility(View.GONE);
            holder.cb_selected.setTag(position);
            // The listener is attached before setChecked, so when the recycled box's state
            // differs, binding runs it and the host gets totals again for this position.
            holder.cb_selected.setOnCheckedChangeListener(new CheckBoxChangedListener());/*添加选中框的监听*/
            if (getIsSelected().size() != 0) {
                // Unboxing needs a key for this position, which initDate gives every online item.
                holder.cb_selected.setChecked(getIsSelected().get(position));
            }
        }

        // Shows the stored count from product_count, not the bean; the count dialog parses this
        // text as its starting value.
        holder.et_count.setText(""+String.valueOf(getProduct_count().get(position)));/*设置商品数量*/
        // Tags carry the position so the shared listener classes know which row was clicked.
        holder.et_count.setTag(position);
       holder.iv_jianqu.setTag(position);
        holder.iv_add.setTag(position);

        if(list.get(position).getIsOnline()!=0){
            holder.iv_jianqu.setOnClickListener(new ButtonClickListener(holder.et_count,holder.cb_selected));
            holder.iv_add.setOnClickListener(new ButtonClickListener(holder.et_count,holder.cb_selected));
            holder.et_count.setOnClickListener(new ShopNumberClickListener());//修改商品数量
        }else{
            // Listeners are cleared for unavailable rows so a recycled view does not keep the
            // controls of an available row.
            holder.iv_jianqu.setOnClickListener(null);
            holder.iv_add.setOnClickListener(null);
            holder.et_count.setOnClickListener(null);
        }/*判断商品是否有效*/
        // resetViewBeforeLoading in options clears the old image, so a recycled row shows the
        // placeholder until its own image loads.
        loader.displayImage(list.get(position).getPrimaryImageUrl(), holder.iv_img, options);
        return convertView;
    }

    private final class ShopNumberClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stores the row index in positiontext, which the dialog's confirm handler later uses
            // for the request ids.
            positiontext = (Integer) v.getTag();
            String text = ((TextView) v).getText().toString();
            int shopNum = Integer.valueOf(text);
            showDialog(shopNum, (TextView) v);
        }
    }
    /*对话框*/
    private void showDialog(int shopNum, final TextView textNum) {
        // Inflated with no parent; edt points at this dialog's field until the next dialog
        // replaces it.
        View v = inflate.inflate(R.layout.number_update, null);
        edt = ((EditText) v.findViewById(R.id.edt));
        edt.setText(String.valueOf(shopNum));
        new AlertDialog.Builder(context).setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty or non-numeric input counts as zero. Zero and negative
                        // numbers are rejected below with a toast and no request.
                        try {
                            numbercount = Integer.parseInt(edt.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            numbercount = 0;
                        }
                        if(numbercount<=0){
                            Toast.makeText(context,"数量不能为0，请重新选择",Toast.LENGTH_SHORT).show();
                        }else{
                            final int position = (Integer)textNum.getTag();
                            // Type 2 marks a typed count, for which initWeb3 sends the absolute
                            // number instead of a step.
                            type=2;

                            // Each request replaces the shared handler2. The worker thread posts
                            // to the handler the field held when its request started.
                            handler2=new Handler(){
                                // dispatchMessage is overridden, so every message, including the
                                // empty what 0 sent on failure, closes the wait dialog and runs
                                // the revert below.
                                @Override
                                public void dispatchMessage(Message msg) {
                                    DailogShow.dismissWaitDialog();
                                    // The bean and the shown number go back to the stored count
                                    // unless the server accepts the change below.
                                    list.get(position).setProductCount(product_count.get(position));
                                    textNum.setText(product_count.get(position)+"");
                                    switch (msg.what) {
                                        case 3://购物车修改商品接口回调
                                            String value = msg.obj.toString();
                                            try {
                                                JSONObject object = new JSONObject(value);
                                                Toast.makeText(context,object.getString("msg"),Toast.LENGTH_SHORT).show();
                                                // Example: stored 2, typed 5; code 1 sets the map,
                                                // bean and text to 5, copies the selection into the
                                                // bean and resends totals, while any other reply
                                                // leaves them at 2.
                                                if (object.getInt("code")==1){
                                                    product_count.put(positiontext,numbercount);
                                                    list.get(positiontext).setProductCount(numbercount);
                                                    textNum.setText(numbercount+"");
                                                    list.get(positiontext).setChoosed(getIsSelected().get(positiontext));/*同步选中状态*/
                                                    mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));
                                                    mHandler.sendMessage(mHandler.obtainMessage(8, getTotalCount()));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                    }
                                }
                            };
                            // The ids come from the row in positiontext; initWeb3 copies handler2
                            // before its thread starts, so the reply reaches the handler just
                            // built.
                            initWeb3(numbercount,list.get(positiontext).getShoppintCartId(),list.get(positiontext).getProductId());
                            // Shows the typed value at once: the bean holds it now and
                            // handlertext1 sets the text on its next turn, and the reply handler
                            // resets both to the stored count before checking the result.
                            list.get(position).setProductCount(numbercount);
                            handlertext1.sendMessage(handlertext1.obtainMessage(1,textNum));
                        }

                    }
                }).setNegativeButton("取消", null).create().show();
    }
    //重新赋值
    private Handler handlertext1 = new Handler() {
        // Writes numbercount as it is when the message is handled, not when it was sent; messages
        // other than what 1 do nothing.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ((TextView) msg.obj).setText(numbercount + "");
            }

        }
    };


    /**
     * 选中框状态改变监听
     */
    private final class CheckBoxChangedListener implements CheckBox.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // Row index from the tag set in getView; only available rows get this listener.
            int position = (Integer) arg0.getTag();
            // Both the map and the bean are updated, since getView reads the map while the totals
            // read the bean.
            getIsSelected().put(position, arg1);
            GouWuCheDRBean data=list.get(position);
            data.setChoosed(arg1);
            mHandler.sendMessage(mHandler.obtainMessage(10,getTotalPrice()));/*商品总价*/
            mHandler.sendMessage(mHandler.obtainMessage(8, getTotalCount()));/*商品数量*/
            // Message 11 lets the host keep its select-all control in step with the rows.
            mHandler.sendMessage(mHandler.obtainMessage(11, isAllSelected()));/*全选和非全选切换*/
        }
    }
    /*总价*/
    private Double getTotalPrice() {
        // Sums count times price over beans marked choosed, e.g. 2 × 3.50 plus 1 × 10.00 gives
        // 17.00; with none chosen it returns 0.0.
        Double totalPrice = 0.00;
        for (int i = 0; i < list.size(); i++) {
            GouWuCheDRBean data = list.get(i);
            if(data.isChoosed()){//判断是否被选中
                int count = data.getProductCount();/*数量*/
                Double price=data.getSalePrice();/*价钱*/
                totalPrice+=count*price;/*总价*/
            }}
        return totalPrice;
    }


    /*商品数量*/
    private int getTotalCount() {
        // Adds up the counts of choosed beans, e.g. counts 2 and 3 give 5; unchosen beans add
        // nothing.
        int totalCount = 0;
        for (int i = 0; i < list.size(); i++) {
            GouWuCheDRBean data = list.get(i);
            if(data.isChoosed()){//判断是否被选中
                int count = data.getProductCount();/*数量*/
                totalCount+=count;/*总数量*/
            }
        }
        return totalCount;
    }

    /*全选和非全选切换*/
    private boolean isAllSelected() {
        boolean isAllSelected = true;
        // Unavailable items are left out wherever they sit. An empty list, or one with only
        // unavailable items, returns true.
        for (int i = 0; i < list.size(); i++) {
            // Unboxing needs a key for every available index, which initDate provides.
            if (list.get(i).getIsOnline() != 0 && !getIsSelected().get(i)) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }
    /*初始化图片加载配置*/
    public void initOption(){
        // Every state without a loaded image shows no_pic; memory and disk caching avoid reloading
        // when rows are recycled, RGB_565 uses two bytes per pixel, and corners are rounded with
        // radius 20.
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_pic)//加载中-显示的默认图片
                .showImageForEmptyUri(R.drawable.no_pic)//连接地址为空的时候-显示的默认图片
                .showImageOnFail(R.drawable.no_pic)//加载失败后-显示的默认图片
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20))//is设置图片小圆角
                .build();
        // getView calls displayImage on this shared instance with these options.
        loader=ImageLoader.getInstance();
    }
    /*修改商品+与-号*/
    private final class ButtonClickListener implements View.OnClickListener {
        private TextView et_count;
        private CheckBox cb_selected;
        public ButtonClickListener(TextView et_count, CheckBox cb_selected) {
            this.et_count=et_count;
            this.cb_selected = cb_selected;
        }
        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            // Type 1 tells the server a step follows; the handler below commits only on what 2
            // with code 1 and, unlike the typed path, changes nothing on failure.
            type=1;
            handler2=new Handler(){
                @Override
                public void dispatchMessage(Message msg) {
                    DailogShow.dismissWaitDialog();
                    switch (msg.what) {
                        case 2://购物车修改商品接口回调
                            String value = msg.obj.toString();
                            try {
                                JSONObject object = new JSONObject(value);
                                Toast.makeText(context,object.getString("msg"),Toast.LENGTH_SHORT).show();
                                // Example: text 3, plus sends step 1; on code 1 the map, bean and
                                // text become 4 and totals are resent to the host.
                                if (object.getInt("code")==1){
                                    product_count.put(position,number);
                                    list.get(position).setProductCount(number);
                                    et_count.setText(number+"");
                                    list.get(position).setChoosed(getIsSelected().get(position));/*同步选中状态*/
                                    mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));
                                    mHandler.sendMessage(mHandler.obtainMessage(8, getTotalCount()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
            if (v.getId() == R.id.iv_jianqu) {
                typey=-1;
                // Reads the count currently shown in the row, which came from product_count or a
                // committed reply.
                number =Integer.parseInt(et_count.getText().toString().trim());
                // At 1 the minus button sends no request, so the count never drops below 1.
                // handler2 is still replaced above.
                if (number>1){
                    number=number-1;
                    initWeb2(number,list.get(position).getShoppintCartId(),list.get(position).getProductId());/*修改商品接口*/
                }/*判断数量是否正确*/
            }else if(v.getId() == R.id.iv_add){

                typey=1;
                number =Integer.parseInt(et_count.getText().toString().trim());
                // No upper limit is checked here; the server's reply decides whether the new count
                // is kept.
                number=number+1;
                initWeb2(number,list.get(position).getShoppintCartId(),list.get(position).getProductId());/*修改商品接口*/
            }
        }
    }
    /*修改商品接口*/
    public void initWeb2(final int count,final String id,final String productId){
        // Shows the wait dialog, which the reply handler closes on every message it gets.
        DailogShow.showWaitDialog(context);
        // Copies handler2 now, on the calling thread, so a later click that replaces the field
        // does not redirect this reply.
        final Handler h = handler2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Header[] headers = HttpUtil.getHeader(context);/*接口方法*/
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("shoppingCartId",id);
                parameters.put("productId",productId);
                // Sends the step from typey, not count; type and typey are read from their fields
                // when this thread runs.
                parameters.put("productCount",typey);
                parameters.put("type",type);
                try {
                    // Base URL read from shared preferences plus the update path; the request runs
                    // on this worker thread, not the UI thread.
                    String value = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",context) + "shoppingCart/update", headers, parameters);
                    // A non-null reply is posted with what 2. Otherwise, and on exceptions, an
                    // empty message closes the wait dialog.
                    if (value != null) {
                        Message msg = h.obtainMessage();
                        msg.what = 2;
                        msg.obj = value;
                        h.sendMessage(msg);
                    } else {
                        h.sendEmptyMessage(0);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /*修改商品接口*/
    public void initWeb3(final int count,final String id,final String productId){
        // Same flow as initWeb2 except the absolute count is sent and a reply uses what 3, which
        // only the typed-count handler acts on.
        DailogShow.showWaitDialog(context);
        // Copied before the thread starts for the same reason as in initWeb2.
        final Handler h = handler2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Header[] headers = HttpUtil.getHeader(context);/*接口方法*/
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("shoppingCartId",id);
                parameters.put("productId",productId);//商品id
                parameters.put("productCount",count);//商品数量
                parameters.put("type",type);//操作类型(1是加减按钮、2是直接输入修改)
                try {
                    String value = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",context) + "shoppingCart/update", headers, parameters);

                    if (value != null) {
                        Message msg = h.obtainMessage();
                        // What 3 matches the typed-count handler's switch; other values only close
                        // the dialog and revert the row.
                        msg.what = 3;
                        msg.obj = value;
                        h.sendMessage(msg);
                    } else {
                        h.sendEmptyMessage(0);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(0);
                }
            }
        }).start();
    }

}
