/*
 * One user read from a user element's attributes, with no setters; getDisplayName chooses the
 * label to show for the user.
 */
package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

/**
 * 用户：<user id="2" loginId="bob" nickName="Bob" faceIndex="2" sex="男"/>
 */
public class CimUser {
	private long id;
	private String loginId;
	private String nickName;
	private String faceIndex;
	private String sex;

	/**
	 * Missing attributes fall back to defaults: id 0, faceIndex "0", the rest empty; a non-numeric
	 * id throws NumberFormatException.
	 */
	public static CimUser decode(IXMLElement userNode) {
		CimUser user = new CimUser();
		user.id = Long.parseLong(userNode.getAttribute("id", "0"));
		user.loginId = userNode.getAttribute("loginId", "");
		user.nickName = userNode.getAttribute("nickName", "");
		user.faceIndex = userNode.getAttribute("faceIndex", "0");
		user.sex = userNode.getAttribute("sex", "");
		return user;
	}

	public long getId() {
		return id;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * 昵称，为空时用登录名
	 */
	public String getDisplayName() {
		// An empty nickname, as decode yields for a missing attribute, falls back to the login id:
		// nickName "" with loginId "bob" gives bob.
		if (nickName == null || nickName.length() == 0) {
			return loginId;
		}
		return nickName;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public String getSex() {
		return sex;
	}
}
