/*
 * Posts a multipart request to Config.newUrl on a background thread and hands the parsed JSON
 * result to the callback. call adds the fn parameter to the map, and then run builds the body:
 * keys that begin with "file|" become file parts named by the rest of the key, and all other keys
 * become UTF-8 text parts. The callback is invoked from the finally block, so it runs once per
 * call and gets null on a non-200 reply or on any exception.
 */
package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * JSON 接口的 multipart 调用（Config.newUrl）：键 "file|name" 为文件 name 的路径
 */
public class FileWSCaller extends Thread {
	private Map<String, Object> wsParam;
	private IWSCallBackJson callback;

	@Override
	public void run() {
		CimWSReturnJson wsReturn = null;
		try {
			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
			for (String key : wsParam.keySet()) {
				Object value = wsParam.get(key);
				if (value == null) {
					continue;	// 未设置的参数不发送
				}
				if (key.startsWith("file|")) {
					File file = new File(value.toString());
					if (file.isFile()) {	// 没有图片时不带文件
						// substring(5) drops the "file|" prefix, e.g. the key "file|img" becomes
						// the part name "img".
						entity.addPart(key.substring(5), new FileBody(file));
					}
				} else {
					entity.addPart(key, new StringBody(value.toString(), utf8));
				}
			}
			String body = WSCaller.post(Config.newUrl, entity);
			if (body != null) {
				wsReturn = new CimWSReturnJson(body);
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			callback.callback(wsReturn);
		}
	}

	private FileWSCaller(Map<String, Object> paramsMap, IWSCallBackJson callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
	}

	/**
	 * 发起带文件的WS请求
	 * @param funcName 功能编码
	 * @param paramsMap 参数
	 * @param callback 回调
	 */
	public static void call(String funcName, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		paramsMap.put("fn", funcName);
		new FileWSCaller(paramsMap, callback).start();
	}
}
