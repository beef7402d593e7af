/*
 * Shows the user's profile page: avatar, name, community, wallet balance and points, plus menu
 * rows that open other screens. onCreateView inflates the layout, registers with the WeChat API,
 * wires the click handlers and shows the stored user fields. onStart refreshes those fields and
 * the avatar each time the fragment becomes visible. initWeb3 fetches the account summary on a
 * background thread and posts the raw response to handler2, which parses it on the main thread and
 * fills the balance and points views. The share row opens a dialog whose options send a web link
 * to WeChat or render the same link as a QR code, and the dialog field holds whichever of those
 * two dialogs was built last.
 */
package com.cyrerel.shequ.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.AboutUSActivity;
import com.cyrerel.shequ.activity.FuWuAndFanKuiActivity;
import com.cyrerel.shequ.activity.LoginActivity;
import com.cyrerel.shequ.activity.MyBillList;
import com.cyrerel.shequ.activity.MyJiFenActivity;
import com.cyrerel.shequ.activity.MyPocket;
import com.cyrerel.shequ.activity.XieYiGuiZe;
import com.cyrerel.shequ.activity.ZhangHuGuanLiActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.PicUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.view.ImageLoadView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TMineFragment extends Fragment implements View.OnClickListener {
    /**
     * Menu rows on the profile page; initView registers this fragment as the click listener of
     * each row, so every tap lands in onClick.
     */
    private LinearLayout ll_mybill, ll_mypocket, ll_myjifen, ll_myserves, ll_myxieyi, ll_myus, ll_myshare, ll_xinxi;
    private ImageView iv_createwm;
    private ImageView iv_touxiang;
    /**
     * Points value from the last account response with code 1; it stays null until such a response
     * arrives and is forwarded to MyJiFenActivity as an extra.
     */
    private String jifen;
    /**
     * Holds the share chooser after showShare and the QR dialog after createEWM; the share cases
     * in onClick dereference it, which works because those rows exist only inside the chooser that
     * showShare has just assigned here.
     */
    private AlertDialog dialog;
    private LinearLayout ll_weixinshare, ll_friendshare,ll_erweimashare;
    private TextView tv_username, tv_xiaoqu, tv_mypocket, tv_myjifen;

    // 上传图片相关
    private String picPath = "";
    public String str_base64 = "";
    public String result = "";
    private Intent intent;
    private ImageLoader loader;
    private DisplayImageOptions options;
    public PicUtil picutil;
    public Bitmap newBmap;
    private String path;
    private View view;
    Bitmap bm = null;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    // appId
    private static final String appid = "YOUR_WX_APP_ID";
    /**
     * Pixel size of the generated QR bitmap and of its backing array: 300 x 300 gives 90000 ints.
     */
    private int QR_WIDTH = 300, QR_HEIGHT = 300;

    /**
     * registerApp runs before any share can call sendReq. initOption runs after initView, which is
     * enough because the loader and options are first used in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tmine, container, false);
        wxApi = WXAPIFactory.createWXAPI(getActivity(), appid);
        wxApi.registerApp(appid);
        initView();
        initOption();
        picutil = new PicUtil();
        return view;
    }

    /**
     * Looks views up in the field view, so it must run after onCreateView has inflated the layout.
     */
    public void initView() {
        ImageLoadView.initOption();
        iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_xiaoqu = (TextView) view.findViewById(R.id.tv_xiaoqu);
        ll_mybill = (LinearLayout) view.findViewById(R.id.ll_mybill);
        ll_mypocket = (LinearLayout) view.findViewById(R.id.ll_mypocket);
        ll_myjifen = (LinearLayout) view.findViewById(R.id.ll_myjifen);
        ll_myserves = (LinearLayout) view.findViewById(R.id.ll_myserves);
        ll_myxieyi = (LinearLayout) view.findViewById(R.id.ll_myxieyi);
        tv_mypocket = (TextView) view.findViewById(R.id.tv_mypocket);
        ll_myus = (LinearLayout) view.findViewById(R.id.ll_myus);
        tv_myjifen = (TextView) view.findViewById(R.id.tv_myjifen);
        ll_myshare = (LinearLayout) view.findViewById(R.id.ll_myshare);


        ll_xinxi = (LinearLayout) view.findViewById(R.id.ll_xinxi);

        ll_xinxi.setOnClickListener(this);
        iv_touxiang.setOnClickListener(this);
        ll_mybill.setOnClickListener(this);
        ll_mypocket.setOnClickListener(this);
        ll_myjifen.setOnClickListener(this);
        ll_myserves.setOnClickListener(this);
        ll_myxieyi.setOnClickListener(this);
        ll_myus.setOnClickListener(this);
        ll_myshare.setOnClickListener(this);

        // These values are overwritten again in onStart, which also shows a placeholder when no
        // user id is stored.
        tv_username.setText(SharePreferenceUtils.readUser("userName", getActivity()));
        tv_xiaoqu.setText(SharePreferenceUtils.readUser("communityName", getActivity()));

        // onStart calls initWeb3 again, so a fresh fragment issues two account requests when it
        // first appears.
        initWeb3();
    }

    /**
     * Most rows open only when the "login" preference is exactly the string "true"; any other
     * value, including a missing one, shows a toast and opens LoginActivity instead. The agreement
     * and about rows open without a check, and the share row opens its chooser regardless of
     * login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_xinxi:
                if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
                    startActivity(new Intent(getActivity(), ZhangHuGuanLiActivity.class));
                } else {
                    HttpUtil.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_mybill: // 我的账单列表
                if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
                    intent = new Intent(getActivity(), MyBillList.class);
                    startActivity(intent);
                } else {
                    HttpUtil.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_mypocket:
                if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
                    intent = new Intent(getActivity(), MyPocket.class);
                    startActivity(intent);
                } else {
                    HttpUtil.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_myjifen:
                if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
                    intent = new Intent(getActivity(), MyJiFenActivity.class);
                    // This is null if no account response with code 1 has arrived yet.
                    intent.putExtra("jifen", jifen);
                    startActivity(intent);
                } else {
                    HttpUtil.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_myshare:
                showShare();
                break;
            case R.id.ll_myserves:
                if ("true".equals(SharePreferenceUtils.read("login", getActivity()))) {
                    intent = new Intent(getActivity(), FuWuAndFanKuiActivity.class);
                    startActivity(intent);
                } else {
                    HttpUtil.showToast(getActivity(), "请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_myxieyi:
                intent = new Intent(getActivity(), XieYiGuiZe.class);
                startActivity(intent);
                break;
            case R.id.ll_myus:
                intent = new Intent(getActivity(), AboutUSActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_weixinshare: // 分享到微信好友
                // Flag 0 selects a chat share; share treats any other flag as a timeline share.
                share(0);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.ll_friendshare: // 分享到微信朋友圈
                share(1);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.ll_erweimashare: // 创建二维码
                // 开始生成二维码

                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                createEWM();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every start, for example after returning from login or account management, so the
     * header picks up changes saved by those screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        String str = SharePreferenceUtils.readUser("portraitUrl", getActivity());
        // With the options from initOption, an empty or failing avatar URL shows the default
        // avatar drawable.
        loader.displayImage(str, iv_touxiang, options);
        tv_xiaoqu.setText(SharePreferenceUtils.readUser("communityName", getActivity()));
        // An empty stored user id counts as logged out, and the name slot then shows the login
        // prompt instead of a name.
        if (SharePreferenceUtils.readUser("id", getActivity()).length() == 0) {
            tv_username.setText("请先登录");
        } else {
            tv_username.setText(SharePreferenceUtils.readUser("userName", getActivity()));
        }
        initWeb3();
    }

    /**
     * Without a network connection it only shows a toast and opens no wait dialog. Otherwise the
     * wait dialog is shown here and is closed by handler2, so each path in run sends exactly one
     * message: what 3 with the response, or -1 when the response is null or the request throws.
     */
    public void initWeb3() {
        if (!HttpUtil.isCheckNet(getActivity())) {
            HttpUtil.showToast(getActivity(), "网络连接失败");
        } else {
            DailogShow.showWaitDialog(getActivity());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Header[] headers = HttpUtil.getHeader(getActivity());
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    try {
                        // The request URL is the stored base URL with "mycenter/getAcct" appended
                        // directly, so the stored base has to end with its own separator. The
                        // parameter map is sent empty.
                        String re = HttpUtil.post(
                                SharePreferenceUtils.read("USER_APP_BASE_URL", getActivity()) + "mycenter/getAcct",
                                headers, parameters);
                        if (re != null) {
                            Message msg = handler2.obtainMessage();
                            msg.what = 3;
                            msg.obj = re;
                            handler2.sendMessage(msg);
                        } else {
                            // handler2 has no case for -1, so this message only closes the wait
                            // dialog and leaves the previous balance and points on screen.
                            handler2.sendEmptyMessage(-1);
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        handler2.sendEmptyMessage(-1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler2.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so the wait dialog is dismissed first
     * for every message, whatever its what value. The no-argument Handler binds to the looper of
     * the thread that creates the fragment, and the UI updates below rely on that being the main
     * thread.
     */
    private Handler handler2 = new Handler() {
        public void dispatchMessage(Message msg) {
            DailogShow.dismissWaitDialog();
            switch (msg.what) {
                // A code of 1 stores the path field under portraitUrlpath and shows an
                // upload-success toast. Other codes do nothing, and a malformed body is only
                // logged.
                case 0:
                    String str = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(str);
                        int code = json.getInt("code");
                        if (code == 1) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("portraitUrlpath", path);
                            SharePreferenceUtils.save(map, getActivity());
                            Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same handling as case 0, except that picPath is the value stored.
                case 1:
                    String strsave = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(strsave);
                        int resultCode = json.getInt("code");
                        if (resultCode == 1) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("portraitUrlpath", picPath);
                            SharePreferenceUtils.save(map, getActivity());
                            Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // 获取钱包和积分信息
                    String strinfo = msg.obj.toString();
                    // Only code 1 updates the views. Other codes, and JSON errors, leave the
                    // earlier values in place. A non-numeric avlBal throws NumberFormatException,
                    // which this catch does not cover.
                    try {
                        JSONObject info = new JSONObject(strinfo);
                        int statusCode = info.getInt("code");
                        if (statusCode == 1) {
                            // ok 获取到余额和积分信息
                            JSONObject data = info.getJSONObject("data");
                            // Always two decimals and at least one integer digit: 12.5 becomes
                            // "12.50" and .456 becomes "0.46".
                            DecimalFormat df = new DecimalFormat("#0.00");
                            tv_mypocket.setText("￥" + df.format(Double.parseDouble(data.getString("avlBal"))));
                            // The points value is shown exactly as received, without any
                            // formatting.
                            jifen = data.getString("avlIntegration");
                            tv_myjifen.setText(jifen);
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
     * Inflates a fresh chooser on each call and rebinds the three share fields to it. Their clicks
     * go to the share and QR cases of onClick.
     */
    private void showShare() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tminfragment_share, null);
        ll_weixinshare = (LinearLayout) view.findViewById(R.id.ll_weixinshare);
        ll_friendshare = (LinearLayout) view.findViewById(R.id.ll_friendshare);
        ll_erweimashare= (LinearLayout) view.findViewById(R.id.ll_erweimashare);

        ll_weixinshare.setOnClickListener(this);
        ll_friendshare.setOnClickListener(this);
        ll_erweimashare.setOnClickListener(this);

        dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        // A tap outside the dialog closes it without any share being sent.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * iv_createwm must be assigned before createQRImage runs, because that method writes the
     * bitmap into it. The encoded link is the same one share sends: the stored share index, then
     * "?recomId=", then the user id. An empty id yields a link that ends with "?recomId=".
     */
    private void createEWM(){
        View createview = LayoutInflater.from(getActivity()).inflate(R.layout.createrweima, null);
        iv_createwm= (ImageView) createview.findViewById(R.id.iv_createwm);
        // onClick has already dismissed the chooser, so this check normally finds it closed and
        // does nothing.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        createQRImage(
                SharePreferenceUtils.read("USER_APP_SHARE_APP_INDEX", getActivity()) + "?recomId=" +
                        SharePreferenceUtils.readUser("id", getActivity()));
        dialog = new AlertDialog.Builder(getActivity()).setView(createview).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Renders the URL as a QR code and puts it into iv_createwm. The null or empty guard returns
     * without touching the image view.
     */
    public void createQRImage(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 fixes how any non-ASCII characters in the URL become bytes in the code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // The matrix is requested at the full bitmap size, so each matrix cell maps to one
            // pixel in the loop below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Rows are laid out one after another: x 5, y 2 lands at index 2*300+5 =
                        // 605. Set modules become opaque black and all other pixels opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // 显示到一个ImageView上面
            iv_createwm.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the dialog still opens, but its image view keeps the image it was
            // inflated with.
            e.printStackTrace();
        }
    }

    /**
     * Flag 0 posts the link to a chat and any other value posts it to the timeline. The link is
     * built exactly as in createEWM.
     */
    private void share(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SharePreferenceUtils.read("USER_APP_SHARE_APP_INDEX", getActivity()) + "?recomId=" +
                        SharePreferenceUtils.readUser("id", getActivity());
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "原来生活可以这么轻松，简直就像皇帝一样，宝宝惊呆喽！";
        msg.description = "下载吉美家园，轻松过生活。商超闪电送货上门，家政语音下单，积分可低物业费，爽爽哒！";

        // The thumbnail is decoded from resources again on every share.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logoshare);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds gives each request its own transaction id, for
        // example "webpage" followed by the timestamp digits.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession :
                SendMessageToWX.Req.WXSceneTimeline;
        // The boolean only tells whether the request was handed off; here it is printed and
        // nothing else acts on it.
        boolean fla = wxApi.sendReq(req);
        System.out.println("fla=" + fla);
    }

    private String buildTransaction(final String type) {
        // A null type yields the bare millisecond count as the id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * The avatar falls back to the default drawable while loading, for an empty URI and on
     * failure. It is cached in memory and on disk, decoded as RGB_565 at half the bytes of
     * ARGB_8888, and drawn with corners rounded to a radius of 20. The loader is the library's
     * shared singleton.
     */
    public void initOption() {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_moren_heard)
                .showImageForEmptyUri(R.drawable.user_moren_heard).showImageOnFail(R.drawable.user_moren_heard)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20)).build();
        loader = ImageLoader.getInstance();
    }
}
