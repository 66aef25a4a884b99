/*
 * Checks the contact pages after alice logs in: departments, friend categories, groups and guests
 * are compared as tree strings, statuses follow the server, the search popup filters by name, and
 * clicking a contact starts ChatActivity. tree and the rows helper flatten the adapters, so each
 * expected page fits in one string.
 */
package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelrevio.ui.ContactPagerActivity;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.common.tree.TreeNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContactsTest extends AppTest {
	private ContactPagerActivity open() throws Exception {
		login("alice", "alice123");
		return launch(ContactPagerActivity.class, null);
	}

	/** Titles of the node's children, with their own children in brackets. */
	static String tree(TreeNode n) {
		// Example: child A holding B and C, then childless D, gives A[B,C,]D, since a childless
		// node ends with a comma.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n.size(); i++)
			sb.append(n.get(i).getTitle()).append(n.get(i).size() > 0 ? "[" + tree(n.get(i)) + "]" : ",");
		return sb.toString();
	}

	@Test
	public void pagesFilledAfterLogin() throws Exception {
		ContactPagerActivity a = open();
		assertEquals("销售部[Alice,Carol,]技术部[Erin,]", tree(a.shopListAdapter.getRoot()));
		assertEquals("我的好友[Bob,]同事[Carol,]", tree(a.friendExpandableListAdapter.getRoot()));
		assertEquals("项目组[Alice,Bob,Erin,]", tree(a.groupExpandableListAdapter.getRoot()));
		assertEquals(a.getString(R.string.guest_group_name) + "[Dave,]", tree(a.guestExpandableListAdapter.getRoot()));
	}

	@Test
	public void statusFollowsServer() throws Exception {
		try (ImClient bob = new ImClient("bob", "bob123")) {
			// Blocks until the server answers, so bob's login has been handled before alice's
			// lists load.
			bob.status(2);	// answered once bob is online
			TreeNode friends = open().friendExpandableListAdapter.getRoot();
			// Bob (2) must reach status 10 once the server reports him online, while Carol (3),
			// who is not connected, stays at 0.
			waitFor(() -> friends.find(2).getStatus() == 10);
			assertEquals(0, friends.find(3).getStatus());
		}
	}

	@Test
	public void searchFindsByPartOfName() throws Exception {
		ContactPagerActivity a = open();
		a.findViewById(R.id.search_button).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText field = (EditText) popup.findViewById(R.id.search);
		ListView list = (ListView) popup.findViewById(R.id.conversation_list);
		// o is part of both Bob and Carol; clearing the field empties the results instead of
		// listing everyone.
		field.setText("o");
		assertEquals("Bob,Carol,", tree(((com.pelrevio.ui.common.tree.ListAdapter) list.getAdapter()).getRoot()));
		field.setText("");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void clickOpensChatAndRecordsContact() throws Exception {
		ContactPagerActivity a = open();
		// The pager adds its pages after layout, so the test waits until it holds more than one
		// child.
		waitFor(() -> a.viewPager.getChildCount() > 1);
		ExpandableListView friends = null;	// the friend page
		// The friend page is found by its adapter rather than by its position in the pager.
		for (int i = 0; i < a.viewPager.getChildCount(); i++)
			if (a.viewPager.getChildAt(i) instanceof ExpandableListView
					&& ((ExpandableListView) a.viewPager.getChildAt(i)).getExpandableListAdapter() == a.friendExpandableListAdapter)
				friends = (ExpandableListView) a.viewPager.getChildAt(i);
		// With only group 1 expanded, flat position 0 is the first category, 1 the second and 2
		// its first member.
		friends.expandGroup(1);
		friends.performItemClick(null, 2, 0);	// 我的好友, 同事, Carol
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Carol", chat.getStringExtra("userName"));
		assertEquals(3L, chat.getLongExtra("id", 0));
		assertEquals(0, chat.getIntExtra("type", -1));
		assertEquals("3", chat.getStringExtra("faceIndex"));
		// The leading space means the match needs a whole 3:0 entry, Carol's id and chat type.
		assertTrue((" " + ConversationTest.contacts(a)).contains(" 3:0 "));
	}

	@Test
	public void shopDepartmentExpandsThenOpensChat() throws Exception {
		ContactPagerActivity a = open();
		ListView shop = (ListView) a.viewPager.getChildAt(0);	// the first page
		assertEquals(2, shop.getCount());
		shop.performItemClick(null, 0, 0);	// 销售部 opens in place
		// Expanded, the department's members follow it directly, ahead of the next department.
		assertEquals("销售部,Alice,Carol,技术部,", ConversationTest.rows(shop));
		shop.performItemClick(null, 2, 0);
		assertEquals("Carol", shadowOf(a).getNextStartedActivity().getStringExtra("userName"));
		// Clicking the same department again collapses it back to two rows.
		shop.performItemClick(null, 0, 0);
		assertEquals(2, shop.getCount());
		TreeNode zed = new TreeNode("Zed", false);	// an online contact sorts before the departments
		zed.setStatus((short) 10);
		// Zed is added straight to the root and appears when the next click rebuilds the rows.
		a.shopListAdapter.getRoot().add(zed);
		shop.performItemClick(null, 1, 0);	// 技术部
		// The online Zed comes first, and the second department expands in place to show Erin.
		assertEquals("Zed,销售部,技术部,Erin,", ConversationTest.rows(shop));
	}
}
