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

import org.junit.Test;

public class MainTest extends AppTest {
	@Test
	public void mainScreenHasThreeTabsAndGoesOnline() throws Exception {
		TabHost tabs = login("alice", "alice123").getTabHost();
		Class<?>[] screens = { ConversationActivity.class, ContactPagerActivity.class, AppListActivity.class };
		String[] tags = { "conversation", "contact", "app" };
		for (int i = 0; i < 3; i++)
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		try (ImClient bob = new ImClient("bob", "bob123")) {
			waitFor(() -> bob.status(1).contains("<user id=\"1\" status=\"10\"/>"));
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
