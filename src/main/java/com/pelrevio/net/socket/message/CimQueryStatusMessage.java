/*
 * Turns a status-query reply into a list of user statuses. Each "user" child of a "userList" node
 * is appended in document order, and callers read the list by count and index.
 */
package com.pelrevio.net.socket.message;

import java.util.ArrayList;
import java.util.List;

import net.n3.nanoxml.IXMLElement;

public class CimQueryStatusMessage extends CimAbstractMessage {
	
	private List<UserStatus> userList = new ArrayList<UserStatus>();
	
	@Override
	protected void decodeNode(IXMLElement node){
		String nodeName = node.getName();
		
		if("userList".equals(nodeName)){
			for(int i = 0 ; i < node.getChildrenCount(); i++){
				IXMLElement e = node.getChildAtIndex(i);
				if("user".equals(e.getName())){	
					// A missing id falls back to "0", giving id 0, and a missing status falls back
					// to 0. A non-numeric id makes parseLong throw NumberFormatException.
					userList.add(new UserStatus(Long.parseLong(e.getAttribute("id", "0")),e.getAttribute("status", 0)));
				}
			}
				
		}
		
	}
	
	public int getUserCount(){
		return userList.size();
	}
	
	public UserStatus getUserStatus(int index){
		return userList.get(index);
	}

}
