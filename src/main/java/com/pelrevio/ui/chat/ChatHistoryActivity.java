/*
 * Shows the saved messages of one contact as a read-only list. onCreate reads the contact id from
 * the launching intent's extras and asks DataManager for that contact's messages. It hands them to
 * ChatMsgViewAdapter and scrolls to the last row.
 */
package com.pelrevio.ui.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;

/**
 * 聊天记录: 与该联系人保存的消息, 旧的在前. extras: id, type, faceIndex
 */
public class ChatHistoryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_history);
		long id = getIntent().getExtras().getLong("id");

		((TextView) findViewById(R.id.topTile)).setText(R.string.chat_history);
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatHistoryActivity.this.finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(this, DataManager.getInstance(this).queryChatMsg(id));
		listView.setAdapter(adapter);
		// Jumps to the last row, which holds the newest message because the list arrives oldest
		// first.
		listView.setSelection(adapter.getCount() - 1);

		// Registers this screen with the shared application object.
		MyApplication.getInstance().addActivity(this);
	}
}
