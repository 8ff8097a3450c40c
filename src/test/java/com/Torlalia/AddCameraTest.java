/*
 * Robolectric tests, run by HostRunner, that walk the add-camera screens end to end: the add-ways
 * menu, QR scan, LAN search, manual and DDNS entry, and the AP, WPS and cable guides with their
 * failure screens. Each test builds an activity, taps its views, and follows the Intent that
 * Host.started() returns, which open() turns into a live activity. Background results are awaited
 * with Host.waitFor and timed screens are advanced with idle(). Every successful add ends in
 * saveAndCheck.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.CamSearchedWifiInfo;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import standin.CameraWebApi;
import standin.StandIns;

/** J15–J22: every way of adding a camera. */
@RunWith(HostRunner.class)
public class AddCameraTest {
	MyApplication app;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Every test relies on exactly these two searched cameras, VSTC100001 and VSTC100002,
		// whose rows are found through indexOf.
		Host.waitFor(() -> MyApplication.camSearchList.size() == 2);
	}

	/**
	 * Advances the main looper's clock by the given seconds and runs the tasks posted for that
	 * span, so timed screens such as the search wait move on without real waiting.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Taps the view and opens the screen it starts. */
	private static Activity go(Activity from, int id) {
		// Host.started() is read once before the tap and again after it; only the later value is
		// opened, and open() fails the test if it is null.
		Host.started();
		from.findViewById(id).performClick();
		Host.waitFor(() -> true);
		return open(Host.started());
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) {
		assertNotNull(intent);
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Clicks a row the way a user would: getView builds a fresh view for the position, which also
	 * serves as the row id. The screen started by the click is then opened as in go().
	 */
	private static Activity clickRow(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		Host.started();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return open(Host.started());
	}

	/**
	 * Finds a camera's position in camSearchList by id instead of assuming an order; for example,
	 * if VSTC100001 is listed second, the result is 1. An unlisted id fails with an AssertionError
	 * carrying the id.
	 */
	private static int indexOf(String id) {
		for (int i = 0; i < MyApplication.camSearchList.size(); i++) {
			if (MyApplication.camSearchList.get(i).id.equals(id)) {
				return i;
			}
		}
		throw new AssertionError(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Saves on the save screen and checks the camera is in the list, saved and connected. */
	private void saveAndCheck(Activity save, String id) throws Exception {
		// Saving must start MainActivity, then the camera must be listed, reach CONNECTED and be
		// found in camconfig.txt as read back through readConfig.
		save.findViewById(R.id.save_btn).performClick();
		assertEquals(MainActivity.class.getName(), Host.started().getComponent().getClassName());
		Ipcamera cam = null;
		for (Ipcamera c : MyApplication.cameraList) {
			// Keeps the last camera with this id, so if the list held duplicates, the newest entry
			// is the one checked.
			cam = c.id.equals(id) ? c : cam;
		}
		assertNotNull(cam);
		// The copy is needed because the lambda below can only capture an effectively final
		// variable.
		Ipcamera added = cam;
		Host.waitFor(() -> added.camera_status == Ipcamera.CONNECTED);
		boolean saved = false;
		for (Ipcamera c : MyApplication.readConfig(app.openFileInput("camconfig.txt"))) {
			saved |= c.id.equals(id);
		}
		assertTrue(saved);
	}

	@Test
	public void theWaysScreenOpensEachFlowAndBackCloses() {
		// The camera list lives in MainActivity's current child activity, reached through
		// getLocalActivityManager; tapping its first row must open the add-ways screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.camlist);
		Host.started();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity ways = open(Host.started());
		assertTrue(ways instanceof CamAddWaysActivity);
		// Each row holds the button id, the screen class it must start, and the expected int
		// "guide" extra, or null where none is checked. The AP, WPS and LAN guides share
		// CamAddGuideStep1 with guide values 0, 1 and 2.
		Object[][] buttons = { { R.id.btn_quick_scan, QrcodeReaderActivity.class, null },
				{ R.id.btn_quick_search, CamSearchingActivity.class, null },
				{ R.id.btn_quick_manual, CamAddSaveActivity.class, null }, { R.id.btn_guide_ap, CamAddGuideStep1.class, 0 },
				{ R.id.btn_guide_wps, CamAddGuideStep1.class, 1 }, { R.id.btn_guide_lan, CamAddGuideStep1.class, 2 } };
		for (Object[] b : buttons) {
			ways.findViewById((Integer) b[0]).performClick();
			Intent next = Host.started();
			assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
			if (b[2] != null) {
				// The -1 default of getIntExtra makes a missing extra fail against 0, 1 or 2.
				assertEquals(b[2], next.getIntExtra("guide", -1));
			}
		}
		ways.findViewById(R.id.title_back).performClick();
		assertTrue(ways.isFinishing());
	}

	@Test
	public void aQrCodeFromThePreviewOpensTheSaveScreenWithTheIdFixed() throws Exception {
		// setupActivity runs onResume, so reader.camera already holds the opened camera, whose
		// preview size shapes the frame built below.
		QrcodeReaderActivity reader = Robolectric.setupActivity(QrcodeReaderActivity.class);
		Camera camera = reader.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square with side size.height, so it fits the frame's height and fills only
		// its left part.
		BitMatrix code = new QRCodeWriter().encode("VSTC100002\tGarden\t1", BarcodeFormat.QR_CODE, size.height,
				size.height);
		// The frame is width*height*3/2 bytes; for example, 640x480 gives 460800, of which the
		// first 307200 form the luminance plane filled below. The rest stays 0 and is never read
		// by YLuminanceSource.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and everything else, including the columns past the code's
				// width, becomes 255, giving black on white.
				frame[y * size.width + x] = (byte) (x < code.width && code.get(x, y) ? 0 : 255);
			}
		}
		ShadowCamera shadow = shadowOf(camera);
		// An all-zero frame has no readable code, so decoding fails, the reader keeps waiting and
		// no screen starts.
		shadow.invokePreviewCallback(new byte[frame.length]);
		assertNull(Host.started());
		shadow.invokePreviewCallback(frame);
		Intent next = Host.started();
		assertEquals(CamAddSaveActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(reader.isFinishing());

		Activity save = open(next);
		assertEquals("VSTC100002", text(save, R.id.id));
		// A null key listener means the id field can't be typed into, so the scanned id stays
		// fixed; the P2P radio starts checked.
		assertNull(((EditText) save.findViewById(R.id.id)).getKeyListener());
		assertTrue(((RadioButton) save.findViewById(R.id.p2pCon)).isChecked());
		type(save, R.id.alias, "Garden");
		type(save, R.id.pwd, "garden1");
		saveAndCheck(save, "VSTC100002");
		// get(0) is this camera only while cameraList held no other camera before the test.
		assertEquals(1, MyApplication.cameraList.get(0).model);

		// a code that is not a camera's leaves a plain manual add
		Activity plain = Robolectric.buildActivity(CamAddSaveActivity.class, new Intent(app, CamAddSaveActivity.class)
				.putExtra("munual_add", true).putExtra("content", "hello")).setup().get();
		// Built straight from an intent with no camera involved, the screen shows empty id text
		// and keeps a non-null key listener.
		assertEquals("", text(plain, R.id.id));
		assertNotNull(((EditText) plain.findViewById(R.id.id)).getKeyListener());
	}

	@Test
	public void theLanSearchListsTheCamerasAndAddsTheChosenOne() throws Exception {
		Activity searching = Robolectric.setupActivity(CamSearchingActivity.class);
		// Three seconds of looper time let the search screen end and start the list screen, which
		// is then opened.
		idle(3);
		Activity list = open(Host.started());
		assertTrue(searching.isFinishing());
		ListView rows = (ListView) list.findViewById(R.id.searched_list);
		int hall = indexOf("VSTC100001");
		View first = rows.getAdapter().getView(hall, null, rows);
		// 1 - hall gives the other row only because the list holds exactly two cameras.
		View second = rows.getAdapter().getView(1 - hall, null, rows);
		assertEquals("Hall", ((TextView) first.findViewById(R.id.cam_searched_alias)).getText().toString());
		assertEquals("18181", ((TextView) first.findViewById(R.id.search_port)).getText().toString());
		first.findViewById(R.id.up_down).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.search_list_detail_info_layout).getVisibility());
		// Opening the second row's details closes the first row's, so at most one detail panel is
		// visible at a time.
		second.findViewById(R.id.up_down).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.search_list_detail_info_layout).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.search_list_detail_info_layout).getVisibility());

		// Picking Garden opens the save screen filled from its search entry: alias, id, and a
		// checked SSL box.
		Activity save = clickRow(list, R.id.searched_list, 1 - hall);
		assertEquals("Garden", text(save, R.id.alias));
		assertEquals("VSTC100002", text(save, R.id.id));
		assertTrue(((android.widget.CheckBox) save.findViewById(R.id.ssl_box)).isChecked());
		type(save, R.id.pwd, "garden1");
		saveAndCheck(save, "VSTC100002");
		assertTrue(list.isFinishing());
		assertFalse(Host.searched("VSTC100002"));
	}

	@Test
	public void anEmptySearchShowsTheTipAndRetry() {
		// With no searched cameras, three seconds start no screen and the no-content tip shows
		// instead.
		MyApplication.camSearchList.clear();
		Activity searching = Robolectric.setupActivity(CamSearchingActivity.class);
		idle(3);
		assertNull(Host.started());
		assertEquals(View.VISIBLE, searching.findViewById(R.id.no_searched_content_tip).getVisibility());
		// Retry hides its own button; the shadow's idle() runs the tasks already posted without
		// moving the clock.
		searching.findViewById(R.id.btn_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, searching.findViewById(R.id.btn_refresh).getVisibility());
	}

	@Test
	public void manualAddChecksItsFields() throws Exception {
		// VSTC100001 is added and connected beforehand, so entering its id must give the same-id
		// tip.
		Host.addConnected(app, "VSTC100001", "admin", "admin123");
		Activity save = Robolectric.buildActivity(CamAddSaveActivity.class,
				new Intent(app, CamAddSaveActivity.class).putExtra("munual_add", true)).setup().get();
		// Each step gives the alias, user and id to type, then the name of the string resource
		// whose toast must follow. Fields are checked in this order, so each step fills the
		// earlier fields and leaves exactly one wrong; for example, step two has an alias but an
		// empty user.
		String[][] steps = { { "", "admin", "X", "input_alias_tip" }, { "Cam", "", "X", "input_user_tip_text" },
				{ "Cam", "admin", "", "input_id_tip" }, { "Cam", "admin", "VSTC100001", "input_same_id_tip" } };
		for (String[] step : steps) {
			type(save, R.id.alias, step[0]);
			type(save, R.id.user, step[1]);
			type(save, R.id.id, step[2]);
			save.findViewById(R.id.save_btn).performClick();
			// getIdentifier turns the resource name into its id, so the toast is compared with the
			// text in the current locale.
			assertEquals(save.getString(save.getResources().getIdentifier(step[3], "string", save.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		((RadioButton) save.findViewById(R.id.ddnsCon)).setChecked(true);
		assertEquals(View.VISIBLE, save.findViewById(R.id.ddns_layout).getVisibility());
		type(save, R.id.ddns_name, "127.0.0.1");
		save.findViewById(R.id.save_btn).performClick();
		assertEquals(save.getString(R.string.input_host_port_tip), ShadowToast.getTextOfLatestToast());
		// A port of "80a" is not a number and gets the same tip as the missing port before it.
		type(save, R.id.ddns_port, "80a");
		save.findViewById(R.id.save_btn).performClick();
		assertEquals(save.getString(R.string.input_host_port_tip), ShadowToast.getTextOfLatestToast());
		// Neither failed attempt added a camera; only the one from addConnected is listed.
		assertEquals(1, MyApplication.cameraList.size());

		// DDNS: the id is optional, the camera found through host and port tells its own
		type(save, R.id.ddns_port, "18182");
		type(save, R.id.id, "");
		type(save, R.id.pwd, "garden1");
		save.findViewById(R.id.save_btn).performClick();
		assertEquals(MainActivity.class.getName(), Host.started().getComponent().getClassName());
		// The DDNS camera is appended at index 1, and its id, typed empty, is only expected to
		// read VSTC100002 once the camera has connected.
		Ipcamera ddns = MyApplication.cameraList.get(1);
		Host.waitFor(() -> ddns.camera_status == Ipcamera.CONNECTED && "VSTC100002".equals(ddns.id));
		assertEquals(3, MyApplication.readConfig(app.openFileInput("camconfig.txt")).get(1).internet_mode);
	}

	/** Runs a guide from its first screen to the user/password step, choosing the camera VSTC100001. */
	private Activity guideToUser(int guide) {
		// The guide number picks the flow: 0 for AP, 1 for WPS, 2 for cable, matching the add-ways
		// buttons.
		Activity step = Robolectric.buildActivity(CamAddGuideStep1.class,
				new Intent(app, CamAddGuideStep1.class).putExtra("guide", guide)).setup().get();
		String first = text(step, R.id.guide_text);
		// Next is clicked steps - 1 times on the same screen, which the test expects to reach the
		// last text page: six pages for WPS and two for the others. The following Next leaves for
		// CamAddGuideStep2.
		int steps = guide == 1 ? 6 : 2;
		for (int i = 1; i < steps; i++) {
			step.findViewById(R.id.btn_next_step).performClick();
		}
		assertFalse(first.equals(text(step, R.id.guide_text)));
		// Back, then Next, must stay on this screen and return to the last page, so the go() below
		// still leaves it.
		step.findViewById(R.id.btn_last_step).performClick();
		step.findViewById(R.id.btn_next_step).performClick();
		step = go(step, R.id.btn_next_step);
		assertTrue(step instanceof CamAddGuideStep2);
		step = go(step, R.id.btn_next_step);
		assertTrue(step instanceof CamAddGuideStep3);
		// Step 3 moves on by itself; three seconds of looper time are enough for it to start step
		// 4, the search list.
		idle(3);
		step = open(Host.started());
		assertTrue(step instanceof CamAddGuideStep4);
		step = clickRow(step, R.id.searched_list, indexOf("VSTC100001"));
		assertTrue(step instanceof CamAddGuideStep5);
		// An empty user must give the user tip and keep the screen open; the fields are then
		// filled for the caller's next step.
		type(step, R.id.user, "");
		step.findViewById(R.id.btn_next_step).performClick();
		assertEquals(step.getString(R.string.input_user_tip_text), ShadowToast.getTextOfLatestToast());
		type(step, R.id.user, "admin");
		type(step, R.id.pwd, "admin123");
		return step;
	}

	/** From the router list on: choose the network, send it to the camera, wait for it and save. */
	private void routerToSave(Activity routers) throws Exception {
		// The network list fills in later, so the wait is for its adapter before any row is read.
		Host.waitFor(() -> ((ListView) routers.findViewById(R.id.searched_list)).getAdapter() != null);
		ListView list = (ListView) routers.findViewById(R.id.searched_list);
		// sorted by signal
		assertEquals("HomeNet", ((CamAddGuideStep6) routers).wifiInfo.get(0).ssid);
		assertEquals("Guest", ((CamAddGuideStep6) routers).wifiInfo.get(1).ssid);
		assertEquals("Office", ((CamAddGuideStep6) routers).wifiInfo.get(2).ssid);
		Activity key = clickRow(routers, R.id.searched_list, 0);
		assertTrue(key instanceof CamAddGuideStep7);
		// Next with no key entered gives the key tip instead of moving on.
		key.findViewById(R.id.btn_next_step).performClick();
		assertEquals(key.getString(R.string.wifi_key_tip), ShadowToast.getTextOfLatestToast());
		type(key, R.id.pwd, "secret12");
		Activity told = go(key, R.id.btn_next_step);
		assertTrue(told instanceof CamAddGuideStep8);
		CameraWebApi.Camera camera = StandIns.cameras.cameras.get("VSTC100001");
		// The wait is for the camera record's rebooted flag; only then are the chosen SSID, key
		// and auth value checked in its params.
		Host.waitFor(() -> camera.rebooted);
		Map<String, String> params = camera.params;
		assertEquals("HomeNet", params.get("wifi_ssid"));
		assertEquals("secret12", params.get("wifi_wpapsk"));
		assertEquals("3", params.get("wifi_auth"));
		Activity nine = go(told, R.id.btn_next_step);
		assertTrue(nine instanceof CamAddGuideStep9);
		// Step 9 leads to step 10, which must find the camera again and open the save screen
		// filled with Hall.
		Activity save = foundAgain(go(nine, R.id.btn_next_step));
		assertEquals("Hall", text(save, R.id.alias));
		saveAndCheck(save, "VSTC100001");
	}

	/** The wait step finds the camera again and opens the save screen. */
	private static Activity foundAgain(Activity wait) {
		// Three seconds of looper time are enough for step 10 to find the camera again and open
		// the save screen.
		assertTrue(wait instanceof CamAddGuideStep10);
		idle(3);
		Activity save = open(Host.started());
		assertTrue(save instanceof CamAddSaveActivity);
		return save;
	}

	@Test
	public void theApGuideSetsTheCamerasWifiAndAddsIt() throws Exception {
		Activity user = guideToUser(0);
		Activity routers = go(user, R.id.btn_next_step);
		assertTrue(routers instanceof CamAddGuideStep6);
		routerToSave(routers);
	}

	@Test
	public void theWpsGuideWaitsForTheCameraAndAddsIt() throws Exception {
		Activity user = guideToUser(1);
		// WPS skips the router steps: the user step leads straight to the step 10 wait.
		saveAndCheck(foundAgain(go(user, R.id.btn_next_step)), "VSTC100001");
	}

	@Test
	public void theCableGuideAsksAboutWifiThenAddsTheCamera() throws Exception {
		Activity user = guideToUser(2);
		// The cable flow first asks about Wi-Fi, and Yes leads to the router list.
		Activity ask = go(user, R.id.btn_next_step);
		assertTrue(ask instanceof CamAddGuideStep6_2);
		Activity routers = go(ask, R.id.btn_yes);
		assertTrue(routers instanceof CamAddGuideStep6);
		routerToSave(routers);
	}

	@Test
	public void guideFailuresShowTheirTips() {
		CamSearchedInfo hall = MyApplication.camSearchList.get(indexOf("VSTC100001"));
		// Step 6 is built straight from extras; a bad password for Hall must end in the
		// user/password error tip.
		Intent wrong = new Intent(app, CamAddGuideStep6.class).putExtra("guide", 0).putExtra("searched_info", hall)
				.putExtra("user", "admin").putExtra("pwd", "bad");
		Activity six = Robolectric.buildActivity(CamAddGuideStep6.class, wrong).setup().get();
		Host.waitFor(() -> six.findViewById(R.id.search_failed_layout).getVisibility() == View.VISIBLE);
		assertEquals(six.getString(R.string.user_pwd_error), text(six, R.id.no_searched_content_tip));

		// Without a searched_info extra, the screen must show the offline tip.
		Intent offline = new Intent(app, CamAddGuideStep6.class).putExtra("guide", 2).putExtra("user", "admin")
				.putExtra("pwd", "x");
		Activity off = Robolectric.buildActivity(CamAddGuideStep6.class, offline).setup().get();
		Host.waitFor(() -> off.findViewById(R.id.search_failed_layout).getVisibility() == View.VISIBLE);
		assertEquals(off.getString(R.string.cam_add_offline), text(off, R.id.no_searched_content_tip));

		// a camera that sees no network answers with an error
		Intent none = new Intent(app, CamAddGuideStep6.class).putExtra("guide", 0).putExtra("user", "admin")
				.putExtra("pwd", "garden1").putExtra("searched_info", MyApplication.camSearchList.get(indexOf("VSTC100002")));
		Activity empty = Robolectric.buildActivity(CamAddGuideStep6.class, none).setup().get();
		Host.waitFor(() -> empty.findViewById(R.id.search_failed_layout).getVisibility() == View.VISIBLE);
		assertEquals(empty.getString(R.string.wifi_searching_timeout), text(empty, R.id.no_searched_content_tip));

		// an open network needs no password
		CamSearchedWifiInfo open = new CamSearchedWifiInfo();
		open.ssid = "Guest";
		open.auth = 0;
		// With auth 0, the password row is hidden, and Next needs no key to start step 8.
		Activity key = Robolectric.buildActivity(CamAddGuideStep7.class, new Intent(app, CamAddGuideStep7.class)
				.putExtra("guide", 0).putExtra("wifi", open).putExtra("searched_info", hall)).setup().get();
		assertEquals(View.GONE, key.findViewById(R.id.inputWifiPwdLayout).getVisibility());
		Host.started();
		key.findViewById(R.id.btn_next_step).performClick();
		assertEquals(CamAddGuideStep8.class.getName(), Host.started().getComponent().getClassName());

		// Back during the waits opens nothing later
		ActivityController<CamAddGuideStep3> three = Robolectric.buildActivity(CamAddGuideStep3.class,
				new Intent(app, CamAddGuideStep3.class).putExtra("guide", 0)).setup();
		// Each wait screen is backed out of and then destroyed, so no work it left scheduled may
		// start a screen during the idle that follows.
		three.get().findViewById(R.id.search_title_back).performClick();
		three.pause().stop().destroy();
		ActivityController<CamAddGuideStep10> ten = Robolectric.buildActivity(CamAddGuideStep10.class,
				new Intent(app, CamAddGuideStep10.class).putExtra("guide", 0).putExtra("searched_info", hall)).setup();
		ten.get().findViewById(R.id.guide_home_back).performClick();
		ten.pause().stop().destroy();
		idle(3);
		assertNull(Host.started());

		// the camera not found again in time
		MyApplication.camSearchList.clear();
		Activity wait = Robolectric.buildActivity(CamAddGuideStep10.class, new Intent(app, CamAddGuideStep10.class)
				.putExtra("guide", 0).putExtra("searched_info", hall)).setup().get();
		// Sixty seconds of looper time pass without a match, so no screen starts and the
		// search-fail tip shows.
		idle(60);
		assertNull(Host.started());
		assertEquals(wait.getString(R.string.cam_searching_fail), text(wait, R.id.check_fail_tip));
	}

	@Test
	public void theFailureScreenOffersDhcpOrTheSubnetTipAndRetries() {
		CamSearchedInfo garden = MyApplication.camSearchList.get(indexOf("VSTC100002"));
		Intent i = new Intent(app, CamAddGuideStep11.class).putExtra("guide", 2).putExtra("searched_info", garden)
				.putExtra("user", "admin").putExtra("pwd", "garden1");
		Activity eleven = Robolectric.buildActivity(CamAddGuideStep11.class, i).setup().get();
		// Garden's entry gives the DHCP tip and shows its button; Hall's entry below gives the
		// subnet tip and hides the button.
		assertEquals(eleven.getString(R.string.cam_not_open_dhcp), text(eleven, R.id.check_fail_tip));
		assertEquals(View.VISIBLE, eleven.findViewById(R.id.btn_set_hdcp).getVisibility());
		eleven.findViewById(R.id.btn_set_hdcp).performClick();
		// the next search finds the camera with DHCP on
		MyApplication.camSearchList.clear();
		// startSearchCam reruns the LAN search on the cleared list, and the wait is for both
		// cameras to be listed again.
		CamLib.startSearchCam();
		Host.waitFor(() -> MyApplication.camSearchList.size() == 2);
		assertEquals(1, MyApplication.camSearchList.get(indexOf("VSTC100002")).dhcp_flag);
		Activity wait = go(eleven, R.id.btn_next_step);
		assertTrue(wait instanceof CamAddGuideStep10);

		CamSearchedInfo hall = MyApplication.camSearchList.get(indexOf("VSTC100001"));
		Activity subnet = Robolectric.buildActivity(CamAddGuideStep11.class,
				new Intent(app, CamAddGuideStep11.class).putExtra("guide", 2).putExtra("searched_info", hall)).setup().get();
		assertEquals(subnet.getString(R.string.cam_not_in_same_subnet), text(subnet, R.id.check_fail_tip));
		assertEquals(View.GONE, subnet.findViewById(R.id.btn_set_hdcp).getVisibility());
	}
}
