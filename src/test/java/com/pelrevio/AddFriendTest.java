/*
 * Drives the add-friend screen against the server replacement. Each test logs in, opens the
 * contact tab, taps the add-friend button and takes the AddFriendActivity it starts. A search
 * clicks a radio button, types a key and submits, then waits on the list adapter or the latest
 * toast. Results are checked in the app's friend tree and, through a raw HTTP call or an ImClient,
 * in what the server recorded.
 */
package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.ContactPagerActivity;
import com.pelrevio.ui.MainActivity;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.ui.friend.AddFriendActivity;
import com.pelrevio.ui.friend.FriendControl;
import com.pelrevio.util.Config;

import imserver.ImServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddFriendTest extends AppTest {
	private AddFriendActivity add;
	private ListView list;

	@Before
	public void openAddFriend() throws Exception {
		// Setup always logs in as alice; a test that needs another user calls openAs again, which
		// replaces add and list.
		openAs("alice", "alice123");
	}

	private void openAs(String loginId, String password) throws Exception {
		MainActivity main = login(loginId, password);
		ContactPagerActivity contact = launch(ContactPagerActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("contact")).getContentAsIntent());
		contact.findViewById(R.id.add_friend_butt).performClick();
		add = launch(AddFriendActivity.class, nextStarted(contact));
		list = (ListView) add.findViewById(R.id.friend_list);
	}

	/**
	 * Picks the search mode with the radio id, types the key and submits; results arrive
	 * asynchronously, so callers wait on the list.
	 */
	private void search(int radio, String key) throws Exception {
		add.findViewById(radio).performClick();
		((TextView) add.findViewById(R.id.search_friend_editText)).setText(key);
		add.findViewById(R.id.search_friend_butt).performClick();
	}

	/**
	 * Builds a fresh view for row i and returns its visible text, one line per view.
	 */
	private String row(int i) {
		return screenText(list.getAdapter().getView(i, null, list));
	}

	private void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchByLoginIdThenAdd() throws Exception {
		// erin is in alice's shop (the app counts her as a friend): dave is the one user alice can add
		search(R.id.loginId_radio, "dave");
		waitFor(() -> list.getCount() == 1 && row(0).contains("Dave"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_butt).performClick();
		waitToast("添加好友成功");
		// Dave has id 4, so after the add a node with that id must exist under the first friend
		// category.
		assertNotNull(AllAdapterControl.getInstance().getFriendExpandableListAdapter().getFirstNode().find(4));
		assertTrue(add.isFinishing());
		// the server holds the friendship: dave adding alice is refused, and dave got alice's apply
		HttpURLConnection c = (HttpURLConnection) new URL(Config.url).openConnection();
		c.setDoOutput(true);
		// Posts setFriend for friendId 1 (alice) with a fresh dave session taken straight from the
		// server.
		c.getOutputStream().write(("fn=setFriend&op=add&friendId=1&sessionId=" + ImServer.login("dave", "dave123")).getBytes());
		// The \A delimiter makes the Scanner return the whole body as one token, which must hold
		// the refusal code 2002.
		assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("code=\"2002\""));
		try (ImClient dave = new ImClient("dave", "dave123")) {
			// The first socket line that dave gets must be the addFriendApply that carries user 1.
			waitFor(() -> dave.readLine().startsWith("<cim type=\"addFriendApply\"><user id=\"1\""));
		}
	}

	@Test
	public void twoAddsBeforeTheRepliesAddBoth() throws Exception {
		openAs("bob", "bob123");
		search(R.id.nikeName_radio, "a");	// Carol and Dave
		waitFor(() -> list.getCount() == 2);
		// Both add buttons are tapped before either reply is handled, so the two requests are in
		// flight together and both must end with a toast and a node.
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_butt).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.add_butt).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		TreeNode friends = AllAdapterControl.getInstance().getFriendExpandableListAdapter().getFirstNode();
		assertEquals(3, friends.size());	// Alice, then both
		assertNotNull(friends.find(3));
		assertNotNull(friends.find(4));
	}

	@Test
	public void searchByNickname() throws Exception {
		search(R.id.nikeName_radio, "Er");
		waitFor(() -> list.getCount() == 1 && row(0).contains("Erin\nerin"));
	}

	@Test
	public void alreadyFriendAndNoMatch() throws Exception {
		search(R.id.loginId_radio, "bob");
		waitFor(() -> list.getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_butt).performClick();
		// Bob is already a friend, so the toast is checked at once, with no wait for the server.
		assertEquals("已是好友关系", ShadowToast.getTextOfLatestToast());
		// Er by login id finds nobody, while the same key by nickname finds Erin, as
		// searchByNickname shows.
		search(R.id.loginId_radio, "Er");
		waitToast("没有找到用户");
	}

	@Test
	public void validateCheckOfAUserWithAQuestion() throws Exception {
		FriendControl fc = new FriendControl(add);
		fc.friendValidateCheck(4);
		// Checking user 4 shows that user's validation question as a toast.
		waitToast("你是哪个部门的？");

		// Uncaught exceptions from any thread are collected, and the URL points at a port with no
		// server, so the background requests fail.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		String url = Config.url;
		Config.url = "http://im1.example:1/x";
		try {
			fc.friendValidateCheck(4);	// no server: nothing to show, and no crash
			fc.getFriendKind();
			// The sleep gives the failing background requests time to finish before the crash list
			// is checked.
			Thread.sleep(1000);
			assertEquals("[]", crashes.toString());
		} finally {
			Config.url = url;
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
