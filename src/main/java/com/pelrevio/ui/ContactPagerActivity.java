/*
 * Shows a contact screen made of a ViewPager with three or four lists (shop, friend, group and,
 * when Config.SHOW_GUEST is set, guest), which the user switches by swiping or with tab buttons
 * that are highlighted to match. initUI builds each list and its adapter, passes all four adapters
 * to AllAdapterControl, fills them through BuildData and then starts a background thread that
 * sends the four status requests through SocketBuild. A tap on a contact in any list, or in the
 * full-screen search popup built on first use, goes through clickInitChat. That method opens
 * ChatActivity with the node's title, id, type and face index and re-records the contact in
 * DataManager. A tap on a folder row in a flat list expands or collapses it instead of opening a
 * chat.
 */
package com.pelrevio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.common.tree.ExpandableListAdapter;
import com.pelrevio.ui.common.tree.ListAdapter;
import com.pelrevio.ui.common.tree.TreeAdapter;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.ui.friend.AddFriendActivity;
import com.pelrevio.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the two named lint checks for the whole class and changes nothing at runtime.
 */
@SuppressLint({ "CutPasteId", "ResourceAsColor" })
public class ContactPagerActivity extends Activity implements OnClickListener,
		OnPageChangeListener {
	// These four adapters back the four pages; initUI creates each one and also hands it to
	// AllAdapterControl, so the same object is kept in both places.
	public ExpandableListAdapter friendExpandableListAdapter;
	public TreeAdapter shopListAdapter;
	public TreeAdapter groupExpandableListAdapter;
	public ExpandableListAdapter guestExpandableListAdapter;
	// Fills the page adapters in initData, while the search path calls BuildData.getInstance()
	// rather than using this instance.
	public BuildData buildData = new BuildData();
	private LayoutInflater mInflater;
	public ViewPager viewPager;
	public Button shopButt;
	public Button friendButt;
	public Button groupButt;
	public Button guestButt;
	public ImageButton searchButton;
	public ImageButton addFriendButt;
	// popupWindow, searchEditText and listAdapter stay null until the first search tap runs
	// createWindow, which sets all three; dismissWindow and showWindow depend on that.
	private PopupWindow popupWindow;
	private EditText searchEditText;
	private ListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android rejects the
		// request, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact);
		initUI();
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Adds the nodes that match key to the popup adapter's root; the caller clears the root before
	// this and notifies the adapter after it.
	public void searchAddNode(String key) {
		Log.d("------", key);
		BuildData.getInstance().fillSearch(listAdapter, key);
	}

	private void holdSearch() {
		searchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit rebuilds the results from scratch: the root is emptied, refilled only
				// for a non-empty query, and the adapter is notified either way, so erasing the
				// query back to "" leaves an empty list.
				String value = searchEditText.getText().toString();
				listAdapter.getRoot().clear();
				if (value.length() > 0) {
					searchAddNode(value);
				}
				listAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	// The first call builds the popup and keeps it; later calls reuse it through showWindow
	// instead of inflating it again.
	private void createWindow(View v) {
		if (popupWindow == null) {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = mInflater.inflate(R.layout.search, null);
			Button cancel = (Button) convertView.findViewById(R.id.cancel_search);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismissWindow();
				}
			});
			// searchEditText must be assigned before holdSearch, because the watcher it attaches
			// reads this field.
			searchEditText = (EditText) convertView.findViewById(R.id.search);
			holdSearch();
			ListView dataList = (ListView) convertView.findViewById(R.id.conversation_list);
			listAdapter = createListView(dataList, mInflater);
			// The popup covers the full width and height of the default display.
			popupWindow = new PopupWindow(convertView,
					windowManager.getDefaultDisplay().getWidth(),
					windowManager.getDefaultDisplay().getHeight());
			// Focusable lets the EditText take keyboard input, and PopupWindow handles outside
			// touches only when it has a background, which is why an empty BitmapDrawable is set.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		} else {
			showWindow(v);
		}
	}

	private void dismissWindow() {
		popupWindow.dismiss();
	}

	private void showWindow(View v) {
		// Resets the query and the results so that a reopened popup starts empty rather than
		// showing the previous search.
		searchEditText.setText("");
		listAdapter.getRoot().clear();
		listAdapter.notifyDataSetChanged();
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	// Builds the flat adapter for the search popup, where every tap opens a chat; unlike
	// createListView(ListView) it has no expand or collapse handling.
	public ListAdapter createListView(ListView listView, LayoutInflater mInflater) {
		final ListAdapter listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Returning false leaves the touch unconsumed, so the list's own scrolling and item clicks
		// still work; the other lists use the same listener.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, 
					int childPosition, long id) {
				TreeNode treeNode = (TreeNode) adapterView.getItemAtPosition(childPosition);
				clickInitChat(treeNode);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, 
					int childPosition, long id) {
				// Reports the long press as unhandled, so no long-press action is defined here.
				return false;
			}
		});
		return listAdapter;
	}

	public void clickInitChat(TreeNode treeNode) {
		// Null nodes and nodes of type -1 are ignored; for example, a node with type 0 and id 42
		// opens a chat with id 42 and type 0.
		if (treeNode != null && treeNode.getType() != -1) {
			long treeNodeId = treeNode.getId();
			int type = treeNode.getType();
			Intent intent = new Intent();
			intent.setClass(ContactPagerActivity.this, ChatActivity.class);
			intent.putExtra("userName", treeNode.getTitle());
			intent.putExtra("id", treeNodeId);
			intent.putExtra("type", type);
			intent.putExtra("faceIndex", treeNode.getFaceIndex());
			startActivity(intent);
			// After the chat is started, the stored contact for this id is deleted and then added
			// again with the node's current type.
			DataManager.getInstance(ContactPagerActivity.this).deleteContact(
				treeNodeId);
			DataManager.getInstance(ContactPagerActivity.this).addContact(
				treeNodeId, type);
		}
	}

	public void initUI() {
		shopButt = (Button) findViewById(R.id.shop);
		shopButt.setOnClickListener(this);
		friendButt = (Button) findViewById(R.id.friend);
		friendButt.setOnClickListener(this);
		groupButt = (Button) findViewById(R.id.group);
		groupButt.setOnClickListener(this);
		guestButt = (Button) findViewById(R.id.guest);
		guestButt.setOnClickListener(this);

		addFriendButt = (ImageButton) findViewById(R.id.add_friend_butt);
		addFriendButt.setOnClickListener(this);
		searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		// This inflater is used to inflate the four page views below.
		mInflater = LayoutInflater.from(this);
		// 标题
		TextView topTile = (TextView) findViewById(R.id.topTile);
		topTile.setText(R.string.contact);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// The shop and group pages are flat ListViews with TreeAdapter from
		// createListView(ListView); the friend and guest pages are ExpandableListViews with
		// ExpandableListAdapter from createTreeView.
		ListView shopListView = (ListView) mInflater.inflate(
			R.layout.listview, null);
		shopListAdapter = createListView(shopListView);
		ExpandableListView friendExpandableListView = (ExpandableListView) mInflater
				.inflate(R.layout.enterpriselistview, null);
		friendExpandableListAdapter = createTreeView(friendExpandableListView);

		ListView groupExpandableListView = (ListView) mInflater.inflate(
			R.layout.listview, null);
		groupExpandableListAdapter = createListView(groupExpandableListView);

		ExpandableListView guestExpandableListView = (ExpandableListView) mInflater
				.inflate(R.layout.guestlistview, null);
		guestExpandableListAdapter = createTreeView(guestExpandableListView);

		// The order of adding sets the page index: shop 0, friend 1, group 2, guest 3, the same
		// numbers that onClick and selectTable use.
		List<View> viewPage = new ArrayList<View>();
		viewPage.add(shopListView);
		viewPage.add(friendExpandableListView);
		viewPage.add(groupExpandableListView);
		// The guest adapter is always created, registered and filled. Only its page and tab depend
		// on the flag, so with the flag off there are three pages and index 3 has no page.
		if( Config.SHOW_GUEST){
			guestButt.setVisibility(View.VISIBLE); 
			viewPage.add(guestExpandableListView);
		}else{
			guestButt.setVisibility(View.GONE); 
		}
		PageAdapter myAdapter = new PageAdapter(viewPage, this);
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(this);

		// The adapters are registered before they are filled and before the status thread starts.
		AllAdapterControl.getInstance().setFriendExpandableListAdapter(
			friendExpandableListAdapter);
		AllAdapterControl.getInstance().setShopExpandableListAdapter(
			shopListAdapter);
		AllAdapterControl.getInstance().setGroupExpandableListAdapter(
			groupExpandableListAdapter);
		AllAdapterControl.getInstance().setGuestExpandableListAdapter(
			guestExpandableListAdapter);
		initData();
		start();
	}

	// 启动线程开始获取状态
	public void start() {
		// The four sends run in order on one new thread, so initUI and onCreate return without
		// waiting for them.
		new Thread() {
			public void run() {
				SocketBuild.sendShopStatus();
				SocketBuild.sendFriendStatus();
				SocketBuild.sendFixUsersStatus();
				SocketBuild.sendGuestStatus();
			}
		}.start();
	}

	public void initData() {
		buildData.fillShop(shopListAdapter);
		buildData.fillFriendList(friendExpandableListAdapter);
		buildData.fillGroupNode(groupExpandableListAdapter);
		buildData.fillGuestNode(guestExpandableListAdapter);
	}

	public TreeAdapter createListView(ListView listView) {
		final TreeAdapter listAdapter = new TreeAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int childPosition, long id) {
				TreeNode treeNode = (TreeNode) adapterView
						.getItemAtPosition(childPosition);
				// A folder row toggles in place and is then re-sorted, while a leaf row opens a
				// chat.
				if (treeNode.allowChildren()) {
					// The row at this position is expanded or collapsed before the root is
					// re-sorted by state, which may move it.
					listAdapter.expandOrCollapse(childPosition);
					listAdapter.getRoot().sortByState();
				} else {
					clickInitChat(treeNode);
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int childPosition, long id) {
				return false;
			}
		});
		return listAdapter;
	}

	public ExpandableListAdapter createTreeView(ExpandableListView listView) {
		final ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(
				this);
		listView.setAdapter(expandableListAdapter);
		listView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expandable_listview_selector));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		listView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long childIdentity) {
				// A child tap opens a chat only when its group exists and the group's id is not
				// -1; returning false reports the click as unhandled to the list view.
				TreeNode treeNode = expandableListAdapter.getGroup(groupPosition);
				if (treeNode != null) {
					if (treeNode.getId() != -1) {
						treeNode = expandableListAdapter.getChild(
							groupPosition, childPosition);
						clickInitChat(treeNode);
					}
				}
				return false;
			}
		});

		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				TreeNode treeNode = expandableListAdapter.getGroup(groupPosition);
				if (treeNode != null) {
					// Only groups for which includeFolder() is true store their expand state in
					// the node and refresh the adapter; for other groups only the view's own
					// expand state changes.
					if (treeNode.includeFolder()) {
						treeNode.setExpand(true);
						expandableListAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// Mirrors the expand listener, clearing the node's expand state for folder groups.
				TreeNode treeNode = expandableListAdapter.getGroup(groupPosition);
				if (treeNode != null) {
					if (treeNode.includeFolder()) {
						treeNode.setExpand(false);
						expandableListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		return expandableListAdapter;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Page indices 0 to 3 each highlight their tab and any other index is ignored; with
		// SHOW_GUEST off only 0 to 2 occur.
		if (index == 0) {
			selectTable(0);
		} else if (index == 1) {
			selectTable(1);
		} else if (index == 2) {
			selectTable(2);
		}else if (index == 3){
			selectTable(3);
		}
	}

	@Override
	public void onClick(View v) {
		// A tab tap highlights its button at once and then moves the pager; if the page actually
		// changes, onPageSelected calls selectTable again with the same index.
		switch (v.getId()) {
		case R.id.search_button:
			createWindow(v);
			break;
		case R.id.add_friend_butt:
			addFriend();
			break;
		case R.id.shop: {
			selectTable(0);
			viewPager.setCurrentItem(0);
		}
			break;
		case R.id.friend: {
			selectTable(1);
			viewPager.setCurrentItem(1);
		}
			break;
		case R.id.group: {
			selectTable(2);
			viewPager.setCurrentItem(2);
		}
			break;
		case R.id.guest: {
			selectTable(3);
			// The guest tab is hidden when SHOW_GUEST is off, so index 3 is asked for only when
			// the guest page exists.
			viewPager.setCurrentItem(3);
		}
			break;
		}
	}

	// The selected tab gets the pressed background and the tab_text color, and the other three get
	// the default background and black; an index outside 0 to 3 leaves every button as it was.
	public void selectTable(int index) {
		if (index == 0) {
			shopButt.setBackgroundResource(R.drawable.tab_bg_press);
			shopButt.setTextColor(getResources().getColor(R.color.tab_text));
			friendButt.setBackgroundResource(R.drawable.tab_bg_def);
			friendButt.setTextColor(getResources().getColor(R.color.black));
			
			groupButt.setBackgroundResource(R.drawable.tab_bg_def);
			groupButt.setTextColor(getResources().getColor(R.color.black));
			guestButt.setBackgroundResource(R.drawable.tab_bg_def);
			guestButt.setTextColor(getResources().getColor(R.color.black));
		} else if (index == 1) {
			shopButt.setBackgroundResource(R.drawable.tab_bg_def);
			shopButt.setTextColor(getResources().getColor(R.color.black));
			friendButt.setBackgroundResource(R.drawable.tab_bg_press);
			friendButt.setTextColor(getResources().getColor(R.color.tab_text));
		
			groupButt.setBackgroundResource(R.drawable.tab_bg_def);
			groupButt.setTextColor(getResources().getColor(R.color.black));
			guestButt.setBackgroundResource(R.drawable.tab_bg_def);
			guestButt.setTextColor(getResources().getColor(R.color.black));
		} else if (index == 2) {
			shopButt.setBackgroundResource(R.drawable.tab_bg_def);
			shopButt.setTextColor(getResources().getColor(R.color.black));
			friendButt.setBackgroundResource(R.drawable.tab_bg_def);
			friendButt.setTextColor(getResources().getColor(R.color.black));
		
			groupButt.setBackgroundResource(R.drawable.tab_bg_press);
			groupButt.setTextColor(getResources().getColor(R.color.tab_text));
			guestButt.setBackgroundResource(R.drawable.tab_bg_def);
			guestButt.setTextColor(getResources().getColor(R.color.black));
		}else if (index == 3) {
			shopButt.setBackgroundResource(R.drawable.tab_bg_def);
			shopButt.setTextColor(getResources().getColor(R.color.black));
			friendButt.setBackgroundResource(R.drawable.tab_bg_def);
			friendButt.setTextColor(getResources().getColor(R.color.black));
		
			groupButt.setBackgroundResource(R.drawable.tab_bg_def);
			groupButt.setTextColor(getResources().getColor(R.color.black));
			guestButt.setBackgroundResource(R.drawable.tab_bg_press);
			guestButt.setTextColor(getResources().getColor(R.color.tab_text));
		}
	}

	public void addFriend() {
		Intent intent = new Intent();
		intent.setClass(this, AddFriendActivity.class);
		startActivity(intent);
	}

	public void search() {
		// Gives the shop button the tab_bg background and the tab_text color and leaves the other
		// buttons unchanged.
		shopButt.setBackgroundResource(R.drawable.tab_bg);
		shopButt.setTextColor(getResources().getColor(R.color.tab_text));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As a top-level activity the default key handling applies; when hosted inside a parent
		// activity it returns false, so the key is reported as unhandled here.
		if (getParent() == null) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
