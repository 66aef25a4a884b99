/*
 * Shows a four-row table of linked apps and opens the chosen one, handing over the current session
 * where the target accepts it. The two partner apps are first checked against this app's signing
 * certificate. If that check or the launch throws, a dialog offers the partner's download link
 * instead. The other two rows open a web mail page in a viewer or an in-app screen. The activity
 * also registers itself with the application object and changes back-key handling when it is
 * embedded in a parent.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.table.widget.UITableView;
import com.pelrevio.ui.news.SendNewsActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

public class AppListActivity extends Activity{
	private UITableView tableView,tableView2,tableView3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_app);
		TextView tileView=(TextView)findViewById(R.id.topTile);
		tileView.setText(R.string.app);
		tableView = (UITableView) findViewById(R.id.tableView);
		// Rows must all be added before commit so the table is built with every item and the click
		// listener.
		createList();
		tableView.commit();
		// Registers the activity with the application singleton after the layout is ready.
		MyApplication.getInstance().addActivity(this);
	}

	private void createList() {
		tableView.addBasicItem(R.drawable.gg_mail, "GG工作", "");
		tableView.addBasicItem(R.drawable.swt,   "商务通", "");
		tableView.addBasicItem(R.drawable.waiqing, "外勤管家", "");
		tableView.addBasicItem(R.drawable.list_seek_myfeeds, "EC空间", "");

		tableView.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				// The index follows the order of the addBasicItem calls, so reordering those rows
				// means changing these branches too.
				if (index == 0) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The session id is appended as a query parameter to the configured mail base
					// URL, and any browser-capable app may handle the VIEW intent.
					Uri content_url = Uri
							.parse(Config.ggmail+"mail/login_jump.html?sessionId="+SystemParams.getInstance().getSessionId());
					intent.setData(content_url);
					startActivity(intent);
				}else if (index == 1) {
					try {
						// Any exception here or from startActivity, such as
						// ActivityNotFoundException, falls into the catch and shows the download
						// prompt.
						checkPartner("com.sms.swt");
						ComponentName comp = new ComponentName("com.sms.swt", "com.swt.MainActivity"); 
						Intent intent = new Intent();
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
						intent.putExtra("sessionId", SystemParams.getInstance().getSessionId());
						intent.putExtra("loginId", (SystemParams.getInstance().getLoginId()));
						intent.putExtra("password", (DataManager.getInstance(AppListActivity.this).getPassword()));
						intent.putExtra("code", 1);
						startActivity(intent);
					}catch(Exception e){
						showMess("商务通", "https://downloads.example/download/swt.apk");
					}
				}else if (index == 2) {
					try {
						checkPartner("com.palmit.mg");
						Intent intent = new Intent();
						// The partner app is reached through an implicit action narrowed to its
						// package, with the session id carried in the "code" extra.
						intent.setAction("com.palmit.mg.activity.AuthorizeActivity");//设置动作，以及对应组件的intent-filter里指定的值
						intent.setPackage("com.palmit.mg");
						intent.putExtra("code", SystemParams.getInstance().getSessionId());
						startActivity(intent);
					}catch(Exception e){
						showMess("外勤管家", "https://downloads.example/download/MG9v103.apk");
					}
				}else if (index == 3) {
					Intent intent = new Intent();
					// An explicit in-app target, so no install or signature check is needed.
					intent.setClass(AppListActivity.this, SendNewsActivity.class);
					startActivity(intent);
				}
			}
		});
		

	}
	
	/**
	 * The session goes only to a partner app signed as this app is; any other counts as not installed
	 */
	private void checkPartner(String packageName) {
		// For a package that is not installed, checkSignatures returns a value other than
		// SIGNATURE_MATCH, so this throws and the caller falls through to its download prompt.
		if (getPackageManager().checkSignatures(getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
			throw new SecurityException(packageName);
		}
	}
	
	private void showMess(String name,final String url){
		final CustomAlertDialog ad=new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("系统检测到未安装"+name+"确定下载吗？");
		// The confirm button opens the download URL in a viewer and then dismisses the dialog,
		// while the cancel button only dismisses it.
		ad.setNegativeButton(R.id.submit_butt, "确 定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			    ad.dismiss();
			}
		});
		ad.setNegativeButton(R.id.cancel_butt, "取 消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 嵌入父Activity时吞掉所有按键事件
		if (getParent() == null) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
		
	}


}
