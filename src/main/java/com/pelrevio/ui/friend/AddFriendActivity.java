/*
 * Searches for users to add as friends. The search button sends the entered text to the queryUser
 * web service as either a loginId or a nickName, depending on the selected radio button. On
 * success the reply is decoded into the shared lookup user list in SystemParams, and splashHandler
 * is told to rebuild the list. On failure the server's message is shown as a toast. addNode turns
 * each found user into a TreeNode under the adapter's root, and the adapter is then refreshed.
 */
package com.pelrevio.ui.friend;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.LookupUserList;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加好友画面
 * 
 * */
public class AddFriendActivity extends Activity {
	/**
	 * 展示好友列表的adapter
	 */
	public FriendListAdapter listAdapter = null;
	/**
	 * 用户输入的查询条件
	 */
	public EditText searchEditText = null;
	/**
	 * 根据查询条件查询好友
	 */
	public Button searchButton = null;
	/**
	 * 查询好友结果反馈处理
	 */
	private Handler splashHandler = new Handler() {
		// Created with no Looper argument while the activity is constructed, so addNode and the
		// toast run on the main thread. A what of 0 means success and 1 means failure; any other
		// code is ignored.
		@Override
		public void handleMessage(Message msg) {
			// 查询成功
			if (msg.what == 0) {
				addNode();
			}
			// 查询失败
			else if (msg.what == 1) {
				CimUtils.showToastView(AddFriendActivity.this, resultMsg);
			}
		}

	};
	/**
	 * 查询结果信息提示
	 */
	public String resultMsg;
	public RadioButton loginIdRadio;
	public RadioButton nickNameRadio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend);
		// 初始化画面组件
		initUI();
	}

	/**
	 * 初始化画面组件
	 * */
	private void initUI() {
		// 创建画面列表
		ListView listView = (ListView) findViewById(R.id.friend_list);
		listAdapter = createListView(listView);

		// 返回
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(Button.VISIBLE);
		backButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddFriendActivity.this.finish();
					}
				});

		// 顶部文字
		TextView topTile = (TextView) findViewById(R.id.topTile);
		topTile.setText(R.string.add_friend);

		// 查询好友条件
		searchEditText = (EditText) findViewById(R.id.search_friend_editText);

		// 查询按钮
		searchButton = (Button) findViewById(R.id.search_friend_butt);
		
		loginIdRadio = (RadioButton) findViewById(R.id.loginId_radio);
		nickNameRadio = (RadioButton)findViewById(R.id.nikeName_radio);
		
		// 响应查询按钮
		searchButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any text, including an empty string, is sent as the search key.
				String key = searchEditText.getText().toString();
				int type;
				// Login ID is chosen only when its radio is checked; any other state, including
				// neither being checked, searches by nickname.
				if(loginIdRadio.isChecked()){
					type = 0;
				}else{
					type = 1;
				}
				getFriendList(key,type);
			}
		});
	}

	/**
	 * 根据用户输入条件查询好友
	 * 
	 * @param key
	 *            用户输入信息
	 * @param type
	 *            0:登录ID 1:昵称
	 * */
	private void getFriendList(String key, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", SystemParams.getInstance().getSessionId());
		if (type == 0)
			params.put("loginId", key);
		else
			params.put("nickName", key);

		WSCaller.call("queryUser", params, new IWSCallback() {

			@Override
			public void callback(CimWSReturn wsReturn) {
				// A null reply sends no message, so the screen stays as it was.
				if (wsReturn != null) {
					if (wsReturn.getCode() == 0) {
						// 为后面搜索出来的好友列表提供数据支持
						SystemParams.getInstance().getLookupUserList()
								.decodeFromReturn(wsReturn);
						Message m = splashHandler.obtainMessage(0);
						splashHandler.sendMessage(m);
					} else {
						// resultMsg is set before the message is sent, so the handler finds it
						// when it runs.
						resultMsg = wsReturn.getMessage();
						Message m = splashHandler.obtainMessage(1);
						splashHandler.sendMessage(m);
					}
				}
			}

		});
	}

	/**
	 * 展示好友列表
	 */
	public void addNode() {
		// The root is cleared first so each search replaces the previous results instead of
		// appending to them.
		listAdapter.getRoot().clear();
		LookupUserList cimLookupUserList = SystemParams.getInstance()
				.getLookupUserList();
		if (cimLookupUserList != null) {
			for (int i = 0; i < cimLookupUserList.size(); i++) {
				CimUser user = cimLookupUserList.getUser(i);
				TreeNode kindNode = new TreeNode(user.getDisplayName(), false);
				kindNode.setFaceIndex(user.getFaceIndex());
				// Every found user gets the same fixed status value.
				kindNode.setStatus((short) 10);
				kindNode.setId(user.getId());
				// 性别图标
				if ("女".equals(user.getSex())) {
					kindNode.setSex(2);
				} else {
					kindNode.setSex(1);
				}
				// The login ID is stored as the node's description, and the whole user object as
				// its data.
				kindNode.setDescription(user.getLoginId());
				kindNode.setData(user);
				listAdapter.getRoot().add(kindNode);
			}
		}
		// This runs even when the lookup list is null, in which case the list shows empty.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建画面列表
	 * @param: friendListView 创建画面列表
	 * */
	public FriendListAdapter createListView(ListView friendListView) {
		final FriendListAdapter listAdapter = new FriendListAdapter(this);
		friendListView.setAdapter(listAdapter);
		// A transparent hint keeps the list background transparent while scrolling.
		friendListView.setCacheColorHint(Color.TRANSPARENT);
		// 设置触屏滑动事件
		friendListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list itself handle the touch for scrolling and clicks.
				return false;
			}
		});
		// 点击事件
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// 长按事件
		friendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		return listAdapter;
	}

}
