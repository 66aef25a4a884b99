/*
 * Sends a form-encoded POST to Config.url on a background thread and hands the parsed XML result
 * to the callback; call adds the fn entry to the caller's map before starting the thread. post is
 * shared with FileWSCaller: it opens a fresh client per request, returns the UTF-8 body only on
 * status 200, and shuts down the client's connection manager on every path. The callback runs from
 * finally and receives null on a non-200 reply or on any exception while building, sending or
 * parsing.
 */
package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.CimWSReturn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * XML 接口调用（Config.url），结果交给回调
 */
public class WSCaller extends Thread {
	private Map<String, Object> wsParam;
	private IWSCallback callback;

	@Override
	public void run() {
		CimWSReturn wsReturn = null;
		try {
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			for (String key : wsParam.keySet()) {
				// Every value is sent through toString; a null value throws here and the callback
				// gets null.
				listParams.add(new BasicNameValuePair(key, wsParam.get(key).toString()));
			}
			String body = post(Config.url, new UrlEncodedFormEntity(listParams, HTTP.UTF_8));
			if (body != null) {
				wsReturn = new CimWSReturn(body);
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			callback.callback(wsReturn);
		}
	}

	/**
	 * POST 到 url，返回 UTF-8 的应答；不是 200 时为 null
	 */
	static String post(String url, HttpEntity entity) throws IOException {
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httppost);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			// Runs after the null return, after the body read and after an exception alike, so
			// each request's connections are released.
			client.getConnectionManager().shutdown();
		}
	}

	private WSCaller(Map<String, Object> paramsMap, IWSCallback callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
	}

	/**
	 * 发起WS请求
	 * @param funcName 功能编码
	 * @param paramsMap 参数
	 * @param callback 回调
	 */
	public static void call(String funcName, Map<String, Object> paramsMap, IWSCallback callback) {
		paramsMap.put("fn", funcName);
		new WSCaller(paramsMap, callback).start();
	}
}
