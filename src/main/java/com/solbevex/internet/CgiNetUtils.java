/*
 * Talks HTTP to two kinds of peer: the cameras themselves, reached by plain http at host and port
 * with user and pwd in the query string, and a fixed web service that takes a session id for
 * login, alarms, logs and camera lists. Every request goes through getHtml, or getHttpsHtml for
 * the version check, and these return the reply body or null. The JSON readers then pass that text
 * to fromJson, so a failed request and an unparsable reply both end as null, or as an empty list
 * in the sid-based list methods. Log lines print the URL without user and pwd.
 */
package com.solbevex.internet;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamParaments;
import com.solbevex.camlib.CamProperties;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetAlarmLogsResult;
import com.solbevex.jsonbean.GetAlarmStateResult;
import com.solbevex.jsonbean.GetApkNewVersionResult;
import com.solbevex.jsonbean.GetCamListResult;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.jsonbean.GetLogDetailResult;
import com.solbevex.jsonbean.GetTFFileResult;
import com.solbevex.jsonbean.ServerAlarmStateInfo;
import com.solbevex.jsonbean.ServerLogsDetail;
import com.solbevex.jsonbean.ServerLogsInfo;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class CgiNetUtils {
	/**
	 * The base URLs are public static and not final, so other code can repoint them at run time;
	 * each ends in ? or = so that a query or a value can be appended directly.
	 */
	public static String CGI_HEAD = "https://www.camservice.example/webapp/api/client.php?";
	public static String CGI_PIC_HEAD = "https://www.camservice.example/webapp/api/show.php?authcode=";
	public static String CGI_VERIFY_HEAD = "https://www.camservice.example/webapp/api/verifycode.php?sid=";
	public static String CGI_VERSION_UPDATE_HEAD = "https://download.camupdate.example/upbin/api.php?type=6&version=";

	public static String HTTP_HEAD = "http://";

	/**
	 * Returns null when the request fails or the reply is not JSON, because both paths end with
	 * fromJson returning null.
	 */
	public static CamProperties getCamProperties(String host, int port,
			String user, String pwd) {
		String url = HTTP_HEAD + host + ":" + port + "/get_properties.cgi?user="
				+ encodeParam(user) + "&pwd=" + encodeParam(pwd) + "&json=1";
		MyLog.p("url=" + HTTP_HEAD + host + ":" + port + "/get_properties.cgi");
		String result = getHtml(url);
		Gson gson = new Gson();
		return fromJson(gson, result, CamProperties.class);
	}

	public static CamParaments getCamParaments(String host, int port,
			String user, String pwd) {
		String url = HTTP_HEAD + host + ":" + port + "/get_params.cgi?user="
				+ encodeParam(user) + "&pwd=" + encodeParam(pwd) + "&json=1";
		MyLog.p("url=" + HTTP_HEAD + host + ":" + port + "/get_params.cgi");
		String result = getHtml(url);
		Gson gson = new Gson();
		return fromJson(gson, result, CamParaments.class);
	}

	/**
	 * True for any HTTP 200 reply, whatever its body says; a non-200 status or an I/O error gives
	 * false.
	 */
	public static boolean checkUser(String ip, int port, String user, String pwd) {
		String url = HTTP_HEAD + ip + ":" + port + "/check_user.cgi?user="
				+ encodeParam(user) + "&pwd=" + encodeParam(pwd);
		String result = getHtml(url);
		return result != null;
	}

	/**
	 * versionName is appended as given, without encodeParam. The request goes through
	 * getHttpsHtml, so this URL must stay https or the cast there fails.
	 */
	public static GetApkNewVersionResult getNewVersion(String versionName) {
		String url = CGI_VERSION_UPDATE_HEAD + versionName;
		String result = getHttpsHtml(url);
		Gson gson = new Gson();
		return fromJson(gson, result, GetApkNewVersionResult.class);
	}

	/**
	 * A null sid skips the request and returns an empty list, and so does a failed or unparsable
	 * reply; a reply that parses but has no data field returns null.
	 */
	public static List<ServerLogsInfo> getAlarmLogs(int id, String sid) {
		GetAlarmLogsResult re = null;
		if (sid != null) {
			String url = CGI_HEAD + "act=getalarm&obj_id=" + id + "&sid=" + sid;
			String result = getHtml(url);
			Gson gson = new Gson();
			re = fromJson(gson, result, GetAlarmLogsResult.class);
		}
		return re == null ? new ArrayList<ServerLogsInfo>() : re.data;
	}

	public static List<ServerLogsDetail> getLogsDetail(int aid, String sid) {
		GetLogDetailResult re = null;
		if (sid != null) {
			String url = CGI_HEAD + "act=getalarm_file&aid=" + aid + "&sid="
					+ sid;
			// The sid is left out of the log line, but the full reply is logged below.
			MyLog.p("url=" + CGI_HEAD + "act=getalarm_file&aid=" + aid);
			String result = getHtml(url);
			MyLog.p("result=" + result);
			Gson gson = new Gson();
			re = fromJson(gson, result, GetLogDetailResult.class);
		}
		return re == null ? new ArrayList<ServerLogsDetail>() : re.data;
	}

	/**
	 * Unlike the sid-based list methods, this returns null rather than an empty list when the
	 * request fails or the reply has no record field.
	 */
	public static List<TFFileBean> getTFFiles(Ipcamera cam) {
		String url = HTTP_HEAD + cam.host + ":" + cam.port
				+ "/search_record.cgi?user=" + encodeParam(cam.user) + "&pwd=" + encodeParam(cam.pwd)
				+ "&json=1";
		MyLog.p("url=" + HTTP_HEAD + cam.host + ":" + cam.port + "/search_record.cgi");
		String result = getHtml(url);
		Gson gson = new Gson();
		GetTFFileResult re = fromJson(gson, result, GetTFFileResult.class);

		if (re != null && re.record != null) {
			return re.record;
		}
		return null;
	}

	public static String delTFFile(Ipcamera cam, String name) {
		String url = HTTP_HEAD + cam.host + ":" + cam.port
				+ "/del_record.cgi?user=" + encodeParam(cam.user) + "&pwd=" + encodeParam(cam.pwd)
				+ "&json=1&name=" + encodeParam(name);
		// The logged URL keeps the raw name but drops user and pwd.
		MyLog.p("url=" + HTTP_HEAD + cam.host + ":" + cam.port
				+ "/del_record.cgi?name=" + name);
		return getHtml(url);
	}

	/**
	 * cmd becomes the query key and value its number, and neither goes through encodeParam. The
	 * method returns at once, and the caller never learns the reply or any failure.
	 */
	public static void musicCtrl(Ipcamera camera, final String cmd, int value) {
		final String url = "http://" + camera.host + ":" + camera.port
				+ "/music_ctrl.cgi?" + cmd + "=" + value + "&user=" + encodeParam(camera.user) + "&pwd="
				+ encodeParam(camera.pwd);
		MyLog.p("url=" + "http://" + camera.host + ":" + camera.port
				+ "/music_ctrl.cgi?" + cmd + "=" + value);
		// fire the request off the caller's thread, ignoring the response
		new Thread() {
			public void run() {

				getHtml(url);
			};
		}.start();
	}

	public static List<ServerAlarmStateInfo> refreshAlarmsState(String sid) {
		GetAlarmStateResult re = null;
		if (sid != null) {
			String url = CGI_HEAD + "act=getalarms&sid=" + sid;
			String result = getHtml(url);
			Gson gson = new Gson();
			re = fromJson(gson, result, GetAlarmStateResult.class);
		}
		return re == null ? new ArrayList<ServerAlarmStateInfo>() : re.data;
	}

	/**
	 * A null code sends only username and password; any other code also sends code and sid.
	 * Returns the raw reply body, or null.
	 */
	public static String login(String account, String pwd, String code,
			String sid) {
		String url;
		if (code == null) {
			url = CGI_HEAD + "act=login&username=" + encodeParam(account) + "&password="
					+ encodeParam(pwd);
		} else {
			url = CGI_HEAD + "act=login&username=" + encodeParam(account) + "&password="
					+ encodeParam(pwd) + "&code=" + encodeParam(code) + "&sid=" + encodeParam(sid);
		}
		MyLog.p(CGI_HEAD + "act=login");
		return getHtml(url);
	}

	public static List<CameraBean> getCamList(String sid) {
		GetCamListResult re = null;
		if (sid != null) {
			String url = CGI_HEAD + "act=getobjs" + "&sid=" + sid;
			String result = getHtml(url);
			Gson gson = new Gson();
			re = fromJson(gson, result, GetCamListResult.class);
		}
		return re == null ? new ArrayList<CameraBean>() : re.data;
	}

	/**
	 * The extra try around fromJson catches anything else Gson throws, so this returns null for a
	 * failed request, a bad reply or a parse error.
	 */
	public static GetCamSearchedWifi getCamSearchedWifi(String ip, int port,
			String user, String pwd) {
		GetCamSearchedWifi re = null;
		String url = HTTP_HEAD + ip + ":" + port + "/wifi_scan.cgi?user="+ encodeParam(user)
				+ "&pwd=" + encodeParam(pwd) + "&json=1";
		MyLog.p("url="+HTTP_HEAD + ip + ":" + port + "/wifi_scan.cgi");
		String result = getHtml(url);
		if(result!=null)
		{
			Gson gson = new Gson();
			try {
				re = fromJson(gson, result, GetCamSearchedWifi.class);
			} catch (Exception e) {
				e.printStackTrace();
				re = null;
			}
		}
		return re;
	}

	public static String setCamWifi(String ip, int port, String user,
			String pwd, CamSearchedWifiInfo wifi, String wifiPwd, int keyType) {
		// These start empty and stay empty if encoding fails, but every Java platform supports
		// UTF-8, so in practice the catch does not run.
		String ssid = "";
		String wifipwd = "";
		try {
			ssid = URLEncoder.encode(wifi.ssid, "UTF-8");
			wifipwd = URLEncoder.encode(wifiPwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = HTTP_HEAD + ip
				+ ":"
				+ port
				+ "/set_params.cgi?save=1&wifi=1&wifi_ssid="
				+ ssid
				+ "&wifi_type="
				+ wifi.type
				+ "&wifi_auth="
				+ wifi.auth
				+ "&wifi_encrypt="
				+ wifi.encrypt;
		// auth 2 uses a WEP key slot, everything else a WPA passphrase
		if (wifi.auth == 2) {
			url = url + "&wifi_defkey=1" + "&wifi_keytype=" + keyType
					+ "&wifi_key1=" + wifipwd + "&user=" + encodeParam(user) + "&pwd="
					+ encodeParam(pwd) + "&json=1";
		} else {
			url = url + "&wifi_wpapsk=" + wifipwd + "&user=" + encodeParam(user) + "&pwd="
					+ encodeParam(pwd) + "&json=1";
		}

		// The reply to the settings request is ignored. The reboot below is sent whether or not
		// the settings request succeeded, and only the reboot reply is returned.
		getHtml(url);

		url = HTTP_HEAD + ip + ":" + port
				+ "/set_params.cgi?save=1&reboot=1&user=" + encodeParam(user) + "&pwd="
				+ encodeParam(pwd);
		return getHtml(url);
	}

	public static String readComm(String host, int port, String user, String pwd) {
		String url = HTTP_HEAD + host + ":" + port + "/read_comm.cgi?user="
				+ encodeParam(user) + "&pwd=" + encodeParam(pwd);
		return getHtml(url);
	}

	/**
	 * Sends the same save-and-reboot request used as the second step of setCamWifi and returns its
	 * raw body or null.
	 */
	public static String rebootCam(String ip, int port, String user, String pwd) {
		String url = HTTP_HEAD + ip + ":" + port
				+ "/set_params.cgi?save=1&reboot=1&user=" + encodeParam(user) + "&pwd="
				+ encodeParam(pwd);
		String result = getHtml(url);
		MyLog.p("result=" + result);
		return result;
	}

	public static String getHtml(String path) {
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is limited to 5000 ms; no read timeout is set, so reading the
			// body waits as long as the server takes.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Any status other than 200, including other 2xx codes, gives null; a 200 body is
			// decoded as UTF-8.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] data = read(conn.getInputStream());
				return new String(data, "UTF-8");
			} else {
				return null;
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getHttpsHtml(String path) {
		try {
			URL url = new URL(path);
			// The cast needs an https URL; an http URL throws ClassCastException, which is not
			// caught here.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] data = read(conn.getInputStream());
				return new String(data, "UTF-8");
			} else {
				return null;
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The reply as the given bean, or null when it is not JSON. */
	private static <T> T fromJson(Gson gson, String result, Class<T> type) {
		try {
			return gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c". A null value returns null, which
	 * string concatenation then writes into the URL as the text null.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and then closes it, so the whole
	 * reply is held in memory.
	 */
	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

}
