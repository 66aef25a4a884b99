/*
 * Thread-safe in-memory store of unread chat messages, grouped by contact id, with mail alerts
 * kept under -3. Producers append with add; a chat screen reads a copy with getUserChatList and
 * then drops that contact's entry with remove.
 */
package com.pelrevio.data;

import com.pelrevio.ui.chat.ChatMsgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未读消息缓存, 按联系人 id (邮件提醒为 -3)
 */
public class CachMsg {
	private static CachMsg instance = new CachMsg();
	private Map<Long, List<ChatMsgEntity>> map = new HashMap<Long, List<ChatMsgEntity>>();

	public static CachMsg getInstance() {
		return instance;
	}

	public synchronized void add(long id, ChatMsgEntity entity) {
		List<ChatMsgEntity> list = map.get(id);
		if (list == null) {
			list = new ArrayList<ChatMsgEntity>();
			map.put(id, list);
		}
		list.add(entity);
	}

	/**
	 * 该联系人的缓存消息 (副本, 没有时为空列表)
	 */
	public synchronized List<ChatMsgEntity> getUserChatList(long id) {
		List<ChatMsgEntity> list = map.get(id);
		if (list == null) {
			return new ArrayList<ChatMsgEntity>();
		}
		// Returns a copy, so the caller can iterate it while other threads keep adding under the
		// lock.
		return new ArrayList<ChatMsgEntity>(list);
	}

	public synchronized void remove(long id) {
		map.remove(id);
	}
}
