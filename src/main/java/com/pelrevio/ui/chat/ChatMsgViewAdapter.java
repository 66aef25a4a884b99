/*
 * Feeds a list of ChatMsgEntity objects to a ListView, with a left-aligned row for received
 * messages and a right-aligned row for sent ones. getItemViewType and getViewTypeCount tell the
 * list there are two row kinds, so a recycled view handed back to getView comes from the same
 * layout as the new row. Each row keeps its three text views in a ViewHolder tag. The body text
 * goes through FaceConversionUtil so that emoticon codes are drawn as images.
 */
package com.pelrevio.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevio.R;

import java.util.List;

/**
 * 聊天消息列表: 收到的在左边, 发送的在右边
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int COM_MSG = 0;	// 收到的
	private static final int TO_MSG = 1;	// 发送的

	private Context context;
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.context = context;
		// The caller's list is held by reference, not copied, so later changes to it show once the
		// adapter is notified.
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// True (received) maps to 0 and false (sent) maps to 1; both values must stay below
		// getViewTypeCount().
		return coll.get(position).getMsgType() ? COM_MSG : TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder;
		// Only a fresh view picks its layout from the message direction; a reused view already
		// matches because of getItemViewType.
		if (convertView == null) {
			if (entity.getMsgType()) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, parent, false);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tvUserName.setText(entity.getName());
		// 表情代码换成图片
		viewHolder.tvContent.setText(FaceConversionUtil.getInstance().getExpressionString(context, entity.getText()));
		return convertView;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
	}
}
