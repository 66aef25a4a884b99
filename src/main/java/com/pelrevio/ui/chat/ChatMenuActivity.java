/*
 * Shows a one-row menu for a chat. It reads the chat's id, type, userName and faceIndex from the
 * launching intent's extras and lists a single chat-history row. Tapping that row opens
 * ChatHistoryActivity with id, type and faceIndex, and the back button simply finishes the
 * activity.
 */
package com.pelrevio.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.MyApplication;
import com.pelrevio.ui.common.table.widget.UITableView;

public class ChatMenuActivity extends Activity {

	private UITableView tableView;
    private long	id;
    private int     type;
    private String  userName;
    private String faceIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_menu);
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// every read below depends on the bundle.
		Bundle bundle = this.getIntent().getExtras();
		id = bundle.getLong("id");
		type = bundle.getInt("type");
		userName = bundle.getString("userName");
		faceIndex = bundle.getString("faceIndex");

		TextView topTile = (TextView) findViewById(R.id.topTile);
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(Button.VISIBLE);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatMenuActivity.this.finish();
			}
		});
		topTile.setText(R.string.chat_menu);

		tableView = (UITableView) this.findViewById(R.id.tableView);
		createList();
		tableView.commit();
		
		MyApplication.getInstance().addActivity(this);
	}

	private void createList() {
		tableView.addBasicItem("聊天记录");
		tableView.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				// Index 0 is the only row added, the chat-history entry, so taps on any other
				// index do nothing.
				if (index == 0) {
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("type", type);
					intent.putExtra("faceIndex", faceIndex);
					intent.setClass(ChatMenuActivity.this,
							ChatHistoryActivity.class);
					ChatMenuActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity runs embedded inside a parent activity, key events skip Activity's
		// default handling here and are reported as unhandled; standalone, the normal handling
		// applies.
		return getParent() == null ? super.onKeyDown(keyCode, event) : false;
	}

}
