/*
 * Answers connectivity questions for Android code by asking the system ConnectivityManager and
 * WifiManager through a given Context, and logs what it finds.
 */
package com.solbevex.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solbevex.log.MyLog;

public class NetUtils {

	/**
	 * False when there is no active network; otherwise the active network's isAvailable flag
	 * decides the result.
	 */
	public static boolean isConn(Context context) {
		boolean isConn = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			isConn = conManager.getActiveNetworkInfo().isAvailable();
		}
		return isConn;
	}

	/**
	 * Only the CONNECTED state counts, so a Wi-Fi link that is still connecting gives false.
	 */
	public static boolean isWifiConn(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;

		MyLog.p("conManager.getNetworkInfo(1)=" + wifi);
		MyLog.p(isWifiConn);
		return isWifiConn;
	}

	/**
	 * Returns the SSID exactly as WifiInfo gives it; on Android it is often wrapped in double
	 * quotes, so comparisons may need to strip them.
	 */
	public static String getCurWifiSSID(Context context) {
		WifiManager wifi = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE));
		WifiInfo info = wifi.getConnectionInfo();
		MyLog.p("wifi info =" + info);
		return info.getSSID();
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		MyLog.p(networkInfo);
		// Stays -1 when no network is active; otherwise it is a ConnectivityManager type constant
		// such as TYPE_WIFI.
		int networkType = -1;
		if (null != networkInfo) {
			networkType = networkInfo.getType();
		}
		return networkType;
	}

	public static void startDownload(String filename, String filesuffix,
			String url) {
	}

}
