/*
 * Lists mail notices, reusing ChatMsgEntity for the name, date and text. add appends a message and
 * refreshes the list at once. Rows are inflated from email_tree_item only when no recycled view is
 * given, and the three text views are looked up on every getView call rather than cached.
 */
package com.pelrevio.ui.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.ui.chat.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件提醒列表
 */
public class EmailMsgAdapter extends BaseAdapter {
	private List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	private Context context;

	public EmailMsgAdapter(Context context) {
		this.context = context;
	}

	public void add(ChatMsgEntity msg) {
		// Messages show in the order they were added, and duplicates are kept.
		list.add(msg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsgEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.email_tree_item, parent, false);
		}
		ChatMsgEntity msg = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(msg.getName());
		((TextView) convertView.findViewById(R.id.time)).setText(msg.getDate());
		((TextView) convertView.findViewById(R.id.info)).setText(msg.getText());
		return convertView;
	}
}
