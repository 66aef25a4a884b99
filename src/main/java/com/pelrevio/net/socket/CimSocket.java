/*
 * Keeps one line-oriented XML connection to the IM server. Socket state is touched only on a
 * single daemon writer thread: connect queues a job that closes any old socket, opens a new one
 * with a 10 s timeout and writes the login line, while a separate reader thread waits on that
 * job's Future and then reads lines until the stream ends. Each line is routed by its root type
 * attribute: status replies update the registered list adapters, chat messages go to the open
 * ChatActivity or the unread cache, and mail alerts go to the cache. UI work is posted to the main
 * looper.
 */
package com.pelrevio.net.socket;

import android.os.Handler;
import android.os.Looper;

import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.socket.message.CimQueryStatusMessage;
import com.pelrevio.net.socket.message.UserStatus;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.BuildData;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.ui.common.tree.ExpandableListAdapter;
import com.pelrevio.ui.common.tree.ListAdapter;
import com.pelrevio.ui.common.tree.TreeAdapter;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.util.Config;
import com.pelrevio.util.XMLUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import net.n3.nanoxml.IXMLElement;

/**
 * IM 长连接: 一行一条 XML 消息 (UTF-8).
 * 连接和发送都在写线程上排队, 读线程把收到的消息分发出去.
 */
public class CimSocket {
	private static CimSocket instance = new CimSocket();

