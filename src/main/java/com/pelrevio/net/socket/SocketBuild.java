/*
 * Builds client-side XML messages and passes them to CimSocket.sendMsg. The status helpers collect
 * user ids from the lists in SystemParams and send one queryStatus message that lists them all;
 * escape makes text safe for attribute and element content and keeps every message on one line.
 */
package com.pelrevio.net.socket;

import com.pelrevio.vo.CimGroupList;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.LookupUserList;
import com.pelrevio.vo.SystemParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 组装并发送 socket 消息
 */
public class SocketBuild {

	public static void sendShopStatus() {
		sendStatus(groupUserIds(SystemParams.getInstance().getShopList()));
	}

	public static void sendFriendStatus() {
		sendStatus(groupUserIds(SystemParams.getInstance().getFriendList()));
	}

	public static void sendFixUsersStatus() {
		sendStatus(groupUserIds(SystemParams.getInstance().getGroupList()));
	}

	public static void sendGuestStatus() {
		LookupUserList guests = SystemParams.getInstance().getGuestList();
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < guests.size(); i++) {
			ids.add(guests.getUser(i).getId());
		}
		sendStatus(ids);
	}

	public static void sendConversation(List<Long> ids) {
		sendStatus(ids);
	}

	public static void sendUserStatus(long id) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		sendStatus(ids);
	}

	public static void sendAddFriendApply(long id) {
		// The id is a long, so it goes into the attribute without escaping.
		CimSocket.getInstance().sendMsg("<cim client=\"bs\" type=\"addFriendApply\"><user id=\"" + id + "\"/></cim>");
	}

	/**
	 * 转义放进 XML 的文字: & < > " 和换行 (一条消息必须是一行)
	 */
	public static String escape(String text) {
		// Example: a"b<c becomes a&quot;b&lt;c, and a line break inside the text becomes &#10;, so
		// the newline-framed protocol is not split.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static List<Long> groupUserIds(CimGroupList groups) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < groups.size(); i++) {
			// Ids are collected in group order; a user who is in two groups is listed twice.
			for (CimUser user : groups.get(i).getUsers()) {
				ids.add(user.getId());
			}
		}
		return ids;
	}

	/**
	 * queryStatus 消息, 没有 id 时不发
	 */
	private static void sendStatus(List<Long> ids) {
		// An empty list sends nothing, so an empty roster produces no message.
		if (ids.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder("<cim client=\"bs\" type=\"queryStatus\"><userList>");
		for (Long id : ids) {
			// Example: ids 5 and 7 give <userList><user id="5"/><user id="7"/></userList>.
			sb.append("<user id=\"").append(id).append("\"/>");
		}
		sb.append("</userList></cim>");
		CimSocket.getInstance().sendMsg(sb.toString());
	}
}
