/*
 * Lists pushed messages, one row per PublicMessageBean with its type label and content text. Rows
 * are recycled through a Holder kept in the view tag.
 */
package com.cyrerel.shequ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.bean.PublicMessageBean;

import java.util.List;

/**
 * Pushed messages: the type label and the message text.
 */
public class PublicMessageAdapter extends BaseAdapter {
	private List<PublicMessageBean> list;
	private LayoutInflater inflate;

	/**
	 * The context is used only to get the inflater; the list is kept by reference and read on
	 * every call.
	 */
	public PublicMessageAdapter(Context context, List<PublicMessageBean> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// With no row to reuse, public_message_item is inflated and its two text views are cached;
		// a recycled row gets its Holder back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflate.inflate(R.layout.public_message_item, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both texts are replaced on each bind, so a reused row drops the previous message.
		holder.tv_type.setText(list.get(position).getMessageType());
		holder.tv_content.setText(list.get(position).getMessageContent());
		return convertView;
	}

	class Holder {
		private TextView tv_type, tv_content;
	}
}
