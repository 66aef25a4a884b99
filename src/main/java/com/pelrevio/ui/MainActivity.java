/*
 * Main tab screen. On create it starts the socket connection with the session id and status from
 * SystemParams, then adds three tabs, each hosting its own activity through an Intent. On destroy
 * it queues a close of the socket.
 */
package com.pelrevio.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.pelrevio.R;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.vo.SystemParams;

/**
 * 主画面：会话、联系人、应用三个标签，并连接即时消息服务
 */
public class MainActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, which here happens when getTabHost is first called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemParams sp = SystemParams.getInstance();
		CimSocket.getInstance().connect(sp.getSessionId(), sp.getStatus());

		TabHost tabHost = getTabHost();
		addTab(tabHost, "conversation", R.string.conversation, ConversationActivity.class);
		addTab(tabHost, "contact", R.string.contact, ContactPagerActivity.class);
		addTab(tabHost, "app", R.string.app, AppListActivity.class);
	}

	private void addTab(TabHost tabHost, String tag, int label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, cls)));
	}

	@Override
	protected void onDestroy() {
		CimSocket.getInstance().close();
		super.onDestroy();
	}
}
