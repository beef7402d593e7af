/*
 * Bottom menu bar with three tabs. Tapping a tab turns its icon and label green, resets the other
 * two to unclicked icons with black labels, and posts a map whose "menu" key is 0, 1 or 2 on the
 * default EventBus for subscribers to act on.
 */
package com.cyrerel.shequ.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class FragmentTMenu extends Fragment implements View.OnClickListener {
	private ImageView img_home_page;
	private ImageView img_message;
	private ImageView img_personal_center;
	private LinearLayout linearlayout_home_page;
	private LinearLayout linearlayout_message;
	private LinearLayout linearlayout_personal_center;
	private TextView textview_home_page;
	private TextView textview_message;
	private TextView textview_personal_center;

	/**
	 * A single map is reused for every post, so each tap overwrites "menu" and subscribers always
	 * receive the same Map object.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();

	private void init(View view) {

		linearlayout_home_page = (LinearLayout) view
				.findViewById(R.id.linearlayout_home_page);
		linearlayout_message = (LinearLayout) view
				.findViewById(R.id.linearlayout_message);
		linearlayout_personal_center = (LinearLayout) view
				.findViewById(R.id.linearlayout_personal_center);
		img_home_page = (ImageView) view.findViewById(R.id.img_home_page);
		img_message = (ImageView) view.findViewById(R.id.img_message);
		img_personal_center = (ImageView) view
                .findViewById(R.id.img_personal_center);
		textview_home_page = (TextView) view
                .findViewById(R.id.textview_home_page);
		textview_message = (TextView) view.findViewById(R.id.textview_message);
		textview_personal_center = (TextView) view
				.findViewById(R.id.textview_personal_center);
		// Only the three containers get click listeners; onClick identifies the tab by the
		// container's id.
		linearlayout_home_page.setOnClickListener(this);
		linearlayout_message.setOnClickListener(this);
		linearlayout_personal_center.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_mainmenu, container,
				false);
		init(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_home_page:
			img_home_page.setImageResource(R.drawable.menu_main_click);
			// The green 80,206,123 marks the selected tab and black marks the others. No tab is
			// highlighted in code before the first tap, so the initial look comes from the layout.
			textview_home_page.setTextColor(Color.rgb(80, 206, 123));  
			img_message.setImageResource(R.drawable.menu_news_unclick);
			textview_message.setTextColor(Color.rgb(0, 0, 0));
			img_personal_center.setImageResource(R.drawable.menu_mi_unclick);
			textview_personal_center.setTextColor(Color.rgb(0, 0, 0));
			// The value 0 means home page, 1 means message and 2 means personal center.
			map.put("menu", 0);
			EventBus.getDefault().post(map);
			break;
		case R.id.linearlayout_message:
			img_home_page.setImageResource(R.drawable.menu_main_unclick);
			textview_home_page.setTextColor(Color.rgb(0, 0, 0));
			img_message.setImageResource(R.drawable.menu_news_click);
			textview_message.setTextColor(Color.rgb(80, 206, 123));
			img_personal_center.setImageResource(R.drawable.menu_mi_unclick);
			textview_personal_center.setTextColor(Color.rgb(0, 0, 0));
			map.put("menu", 1);
			EventBus.getDefault().post(map);
			break;
		case R.id.linearlayout_personal_center:
			img_home_page.setImageResource(R.drawable.menu_main_unclick);
			textview_home_page.setTextColor(Color.rgb(0, 0, 0));
			img_message.setImageResource(R.drawable.menu_news_unclick);
			textview_message.setTextColor(Color.rgb(0, 0, 0));
			img_personal_center.setImageResource(R.drawable.menu_mi_click);
			textview_personal_center.setTextColor(Color.rgb(80, 206, 123));
			map.put("menu", 2);
			EventBus.getDefault().post(map);
			break;
		default:
			break;
		}
	}

}
