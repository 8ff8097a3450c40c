/*
 * Keeps the app-wide camera state in two shared lists: cameras the user saved, and cameras seen by
 * the LAN search that are not saved. At startup the saved list is loaded from a private XML file.
 * A background thread then initializes the camera library, starts connecting every saved camera,
 * starts the LAN search and checks for a newer app version. Search events come in through
 * searchedCamChange, which moves LAN address data between the two lists. addCam, editCam and
 * delCam change the saved list and rewrite the file through saveConfig.
 */
package com.Torlalia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Xml;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.GetApkNewVersionResult;
import com.solbevex.log.MyLog;
import com.solbevex.notification.NSNotification;
import com.solbevex.notification.NSNotificationCenter;
import com.solbevex.notification.NSSelector;
import com.solbevex.utils.CamConfigFile;
import com.solbevex.utils.CamUtils;

import io.vov.utils.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

public class MyApplication extends Application {
	/**
	 * Action of the broadcast sent each time a search notification arrives, so screens can refresh
	 * their lists.
	 */
	public static final String STATE_FRESH_ACTION = "com.broadcast.state.fresh";
	public static boolean hasNewVersion = false;
	public static GetApkNewVersionResult newVersion = null;
	public static boolean showingUpdateDialog = false;
	private final String configFileName = "camconfig.txt";
    public static int netStatus = 0;
    /**
     * Holds cameras found on the LAN whose id is not in cameraList; addCam and delCam move entries
     * between the two lists.
     */
    public static List<CamSearchedInfo> camSearchList = Collections.synchronizedList(new ArrayList<CamSearchedInfo>());
	/**
	 * onCreate replaces this list with the one read from the config file.
	 */
	public static List<Ipcamera> cameraList = Collections.synchronizedList(new ArrayList<Ipcamera>());
	List<Activity> activities = new ArrayList<Activity>();
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// On first run the file does not exist, and the FileNotFoundException is caught below.
			// cameraList then stays the empty list from its initializer.
			FileInputStream fis = this.openFileInput(configFileName);
			cameraList = readConfig(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.e("CameraApp.onCreate", "OpenFileInput");
        }

