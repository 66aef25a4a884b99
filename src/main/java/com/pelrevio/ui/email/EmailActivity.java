/*
 * Lists the cached mail-reminder messages stored under key -3 in CachMsg and opens the address of
 * a tapped message through a VIEW intent. initView copies the cached list into the adapter, and
 * onCreate removes that cache entry afterwards, so the read must come first. A message whose text
 * wraps its address in openDefUrl('...') has the address unwrapped and its placeholders filled in
 * before it is opened; any other text is parsed as a URI unchanged.
 */
package com.pelrevio.ui.email;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.CachMsg;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import java.util.List;

/**
 * 邮件提醒
 * 
 */
public class EmailActivity extends Activity {

	private List<ChatMsgEntity> mDataArrays = null;
	private ListView mListView;
	private EmailMsgAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chart_email);

		initView();

		CachMsg.getInstance().remove(-3L);

	}

	private void initView() {

		((TextView) findViewById(R.id.topTile)).setText("GG邮件提醒");
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(Button.VISIBLE);

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = createTreeView(mListView);
		mDataArrays = CachMsg.getInstance().getUserChatList(-3L); // 获取邮件提醒的缓存消息
		for (ChatMsgEntity msg : mDataArrays) {
			mAdapter.add(msg);
		}
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailActivity.this.finish();
			}
		});

	}

	public EmailMsgAdapter createTreeView(ListView treeView) {
		final EmailMsgAdapter mAdapter = new EmailMsgAdapter(this);
		// A transparent hint keeps the list background transparent while scrolling.
		treeView.setCacheColorHint(Color.TRANSPARENT);
		treeView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so normal scrolling and item clicks
				// still reach the list.
				return false;
			}
		});
		treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mDataArrays directly because the messages were added to the
				// adapter in list order.
				ChatMsgEntity cm = mDataArrays.get(position);
				String url = cm.getText();
				// 将openDefUrl('...')中的地址取出并替换占位符
				if(url.contains("openDefUrl")){
					int start = url.indexOf("(");
					int end = url.indexOf(")");
					// start+2 skips the '(' and the opening quote, and end-1 drops the closing
					// quote. For openDefUrl('abc'), '(' is at 10 and ')' at 16, giving
					// substring(12, 15) = abc.
					url = url.substring(start+2,end-1);
					url = url.replace("{cim.ini.ggmailUrl}", Config.ggmail);
					url = url.replace("{sessionId}", SystemParams.getInstance().getSessionId());
				}
				Intent intent=new Intent();   
				intent.setAction("android.intent.action.VIEW");  
				Uri content_uri_browsers = Uri.parse(url);     
				intent.setData(content_uri_browsers);   
				startActivity(intent);
			}
		});
		treeView.setAdapter(mAdapter);
		return mAdapter;
	}

}
