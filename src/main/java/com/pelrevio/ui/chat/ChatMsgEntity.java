package com.pelrevio.ui.chat;

/**
 * 一条聊天消息
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	/** true = 收到的消息, false = 自己发送的 */
	private boolean isComMsg = true;

	public ChatMsgEntity() {
	}

	public ChatMsgEntity(String name, String date, String text, boolean isComMsg) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.isComMsg = isComMsg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return isComMsg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}
}
