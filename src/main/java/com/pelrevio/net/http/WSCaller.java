package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.CimWSReturn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
				listParams.add(new BasicNameValuePair(key, wsParam.get(key).toString()));
			}
			HttpPost httppost = new HttpPost(Config.url);
			httppost.setEntity(new UrlEncodedFormEntity(listParams, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				wsReturn = new CimWSReturn(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			callback.callback(wsReturn);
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
