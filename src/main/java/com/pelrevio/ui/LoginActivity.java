/*
 * Signs the user in through a chain of web-service calls and then opens MainActivity. The login
 * button sends the login request with this activity as callback. Each callback posts a numbered
 * message to splashHandler, which starts the next step on the handler's thread: version check (5),
 * optional update prompt (7), group list (8), recent guests (10), then saving preferences and
 * stored accounts (0). A null reply at any step, or a non-zero login code, ends the chain with a
 * toast of loginError. Saved accounts are read from the cimuser table into aList and map at
 * creation to prefill and autocomplete the name and password fields.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.common.LoginAutoCompleteAdapter;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.util.MD5;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

public class LoginActivity extends Activity implements IWSCallback {

	/**
	 * Id and password captured by start; kept for the final step, which stores them and sets the
	 * password in DataManager.
	 */
	private String userLoginId;
	private String userPassword;
	/**
	 * Text for the error toast, set by callback just before it posts message 1 or 2.
	 */
	private String loginError;

	private CheckBox rememberCheckBox;
	private CheckBox hideLoginCheckBox;

	private AutoCompleteTextView loginIdEditText;
	private EditText passwordEditText;
	
	private CustomProgressDialog progressDialog = null;
	SharedPreferences sp = null;
	/**
	 * aList keeps saved names in cursor order, and map pairs each name with its stored password;
	 * readAccounts fills both before initUI uses them.
	 */
	private ArrayList<String> aList;
	private LoginAutoCompleteAdapter adapter;
	Map<String,String> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//Remove Title
		setContentView(R.layout.cim_login);
	
		sp = this.getSharedPreferences("SP", Context.MODE_PRIVATE);
		readAccounts();//local database filter data

		initUI();
	}

	private void initUI() {
		rememberCheckBox = (CheckBox) findViewById(R.id.remember_password_butt);
		hideLoginCheckBox = (CheckBox) findViewById(R.id.CheckBox02);
		// remember defaults to true when never stored, so the box starts checked on first run;
		// hideLogin defaults to false.
		boolean result = sp.getBoolean("remember", true);
		
		if(result){
			rememberCheckBox.setChecked(true);
		}
		boolean hide = sp.getBoolean("hideLogin", false);
		if (hide) {
			hideLoginCheckBox.setChecked(true);
		}
		loginIdEditText= (AutoCompleteTextView) findViewById(R.id.loginId);
		passwordEditText = (EditText) findViewById(R.id.password);
		
		// The last name read from cimuser is prefilled along with its saved password.
		if(aList.size()!=0)
		{
			String name=aList.get(aList.size()-1);
			loginIdEditText.setText(name);
			passwordEditText.setText(map.get(name));
		}
		//disable drop faster
		loginIdEditText.setThreshold(0); 
		//first need to display the content;
		adapter = new LoginAutoCompleteAdapter(this,aList,10);
		loginIdEditText.setAdapter(adapter);
		//single click event
		loginIdEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1,int childPosition, long id) {
				String name=loginIdEditText.getText().toString();
				String password="";
				if(map!=null)
				{
					password=map.get(name);
				}
				passwordEditText.setText(password);
			}
		});
		
		//triangular button click
		ImageButton repeateModeBtn=(ImageButton) findViewById(R.id.repeateModeBtn);
		repeateModeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				loginIdEditText.showDropDown();
			}
		});
		Button loginButt = (Button) findViewById(R.id.login_but);
		loginButt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start();
			}
		});
		setTextChangedListener();
	}
	
	/**
	 * Listens is there any change in the input box account
	 */
	public void setTextChangedListener()
	{
		loginIdEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				String password="";
				if(map!=null)
				{
					// Every edit looks up the current text in map; a name with no saved password
					// gives null, which clears the password field.
					password=map.get(loginIdEditText.getText().toString());
				}
				passwordEditText.setText(password);
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
				
			}
			@Override
			public void afterTextChanged(Editable arg0)
			{
				
			}
		});
	}

	private void inMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	private void readAccounts() {
		aList=new ArrayList<String>();
		map=new HashMap<String,String>();
		// Columns come back in array order, index 0 the user name and index 1 the stored password.
		// A name read twice keeps the later password in map but appears twice in aList.
		Cursor cur=DataManager.getInstance(this).cur("cimuser", new String[]{"userName","usePassword"});
		while(cur.moveToNext())
		{
			int i=0;
			String userName=cur.getString(i++);
			String userPassword=cur.getString(i++);
			aList.add(userName);
			map.put(userName,userPassword);
		}
		cur.close();
	}

	private void writeAccount(String strName, String strPassword) {
		// Deleting rows with this name before addLoginName means a repeated login replaces that
		// name's stored row instead of adding another beside it.
		DataManager.getInstance(this).deleteItem("delete from cimuser where userName =?",new Object[]{strName});
		DataManager.getInstance(this).addLoginName(strName,strPassword);
	}

	
	/******************************** Landing processing ******************************/
	
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// Message codes: 0 finishes login, 5 checks the version, 7 shows the update prompt, 8
			// loads groups, 10 loads guests; 1 (server refusal) and 2 (no reply) fall to default
			// and show loginError.
			switch (m.what) {
				case 0:	// loading complete
					DataManager.getInstance(LoginActivity.this).setPassword(userPassword);
					//**Login save data
					if (rememberCheckBox.isChecked()) {
						SharedPreferences.Editor sPreferences = sp.edit();
						sPreferences.putBoolean("remember", true);
						sPreferences.commit();
						// if "remember" check write relevant information 
						writeAccount(userLoginId, userPassword);
					} else {
						sp.edit().putBoolean("remember", false).commit();
						// ifremember not selected delete relative data
						DataManager.getInstance(LoginActivity.this).deleteItem("delete from cimuser where userName =?",new Object[]{userLoginId});
					}
					
					if(hideLoginCheckBox.isChecked()){
						SharedPreferences.Editor sPreferences = sp.edit();
						sPreferences.putBoolean("hideLogin", true);
						sPreferences.commit();
						// Hidden login sets the session status to 40, the same code the
						// conversation screen's dialog uses for its invisible choice.
						SystemParams.getInstance().setStatus((short) 40);
					} else {
						sp.edit().putBoolean("hideLogin", false).commit();
					}
					CimUtils.createUserExists(userLoginId);
					// MainActivity is started before the progress dialog is stopped; the dialog is
					// stopped only here on success or in the default branch.
					inMain();
					stopProgressDialog();
					break;
					
				case 5:		//install update version
					getVersion();
					break;
				case 7:		//a newer version is available
					showUpdate();
					break;
				case 8:		//version check done, load the groups
					getGroup();
					break;
				case 10:		//login on success access to internal only contacts 
					getGuest();
				break;
				default: // login failure or network error
					CimUtils.showToastView(LoginActivity.this, loginError);
					stopProgressDialog();
					break;
			}
		}
	};

	/**
	 * landing button
	 */
	private void start() {
		// A new progress dialog is made on every press; stopProgressDialog later stops the most
		// recent one.
		progressDialog = new CustomProgressDialog(LoginActivity.this);
		userLoginId = loginIdEditText.getText().toString();
		userPassword = passwordEditText.getText().toString();
		getApiLogIn(userLoginId, userPassword);
	}
	
	/**
	 * stop loading dialog
	 */
	private void stopProgressDialog(){
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}

	private void getApiLogIn(String loginId, String password) {
		String encryptPassword;	//account ciphertext
		String passwordParam="password";
		
		// encryptType 0 sends MD5.toMD5(password) under "password"; 2 sends
		// CimUtils.encryptionPassword(password) under "newPassword"; any other value sends the
		// typed text unchanged under "password".
		if (Config.encryptType == 0) { // MD5 Encryption
			encryptPassword = MD5.toMD5(password);
		
		} else if (Config.encryptType == 2) { // Custom password encryption
			encryptPassword = CimUtils.encryptionPassword(password);
			passwordParam="newPassword";
		} else {
			encryptPassword = password;
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginId", loginId);
		param.put(passwordParam, encryptPassword);
		param.put("clientType", 1);
		param.put("includeFriend", true);
		param.put("includeShop", true);
		// The reply arrives in callback below, because this activity is the IWSCallback passed
		// here.
		WSCaller.call("login", param, this);
	}
	
	
	/**
	 * Get all the groups you
	 */
	public void getGroup() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance().getSessionId());
		String functionName="getGroup";
		// Config.bigGroup switches the call to getSupraGroup; either reply is decoded into the
		// same group list.
		if(Config.bigGroup)
		{
			functionName="getSupraGroup";
		}
		WSCaller.call(functionName, map, new IWSCallback(){
			public void callback(CimWSReturn ret) {
				if (ret != null){
					SystemParams.getInstance().getGroupList().decodeFromReturn(ret);
					Message m = splashHandler.obtainMessage(10);
					splashHandler.sendMessage(m);
				} else {
					LoginActivity.this.callback(null);	//no reply: reported as the login's own
				}
			}
		});
	}
	
	
	/**
	 * Access to recent customers
	 */
	public void getGuest() {
		SystemParams sp = SystemParams.getInstance();
		long shopId = sp.getShopId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance().getSessionId());
		map.put("shopId", shopId);
		// Asks for guests of the current shop from the last 30 minutes; success moves on to
		// message 0.
		map.put("recentMinute", 30);
		WSCaller.call("queryRecentGuest", map, new IWSCallback(){
			public void callback(CimWSReturn ret) {
				if (ret != null){
					SystemParams.getInstance().getGuestList().decodeFromReturn(ret);
					Message m = splashHandler.obtainMessage(0);
					splashHandler.sendMessage(m);
				} else {
					LoginActivity.this.callback(null);	//no reply: reported as the login's own
				}
			}
		});
	}
	
	/**
	 * logon action, error handling wizard
	 */
	public void callback(CimWSReturn ret) {
		// A null reply maps to message 2 with the network error string, a non-zero code to message
		// 1 with the server's message, and code 0 stores the login data in SystemParams before
		// message 5 starts the version check. getGroup and getGuest also send a null reply here.
		if (ret == null) {
			loginError = getString(R.string.login_error_net);
			Message m = splashHandler.obtainMessage(2);
			splashHandler.sendMessage(m);
		
		} else if (ret.getCode() != 0) {
			loginError = ret.getMessage();
			Message m = splashHandler.obtainMessage(1);
			splashHandler.sendMessage(m);
		} else {
			SystemParams sp = SystemParams.getInstance();
			sp.decodeFromLoginReturn(ret);
			Message m = splashHandler.obtainMessage(5);
			splashHandler.sendMessage(m);
		}
	}
	
	
	
	/**
	 * Get Installation version
	 */
	public void getVersion() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance().getSessionId());
		map.put("ssveSoftName", "gim.android");
		// Every outcome except a differing version posts 8, so a missing reply or a non-zero code
		// never stops the login.
		WSCaller.call("site.soft.version.get", map, new IWSCallback(){
			public void callback(CimWSReturn ret) {
				if (ret != null){
					if(ret.getCode()==0)
					{
						IXMLElement node = XMLUtil.getChildByName(ret.getRoot(), "soft");
		                String version = node.getAttribute("ssveVersion", "");
		                String softDownloadUrl = node.getAttribute("ssveDownloadUrl", "");
		                SystemParams.getInstance().setVersion(version);
		                SystemParams.getInstance().setSoftDownloadUrl(softDownloadUrl);
		                // An exact string match is needed: server "1.2" against installed "1.2"
		                // continues with 8, while "1.2.0" against "1.2" posts 7 and shows the
		                // update prompt.
		                if(version.equals(CimUtils.getAppVersionName(LoginActivity.this)))
						{
		                	Message m = splashHandler.obtainMessage(8);
							splashHandler.sendMessage(m);
						}else {
							Message m = splashHandler.obtainMessage(7);
							splashHandler.sendMessage(m);
							//update dialog
						}
					}else {
						Message m = splashHandler.obtainMessage(8);
						splashHandler.sendMessage(m);
					}
					
				}else {
					Message m = splashHandler.obtainMessage(8);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	
	private void showUpdate(){
		final CustomAlertDialog ad=new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("检测到最新版本 "+SystemParams.getInstance().getVersion());
		// Only the decline button posts 8 to resume the chain; this one opens the stored download
		// URL with a VIEW intent.
		ad.setNegativeButton(R.id.submit_butt, "立即升级", new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_uri_browsers =Uri.parse(SystemParams.getInstance().getSoftDownloadUrl());
				intent.setData(content_uri_browsers);
				startActivity(intent);
			}
		});
		ad.setNegativeButton(R.id.cancel_butt, "暂不升级", new View.OnClickListener(){
			public void onClick(View view) {
				ad.dismiss();
				Message m = splashHandler.obtainMessage(8);
				splashHandler.sendMessage(m);
			}
		});
	}
	

}
