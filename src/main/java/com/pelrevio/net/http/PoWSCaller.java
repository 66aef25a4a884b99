/*
 * Sends a form-encoded POST to Config.newUrl on a background thread, reads the body into one
 * string, wraps it as a JSON result and passes it to a callback. The static call adds the function
 * code to the parameter map, builds an instance and starts it. The finally block closes the
 * reader, shuts down the client and invokes the callback with null after a non-200 status or any
 * exception.
 */
package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PoWSCaller extends Thread {
	private Map<String, Object> wsParam;
	private CimWSReturnJson wsReturn;
	private IWSCallBackJson callback;
	
	@Override
	public void run() {
		httpClient();
	}
	
	private void httpClient() {
		// Cleared first so that every path that fails to build a result reports null.
		wsReturn = null;
		BufferedReader reader = null;
		HttpClient client=new DefaultHttpClient(); 
		try {
			HttpUriRequest postRequest = postRequest(Config.newUrl, wsParam);
			HttpResponse response = client.execute(postRequest);
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
				reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));   
				StringBuilder builder = new StringBuilder();   
				String result = reader.readLine();
				while (result != null) {
					// readLine strips line terminators, so the lines are joined with no separator
					// between them.
					builder.append(result);
					result = reader.readLine();
				}
				result = builder.toString();
				wsReturn = new CimWSReturnJson(result);
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			try {
				// Errors from closing the reader are swallowed so that shutdown and the callback
				// still run.
				if(reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
			client.getConnectionManager().shutdown();
			callback.callback(wsReturn);
		}
	}

	private HttpUriRequest postRequest(String url,Map<String, Object> rawParams) {
		HttpPost httppost = null;
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		if (rawParams != null) {
			for (String key : rawParams.keySet()) {
				// Every value is sent as its toString form; a null value throws here, the
				// exception reaches httpClient's catch, and the callback gets null.
				listParams.add(new BasicNameValuePair(key, rawParams.get(key).toString()));
			}
		}
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, HTTP.UTF_8);
			httppost = new HttpPost(url);
			httppost.addHeader("charset", HTTP.UTF_8);
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		}
		return httppost;
	}
	
	private PoWSCaller(Map<String, Object> paramsMap, IWSCallBackJson callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
	}
	
	/**
	 * 发起WS请求
	 * @param funcName 功能编码
	 * @param paramsMap 参数
	 * @param callback 回调
	 */
	public static void call(String funcName, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		// The caller's own map is changed, so it must be mutable and not null, and any existing
		// "fn" entry is overwritten.
		paramsMap.put("fn", funcName);
		PoWSCaller wsCaller = new PoWSCaller(paramsMap, callback);
		wsCaller.start();
	}
}
