/*
 * Shows the signed-in user's head image with a status badge above a list of conversations, and
 * lets the user change presence status or open or delete a conversation. onCreate runs init, which
 * draws the head image, builds the ListAdapter, registers it with AllAdapterControl and fills it
 * through buildData. onStart refreshes the adapter each time the screen becomes visible. Tapping
 * the head image opens the status dialog from onCreateDialog, whose confirm button sends a
 * setStatus message over the shared CimSocket and redraws the image. The status field is shared:
 * setImg reloads it from SystemParams, and the dialog's choices overwrite it.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.http.CimDownloadheadImg;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.tree.ListAdapter;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.ui.email.EmailActivity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.SystemParams;

import java.util.List;

public class ConversationActivity extends Activity{
	private ImageView imageView;
    public ListAdapter listAdapter=null;
    private int itemId=0;
    /**
     * Status code last loaded or picked: 10, 20, 40 or 30 for the four dialog choices. It is sent
     * to the server as is and turned into a badge value only for drawing.
     */
    private short status= 0;
    
    /**
     * Activity first creation, or from the background to foreground, this method should be called 
     */
    @Override
	protected void onStart()  
    {  
    	super.onStart();  
    	// listAdapter is set in init during onCreate, which the platform runs before onStart, so
    	// it is non-null here.
    	listAdapter.notifyDataSetChanged();
    }
	/**
	 * Activity created
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.conversation);
		init();
		//将当前activity放入全局变量中保存
		MyApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Created by method for creating user choices changed
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		//Preselect the invisible state when hidden login is set
		int checkedItem=0;
		// The dialog reads the same "SP" preference file as the login screen; when hidden login
		// was chosen there, choice index 2 (the invisible entry) is preselected.
		SharedPreferences sp = this.getSharedPreferences("SP", Context.MODE_PRIVATE);
		boolean result = sp.getBoolean("hideLogin", false);
		if (result) {
			checkedItem=2;
		}
		
		ImageView dialogImageView=new ImageView(this);
		dialogImageView.setBackgroundColor(0xfffff000);
		//new Builder(this)the current user to create a custom Dialog
		return new AlertDialog.Builder(this)
		 .setIcon(R.drawable.ic_launcher)
		 .setTitle("状态设置")
		 .setView(dialogImageView)
		 .setSingleChoiceItems(R.array.states, checkedItem,
		   new DialogInterface.OnClickListener() 
		   {
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		    	// Maps the chosen index of R.array.states to a drawable and a status code; for
		    	// example index 3 gives status_leave and 30. An index outside 0 to 3 leaves both
		    	// fields unchanged.
		    	switch(whichButton)
		    	{
		    		case 0:
		    			itemId=R.drawable.status_online;
		    			status= 10;
		    			break;
		    		case 1:
		    			itemId=R.drawable.status_busy;
		    			status= 20;
		    			break;
		    		case 2:
		    			itemId=R.drawable.status_invisible;
		    			status= 40;
		    			break;
		    		case 3:
		    			itemId=R.drawable.status_leave;
		    			status= 30;
		    			break;
		    	}
		    }
		   })
		  .setPositiveButton("确认", new DialogInterface.OnClickListener(){
		   public void onClick(DialogInterface dialog, int whichButton){
			   StringBuffer sb = new StringBuffer();
				// With status 40 the sent text is <cim client="bs" type="setStatus"><user
				// status="40"/></cim>. If no choice was tapped, the status loaded by setImg is
				// sent again.
				sb.append("<cim client=\"bs\" type=\"setStatus\"><user status=\"").append(status).append("\"/></cim>");
				CimSocket cimSocket = CimSocket.getInstance();
				cimSocket.sendMsg(sb.toString());
				
				Bitmap bitmap  = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(SystemParams.getInstance().getFaceIndex()));
				if(bitmap==null){
					bitmap = BitmapFactory.decodeResource(ConversationActivity.this.getResources(),R.drawable.ic_launcher);
				}
				short badge = status;	//status stays what the server was sent
				// Only 10 and 40 get a separate badge value (100 and 400); 20 and 30 are passed to
				// getUserHead unchanged.
				if(status==10){
					badge=100;
				}else if(status==40){
					badge=400;
				}
				
				bitmap = CimUtils.getUserHead(ConversationActivity.this,bitmap,badge);	//header images
				imageView.setImageBitmap(bitmap);
		   }
		  })
		  .setNegativeButton("取消", new DialogInterface.OnClickListener(){
		   public void onClick(DialogInterface dialog, int whichButton){
		   }
		  })
		  .create();
	}
	
	/**
	 * Initialization interface
	 */
	public void init()
	{
		// setImg draws into imageView, so it is looked up first; top 0 lets setImg start a
		// download when no local head image exists.
		imageView = (ImageView)findViewById(R.id.myImg);
		setImg(0);	//header images
		imageView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// onCreateDialog ignores the id; showDialog creates the dialog once through it and
				// shows the same dialog on later taps.
				showDialog(5);
			}
		});
		TextView topTile = (TextView)findViewById(R.id.topTile);
		topTile.setText(R.string.conversation);
		ListView listView= (ListView)findViewById(R.id.conversation_list);
		TextView tv = (TextView) findViewById(R.id.empty_text);
		// The empty-text view starts hidden; setEmptyView then lets the ListView show or hide it
		// from the adapter's item count.
		tv.setVisibility(View.GONE);
		listView.setEmptyView(tv);
		listAdapter=createListView(listView);
		//Global setConversationlistAdapter
		AllAdapterControl.getInstance().setConversationlistAdapter(listAdapter);
		buildData();
	}
	
	/**
	 * Settings for my acquisition images header
	 */
	public void setImg(int top){
		String faceIndex = SystemParams.getInstance().getFaceIndex();
		Bitmap bitmap  = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(faceIndex));
		if(bitmap==null){
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
			// A download starts only when no local file decoded, the face index is set and not
			// "0", and the caller passed top 0; otherwise the launcher icon is used as the head
			// image.
			if(faceIndex!=null&&!faceIndex.equals("0")&&top==0){	
				//header images download
				CimDownloadheadImg.getHeadImg(faceIndex,this);
			}
		}
		// Reloads status from SystemParams, so a status picked in the dialog but not stored there
		// is replaced on the next call.
		status = SystemParams.getInstance().getStatus();
		short badge = status;
		if(status==10){
			badge=100;
		}else if(status==40){
			badge=400;
		}
		 bitmap = CimUtils.getUserHead(this,bitmap,badge);	//header images
		 imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * The data build
	 */
	public void buildData()
	{
		// fillConversation is given the adapter and returns a list of conversation ids on the
		// calling thread; only the socket send of those ids runs on a new background thread.
		final List<Long> idArrs=BuildData.getInstance().fillConversation(this, listAdapter);
		new Thread(){
			public void run() {
				SocketBuild.sendConversation(idArrs);
			}
		}.start();
	}
	
	/**
	 * Build the conversation list adapter and its click handlers
	 */
	public ListAdapter createListView(final ListView listView)
	{
		final ListAdapter listAdapter=new ListAdapter(this);
		listView.setAdapter(listAdapter);
		// A transparent cache color hint keeps the list background from being painted over while
		// it scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnTouchListener(new View.OnTouchListener(){
			// Returning false leaves every touch to the ListView's own scrolling and click
			// handling.
			public boolean onTouch(View arg0, MotionEvent arg1) {return false;}
		});
		//single click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int childPosition, long id)
			{
				TreeNode treenode= (TreeNode) adapterView.getItemAtPosition(childPosition);
				long id2=treenode.getId();
				int type=treenode.getType();
				if(treenode!=null)
				{
					// Type 3 nodes open EmailActivity with no extras; every other type opens
					// ChatActivity with the node's title, id, type and face index.
					if(type==3){
						Intent intent=new Intent();
						intent.setClass(ConversationActivity.this, EmailActivity.class);
						startActivity(intent);
					}else {
						Intent intent=new Intent();//create a new intent object
						intent.setClass(ConversationActivity.this, ChatActivity.class);
						intent.putExtra("userName", treenode.getTitle());
						intent.putExtra("id", id2);
						intent.putExtra("type",type);
						intent.putExtra("faceIndex", treenode.getFaceIndex());
						startActivity(intent);
						
						// After the chat is started, the contact record for id2 is deleted and
						// then added again with the node's type.
						DataManager.getInstance(ConversationActivity.this).deleteContact(id2);
						DataManager.getInstance(ConversationActivity.this).addContact(id2, type);//Add to contacts
					}
				}
			}
		});
		//single Long-click event
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
					final int childPosition, long id){
				TreeNode treenode= (TreeNode) adapterView.getItemAtPosition(childPosition);
				showAlertDialog(childPosition,treenode);
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		//end Long-click event
		return listAdapter;
	}
	/**
	 * delete dialog 
	 */
	private void showAlertDialog(final int childPosition,final TreeNode treeNode){
		final CustomAlertDialog ad=new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要删除会话");
		ad.setNegativeButton(R.id.submit_butt, "删除", new View.OnClickListener(){
			public void onClick(View view) {
				// childPosition indexes the root's child list directly, so that list must stay in
				// adapter order. The shown list changes first, then the stored contact is deleted.
				listAdapter.getRoot().remove(childPosition);//deleted one conversation
				listAdapter.notifyDataSetChanged();
				DataManager.getInstance(ConversationActivity.this).deleteContact(treeNode.getId());
				ad.dismiss();
			}
		});
		ad.setNegativeButton(R.id.cancel_butt, "取消", new View.OnClickListener(){
			public void onClick(View view) {
				ad.dismiss();
			}
		});
	}
	
	
	/**
	 * Rewrite the activity keys
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When this activity is embedded in a parent activity it returns false, leaving the key
		// unhandled here; otherwise default handling applies, such as Back finishing the activity.
		if (getParent() == null) 
		{
			return super.onKeyDown(keyCode, event);
        }else 
        {
            return false;
        }
	}
}
