/*
 * Shows the rows of one TreeNode root as a flat list, where each row has an avatar, a title, an
 * HTML description and an add button. getView binds a node to a recycled row. The button checks
 * the friend and shop adapters held by AllAdapterControl, then setAddFriend calls the "setFriend"
 * service. The callback posts message 1 with the node, or message 2 after storing the server text
 * in errMessage, to splashHandler. The handler updates the friend tree, notifies over the socket
 * and closes the hosting activity.
 */
package com.pelrevio.ui.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrevio.R;
import com.pelrevio.net.http.CimDownloadheadImg;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.ui.common.tree.TreeViewHolder;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter {

    /**
     * Rows are read from this root by position; callers fill it through getRoot().
     */
    private TreeNode   root = new TreeNode(true);
    private Context context = null;
    /**
     * Server message from the last failed add, written by the callback before message 2 is posted
     * and read by the handler's default case.
     */
    private String errMessage;
    
	public FriendListAdapter(Context context){
	    this.context = context;		
	    root.setExpand(true);
	}
			
	public TreeNode getRoot(){
	    return root;
	}	
	
	@Override
	public int getCount() {
		return root.size();
	}

	@Override
	public Object getItem(int position) {
		return root.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
	    TreeViewHolder holder = null;
		
		// Rows are recycled: a view is inflated and its TreeViewHolder stored as the tag only when
		// convertView is null, otherwise the stored holder is reused, so every row field must be
		// set again below.
		if(convertView == null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.friend_tree,null);
			holder = new TreeViewHolder(convertView);
			convertView.setPadding(10, 5, 0, 0);
			convertView.setTag(holder);
		}else{
			holder = (TreeViewHolder)convertView.getTag();
		}
		
		final TreeNode treeNode = root.get(position);			
		
		showUserHead(convertView,holder, treeNode);
		
		holder.getTitle().setText(treeNode.getTitle());
		// The description is parsed as HTML, with inline images resolved by the getter from
		// CimUtils.
		holder.getInfo().setText(Html.fromHtml(treeNode.getDescription(),CimUtils.getImageGetter(context), null));
		
		holder.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    
			    // The node is handed to the request, and its reply's message carries it to the
			    // handler, so a click on another row before the reply changes nothing.
			    // The request is sent only when the id is in neither the friend tree nor the shop
			    // tree; otherwise the user is told the contact is already a friend.
			    TreeNode node = AllAdapterControl.getInstance().getFriendExpandableListAdapter().getRoot().find(treeNode.getId());
			    TreeNode shopNode = AllAdapterControl.getInstance().getShopExpandableListAdapter().getRoot().find(treeNode.getId());
			    
			    if(node==null && shopNode == null){
			       setAddFriend(context,treeNode);  
			    }else{
			       CimUtils.showToastView(context,"已是好友关系");
			    }
			}
		});

		return convertView;
	}
	
	private void setAddFriend(Context main, TreeNode treeNode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionId", SystemParams.getInstance().getSessionId());        
        map.put("op", "add");
        map.put("friendId",treeNode.getId());
        WSCaller.call("setFriend", map, new IWSCallback() {
        @Override
        public void callback(CimWSReturn wsReturn) {
                if (wsReturn == null) {
                    return;	// no reply: nothing changes, as in AddFriendActivity's search
                }
                if (wsReturn.getCode() == 0) {
                    Message m = splashHandler.obtainMessage(1, treeNode);
                    splashHandler.sendMessage(m);
                } else {
                    errMessage= wsReturn.getMessage();
                    Message m = splashHandler
                            .obtainMessage(2);
                    splashHandler
                            .sendMessage(m);
                }
            }
        });
    }
	
    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter, which
     * lets the service callback reach views and toasts through it.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                TreeNode treeTempNode = (TreeNode) msg.obj;
                // The new friend goes under the friend adapter's first node; with no first node
                // the tree is unchanged but the socket messages, toast and finish still happen.
                TreeNode  rootNode =AllAdapterControl.getInstance().getFriendExpandableListAdapter().getFirstNode();                
                if(rootNode!=null){
                    rootNode.add(treeTempNode);
                }                           
                
                SocketBuild.sendUserStatus(treeTempNode.getId());
                SocketBuild.sendAddFriendApply(treeTempNode.getId());
                CimUtils.showToastView(context, "添加好友成功");               
                ((AddFriendActivity) context).finish();
                
                break;
            default:
                CimUtils.showToastView(context, errMessage);
                break;
            }
        }
    };
	
	private void showUserHead(View convertView,TreeViewHolder holder,TreeNode node){
	    
	      Bitmap bitmap = null;
	      // Type 1 nodes get the fixed group image; every other node gets a user avatar.
	      if(node.getType() == 1){
	          
	          bitmap = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.list_grouphead_normal);
	          
	      }else{
        
              bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(node.getFaceIndex()));
              // When no cached file decodes, the launcher icon is used and, for a face index other
              // than null or "0", a download starts with no callback, so this call does not redraw
              // the row.
              if(bitmap == null){
                  bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                  
                  if(node.getFaceIndex() != null && !node.getFaceIndex().equals("0")){
                      CimDownloadheadImg.getHeadImg(node.getFaceIndex(), null);
                  }
              }
              
              // The chosen bitmap and the node's status go to CimUtils.getUserHead, whose result
              // is what the row shows.
              bitmap = CimUtils.getUserHead(context,bitmap,node.getStatus());
	      }
	      
	      ImageView imageView = holder.getImg();  
	      imageView.setImageBitmap(bitmap);
	      
	      imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
         });
	}
}
