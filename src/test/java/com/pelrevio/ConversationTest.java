package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.data.DataManager;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.ConversationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConversationTest extends AppTest {
	private ConversationActivity open(long... ids) throws Exception {
		login("alice", "alice123");
		Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> contacts(app).equals("-3:3 "));	// the mail reminder arrived on the socket
		for (long id : ids)
			DataManager.getInstance(app).addContact(id, 0);
		return launch(ConversationActivity.class, null);
	}

	/** The recent contacts in the store, "id:type " each. */
	static String contacts(Context ctx) {
		StringBuilder sb = new StringBuilder();
		Cursor c = DataManager.getInstance(ctx).cur("contact", new String[] { "id", "type" });
		while (c.moveToNext())
			sb.append(c.getLong(0)).append(':').append(c.getInt(1)).append(' ');
		c.close();
		return sb.toString();
	}

	/** The titles that a list of tree nodes shows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((com.pelrevio.ui.common.tree.TreeNode) list.getAdapter().getItem(i)).getTitle()).append(',');
		return sb.toString();
	}

	@Test
	public void recentContactsListedAndDeleted() throws Exception {
		ConversationActivity a = open(2, 3);
		ListView list = (ListView) a.findViewById(R.id.conversation_list);
		assertEquals("Carol,Bob,GG邮件提醒,", rows(list));

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));	// no chat opens as well
		TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		assertEquals("Bob,GG邮件提醒,", rows(list));
		assertEquals("-3:3 2:0 ", contacts(a));
	}

	@Test
	public void statusDialogSetsOwnStatusSeenByOthers() throws Exception {
		ConversationActivity a = open();
		ImageView head = (ImageView) a.findViewById(R.id.myImg);
		assertTrue(badge(head).endsWith("drawable/status_online"));
		head.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// confirmed as it is: still online
		try (ImClient bob = new ImClient("bob", "bob123")) {
			CimSocket.getInstance().sendMsg("<cim client=\"bs\" type=\"message\"><msg toUserId=\"2\">after</msg></cim>");
			waitFor(() -> bob.readLine().contains(">after<"));	// the server has what alice sent before it
			assertTrue(bob.status(1).contains("status=\"10\""));
			assertTrue(badge(head).endsWith("drawable/status_online"));

			shadowOf(d).clickOnItem(1);	// 忙碌
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> badge(head).endsWith("drawable/status_busy"));
			waitFor(() -> bob.status(1).contains("status=\"20\""));
		}
	}

	/** What the legacy graphics drew into the head image, last the badge. */
	private static String badge(ImageView v) {
		return shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getDescription();
	}
}
