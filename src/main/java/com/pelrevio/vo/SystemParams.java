/*
 * Process-wide session state kept in one eagerly created instance: login identity, status, client
 * settings and five contact lists. decodeFromLoginReturn fills the identity fields and the friend
 * and shop lists from the login reply. The getters return the live list objects, so callers decode
 * the group, guest and lookup lists in place. findUser then searches all five lists in a fixed
 * order.
 */
package com.pelrevio.vo;

import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.json.CimColumn;

import java.util.ArrayList;

import net.n3.nanoxml.IXMLElement;

/**
 * 登录后的会话数据
 */
public class SystemParams {
	/**
	 * Created when the class loads and never replaced, so every getInstance call sees the same
	 * state.
	 */
	private static SystemParams instance = new SystemParams();

	private String sessionId;
	private String loginId;
	private long userId;
	private long shopId;
	private String nickName;
	private String faceIndex;
	/**
	 * Starts at 10, the same value that each login resets it to.
	 */
	private short status = 10;
	private String version;
	private String softDownloadUrl;
	private ArrayList<CimColumn> cimColumnList;

	private CimGroupList friendList = new CimGroupList();
	private CimGroupList shopList = new CimGroupList();
	private CimGroupList groupList = new CimGroupList();
	private LookupUserList guestList = new LookupUserList();
	private LookupUserList lookupUserList = new LookupUserList();

	public static SystemParams getInstance() {
		return instance;
	}

	/**
	 * 登录返回：session、friendList（好友分类）、shopList（部门）
	 */
	public void decodeFromLoginReturn(CimWSReturn ret) {
		// Needs a reply with a session element: after a failed parse or with no session, session
		// is null and the first attribute read throws NullPointerException.
		IXMLElement root = ret.getRoot();
		IXMLElement session = XMLUtil.getChildByName(root, "session");
		sessionId = session.getAttribute("sessionId", "");
		userId = Long.parseLong(session.getAttribute("userId", "0"));
		loginId = session.getAttribute("loginId", "");
		nickName = session.getAttribute("nickName", "");
		faceIndex = session.getAttribute("faceIndex", "0");
		shopId = Long.parseLong(session.getAttribute("shopId", "0"));
		// Reset on each login so that a status set during an earlier session does not carry over.
		status = 10;
		// decode replaces these two lists wholesale; a missing friendList or shopList node leaves
		// that list empty.
		friendList.decode(XMLUtil.getChildByName(root, "friendList"));
		shopList.decode(XMLUtil.getChildByName(root, "shopList"));
	}

	/**
	 * 依次在好友、部门、群、访客、查询结果中查找
	 */
	public CimUser findUser(long id) {
		// The first hit wins, so an id present in several lists comes back from the friend list
		// first, then shop, group, guest and lookup lists; null when no list holds it.
		CimUser user = friendList.findUser(id);
		if (user == null) {
			user = shopList.findUser(id);
		}
		if (user == null) {
			user = groupList.findUser(id);
		}
		if (user == null) {
			user = guestList.find(id);
		}
		if (user == null) {
			user = lookupUserList.find(id);
		}
		return user;
	}

	public CimGroupList getFriendList() {
		return friendList;
	}

	public CimGroupList getShopList() {
		return shopList;
	}

	public CimGroupList getGroupList() {
		return groupList;
	}

	public LookupUserList getGuestList() {
		return guestList;
	}

	public LookupUserList getLookupUserList() {
		return lookupUserList;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLoginId() {
		return loginId;
	}

	public long getUserId() {
		return userId;
	}

	public long getShopId() {
		return shopId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSoftDownloadUrl() {
		return softDownloadUrl;
	}

	public void setSoftDownloadUrl(String softDownloadUrl) {
		this.softDownloadUrl = softDownloadUrl;
	}

	public ArrayList<CimColumn> getCimColumnList() {
		return cimColumnList;
	}

	public void setCimColumnList(ArrayList<CimColumn> cimColumnList) {
		this.cimColumnList = cimColumnList;
	}
}
