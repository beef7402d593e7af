/*
 * Shows the app's version name, lets the user check the server for a newer build, and installs it
 * after a download. init() calls getVersion(), which stores the installed versionCode in
 * preferences; checkVersion() later reads that value back to compare with the server's number, so
 * it relies on init() having run first. The server reply reaches the main-thread handler, which
 * opens either a cancellable dialog or a forced one with no buttons. Each dialog starts
 * downloadApk() on a worker thread through getAppDownload() and gets percentages back through its
 * own progress handler. The fields downloadPercent, hasRead, size and index hold the download
 * state that these parts share. When the download finishes, openfile() checks that the package
 * name and signatures match before it launches the installer.
 */
package com.cyrerel.shequ.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUSActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private TextView ban_ben;
	private RelativeLayout rl_updateVersion;
	/**
	 * downloadPercent holds the last reported percentage and is shared by both dialogs. 0 means no download
	 * is running.
	 */
	private int index = 0;
	private int downloadPercent = 0;
	/**
	 * Total byte count from the response's Content-Length. It is replaced before any progress is
	 * computed, and the starting value of 1 is only the divisor used until then.
	 */
	private long size = 1;
	/**
	 * Running count of bytes written. The download loop adds to it, and it is reset to 0 only by
	 * the progress handlers on completion or failure.
	 */
	private long hasRead = 0;
	private String path;
	/**
	 * Newest version code reported by the server, taken from data.version.
	 */
	private int version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		init();
	}

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		ban_ben = (TextView) findViewById(R.id.ban_ben);
		rl_updateVersion = (RelativeLayout) findViewById(R.id.rl_updateVersion);

		tv_xiaoqu.setText("关于我们");
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		rl_updateVersion.setOnClickListener(this);

		// getVersion() also saves versionCode to preferences, and the update check depends on that
		// saved value.
		ban_ben.setText(getVersion());
		// The APK is always written to this one fixed file in external storage, so each download
		// replaces the previous one.
		path = Environment.getExternalStorageDirectory().getPath() + "/" + "JMSHEQU.apk";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;

		case R.id.iv_jiaofei:
			Intent i = new Intent(this, PublicMessageActivity.class);
			startActivity(i);
			break;

		case R.id.rl_updateVersion:
			// 去检查
			checkVersion();

			break;
		}
	};

	// 获取版本号  
	public String getVersion() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
			int versionNo = packInfo.versionCode;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("versionCode", versionNo + "");
			SharePreferenceUtils.save(map, AboutUSActivity.this);

		} catch (Exception e) {
			e.printStackTrace();
			version = "无法找到版本号";
		}
		return version;
	}

	// 检查更新
	public void checkVersion() {

		// The wait dialog opened here is dismissed by the handler whether the worker sends message
		// 0 or message 1.
		DailogShow.showWaitDialog(this);

		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(AboutUSActivity.this, "请检查网络连接");
			DailogShow.dismissWaitDialog();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(AboutUSActivity.this);
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						// Posts an empty parameter map to the configured base URL. A null reply or
						// any exception becomes message 1, which only closes the wait dialog.
						String code = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", AboutUSActivity.this) + "common/updateVersion", header, map);
						if (code != null) {
							Message message = handler.obtainMessage();
							message.what = 0;
							message.obj = code;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}

			}).start();

		}

	}

	/**
	 * Created on the main thread, so dispatchMessage runs there. Message 0 carries the raw JSON
	 * reply, and message 1 means the check failed or a download ended.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				// 拿到版本信息
				String json = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("code") == 1) {
						JSONObject jo = jsonObject.getJSONObject("data");
						version = jo.getInt("version");
						// Example: if the server reports 12 and the saved versionCode is 11, an
						// update dialog opens; if the server reports 11, the user is told the app
						// is current.
						if (version > Integer.parseInt(SharePreferenceUtils.read("versionCode", AboutUSActivity.this))) {

							// isForce 1 opens the forced dialog and 0 opens the optional one. Any
							// other value opens no dialog.
							if (jo.getInt("isForce") == 1) {
								showDialogCheckMust();
							} else if (jo.getInt("isForce") == 0) {
								showDialogCheck();
							}

						} else {
							showDialogNow("当前为最新版本");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 1:
				break;
			}
		};
	};

	/**
	 * Setting downloadPercent to 1 before the thread starts lets the dialogs' downloadPercent == 0
	 * checks ignore repeat taps. After downloadApk returns, message 1 to the main handler only
	 * dismisses the wait dialog.
	 */
	public void getAppDownload(final Handler progressHandler) {
		if (!HttpUtil.isCheckNet(getApplicationContext())) {
			HttpUtil.showToast(AboutUSActivity.this, "请检查网络连接");
		} else {
			downloadPercent = 1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					downloadApk(SharePreferenceUtils.read("USER_APP_BASE_URL", AboutUSActivity.this) + "common/app/download", progressHandler);
					handler.sendEmptyMessage(1);
				}

			}).start();
		}
	}

	private void showDialogNow(String string) {

		new AlertDialog.Builder(this).setMessage(string).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();

	}

	/**
	 * Both buttons use the same listener class, which acts on the value of which.
	 */
	private void showDialogCheck() {

		View view = LayoutInflater.from(this).inflate(R.layout.updateprogressbar, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
		final TextView tv_showbar = (TextView) view.findViewById(R.id.tv_showbar);
		final TextView tv_update = (TextView) view.findViewById(R.id.tv_update);
		builder.setView(view);
		builder.setPositiveButton("确定", new Mylistener(bar, tv_showbar, tv_update));
		builder.setNegativeButton("取消", new Mylistener(bar, tv_showbar, tv_update));
		builder.show();
	}

	private class Mylistener implements DialogInterface.OnClickListener {
		private ProgressBar bar;
		private TextView tv_showbar;
		private TextView tv_update;

		public Mylistener(ProgressBar downloadProgressBar, TextView tv_showbar, TextView tv_update) {
			this.bar = downloadProgressBar;
			this.tv_showbar = tv_showbar;
			this.tv_update = tv_update;
		}

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				try {
					tv_update.setVisibility(View.GONE);
					bar.setVisibility(View.VISIBLE);
					tv_showbar.setVisibility(View.VISIBLE);
					// 通过反射改写 mShowing，使对话框点击按钮后不关闭
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// what 100 carries the percentage in obj, and what 101 reports a failed download.
				Handler progressHandler = new Handler() {

					@Override
					public void dispatchMessage(Message msg) {
						super.dispatchMessage(msg);
						switch (msg.what) {
						case 100:

							downloadPercent = (Integer) msg.obj;
							bar.setProgress(downloadPercent);
							tv_showbar.setText("已下载" + downloadPercent + "%");
							// Reaching 100 percent installs the file. Resetting downloadPercent and hasRead
							// lets a later download start at zero and pass the downloadPercent == 0 guard.
							if (downloadPercent >= 100) {
								try {
									// mShowing must be set back to true first, or dismiss() would
									// treat the dialog as already hidden and leave it on screen.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
								openfile();
								downloadPercent = 0;
								hasRead = 0;
							}

							break;
						case 101:
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							downloadPercent = 0;
							hasRead = 0;
							HttpUtil.showToast(AboutUSActivity.this, "请检查网络连接");
							break;

						}
					};
				};
				// downloadPercent is nonzero once a download has started, so tapping the button again does not
				// start a second download thread.
				if (downloadPercent == 0) {
					getAppDownload(progressHandler);
				}
				break;
			default:
				break;
			}
		}

	}

	// 强制更新
	private void showDialogCheckMust() {

		View view = LayoutInflater.from(this).inflate(R.layout.updateprogressbar, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog myDialog = builder.create();
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
		final TextView tv_showbar = (TextView) view.findViewById(R.id.tv_showbar);
		TextView tv_update = (TextView) view.findViewById(R.id.tv_update);
		tv_update.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		tv_showbar.setVisibility(View.VISIBLE);
		myDialog.show();
		// The inflated layout replaces the dialog window's content only after show(); the dialog
		// was built without a view.
		myDialog.getWindow().setContentView(view);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		Handler forcedProgressHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 100:

					downloadPercent = (Integer) msg.obj;
					bar.setProgress(downloadPercent);
					tv_showbar.setText("已下载" + downloadPercent + "%");
					if (downloadPercent >= 100) {
						myDialog.dismiss();
						downloadPercent = 0;
						hasRead = 0;
						openfile();
					}
					break;
				case 101:
					myDialog.dismiss();
					downloadPercent = 0;
					hasRead = 0;
					HttpUtil.showToast(AboutUSActivity.this, "请检查网络连接");
					break;
				}
			};
		};
		if (downloadPercent == 0) {
			getAppDownload(forcedProgressHandler);
		}
	}

	/**
	 * Streams the response into path in reads of up to 10 KiB and reports the percentage after
	 * every read. Example: with size 2,000,000 and hasRead 500,000, index is 25. Any protocol or
	 * IO failure sends 101 to the caller's handler.
	 */
	private void downloadApk(String url, Handler progressHandler) {

		HttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		// Asking for the identity encoding keeps the Content-Length equal to the number of bytes
		// read, so the percentage ends at 100.
		httpget.setHeader("Accept-Encoding", "identity");
		FileOutputStream fileOut = null;
		InputStream input = null;
		try {
			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();

			input = entity.getContent();
			size = entity.getContentLength();
			// Any earlier file at path is removed before the new stream opens.
			deleteMyFile(path);
			File file = new File(path);
			file.getParentFile().mkdirs();
			fileOut = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 10];

			while (true) {
				int ch = -2;
				ch = input.read(buffer);
				if (ch == -1) {
					break;
				}
				fileOut.write(buffer, 0, ch);
				hasRead += ch;
				index = (int) ((hasRead * 100) / size);
				progressHandler.sendMessage(progressHandler.obtainMessage(100, index));
			}
			fileOut.flush();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			progressHandler.sendEmptyMessage(101);
		} catch (IOException e) {
			e.printStackTrace();
			progressHandler.sendEmptyMessage(101);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private void deleteMyFile(String string) {
		File f = new File(string);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * If the archive fails the signature check, it is deleted and the user sees an error instead
	 * of the installer.
	 */
	private void openfile() {

		File apk = new File(path);
		if (!isSignedLikeThisApp(apk)) {
			deleteMyFile(path);
			showDialogNow("安装包校验失败");
			return;
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Accepts the archive only when it names this app's package and its signature array equals the
	 * installed one element by element and in the same order. An unreadable archive or a missing
	 * or empty signature list returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
