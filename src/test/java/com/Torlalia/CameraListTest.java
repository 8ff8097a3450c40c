/*
 * Drives the camera list screen, each row's quick-action menu, the edit screen, deletion and the
 * web settings pages against the camera that setUp registers through Host.addConnected. Each list
 * test builds MainActivity and takes its currently shown embedded activity as the CamListActivity.
 * Rows are then read straight from the list adapter rather than from laid-out children, so a row
 * reflects the camera fields at the moment it is fetched. The menu helpers share the activity's
 * popup window: menu opens it for one row and returns its titles, and choose clicks an entry in
 * whatever popup is showing, so menu must come before choose.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;
import com.solbevex.utils.ConstantValue;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9–J14: the camera list, its menu, edit, delete and the settings pages. */
@RunWith(HostRunner.class)
public class CameraListTest {
	MyApplication app;
	/**
	 * Registered first in every test, so it is camera index 0 and adapter position 1 in the list.
	 */
	Ipcamera cam;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		cam = Host.addConnected(app, "VSTC100001", "admin", "admin123");
	}

	/**
	 * Builds MainActivity through its full setup; the list screen is the activity its local
	 * activity manager currently shows, so no tab has to be clicked.
	 */
	private CamListActivity openList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (CamListActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Adapter position 0 is not a camera, so camera i sits at position i+1; the first camera is
	 * position 1. Passing no recycled view makes the adapter build a fresh row from the camera
	 * fields as they are when called.
	 */
	private static View row(CamListActivity list, int camIndex) {
		ListView lv = (ListView) list.findViewById(R.id.camlist);
		return lv.getAdapter().getView(camIndex + 1, null, lv);
	}

	/**
	 * Returns the resource id the visible ImageView's drawable was created from, or 0 when the
	 * view is hidden or gone, which lets a test tell a hidden status icon from a shown one.
	 */
	private static int image(View row, int id) {
		ImageView v = (ImageView) row.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
	}

	/**
	 * Tapping the row's more button fills the activity's popup window; titles are read from each
	 * child of the quick-action layout in order, so the returned list keeps the menu order.
	 */
	private List<String> menu(CamListActivity list, int camIndex) {
		row(list, camIndex).findViewById(R.id.camlist_item_more).performClick();
		ViewGroup items = (ViewGroup) list.window.getContentView().findViewById(R.id.layout_quickaction);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++) {
			titles.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		}
		return titles;
	}

	/**
	 * Clicks every entry whose title matches; the popup opened by the latest menu call must still
	 * be showing, and several choose calls may follow one menu call.
	 */
	private void choose(CamListActivity list, String title) {
		ViewGroup items = (ViewGroup) list.window.getContentView().findViewById(R.id.layout_quickaction);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void rowsShowTheCameraAndItsStateAndRedrawOnMessages() throws Exception {
		// Waits until the camera has reported a temperature, so the status fields the row reads
		// are filled in before the row is built.
		Host.waitFor(() -> cam.temperature != 0);
		CamListActivity list = openList();
		View row = row(list, 0);
		assertEquals("Cam VSTC100001", ((TextView) row.findViewById(R.id.camlist_item_name)).getText().toString());
		assertEquals("VSTC100001", ((TextView) row.findViewById(R.id.camlist_item_info)).getText().toString());
		assertEquals(R.drawable.camera_online, image(row, R.id.camlist_camera_status));
		assertEquals(View.VISIBLE, row.findViewById(R.id.camlist_alarm_status).getVisibility());
		// With a healthy disk the warning icon stays gone and the usage text shows instead: 16384
		// MB is 16.0G, and the 75 % not in use, 12288 MB, shows as 12.0G.
		assertEquals(View.GONE, row.findViewById(R.id.camlist_disk_status).getVisibility());
		// 25 % used of 16384 MB
		assertEquals("12.0G/16.0G", ((TextView) row.findViewById(R.id.camlist_disk_info)).getText().toString());
		assertEquals(R.drawable.wifi_100, image(row, R.id.camlist_wifi_status));
		assertEquals(R.drawable.camera_default, image(row, R.id.camlist_item_img));

		// the state rules
		cam.camera_status = 1;
		// Each status change is checked on a freshly fetched row; the assertions pin the icon
		// expected for each raw status value.
		assertEquals(R.drawable.camera_connecting, image(row(list, 0), R.id.camlist_camera_status));
		cam.camera_status = 6;
		assertEquals(R.drawable.camera_failed, image(row(list, 0), R.id.camlist_camera_status));
		cam.camera_status = 0;
		cam.error = 0;
		// Status 0 with no error hides the status icon, so image returns 0.
		assertEquals(0, image(row(list, 0), R.id.camlist_camera_status));
		cam.camera_status = 3;
		// Each pair is a signal level and the icon the row must show for it, checked with status 3
		// set.
		int[][] wifi = { { 20, R.drawable.wifi_30 }, { 45, R.drawable.wifi_50 }, { 79, R.drawable.wifi_80 } };
		for (int[] w : wifi) {
			cam.wifi_signal_level = w[0];
			assertEquals(w[1], image(row(list, 0), R.id.camlist_wifi_status));
		}
		// A negative disk status swaps the usage text for the warning icon; status 0 hides the
		// usage text as well.
		cam.disk_status = -1;
		row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.camlist_disk_status).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.camlist_disk_info).getVisibility());
		cam.disk_status = 0;
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.camlist_disk_info).getVisibility());

		// a saved thumbnail replaces the default picture
		CamUtils.saveIconPicture(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), cam.id);
		// A thumbnail saved under the camera id is loaded from a bitmap rather than a resource, so
		// its created-from id differs from camera_default.
		assertNotEquals(R.drawable.camera_default, shadowOf(((ImageView) row(list, 0).findViewById(
				R.id.camlist_item_img)).getDrawable()).getCreatedFromResId());
		// Removed so the picture does not stay on disk for later rows of this camera.
		new File(ConstantValue.SOSOCAM_PATH + cam.id + ".jpg").delete();

		// a camera message redraws the list
		cam.alias = "Porch";
		// The message goes straight to the activity's handler method, which must redraw the list
		// with the alias changed above.
		Message m = new Message();
		m.what = Ipcamera.MONITORED_STATUS_CHANGED;
		list.cameraMsg(m);
		ListView lv = (ListView) list.findViewById(R.id.camlist);
		// A ListView makes no children without layout, so each poll measures and lays it out at
		// 320 by 400 before reading child 1, the first camera.
		Host.waitFor(() -> {
			lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 320, 400);
			return lv.getChildCount() > 1 && "Porch".equals(
					((TextView) lv.getChildAt(1).findViewById(R.id.camlist_item_name)).getText().toString());
		});
	}

	@Test
	public void tapOpensLiveViewOrTellsTheState() {
		// Three cameras in all: index 0 connects, index 1 uses a wrong password and index 2 an id
		// that ends in CONFAIL. The wait holds until both failures have been reported.
		Ipcamera refused = new Ipcamera(0, 2, "VSTC100002", "Garden", "", 0, 0, "admin", "wrong", null);
		app.addCam(refused);
		Ipcamera unknown = new Ipcamera(0, 2, "NOSUCH0001", "Nobody", "", 0, 0, "admin", "x", null);
		app.addCam(unknown);
		Host.waitFor(() -> refused.error == Ipcamera.ERROR_DEVICE_BAD_AUTH && unknown.camera_status == Ipcamera.CONFAIL);
		CamListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.camlist);
		// The result is dropped so that the next call returns the start caused by the first tap.
		Host.started();

		// performItemClick takes the adapter position, 1 for the first camera, and the started
		// intent carries its camera index 0.
		lv.performItemClick(row(list, 0), 1, 1);
		Intent live = Host.started();
		assertEquals(MeixinVideo.class.getName(), live.getComponent().getClassName());
		assertEquals(0, live.getIntExtra("position", -1));

		lv.performItemClick(row(list, 2), 3, 3);
		// A camera that failed to connect only gets a toast beginning with the failure tip.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.connecting_fail_tip)));

		lv.performItemClick(row(list, 1), 2, 2);
		// A camera refused for bad credentials asks to change the user and password; the positive
		// button opens the edit screen for camera index 1.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(list.getString(R.string.modify_user_pwd_text)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		Intent edit = Host.started();
		assertEquals(CamEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("position", -1));
	}

	@Test
	public void menuOffersEventsOnlyWithAnSdCardAndOpensEachPage() {
		// Camera index 1; it reports disk status 0, so its menu lacks the Events entry.
		Ipcamera noCard = Host.addConnected(app, "VSTC100002", "admin", "garden1");
		// The first camera's disk status must be positive before the list is built for the Events
		// entry to appear.
		Host.waitFor(() -> cam.disk_status > 0);
		CamListActivity list = openList();
		// Events is a literal title while the other three come from string resources; the order is
		// Events, advanced settings, edit, delete.
		assertEquals(List.of("Events", list.getString(R.string.item_advance_set), list.getString(R.string.item_edit),
				list.getString(R.string.item_delete)), menu(list, 0));
		Host.started();
		choose(list, "Events");
		assertEquals(TFCardActivity.class.getName(), Host.started().getComponent().getClassName());
		choose(list, list.getString(R.string.item_advance_set));
		Intent settings = Host.started();
		assertEquals(MyWebView.class.getName(), settings.getComponent().getClassName());
		// Advanced settings opens MyWebView with CAM_SET_ID in the intent extra.
		assertEquals(CamListActivity.CAM_SET_ID, settings.getIntExtra("intent", 0));
		choose(list, list.getString(R.string.item_edit));
		assertEquals(CamEditActivity.class.getName(), Host.started().getComponent().getClassName());

		// The first row's popup is closed before the second row's menu is opened.
		list.window.dismiss();
		assertEquals(0, noCard.disk_status);
		// Without a card only the three remaining entries are offered.
		assertEquals(3, menu(list, 1).size());
	}

	@Test
	public void editChecksItsFieldsAndSaveReconnectsAndPersists() throws Exception {
		// The same intent, camera position 0, is reused for every edit screen built in this test.
		Intent i = new Intent(app, CamEditActivity.class).putExtra("position", 0);
		CamEditActivity edit = Robolectric.buildActivity(CamEditActivity.class, i).setup().get();
		EditText alias = (EditText) edit.findViewById(R.id.alias);
		EditText user = (EditText) edit.findViewById(R.id.user);
		assertEquals("Cam VSTC100001", alias.getText().toString());
		assertEquals("VSTC100001", ((EditText) edit.findViewById(R.id.id)).getText().toString());

		// Each invalid save shows its own toast, checked in this order: empty alias, empty user,
		// DDNS box ticked with no host or port, then nothing changed.
		alias.setText("");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(edit.getString(R.string.input_alias_tip), ShadowToast.getTextOfLatestToast());
		alias.setText("Porch");
		user.setText("");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(edit.getString(R.string.input_name_tip), ShadowToast.getTextOfLatestToast());
		user.setText("admin");
		((CheckBox) edit.findViewById(R.id.ddns_tip_box)).setChecked(true);
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(edit.getString(R.string.input_host_port_tip), ShadowToast.getTextOfLatestToast());
		((CheckBox) edit.findViewById(R.id.ddns_tip_box)).setChecked(false);
		// Restoring the stored alias makes the form equal to the camera, which yields the
		// no-change toast.
		alias.setText(cam.alias);
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(edit.getString(R.string.no_params_modify), ShadowToast.getTextOfLatestToast());

		// A real change updates the camera object, returns to MainActivity, reconnects and
		// rewrites camconfig.txt, which readConfig reads back.
		alias.setText("Porch");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("Porch", cam.alias);
		assertEquals(MainActivity.class.getName(), Host.started().getComponent().getClassName());
		Host.waitFor(() -> cam.camera_status == Ipcamera.CONNECTED);
		assertEquals("Porch", MyApplication.readConfig(app.openFileInput("camconfig.txt")).get(0).alias);

		// a camera added by hand with P2P, to DDNS through its web-API port: it reconnects, and the mode is kept
		cam.internet_mode = 2;
		edit = Robolectric.buildActivity(CamEditActivity.class, i).setup().get();
		((RadioButton) edit.findViewById(R.id.ddnsCon)).setChecked(true);
		((EditText) edit.findViewById(R.id.ddns_name)).setText("localhost");
		((EditText) edit.findViewById(R.id.ddns_port)).setText("18181");
		edit.findViewById(R.id.save_btn).performClick();
		Host.waitFor(() -> cam.camera_status == Ipcamera.CONNECTED);
		// Saving through the DDNS radio stores mode 3; a newly built screen shows the radio, host
		// and port restored from the camera.
		assertEquals(3, MyApplication.readConfig(app.openFileInput("camconfig.txt")).get(0).internet_mode);
		edit = Robolectric.buildActivity(CamEditActivity.class, i).setup().get();
		assertTrue(((RadioButton) edit.findViewById(R.id.ddnsCon)).isChecked());
		assertEquals("localhost", ((EditText) edit.findViewById(R.id.ddns_name)).getText().toString());
		assertEquals("18181", ((EditText) edit.findViewById(R.id.ddns_port)).getText().toString());

		// a port that is not a number is refused; P2P with the DDNS box ticked keeps the host and port
		((EditText) edit.findViewById(R.id.ddns_port)).setText("80a");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(edit.getString(R.string.input_host_port_tip), ShadowToast.getTextOfLatestToast());
		((RadioButton) edit.findViewById(R.id.p2pCon)).setChecked(true);
		((CheckBox) edit.findViewById(R.id.ddns_tip_box)).setChecked(true);
		((EditText) edit.findViewById(R.id.ddns_name)).setText("127.0.0.1");
		((EditText) edit.findViewById(R.id.ddns_port)).setText("18181");
		// With P2P chosen the mode stays 2, yet the ticked box still stores the new host on the
		// camera.
		edit.findViewById(R.id.save_btn).performClick();
		Host.waitFor(() -> cam.camera_status == Ipcamera.CONNECTED);
		assertEquals(2, cam.internet_mode);
		assertEquals("127.0.0.1", cam.ddns_host);
	}

	@Test
	public void deleteRemovesAndDisconnectsTheCamera() throws Exception {
		CamListActivity list = openList();
		menu(list, 0);
		choose(list, list.getString(R.string.item_delete));
		// Delete takes effect at once: the shared camera list empties, the camera is stopped and
		// the saved config holds no cameras, all checked without waiting.
		assertTrue(MyApplication.cameraList.isEmpty());
		assertEquals(Ipcamera.STOP, cam.camera_status);
		assertTrue(MyApplication.readConfig(app.openFileInput("camconfig.txt")).isEmpty());
	}

	@Test
	public void settingsPagesLoadWithTheCamerasAddress() throws Exception {
		// Pairs of intent extra and the asset page that screen must load.
		String[][] pages = { { "23", "setting.html" }, { "24", "alarming.html" } };
		for (String[] page : pages) {
			Intent i = new Intent(app, MyWebView.class).putExtra("intent", Integer.parseInt(page[0])).putExtra("position", 0);
			MyWebView screen = Robolectric.buildActivity(MyWebView.class, i).setup().get();
			WebView web = (WebView) screen.findViewById(R.id.wv);
			assertEquals("file:///android_asset/app/" + page[1], shadowOf(web).getLastLoadedUrl());
			// The JavaScript object registered as client is reached by reflection and its public
			// getQueryString is called.
			Object client = shadowOf(web).getJavascriptInterface("client");
			String query = (String) client.getClass().getMethod("getQueryString").invoke(client);
			// The query carries the camera's user, password, ssl flag, host and port; the query is
			// also the assertion message, so a failure prints it.
			assertTrue(query, query.startsWith("?user=admin&pwd=admin123&ssl=0&host=127.0.0.1&port=18181"));
			// Reading one byte shows the page exists in the assets and is not empty; open throws
			// when it is missing.
			assertNotEquals(-1, app.getAssets().open("app/" + page[1]).read());
		}
	}
}
