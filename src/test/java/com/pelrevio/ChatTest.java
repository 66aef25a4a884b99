/*
 * Exercises the one-to-one chat screen with bob (id 2) as the partner. Alice logs in through the
 * UI while bob joins as a raw ImClient. The tests check sending and receiving, messages cached
 * until a chat opens, history, the chat menu and file sending, end to end. openChat launches
 * ChatActivity with the extras used for a contact, and each test first clears the current chat and
 * bob's cached messages.
 */
package com.pelrevio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.data.CachMsg;
import com.pelrevio.net.http.CimUploadFile;
import com.pelrevio.ui.chat.*;
import com.pelrevio.vo.CimWSReturn;

import imserver.ImServer;

import java.io.*;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class ChatTest extends AppTest {
	@Before
	public void noChatOpen() {
		ChatActivity.current = null;	// earlier tests leave their chats resumed
		// Messages cached for user 2 by earlier tests would otherwise show up in a new chat.
		CachMsg.getInstance().remove(2);
	}

	private static ChatActivity openChat() {
		// Name, id 2, chat type 0 and faceIndex are the same extras that ContactsTest sees on a
		// chat started from the contact list.
		Intent i = new Intent().putExtra("userName", "Bob").putExtra("id", 2L).putExtra("type", 0).putExtra("faceIndex", "2");
		return launch(ChatActivity.class, i);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listview);
	}

	private static String text(Activity a, int row) {
		// Adapter items are ChatMsgEntity objects; getText gives the raw message text, not the
		// rendered row.
		return ((ChatMsgEntity) list(a).getAdapter().getItem(row)).getText();
	}

	@Test
	public void chatBetweenTwoAccounts() throws Exception {
		login("alice", "alice123");
		ImClient bob = new ImClient("bob", "bob123");
		ChatActivity chat = openChat();
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.topTile)).getText().toString());
		chat.findViewById(R.id.btn_send).performClick();	// empty: nothing
		assertEquals(0, list(chat).getAdapter().getCount());
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("hi <bob>");
		chat.findViewById(R.id.btn_send).performClick();
		String got = bob.readLine();	// the first thing bob gets is the text, not an empty message
		// The forwarded XML must carry the angle brackets of the text escaped, sent from user 1.
		assertTrue(got, got.contains("type=\"message\"") && got.contains("fromUserId=\"1\"") && got.contains(">hi &lt;bob&gt;<"));

		bob.send("<cim client=\"bs\" type=\"message\"><msg toUserId=\"1\">hello alice</msg></cim>");
		// Bob's reply comes in over the socket and becomes the second row.
		waitFor(() -> list(chat).getAdapter().getCount() == 2);
		assertEquals("hello alice", text(chat, 1));

		// History for id 2, type 0 keeps the sent text unescaped, followed by the reply.
		ChatHistoryActivity history = launch(ChatHistoryActivity.class, new Intent().putExtra("id", 2L).putExtra("type", 0));
		assertEquals(2, list(history).getAdapter().getCount());
		assertEquals("hi <bob>", text(history, 0));
		assertEquals("hello alice", text(history, 1));
		bob.close();
	}

	@Test
	public void messageWaitsUntilChatOpensWithFaces() throws Exception {
		// The face table is cleared and reloaded from the app's files, so the bracketed face code
		// in bob's message is recognised.
		FaceConversionUtil.getInstance().clear();
		FaceConversionUtil.getInstance().getFileText(org.robolectric.RuntimeEnvironment.getApplication());
		login("alice", "alice123");
		ImClient bob = new ImClient("bob", "bob123");
		bob.send("<cim client=\"bs\" type=\"message\"><msg toUserId=\"1\">hi [微笑]</msg></cim>");
		// With no chat open, the incoming message is held in CachMsg under user 2.
		waitFor(() -> CachMsg.getInstance().getUserChatList(2).size() == 1);
		ChatActivity chat = openChat();
		assertEquals("hi [微笑]", text(chat, 0));
		// Opening the chat takes the cached message, so the cache is empty afterwards.
		assertTrue(CachMsg.getInstance().getUserChatList(2).isEmpty());
		TextView row = list(chat).getAdapter().getView(0, null, list(chat)).findViewById(R.id.tv_chatcontent);
		// The entity keeps the bracket code as text, while the row renders it as exactly one
		// ImageSpan.
		assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);
		bob.close();
	}

	@Test
	public void menuButtonOpensChatMenu() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.menu_butt).performClick();
		Intent menu = nextStarted(chat);
		assertEquals(ChatMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("Bob", menu.getStringExtra("userName"));
		assertEquals(2L, menu.getLongExtra("id", 0));
		assertEquals(0, menu.getIntExtra("type", -1));
		assertEquals("2", menu.getStringExtra("faceIndex"));
	}

	private static File tempFile() throws IOException {
		File f = File.createTempFile("doc", ".txt");
		Files.write(f.toPath(), "ten bytes!".getBytes(UTF_8));
		return f;
	}

	@Test
	public void fileSentFromChatReachesServer() throws Exception {
		login("alice", "alice123");
		ChatActivity chat = openChat();
		chat.findViewById(R.id.btn_add).performClick();
		// The add button asks for a file with ACTION_GET_CONTENT for a result; the result is then
		// fed back as a file Uri.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File f = tempFile();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		waitFor(() -> list(chat).getAdapter().getCount() == 1);
		assertEquals("文件已发送: " + f.getName(), text(chat, 0));
		// The server records receiver 2, the file name and size 10, the byte length of "ten
		// bytes!".
		assertArrayEquals(new String[] { "2", f.getName(), "10" }, ImServer.files().get(0));
	}

	@Test
	public void uploadFileDeliversToUser() throws Exception {
		login("alice", "alice123");
		File f = tempFile();
		CimWSReturn[] ret = new CimWSReturn[1];
		// The callback stores the reply in a one-element array so the lambda can write it; waitFor
		// idles the looper until it is set.
		CimUploadFile.call(f.getPath(), "2", r -> ret[0] = r);
		waitFor(() -> ret[0] != null);
		assertEquals(0, ret[0].getCode());
		assertArrayEquals(new String[] { "2", f.getName(), "10" }, ImServer.files().get(0));
	}
}
