/*
 * Opens every listed activity with the extras it reads and inflates a set of popup and list-item
 * layouts, collecting each failure instead of stopping at the first. One camera is added through
 * Host.addConnected and sample search, wifi, file and version objects are built before the table
 * so screens reading them find data. Each opened screen goes to Host.screenshot under its simple
 * class name, and the test fails once at the end with every message.
 */
package com.Torlalia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.jsonbean.ApkVersionInfo;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.TFFileBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens with the extras it reads, and every popup layout inflates. */
@RunWith(HostRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenAndPopupOpens() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Host.addConnected(app, "VSTC100001", "admin", "admin123");
		CamSearchedInfo searched = new CamSearchedInfo();
		searched.id = "VSTC100002";
		searched.name = "Garden";
		searched.currect_ip = "127.0.0.1";
		searched.port = 18182;
		CamSearchedWifiInfo wifi = new CamSearchedWifiInfo();
		wifi.ssid = "HomeNet";
		wifi.auth = 3;
		TFFileBean file = new TFFileBean();
		file.name = "rec_a.avi";
		ApkVersionInfo version = new ApkVersionInfo();
		// The changes page URL is built from the cloud.url system property.
		version.html = System.getProperty("cloud.url") + "upbin/files/changes.html";

		// Each row is an activity class followed by alternating extra names and values.
		Object[][] screens = {
				{ LoginActivity.class }, { MainActivity.class }, { CamListActivity.class },
				{ CamFileListActivity.class }, { CamFilesActivity.class, "id", "VSTC100001" },
				{ CamAddWaysActivity.class }, { QrcodeReaderActivity.class }, { CamSearchingActivity.class },
				{ CamAddSearchedActivity.class }, { CamAddSaveActivity.class, "munual_add", true },
				{ CamEditActivity.class, "position", 0 }, { CamAddGuideStep1.class, "guide", 0 },
				{ CamAddGuideStep2.class, "guide", 1 }, { CamAddGuideStep3.class, "guide", 2 },
				{ CamAddGuideStep4.class, "guide", 0 }, { CamAddGuideStep5.class, "guide", 0 },
				{ CamAddGuideStep6.class, "guide", 0, "searched_info", searched, "user", "admin", "pwd", "garden1" },
				{ CamAddGuideStep6_2.class, "searched_info", searched, "user", "admin" },
				{ CamAddGuideStep7.class, "guide", 0, "searched_info", searched, "wifi", wifi },
				{ CamAddGuideStep8.class, "guide", 0, "wifi", wifi, "user", "admin", "pwd", "garden1", "wifi_pwd", "x" },
				{ CamAddGuideStep9.class, "guide", 0, "wifi", wifi },
				{ CamAddGuideStep10.class, "guide", 0, "searched_info", searched },
				{ CamAddGuideStep11.class, "guide", 2, "searched_info", searched, "user", "admin", "pwd", "garden1" },
				{ CamConnectingActivity.class, "intent", 0, "position", 0 }, { MeixinVideo.class, "position", 0 },
				{ MeixinVideo1.class, "position", 0 }, { VideoActivity1.class, "position", 0 },
				{ TFCardActivity.class, "position", 0 }, { TFCardVideoView.class, "position", 0, "tf_file", file },
				{ MyWebView.class, "intent", 23, "position", 0 }, { MyVideoPlayer.class, "path", "/none.avi" },
				{ UpdateActivity.class, "version", version } };
		List<String> failed = new ArrayList<String>();
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			Intent intent = new Intent(app, type);
			// Values use the overload for their runtime type, so an Integer becomes an int extra
			// getIntExtra can read; the beans go in as Serializable.
			for (int i = 1; i < screen.length; i += 2) {
				Object v = screen[i + 1];
				if (v instanceof Integer) {
					intent.putExtra((String) screen[i], (Integer) v);
				} else if (v instanceof Boolean) {
					intent.putExtra((String) screen[i], (Boolean) v);
				} else if (v instanceof String) {
					intent.putExtra((String) screen[i], (String) v);
				} else {
					intent.putExtra((String) screen[i], (java.io.Serializable) v);
				}
			}
			try {
				// setup runs create, start and resume, so a screen that throws anywhere in
				// starting is recorded by name.
				Activity a = Robolectric.buildActivity(type, intent).setup().get();
				Host.screenshot(a, type.getSimpleName());
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(type.getSimpleName() + ": " + e);
			}
		}
		int[] popups = { R.layout.icon_view_dialog, R.layout.quickaction_vertical, R.layout.quickaction_item_vertical,
				R.layout.dialog_bmp_set, R.layout.dialog_video1_para_set, R.layout.dialog_video_para_set,
				R.layout.dialog_picture_para_set, R.layout.dialog_ptz_control, R.layout.searched_list_info,
				R.layout.wifi_list_item, R.layout.camera_file_item, R.layout.camera_medie_file_item, R.layout.row,
				R.layout.add_cam_item, R.layout.camera_list_item1 };
		for (int layout : popups) {
			try {
				// Inflated with no parent, checking only that the layout and its resources
				// resolve.
				View v = LayoutInflater.from(app).inflate(layout, null);
				assertTrue(v != null);
			} catch (Throwable e) {
				// Reported by resource entry name, since the int id alone says nothing.
				failed.add(app.getResources().getResourceEntryName(layout) + ": " + e);
			}
		}
		// The collected list is the failure message, naming every screen and layout that broke.
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
