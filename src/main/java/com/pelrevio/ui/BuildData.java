/*
 * Turns the data loaded at login, kept in SystemParams, into TreeNode trees for each list adapter.
 * The group-based lists share fillGroups, which clears the root and adds one folder node per group
 * with one user node per member; guests get a single folder, and search and the conversation list
 * produce flat lists of user nodes. Folder nodes carry type -1, user nodes type 0 with status 0
 * until a status reply updates them, and the mail entry type 3 with id -3.
 */
package com.pelrevio.ui;

import android.content.Context;
import android.database.Cursor;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.ui.common.tree.ExpandableListAdapter;
import com.pelrevio.ui.common.tree.ListAdapter;
import com.pelrevio.ui.common.tree.TreeAdapter;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.vo.CimGroup;
import com.pelrevio.vo.CimGroupList;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.LookupUserList;
import com.pelrevio.vo.SystemParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用登录时取得的数据构建各列表的节点
 */
public class BuildData {
	private static BuildData instance = new BuildData();

	public static BuildData getInstance() {
		return instance;
	}

	/**
	 * 企业部门及其成员
	 */
	public void fillShop(TreeAdapter adapter) {
		fillGroups(adapter.getRoot(), SystemParams.getInstance().getShopList());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 好友分组及其好友
	 */
	public void fillFriendList(ExpandableListAdapter adapter) {
		fillGroups(adapter.getRoot(), SystemParams.getInstance().getFriendList());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 固定群及其成员
	 */
	public void fillGroupNode(TreeAdapter adapter) {
		fillGroups(adapter.getRoot(), SystemParams.getInstance().getGroupList());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 最近访客，放在一个组下
	 */
	public void fillGuestNode(ExpandableListAdapter adapter) {
		TreeNode root = adapter.getRoot();
		// Cleared first, so refilling replaces the old nodes instead of adding to them.
		root.clear();
		// The single guest folder uses id 0.
		TreeNode groupNode = folder(MyApplication.getInstance().getString(R.string.guest_group_name), 0);
		LookupUserList guests = SystemParams.getInstance().getGuestList();
		for (int i = 0; i < guests.size(); i++) {
			groupNode.add(userNode(guests.getUser(i)));
		}
		root.add(groupNode);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 在好友、企业、群、访客中查找名称或登录名含 key 的用户，每人一次
	 */
	public void fillSearch(ListAdapter adapter, String key) {
		SystemParams sp = SystemParams.getInstance();
		List<CimUser> users = new ArrayList<CimUser>();
		addUsers(users, sp.getFriendList());
		addUsers(users, sp.getShopList());
		addUsers(users, sp.getGroupList());
		LookupUserList guests = sp.getGuestList();
		for (int i = 0; i < guests.size(); i++) {
			users.add(guests.getUser(i));
		}
		Set<Long> ids = new HashSet<Long>();
		for (CimUser user : users) {
			// The match is a case-sensitive substring test on the display name or the login id;
			// ids.add returns false for an id already seen, so a user found in several lists is
			// added once.
			if ((user.getDisplayName().contains(key) || user.getLoginId().contains(key)) && ids.add(user.getId())) {
				adapter.getRoot().add(userNode(user));
			}
		}
	}

	/**
	 * 最近会话（新的在前），返回其中用户的id
	 */
	public List<Long> fillConversation(Context context, ListAdapter adapter) {
		TreeNode root = adapter.getRoot();
		root.clear();
		List<Long> ids = new ArrayList<Long>();
		Cursor cur = DataManager.getInstance(context).cur("contact", new String[]{"id", "type"});
		// Walks the cursor from the last row to the first; rows come in rowid order, so the newest
		// contact is listed first.
		for (boolean ok = cur.moveToLast(); ok; ok = cur.moveToPrevious()) {
			long id = cur.getLong(0);
			// Type 3 rows are the mail entry, given the fixed id -3 that CimSocket uses for the
			// mail cache.
			if (cur.getInt(1) == 3) {
				TreeNode node = new TreeNode("GG邮件提醒", false);
				node.setId(-3);
				node.setType(3);
				root.add(node);
			} else {
				CimUser user = SystemParams.getInstance().findUser(id);
				// Ids that SystemParams no longer knows are skipped and left out of the returned
				// list.
				if (user != null) {
					root.add(userNode(user));
					// Only user ids are returned, for the status query; the mail entry is
					// excluded.
					ids.add(id);
				}
			}
		}
		cur.close();
		adapter.notifyDataSetChanged();
		return ids;
	}

	private void fillGroups(TreeNode root, CimGroupList groups) {
		root.clear();
		for (int i = 0; i < groups.size(); i++) {
			CimGroup group = groups.get(i);
			TreeNode groupNode = folder(group.getName(), group.getId());
			for (CimUser user : group.getUsers()) {
				groupNode.add(userNode(user));
			}
			root.add(groupNode);
		}
	}

	private void addUsers(List<CimUser> users, CimGroupList groups) {
		for (int i = 0; i < groups.size(); i++) {
			users.addAll(groups.get(i).getUsers());
		}
	}

	private TreeNode folder(String title, long id) {
		TreeNode node = new TreeNode(title, true);
		node.setId(id);
		node.setType(-1);
		return node;
	}

	private TreeNode userNode(CimUser user) {
		TreeNode node = new TreeNode(user.getDisplayName(), false);
		node.setDescription(user.getLoginId());
		node.setFaceIndex(user.getFaceIndex());
		// 2 when the sex string equals "女", otherwise 1, including null.
		node.setSex("女".equals(user.getSex()) ? 2 : 1);
		node.setId(user.getId());
		node.setType(0);
		// Status starts at 0 until a queryStatus reply sets it.
		node.setStatus((short) 0);
		return node;
	}
}
