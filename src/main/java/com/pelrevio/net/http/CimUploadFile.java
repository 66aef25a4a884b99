/*
 * Uploads one local file to a fixed server endpoint as a multipart POST on a background thread,
 * and hands the parsed reply to a callback. The static call builds an instance and starts it, run
 * performs the upload, and the finally block shuts down the client and then invokes the callback.
 * The callback receives null when the status is not 200 or an exception is thrown.
 */
package com.pelrevio.net.http;

import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CimUploadFile extends Thread {
    private String pathFile = "";
    private String uId="";

    private CimWSReturn wsReturn;

    private IWSCallback callback;

    @Override
    public void run() {
        uploadFileClient();
    }
    public void uploadFileClient() {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String uploadurl = "http://im1.example:8080/cimls/service/UserFileUpload";
            HttpPost postMethod = new HttpPost(uploadurl);
            File file = new File(pathFile);// 要上传的文件
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody bin = new FileBody(file);

            reqEntity.addPart("sessionId",
                    new StringBody(SystemParams.getInstance().getSessionId()));
            reqEntity.addPart("toUserId", new StringBody(uId));
            reqEntity.addPart("sendFile", bin);
            postMethod.setEntity(reqEntity);
            HttpResponse httpresponse = httpClient.execute(postMethod);
            // Only a 200 reply assigns wsReturn, so any other status leaves the field null for the
            // callback.
            if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpresponse.getEntity();
                String result=EntityUtils.toString(entity);

                // 服务器返回形如 var cimdataXML='...'，取引号中的内容
                if(result.startsWith("var cimdataXML='")) {
                    // Example: for "var cimdataXML='abc'" the first quote sits at index 15, so the
                    // substring runs from 16 to length-1 and drops the final character, giving
                    // "abc".
                    wsReturn = new CimWSReturn(result.substring(result.indexOf("'")+1,result.length()-1));
                } else {
                    // A 200 body in any other shape still yields a non-null result with empty
                    // content, which the callback can tell apart from null.
                    wsReturn = new CimWSReturn("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wsReturn = null;
        } finally {
            // Connections are released before the callback runs, and the callback runs on this
            // worker thread, not on the caller's.
            httpClient.getConnectionManager().shutdown();
            callback.callback(wsReturn);
        }
    }

    /**
     * Private, so instances come only from call, which also starts the thread.
     */
    private CimUploadFile(String pathFile,String uId, IWSCallback callback) {
        this.uId=uId;
        this.pathFile = pathFile;
        this.callback = callback;
    }

    /**
     * 上传文件
     * @param pathFile 文件路径
     * @param uId 接收用户ID
     * @param callback 回调
     */
    public static void call(String pathFile, String uId, IWSCallback callback) {
        // Each call spawns a new thread and returns at once; the result arrives only through the
        // callback.
        CimUploadFile wsCaller = new CimUploadFile(pathFile,uId, callback);
        wsCaller.start();
    }
}
