package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pelrevio.data.CachMsg;
import com.pelrevio.ui.ConversationActivity;
import com.pelrevio.ui.email.EmailActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import org.junit.Test;

public class EmailTest extends AppTest {
	@Test
	public void reminderOnConnectOpensMail() throws Exception {
		CachMsg.getInstance().remove(-3L);	// left by earlier tests in this JVM
		login("alice", "alice123");
		ConversationActivity conv = launch(ConversationActivity.class, null);
		ListView list = (ListView) conv.findViewById(R.id.conversation_list);
		waitFor(() -> ConversationTest.rows(list).equals("GG邮件提醒,"));
		list.performItemClick(null, 0, 0);
		Intent mail = nextStarted(conv);
		assertEquals(EmailActivity.class.getName(), mail.getComponent().getClassName());

		EmailActivity email = launch(EmailActivity.class, mail);
		ListView reminders = (ListView) email.findViewById(R.id.listview);
		assertEquals(1, reminders.getAdapter().getCount());
		assertTrue(screenText(email.getWindow().getDecorView()).contains("新邮件"));
		reminders.performItemClick(null, 0, 0);
		Intent view = nextStarted(email);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Config.ggmail + "mail/read.html?id=7&sessionId=" + SystemParams.getInstance().getSessionId(),
				view.getDataString());
	}
}
