package com.pelrevio.net.http;

import com.pelrevio.vo.json.CimWSReturnJson;

/**
 * JSON 接口回调，失败时 ret 为 null
 */
public interface IWSCallBackJson {
	void callback(CimWSReturnJson ret);
}
