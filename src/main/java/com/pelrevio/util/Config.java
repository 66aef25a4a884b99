package com.pelrevio.util;

/**
 * 服务器地址与系统配置
 */
public class Config {
	public static String url = "http://im1.example:8080/cimls/service/ws";      // XML service (WSCaller)
	public static String newUrl = "http://im1.example:8080/cimls/service/json"; // JSON service (PoWSCaller, FileWSCaller)
	public static String ggmail = "http://im1.example:8080/ggmail/";            // mail base, ends with '/'
	public static String headUrl = "http://im1.example:8080/cimls/head/";       // head images: headUrl + faceIndex + ".png"
	public static int encryptType = 0;     // 0 MD5, 2 CimUtils.encryptionPassword, else plain
	public static boolean bigGroup = false;
	public static boolean SHOW_GUEST = true;
	public static String socketHost = "im1.example";
	public static int socketPort = 8091;
}
