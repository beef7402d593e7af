/*
 * Adapts a list of ChatMsgEntity to a ListView. It picks a left or right bubble layout for each
 * entry and fills in its text and time through a cached Holder.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.ChatMsgEntity;

import java.util.List;

/**
 * Chat bubbles: left true is a bubble on the left, false one on the right. The time text is
 * shown under the bubble.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private List<ChatMsgEntity> list;
	private LayoutInflater inflate;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		this.list = list;
		inflate = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is left and 1 is right. With getViewTypeCount at 2, the ListView only hands back
		// a recycled row of the same type, so a reused convertView already has the right layout.
		return list.get(position).isLeft() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// The side is decided only when a row is inflated; recycling keeps it correct because
			// of the view types above.
			convertView = inflate.inflate(entity.isLeft() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, null);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_chatcontent.setText(entity.getText());
		holder.tv_time.setText(entity.getTime());
		return convertView;
	}

	/**
	 * Holds the two TextViews, found once per row, so each reuse skips findViewById.
	 */
	class Holder {
		private TextView tv_chatcontent, tv_time;
	}
}
