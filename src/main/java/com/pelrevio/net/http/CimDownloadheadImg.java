/*
 * Downloads one avatar on its own thread: getHeadImg starts a thread that fetches Config.headUrl
 * plus the face index plus ".png", writes the bytes to the local head path and, when the given
 * activity is a ConversationActivity, asks it on the UI thread to refresh. Any failure is
 * swallowed, and the existing image stays as it is.
 */
package com.pelrevio.net.http;

import android.app.Activity;

import com.pelrevio.ui.ConversationActivity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;

import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 下载头像到 CimUtils.getUserHeadPath(faceIndex)
 */
public class CimDownloadheadImg extends Thread {
	private String faceIndex;
	private Activity activity;

	@Override
	public void run() {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(Config.headUrl + faceIndex + ".png"));
			// Only a 200 reply is saved; any other status leaves the file untouched.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				FileOutputStream out = new FileOutputStream(CimUtils.getUserHeadPath(faceIndex));
				out.write(data);
				out.close();
				// 会话画面刷新自己的头像
				if (activity instanceof ConversationActivity) {
					final ConversationActivity conversation = (ConversationActivity) activity;
					// setImg touches views, so it is posted to the UI thread instead of running on
					// this download thread.
					conversation.runOnUiThread(new Runnable() {
						public void run() {
							conversation.setImg(1);
						}
					});
				}
			}
		} catch (Exception e) {
			// 下载失败：继续用默认头像
		}
	}

	private CimDownloadheadImg(String faceIndex, Activity activity) {
		this.faceIndex = faceIndex;
		this.activity = activity;
	}

	/**
	 * @param faceIndex 头像编号
	 * @param activity 会话画面或 null
	 */
	public static void getHeadImg(String faceIndex, Activity activity) {
		new CimDownloadheadImg(faceIndex, activity).start();
	}
}