	/**
	 * One thread serialises connect, send and close, so socket and out need no locking; daemon
	 * threads do not keep the process alive.
	 */
	private ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "cim-socket-writer");
			t.setDaemon(true);
			return t;
		}
	});
	// 下面两个只在写线程上使用
	private Socket socket;
	private Writer out;

	public static CimSocket getInstance() {
		return instance;
	}

	/**
	 * 后台连接并登录, 然后由读线程接收消息
	 */
	public void connect(final String sessionId, final short status) {
		final Future<Socket> opened = writer.submit(new Callable<Socket>() {
			public Socket call() throws Exception {
				String login = "<cim client=\"bs\" type=\"login\"><user sessionId=\"" + SocketBuild.escape(sessionId)
						+ "\" status=\"" + status + "\"/></cim>";
				// Drops any previous connection first, so a second connect replaces the first; the
				// old reader then ends on its closed stream.
				closeSocket();
				Socket s = new Socket();
				socket = s;
				try {
					s.connect(new InetSocketAddress(Config.socketHost, Config.socketPort), 10000);
					out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
					write(login);
				} catch (IOException e) {
					closeSocket();
					// Rethrown so the Future fails and the reader thread stops without reading.
					throw e;
				}
				return s;
			}
		});
		Thread reader = new Thread("cim-socket-reader") {
			public void run() {
				try {
					// get blocks until the writer job finishes; if that job threw, get throws and
					// the reader exits.
					read(opened.get());
				} catch (Exception e) {
					// 连接失败或已关闭
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * 排队发送一条消息, 不等网络; 未连接时丢弃
	 */
	public void sendMsg(final String xml) {
		writer.execute(new Runnable() {
			public void run() {
				// out is null before connect finishes, after a failed write and after close, so
				// messages sent in those windows are dropped.
				if (out == null) {
					return;
				}
				try {
					write(xml);
				} catch (IOException e) {
					// A failed write drops the connection; later sends are discarded until connect
					// is called again.
					closeSocket();
				}
			}
		});
	}

	public void close() {
		writer.execute(new Runnable() {
			public void run() {
				closeSocket();
			}
		});
	}

	private void write(String xml) throws IOException {
		out.write(xml);
		// The newline ends a message; escape turns line breaks inside text into character
		// references, so each message stays on one line.
		out.write('\n');
		out.flush();
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
	}

	private void read(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			try {
				dispatch(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按根节点的 type 分发
	 */
	private void dispatch(String line) throws Exception {
		IXMLElement root = XMLUtil.parse(line);
		String type = root.getAttribute("type", "");
		if ("queryStatus".equals(type)) {
			CimQueryStatusMessage msg = new CimQueryStatusMessage();
			msg.decode(root);
			onStatus(msg);
		} else if ("message".equals(type)) {
			onMessage(root.getFirstChildNamed("msg"));
		} else if ("mail".equals(type)) {
			onMail(root.getFirstChildNamed("mail"));
		}
	}

	/**
	 * 状态回复: 在主线程上更新各列表的节点并刷新
	 */
	private void onStatus(final CimQueryStatusMessage msg) {
		// Adapters and their nodes are UI objects, so the node changes and notifyDataSetChanged
		// run on the main thread.
		runOnMain(new Runnable() {
			public void run() {
				AllAdapterControl control = AllAdapterControl.getInstance();
				ListAdapter conversation = control.getConversationlistAdapter();
				ExpandableListAdapter friend = control.getFriendExpandableListAdapter();
				TreeAdapter shop = control.getShopExpandableListAdapter();
				TreeAdapter group = control.getGroupExpandableListAdapter();
				ExpandableListAdapter guest = control.getGuestExpandableListAdapter();
				if (conversation != null) {
					setStatus(conversation.getRoot(), msg);
					conversation.notifyDataSetChanged();
				}
				if (friend != null) {
					setStatus(friend.getRoot(), msg);
					friend.notifyDataSetChanged();
				}
				if (shop != null) {
					setStatus(shop.getRoot(), msg);
					shop.notifyDataSetChanged();
				}
				if (group != null) {
					setStatus(group.getRoot(), msg);
					group.notifyDataSetChanged();
				}
				if (guest != null) {
					setStatus(guest.getRoot(), msg);
					guest.notifyDataSetChanged();
				}
			}
		});
	}

	private void setStatus(TreeNode root, CimQueryStatusMessage msg) {
		// For each reported user, looks up the node by id under root; users with no node in this
		// tree are skipped.
		for (int i = 0; i < msg.getUserCount(); i++) {
			UserStatus userStatus = msg.getUserStatus(i);
			TreeNode node = root.find(userStatus.getId());
			if (node != null) {
				node.setStatus((short) userStatus.getStatus());
			}
		}
	}

	/**
	 * 聊天消息: 存入记录; 正在和对方聊天就直接显示, 否则放进缓存
	 */
	private void onMessage(IXMLElement node) {
		// A missing fromUserId becomes 0; a non-numeric one throws, and read's catch drops the
		// line.
		final long fromId = Long.parseLong(node.getAttribute("fromUserId", "0"));
		final ChatMsgEntity entity = new ChatMsgEntity(node.getAttribute("fromName", ""),
				node.getAttribute("time", ""), node.getContent(), true);
		DataManager.getInstance(MyApplication.getInstance()).addChatMsg(fromId, entity);
		final ChatActivity chat = ChatActivity.current;
		// Only an open chat with this sender gets the row directly; in every other case, including
		// no open chat, the message is cached as unread.
		if (chat != null && chat.getChatId() == fromId) {
			runOnMain(new Runnable() {
				public void run() {
					chat.receive(entity);
				}
			});
		} else {
			CachMsg.getInstance().add(fromId, entity);
		}
		recordContact(fromId, 0);
	}

	/**
	 * 邮件提醒: 缓存在 -3 下, 会话类型 3
	 */
	private void onMail(IXMLElement node) {
		ChatMsgEntity entity = new ChatMsgEntity(node.getAttribute("title", ""), node.getAttribute("time", ""),
				node.getContent(), true);
		// Mail alerts share the fixed key -3, the same id BuildData gives the mail entry in the
		// conversation list.
		CachMsg.getInstance().add(-3L, entity);
		recordContact(-3L, 3);
	}

	/**
	 * 记为最近联系人, 重建会话列表并重新查询其状态
	 */
	private void recordContact(long id, int type) {
		DataManager dataManager = DataManager.getInstance(MyApplication.getInstance());
		// Delete then insert moves the contact to the newest rowid, so it appears once, at the top
		// of the list that BuildData builds newest first.
		dataManager.deleteContact(id);
		dataManager.addContact(id, type);
		runOnMain(new Runnable() {
			public void run() {
				ListAdapter adapter = AllAdapterControl.getInstance().getConversationlistAdapter();
				if (adapter != null) {
					// Rebuilding the list returns its user ids, and a status query is sent for
					// them; the mail entry is not among them.
					SocketBuild.sendConversation(BuildData.getInstance().fillConversation(MyApplication.getInstance(),
							adapter));
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
