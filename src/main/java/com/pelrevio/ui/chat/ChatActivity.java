/*
 * Chat screen for one contact, whose id, type, name and face index come from the launching Intent.
 * While it is resumed it is published in the static current, so CimSocket can deliver that
 * contact's incoming messages straight to receive. Messages that arrive while it is not in front
 * wait in CachMsg and are moved into the list by showCached in onCreate and onResume. Sending
 * writes a message line to the socket, shows the row and stores it in history; picking a file
 * uploads it and shows the outcome as a row.
 */
package com.pelrevio.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.http.CimUploadFile;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天窗口. extras: userName, id, type, faceIndex
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	/** 当前打开的聊天窗口, 收到的消息直接显示在这里 */
	public static ChatActivity current;

	/**
	 * Request code for the file picker, checked in onActivityResult.
	 */
	private static final int FILE_SELECT = 1;

	private long id;
	private int type;
	private String userName;
	private String faceIndex;

	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Rows shown in the list; the adapter reads this list, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_main);
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the Intent has no extras, so the launching screen must
		// supply them.
		id = bundle.getLong("id");
		type = bundle.getInt("type");
		userName = bundle.getString("userName");
		faceIndex = bundle.getString("faceIndex");

		initView();
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		// The adapter must exist before showCached, which notifies it.
		showCached();

		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.topTile)).setText(userName);
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		Button menuButton = (Button) findViewById(R.id.menu_butt);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before showCached, so messages arriving from now on go to receive instead of the
		// cache.
		current = this;
		// 离开期间 (菜单, 选文件) 到的消息进了缓存
		showCached();
	}

	/**
	 * 显示缓存中未读的消息, 然后清掉缓存
	 */
	private void showCached() {
		List<ChatMsgEntity> cached = CachMsg.getInstance().getUserChatList(id);
		if (cached.size() > 0) {
			mDataArrays.addAll(cached);
			// Removed after copying, so the same messages are not shown again on the next resume.
			CachMsg.getInstance().remove(id);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared only if it still points here, so a newer chat that has already resumed is not
		// unset.
		if (current == this) {
			current = null;
		}
	}

	public long getChatId() {
		return id;
	}

	/**
	 * 显示一条收到的消息 (主线程调用)
	 */
	public void receive(ChatMsgEntity entity) {
		addRow(entity);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.menu_butt:
			Intent intent = new Intent();
			intent.putExtra("userName", userName);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			intent.putExtra("faceIndex", faceIndex);
			intent.setClass(this, ChatMenuActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_send:
			send();
			break;
		case R.id.btn_add:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("*/*");
			startActivityForResult(pick, FILE_SELECT);
			break;
		}
	}

	private void send() {
		String text = mEditTextContent.getText().toString();
		if (text.length() == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// The text is escaped so that markup or line breaks in it cannot break the one-line XML
		// message; the id is a number and goes in as is.
		sb.append("<cim client=\"bs\" type=\"message\"><msg toUserId=\"").append(id).append("\">")
				.append(SocketBuild.escape(text)).append("</msg></cim>");
		CimSocket.getInstance().sendMsg(sb.toString());

		ChatMsgEntity entity = myRow(text);
		addRow(entity);
		// Stored with comMsg false, which marks the row as sent by this user.
		DataManager.getInstance(this).addChatMsg(id, entity);
		mEditTextContent.setText("");
	}

	/** 自己发出的一行, 时间为现在 */
	private ChatMsgEntity myRow(String text) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		return new ChatMsgEntity(SystemParams.getInstance().getNickName(), date, text, false);
	}

	private void addRow(ChatMsgEntity entity) {
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, a cancelled pick and a missing result Intent.
		if (requestCode != FILE_SELECT || resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = getPath(data.getData());
		if (path == null) {
			addRow(myRow("文件发送失败"));
			return;
		}
		final String name = new File(path).getName();
		// 回调在后台线程, 结果行在主线程显示
		CimUploadFile.call(path, String.valueOf(id), new IWSCallback() {
			@Override
			public void callback(final CimWSReturn ret) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Code 0 counts as success; a null ret from a failed call counts as
						// failure.
						if (ret != null && ret.getCode() == 0) {
							addRow(myRow("文件已发送: " + name));
						} else {
							addRow(myRow("文件发送失败"));
						}
					}
				});
			}
		});
	}

	/**
	 * 选中文件的路径: file: 直接取, content: 查 DATA 列
	 */
	private String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file: URI already holds the filesystem path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			String[] proj = { MediaStore.MediaColumns.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			// query returns null when no provider answers; that is treated as no path.
			if (cursor == null) {
				return null;
			}
			String path = null;
			if (cursor.moveToFirst()) {
				// Throws if the provider lacks the DATA column; the catch below reports that as
				// null.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			cursor.close();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
