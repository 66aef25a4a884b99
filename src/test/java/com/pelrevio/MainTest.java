package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.pelrevio.ui.AppListActivity;
import com.pelrevio.ui.ContactPagerActivity;
import com.pelrevio.ui.ConversationActivity;
import com.pelrevio.ui.chat.ChatHistoryActivity;
import com.pelrevio.ui.chat.ChatMenuActivity;

import imserver.ImServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;

public class MainTest extends AppTest {
	/** A second user on the IM socket, as a raw client: logs in and returns its reader. */
	static BufferedReader imLogin(Socket s, String loginId, String password) throws Exception {
		s.setSoTimeout(5000);
		send(s, "<cim client=\"bs\" type=\"login\"><user sessionId=\"" + ImServer.login(loginId, password) + "\" status=\"10\"/></cim>");
		return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	}

	static void send(Socket s, String line) throws Exception {
		PrintWriter w = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
		w.println(line);
	}

	@Test
	public void mainScreenHasThreeTabsAndGoesOnline() throws Exception {
		TabHost tabs = login("alice", "alice123").getTabHost();
		Class<?>[] screens = { ConversationActivity.class, ContactPagerActivity.class, AppListActivity.class };
		String[] tags = { "conversation", "contact", "app" };
		for (int i = 0; i < 3; i++)
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		try (Socket bob = new Socket("127.0.0.1", 8091)) {
			final BufferedReader in = imLogin(bob, "bob", "bob123");
			waitFor(() -> {
				send(bob, "<cim client=\"bs\" type=\"queryStatus\"><userList><user id=\"1\"/></userList></cim>");
				return in.readLine().contains("<user id=\"1\" status=\"10\"/>");
			});
		}
	}

	@Test
	public void chatMenuOpensHistoryOfTheChat() throws Exception {
		Intent intent = new Intent().putExtra("id", 2L).putExtra("type", 0).putExtra("userName", "Bob")
				.putExtra("faceIndex", "2");
		ChatMenuActivity menu = launch(ChatMenuActivity.class, intent);
		((android.view.ViewGroup) menu.findViewById(R.id.tableView)).getChildAt(0).performClick();
		Intent history = nextStarted(menu);
		assertEquals(ChatHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(2L, history.getLongExtra("id", -1));
		assertEquals(0, history.getIntExtra("type", -1));
	}
}
