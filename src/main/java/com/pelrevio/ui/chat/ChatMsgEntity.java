/*
 * Holds one chat message: sender name, date text, body text, and a flag that is set for received
 * messages and cleared for sent ones.
 */
package com.pelrevio.ui.chat;

/**
 * 一条聊天消息
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	/** true = 收到的消息, false = 自己发送的 */
	private boolean isComMsg;

	public ChatMsgEntity(String name, String date, String text, boolean isComMsg) {
		this.name = name;
		this.date = date;
		this.text = text;
		this.isComMsg = isComMsg;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns that flag; ChatMsgViewAdapter maps true to the left-hand layout.
	 */
	public boolean getMsgType() {
		return isComMsg;
	}
}
