/*
 * Wraps friend-related web-service calls. Each callback stores text in the public fields and posts
 * a code to splashHandler. The handler toasts errMessage for codes 20001 to 20009 and ignores
 * every other code. friendValidateCheck posts either the validate element's type attribute or the
 * server's error code, and getFriendKind posts in the same way.
 */
package com.pelrevio.ui.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

public class FriendControl {
	/**
	 * 错误信息
	 * */
	public String 			errMessage;
	/**
	 * 上下文
	 * */
	public Context 			context;
	/**
	 * 问题
	 * */
    public String 			question;

    /**
     * The handler field is initialised when the object is built, so the constructor must run on a
     * thread with a Looper, normally the main thread. context is used only for the toasts.
     */
    public FriendControl(Context cxt) {
    	context = cxt;
	}
    
	/**
	 * 检查加好友的时候是否需要验证
	 * @param userId 好友ID
	 */
    public void friendValidateCheck(long userId) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", SystemParams.getInstance().getSessionId());		
		params.put("friendUserId", userId);		
		
		WSCaller.call("friend.validate.check", params, new IWSCallback() {

			public void callback(CimWSReturn wsReturn) {
				
				if (wsReturn == null) {
					return;	// no reply: nothing to report
				}
				if (wsReturn.getCode() == 0) {
					IXMLElement rs = XMLUtil.getChildByName(wsReturn.getRoot(), "validate");
					// type defaults to 0 when the attribute is absent, and 0 falls to the
					// handler's default case, so no toast appears. A non-numeric value would throw
					// NumberFormatException inside this callback.
					int type = Integer.parseInt(rs.getAttribute("type", "0"));
					question = rs.getAttribute("question", "");
					// errMessage takes the question so that a type code in the 20001 to 20009
					// range toasts the question text.
					errMessage = question;
					
					Message m = splashHandler.obtainMessage(type);
					splashHandler.sendMessage(m);
				} else {
					errMessage = wsReturn.getMessage();
					// The error code itself becomes msg.what, so only codes from 20001 to 20009
					// produce a message for the user.
					Message m = splashHandler.obtainMessage(wsReturn.getCode());
					splashHandler.sendMessage(m);
				}

			}
		});
		
	}
    
    /**
     * 
     * @param userId 对方用户ID
     */
    public void friendAdd(long userId) {
		
	}
    
    /**
     * 取得好友分类
     */
    public void getFriendKind() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", SystemParams.getInstance().getSessionId());		
		
		WSCaller.call("friend.kind.get", params, new IWSCallback() {

			public void callback(CimWSReturn wsReturn) {
				
				if (wsReturn == null) {
					return;	// no reply: nothing to report
				}
				if (wsReturn.getCode() == 0) {
					IXMLElement rs = XMLUtil.getChildByName(wsReturn.getRoot(), "validate");
					int type = Integer.parseInt(rs.getAttribute("type", "0"));
					question = rs.getAttribute("question", "");
					
					Message m = splashHandler.obtainMessage(type);
					splashHandler.sendMessage(m);
				} else {
					errMessage = wsReturn.getMessage();
					Message m = splashHandler.obtainMessage(wsReturn.getCode());
					splashHandler.sendMessage(m);
				}

			}
		});
		
	}
    
	/**
	 * 对接口返回的结果进行处理
	 * */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 20001:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20002:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20003:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20004:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20005:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20006:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20007:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20008:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20009:
				CimUtils.showToastView(context, errMessage);
				break;
				
			default:
				break;
				
			}
		}

	};
}
