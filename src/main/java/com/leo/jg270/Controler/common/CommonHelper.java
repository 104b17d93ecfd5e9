/*
 * Gathers static helpers for a phone that talks to a device over Wi-Fi: reading the phone's Wi-Fi
 * address to match it against fixed prefixes, checking connectivity, pinging, making timestamped
 * file names, and posting command strings to a form endpoint with preset credentials. Resolution
 * changes chain three posts through sendHttpPost, and each post reports success as an empty
 * string, so callers test results against "" rather than SUC.
 */
package com.leo.jg270.Controler.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CommonHelper {
	public static String SUC = "success";

	public static String FAL = "failed";

	private static String SYSCMD_REBOOT_PARAM = "sysCmd=reboot&apply=Apply&submit-url=%2Fsyscmd.htm";

	private static String SYSCMD_KILL_ALL_PARAM = "sysCmd=killall+uvc_stream&apply=Apply&submit-url=%2Fsyscmd.htm";

	private static String SYSCMD_REFRESH_ALL_PARAM = "sysCmd=uvc_stream+-r+%60flash+get1+UVC_RESOLUTION%60+-f+%60flash+get1+UVC_FRAME_RATE%60+-p+%60flash+get1+UVC_PORT%60+-l+%60flash+get1+UVC_POWER_FRQ%60+-m+MJPG+-d+%2Fdev%2Fvideo0+-b&apply=Apply&submit-url=%2Fsyscmd.htm";

	private static String SYSCMD_ST_VIDEO_PARAM = "sysCmd=flash+set+UVC_RESOLUTION+320x240&apply=Apply&submit-url=%2Fsyscmd.htm";

	private static String SYSCMD_HD_VIDEO_PARAM = "sysCmd=flash+set+UVC_RESOLUTION+640x480&apply=Apply&submit-url=%2Fsyscmd.htm";

	public static String SYSCMD_RESET_BUG = "sysCmd=flash+set+HW_NIC1_ADDR+8007a2ffffff&apply=Apply&submit-url=%2Fsyscmd.htm";

	private static String CREDENTIALS_USER = "<user>";

	private static String CREDENTIALS_PASS = "<password>";

	private static String POST_HTTP_ADDRESS = "http://10.10.1.1/boafrm/formSysCmd";

	/**
	 * Runs the system ping once, waiting up to 10 seconds. Exit code 0 gives SUC and any other
	 * code gives FAL; an IO or interrupt error gives the empty string, which is neither.
	 */
	public static String pingHost(String ip) {
		String result = "";
		try {
			Process p = Runtime.getRuntime().exec("ping -c 1 -w 10 " + ip);

			int status = p.waitFor();
			if (status == 0) {

				return SUC;
			} else {

				return FAL;
			}
		} catch (IOException e) {

		} catch (InterruptedException e) {

		}
		return result;
	}

	public static boolean isConnectDevice(Context ctx) {
		return getLocalIpAddress(ctx).startsWith("10.10.1");
	}

	public static boolean isConnectDevice(Context ctx, String ipPrefix) {
		return getLocalIpAddress(ctx).startsWith(ipPrefix);

	}

	public static boolean isHcConnectDevice(Context ctx) {
		return getLocalIpAddress(ctx).startsWith("192.168.100.");
	}

	/**
	 * The time uses underscores, so a shot at 14:05:09 gets a name ending "14_05_09.jpeg"; two
	 * calls within the same second give the same name.
	 */
	public static String getPhotoName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH_mm_ss");
		String filename = dateFormat.format(new Date());
		return filename + ".jpeg";
	}

	public static String getVideoName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH_mm_ss");
		String filename = dateFormat.format(new Date());
		return filename + ".mjpg";
	}

	/**
	 * Turns Wi-Fi on as a side effect when it is off, then formats the current connection's
	 * address and logs it on each call.
	 */
	public static String getLocalIpAddress(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		Log.i("ipaddress", ip);
		return ip;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
				+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * True only when some active network exists and reports itself available, whatever its type.
	 */
	public static boolean isConnectInternet(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 检查当前网络是否可用
	 */

	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns "" after HTTP 200, "Failed" for any other status, or "Failed" followed by the
	 * exception message; the response body is only logged and never returned.
	 */
	public static String sendHttpPost(String params) {
		// The system property device.host, when set, takes the place of the device address.
		HttpPost httpPost = new HttpPost(POST_HTTP_ADDRESS.replace("10.10.1.1",
				System.getProperty("device.host", "10.10.1.1")));

		try {

			StringEntity stringEntity = new StringEntity(params);
			httpPost.setEntity(stringEntity);
			// A new client is built on each call, and the credentials are offered for any host,
			// realm and scheme.
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			Credentials credentials = new UsernamePasswordCredentials(
					CREDENTIALS_USER, CREDENTIALS_PASS);
			AuthScope as = AuthScope.ANY;
			defaultHttpClient.getCredentialsProvider().setCredentials(as,
					credentials);
			// 通过execute得到HttpResponse
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "Failed";
			}
			String result = EntityUtils.toString(httpResponse.getEntity());

			Log.i("HTML POST", result);
		} catch (Exception e) {
			return "Failed" + e.getMessage();
		}
		return "";

	}

	/**
	 * Both presets go through setResolution, so the stream is killed and restarted after the
	 * resolution post succeeds.
	 */
	public static String setQVGA() {
		return setResolution(SYSCMD_ST_VIDEO_PARAM);
	}

	public static String setVGA() {
		return setResolution(SYSCMD_HD_VIDEO_PARAM);
	}

	/**
	 * Posts the resolution, then restarts the stream so that it takes effect. Stops at the first
	 * post that fails and returns its result, or "" when all went through.
	 */
	private static String setResolution(String param) {
		for (String p : new String[] { param, SYSCMD_KILL_ALL_PARAM, SYSCMD_REFRESH_ALL_PARAM }) {
			String result = sendHttpPost(p);
			if (!result.equals(""))
				return result;
		}
		return "";
	}

	public static void openEX(String path) {
	}

}
