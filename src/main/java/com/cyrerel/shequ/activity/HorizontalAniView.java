/*
 * A LinearLayout that inflates horizontal_ani_view into itself and makes its btnMain image open
 * the phone dialer. The dialer is filled with the service number stored under
 * USER_APP_SERVICE_TEL. All three constructors keep the given context and inflate the same layout.
 * open and close each build and start a new AnimatorSet, and an animation listener can be stored
 * through its setter.
 */
package com.cyrerel.shequ.activity;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.application.MyApplication;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class HorizontalAniView extends LinearLayout {
	protected final int DURAIION = 300;
	protected View root;
	protected FloatViewListener.FloatViewAnimListener animListener;
	private ImageView btnMain;
	private Context context = null;

	public HorizontalAniView(Context context) {
		super(context);
		this.context = context;
		inflateView(context);
	}

	public HorizontalAniView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		inflateView(context);
	}

	public HorizontalAniView(Context context, AttributeSet attr, int defstyle) {
		super(context, attr, defstyle);
		this.context = context;
		inflateView(context);
	}

	public View inflateView(Context context) {
		// Passing this as the parent attaches the layout's children to this view, so the returned
		// root is this view itself.
		root = LayoutInflater.from(context).inflate(
				R.layout.horizontal_ani_view, this);
		btnMain = (ImageView) root.findViewById(R.id.btnMain);
		////////////拨打电话//////////
		btnMain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read from preferences at click time, so a changed number takes
				// effect without rebuilding the view.
				Intent telIntent = new Intent(Intent.ACTION_DIAL).setData(Uri
						.parse("tel:" + SharePreferenceUtils.read("USER_APP_SERVICE_TEL", context)));
				// The context may not be an Activity, and starting an activity from a non-Activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				telIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(telIntent);
			}
		});
		////////////拨打电话//////////
		MyApplication.isBackground(getContext());
		return root;
	}

	public void setFloatViewAnimListener(
			FloatViewListener.FloatViewAnimListener l) {
		this.animListener = l;
	}

	public void open() {
		AnimatorSet as = new AnimatorSet();
		as.start();
	}

	public void close() {
		AnimatorSet as = new AnimatorSet();
		as.start();
	}
}
