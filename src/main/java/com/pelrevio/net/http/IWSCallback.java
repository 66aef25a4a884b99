package com.pelrevio.net.http;

import com.pelrevio.vo.CimWSReturn;

/**
 * XML 接口回调，失败时 ret 为 null
 */
public interface IWSCallback {
	void callback(CimWSReturn ret);
}
