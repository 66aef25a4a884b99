/*
 * Process-wide registry that holds the adapter of each list screen: conversation, friend, shop,
 * group and guest. Screens store their adapter through the setters, and CimSocket reads them to
 * push status changes and rebuild the conversation list, skipping any that are still null. The
 * fields are plain references with no synchronisation; the shown readers use them on the main
 * thread.
 */
package com.pelrevio.ui;

import com.pelrevio.ui.common.tree.ExpandableListAdapter;
import com.pelrevio.ui.common.tree.ListAdapter;
import com.pelrevio.ui.common.tree.TreeAdapter;

/**
 * 全局保存各列表的适配器，供状态更新和会话刷新使用
 */
public class AllAdapterControl {
	private static AllAdapterControl instance = new AllAdapterControl();

	/**
	 * Null until a screen registers it; every reader must check for null.
	 */
	private ListAdapter conversationlistAdapter;
	private ExpandableListAdapter friendExpandableListAdapter;
	/**
	 * The shop and group lists use TreeAdapter, the guest and friend lists ExpandableListAdapter,
	 * and the conversation list ListAdapter.
	 */
	private TreeAdapter shopExpandableListAdapter;
	private TreeAdapter groupExpandableListAdapter;
	private ExpandableListAdapter guestExpandableListAdapter;

	public static AllAdapterControl getInstance() {
		return instance;
	}

	public ListAdapter getConversationlistAdapter() {
		return conversationlistAdapter;
	}

	public void setConversationlistAdapter(ListAdapter conversationlistAdapter) {
		this.conversationlistAdapter = conversationlistAdapter;
	}

	public ExpandableListAdapter getFriendExpandableListAdapter() {
		return friendExpandableListAdapter;
	}

	public void setFriendExpandableListAdapter(ExpandableListAdapter friendExpandableListAdapter) {
		this.friendExpandableListAdapter = friendExpandableListAdapter;
	}

	public TreeAdapter getShopExpandableListAdapter() {
		return shopExpandableListAdapter;
	}

	public void setShopExpandableListAdapter(TreeAdapter shopExpandableListAdapter) {
		this.shopExpandableListAdapter = shopExpandableListAdapter;
	}

	public TreeAdapter getGroupExpandableListAdapter() {
		return groupExpandableListAdapter;
	}

	public void setGroupExpandableListAdapter(TreeAdapter groupExpandableListAdapter) {
		this.groupExpandableListAdapter = groupExpandableListAdapter;
	}

	public ExpandableListAdapter getGuestExpandableListAdapter() {
		return guestExpandableListAdapter;
	}

	public void setGuestExpandableListAdapter(ExpandableListAdapter guestExpandableListAdapter) {
		this.guestExpandableListAdapter = guestExpandableListAdapter;
	}
}
