/*
 * Shows a web page whose address is read from shared preferences, keeps link navigation inside the
 * same WebView, and opens PublicMessageActivity when the image view is tapped.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 车主找车
 */

public class ParkingFindActiviy extends BaseActivity implements View.OnClickListener{

    private Button parking_find_paymsg;
    private LinearLayout wuye_tousu_linear;
    private TextView wuye_tousus;
    private ImageView wuye_tousu_paymsg;
    private WebView wv_show;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.parkcar_find);

        init();

        // Must follow init, because setWebView uses wv_show, which stays null until init finds it
        // in the layout.
        setWebView();

    }

    private void init() {

        wuye_tousu_paymsg = (ImageView) findViewById(R.id.wuye_tousu_paymsg);
        wv_show = (WebView) findViewById(R.id.wv_show);

        // wuye_tousu_linear is never bound to a view here
        if (wuye_tousu_linear != null) {
            wuye_tousu_linear.setOnClickListener(this);
        }

        wuye_tousu_paymsg.setOnClickListener(this);

    }
    public class MyWebClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link is loaded into this same WebView, and returning true tells the
            // WebView the app has handled the navigation itself.
            view.loadUrl(url);
            return true;
        }
    }
    private void setWebView() {
        // The page address is whatever string is saved under the USER_APP_LOCATING_URL key.
        wv_show.loadUrl(SharePreferenceUtils.read("USER_APP_LOCATING_URL", this));
        wv_show.setWebViewClient(new MyWebClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only this id starts an activity; a click from any other view does nothing.
            case R.id.wuye_tousu_paymsg:
                startActivity(new Intent(ParkingFindActiviy.this, PublicMessageActivity.class));
                break;
        }
    }

}