		new Thread(){
		    @Override
		    public void run() {
		        Integer major = new Integer(0);
		        Integer minor = new Integer(0);
		        MyLog.p("init result =before ----------");
		        int result = CamLib.initIpcamLib(major,minor,"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD","203.0.113.86",18118,30000);
		        MyLog.p("init result =%d"+result+" major="+major+"  minor = "+minor);
		        // Iterates over a copy, so other threads changing cameraList do not disturb this
		        // loop.
		        for (Ipcamera cam : new ArrayList<Ipcamera>(cameraList)) {
		        	MyLog.p(cam);
		        	cam.startConnect(true,10);
		        }
		        CamLib.startSearchCam();
				// Runs on this background thread, after library init and search start, rather than
				// on the main thread.
				hasNewVersion = checkNewVersion();
		    };
		}.start();

		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// The selector names searchingEventHandler, so renaming that public method would break
		// delivery of "searched event" notifications.
		nc.addObserver(this, new NSSelector("searchingEventHandler"), "searched event", null);
	}

	/**
	 * Returns true only when a result came back and its error field is 1. The result is also kept
	 * in newVersion for later use.
	 */
	private boolean checkNewVersion() {
		String versionStr = CamUtils.getApkVersionName(MyApplication.this);
		newVersion = CgiNetUtils.getNewVersion(versionStr);
		if (newVersion != null && newVersion.error == 1)
			return true;
		else 
			return false;
	}

	public void searchingEventHandler(NSNotification note) {
		Intent i = new Intent(STATE_FRESH_ACTION);
		sendBroadcast(i);
	}

	/**
	 * Codes 0, 1 and 2 map to add, delete and modify. Any other code is ignored.
	 */
	public static void searchedCamChange(int stateCode, CamSearchedInfo info) {
		switch (stateCode) {
		case 0:
			searchedAddHandler(info);
			break;
		case 1:
			searchedDelHandler(info);
			break;
		case 2:
			searchedModifyHandler(info);
			break;
		default:
			break;
		}
	}
	/**
	 * The camera must already be in cameraList, since it is not added here. It is stopped and
	 * restarted so it reconnects using its edited settings.
	 */
	public boolean editCam(Ipcamera cam){
		cam.stopConnect();
		saveConfig();
		cam.startConnect(true,10);
		return true;
	}
	/**
	 * Returns false and changes nothing when a saved camera already has the same id. If the camera
	 * is in the search list, its LAN address is copied over and the search entry is removed, so it
	 * is listed in one place only.
	 */
	public boolean addCam(Ipcamera addcam){
		for (Ipcamera cam : cameraList) {
			if (cam.id.equals(addcam.id)){
				return false;
			}
		}
		cameraList.add(addcam);
		for (CamSearchedInfo searched : camSearchList) {
			if (searched.id.equals(addcam.id)) {
				addcam.host = searched.currect_ip;
				addcam.port = searched.port;
				addcam.mode = searched.id_type;
				addcam.ssl = searched.https_flag;
				addcam.lan_status = 1;
				addcam.wifi_info = searched;
				// The loop breaks right after the removal, so iteration never continues over a
				// changed list.
				camSearchList.remove(searched);
				break;
			}
		}
	    System.out.println("add success ");
		saveConfig();
		System.out.println(addcam);
		addcam.startConnect(true,10);
		return true;
	}

	/**
	 * Puts the camera's last search info back into camSearchList, so a camera still visible on the
	 * LAN shows up again as found but unsaved.
	 */
	public boolean delCam(Ipcamera delcam) {

		if (delcam.wifi_info!=null)camSearchList.add(delcam.wifi_info);
		cameraList.remove(delcam);
		delcam.stopConnect();
		saveConfig();
		return true;
		
	}

	/**
	 * For example, a report for saved camera A updates A's host, port, mode and ssl and passes
	 * them to setCamLan. An unknown camera B reported twice is added to camSearchList only once.
	 */
	public static void searchedAddHandler(CamSearchedInfo wifiInfo) {
		boolean isInList = false;		
		for (Ipcamera cam : cameraList) {
			if (wifiInfo.id.equals(cam.id)) {
				isInList = true;
				cam.host = wifiInfo.currect_ip;
				cam.port = wifiInfo.port;
				cam.mode = wifiInfo.id_type;
				cam.ssl = wifiInfo.https_flag;
				cam.wifi_info = wifiInfo;
				cam.lan_status = 1;
				cam.setCamLan(cam.lan_status, cam.host, cam.port);
				System.out.println("add---->"+wifiInfo);
				break;
			}
		}

		if (!isInList) {
			//搜索到的不在监控列表第一次搜索到，
			boolean isOldCam = false;
			for (CamSearchedInfo searched : camSearchList) {
				if (searched.id.equals(wifiInfo.id)) {
					isOldCam = true;
					break;
				}
			}
			if (!isOldCam) {
				camSearchList.add(wifiInfo);
			}
		}
		
	}

	/**
	 * A saved camera keeps its host and port but is marked off-LAN with lan_status 0. Any unsaved
	 * entry with that id is dropped.
	 */
	public static void searchedDelHandler(CamSearchedInfo wifiInfo) {
		//搜摄像机列表中有无id
		for (Ipcamera cam : cameraList) {
			if (wifiInfo.id.equals(cam.id)) {
				cam.lan_status = 0;
				cam.wifi_info = null;
				cam.setCamLan(cam.lan_status,cam.host,cam.port);
				
				System.out.println("del--->"+wifiInfo);
				break;
			}
		}
		//搜索列表中有无 （最理想化无）
		for (CamSearchedInfo cam : camSearchList) {
			if (wifiInfo.id.equals(cam.id)) {
				camSearchList.remove(cam);
				break;
			}
		}
		
	}

	/**
	 * Updates a saved camera the same way searchedAddHandler does. Ids not in cameraList are
	 * ignored and never added to the search list.
	 */
	public static void searchedModifyHandler(CamSearchedInfo wifiInfo) {
		for (Ipcamera cam : cameraList) {
			if (wifiInfo.id.equals(cam.id)) {
				cam.host = wifiInfo.currect_ip;
				cam.port = wifiInfo.port;
				cam.mode = wifiInfo.id_type;
				cam.ssl = wifiInfo.https_flag;
				cam.wifi_info = wifiInfo;
				cam.lan_status = 1;
				cam.setCamLan(cam.lan_status, cam.host, cam.port);
				break;
			}
		}
	
		for (CamSearchedInfo cam : camSearchList) {
			if (wifiInfo.id.equals(cam.id)) {
				
				break;
			}
		}
	}
	/**
	 * Rewrites the whole file from the current cameraList on each call. I/O errors are only
	 * printed, and callers still return true.
	 */
	public void saveConfig(){
		 try {
	            FileOutputStream outputStream = this.openFileOutput(configFileName, Activity.MODE_PRIVATE);
	            OutputStreamWriter outWriter;
	            outWriter = new OutputStreamWriter(outputStream,"UTF-8");
	            String xmlStr = produceConfig();
	            outWriter.write(xmlStr);
	            outWriter.flush();
	            outWriter.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	}
	/**
	 * Saves twelve attributes per camera, each passed through CamUtils.encrypt. host, port,
	 * lan_status and wifi_info are not saved; they are filled in again by the search. Serializer
	 * failures are rethrown as RuntimeException, which saveConfig's catches do not handle.
	 */
	private String produceConfig() {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);// 开始<?xml...>标签
			serializer.startTag("", "cameras");// <cameras>
			// The number attribute records how many camera elements follow.
			serializer.attribute("", "number", String.valueOf(cameraList.size()));
			
			for (Ipcamera cam : cameraList) {
				serializer.startTag("", "camera");  
					serializer.attribute("", "model", CamUtils.encrypt(String.valueOf(cam.model))); 
					serializer.attribute("", "mode", CamUtils.encrypt(String.valueOf(cam.mode)));
				    serializer.attribute("", "id", CamUtils.encrypt(cam.id)); 
				    serializer.attribute("", "alias", CamUtils.encrypt(cam.alias));  
					serializer.attribute("", "ssl", CamUtils.encrypt(String.valueOf(cam.ssl)));
					serializer.attribute("", "user", CamUtils.encrypt(cam.user));
					serializer.attribute("", "pwd", CamUtils.encrypt(cam.pwd));
					serializer.attribute("", "ddns_host", CamUtils.encrypt(cam.ddns_host));
					serializer.attribute("", "ddns_port", CamUtils.encrypt(String.valueOf(cam.ddns_port)));
					serializer.attribute("", "buffer_time", CamUtils.encrypt(String.valueOf(cam.buffer_time)));
					serializer.attribute("", "stream", CamUtils.encrypt(String.valueOf(cam.stream)));
					serializer.attribute("", "internet_mode", CamUtils.encrypt(String.valueOf(cam.internet_mode)));
				serializer.endTag("", "camera");  
			}
			serializer.endTag("", "cameras");
			serializer.endDocument();
			
			System.out.println("test save---------"+writer.toString());
			return writer.toString();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Parses with CamConfigFile, which must read the same attribute names produceConfig writes. If
	 * anything fails, an empty synchronized list is returned instead. The stream is closed here as
	 * well as by the caller.
	 */
	public static List<Ipcamera> readConfig(InputStream inStream){
		List<Ipcamera> cameraList = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();

			CamConfigFile handler = new CamConfigFile();
			saxParser.parse(inStream, handler);
			inStream.close();
			// 获取handler 过程中解析到的 中介对象
			cameraList = handler.getCamList();

		} catch (Exception e) {
			// 建议捕获异常 包括 SAXException,SAXParseException 及其IOException
			e.printStackTrace();
			cameraList = Collections.synchronizedList(new ArrayList<Ipcamera>());
		} 
		
		return cameraList;

	}

	/**
	 * Adding the same activity twice has no effect.
	 */
	public void addActivity(Activity ac) {
		
		if (!activities.contains(ac)) {
			activities.add(ac);
		}
	}
	public void delActivity(Activity ac) {
		activities.remove(ac);
	}
	/**
	 * Finishes every tracked activity, then empties the list.
	 */
	public void delActivities() {
		for (Activity ac : activities) {
			ac.finish();
		}
		activities.clear();
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("application ", "over");
	}
}
