/*
 * Receives push broadcasts and reacts to two values of the "action" extra. For 10001 it turns the
 * byte payload into text, forwards non-empty text to a service by action string on Android major
 * versions below 5, and then parses it. A bizCode of 1 logs the user out and shows a system-level
 * alert with the given text, whose button opens LoginActivity. For 10002 it only logs the client
 * id. onReceive stores the context in mContext before ParseData, which builds the dialog from it.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Must be set before ParseData runs, since the dialog is built from mContext.
        mContext = context;
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                final byte[] payload = bundle.getByteArray("payload");//透传消息
                if (payload != null) {
                    // Decodes with the platform default charset; the text is kept in the public
                    // data field.
                    data = new String(payload);
                    if (!data.isEmpty()) {
                        Intent i1 = new Intent();
                        i1.putExtra("data", data);
                        i1.setAction("51yundao.MY_SERVICE");
                        int androidMajorVersion = getAndroidMajorVersion();
                        // The service is started directly only on major versions below 5; parsing
                        // below runs regardless.
                        if (androidMajorVersion < 5) {
                            context.startService(i1);
                        }
                    }
                    // Runs even when data is empty; an empty string fails JSON parsing and is only
                    // logged.
                    ParseData(data);
                    Log.d("GetuiSdkDemo", "Got Payload:" + data);
                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Log.d("GetuiSdkDemo", "Got CID:" + cid);
                break;

            default:
                break;
        }

    }

    public String data;

    public void showButtionDialog(final Context context, String data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(context.getResources().getDrawable(
                android.R.drawable.ic_dialog_alert));
        builder.setTitle("操作提示");
        builder.setMessage(data);

        // The stored user is cleared and login saved as "false" before the dialog is shown, so the
        // logout holds even if the button is never pressed. The click handler repeats both steps.
        SharePreferenceUtils.cleanUser(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("login", "false");
        SharePreferenceUtils.save(map, context);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                SharePreferenceUtils.cleanUser(context);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("login", "false");
                SharePreferenceUtils.save(map, context);
            }
        });

        AlertDialog dialog = builder.create();
        // A receiver context is not an activity, so the dialog window is given the system alert
        // type to let it appear without one.
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // 点击空白处不消失
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Returning true consumes only the search key and other keys pass through; with
                // cancelable false, the back key does not close the dialog.
                return keyCode == KeyEvent.KEYCODE_SEARCH;

            }

        });
        dialog.show();
    }

    public void ParseData(String data1) {
        try {
            JSONObject jsonObject = new JSONObject(data1);
            // getInt throws when bizCode is missing, which is caught and logged like any other
            // parse failure.
            int code = jsonObject.getInt("bizCode");
            if (code == 1) {
                String text = jsonObject.getString("text");
                showButtionDialog(mContext, text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断android的版本
     */
    public int getAndroidMajorVersion() {
        // Takes the text before the first dot, so "4.4.2" gives 4 and "10" gives 10.
        String release = Build.VERSION.RELEASE;
        // 取主版本号（第一个点之前的部分）
        return Integer.parseInt(release.split("\\.")[0]);
    }
}
