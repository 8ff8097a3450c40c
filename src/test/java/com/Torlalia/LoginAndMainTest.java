/*
 * Drives the login screen, the tabbed main screen and the update flow through Robolectric, reading
 * results back through shadows and the Host helpers. Most tests fill the login fields with login,
 * click, then use pressLogin or Host.waitFor until an activity starts or a toast or dialog
 * appears. Several tests set or read static state in MyApplication and CgiNetUtils directly:
 * hasNewVersion, newVersion, showingUpdateDialog, camSearchList and CGI_HEAD. Both update tests
 * share assertInstallsTheDownloadedApk to check the install intent and the written bytes.
 */
package com.Torlalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.ApkVersionInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** J2–J8: login, the main screen and the update. */
@RunWith(HostRunner.class)
public class LoginAndMainTest {

	/**
	 * Opens a fresh LoginActivity and types the credentials without clicking, so each caller
	 * decides when to submit.
	 */
	private static LoginActivity login(String user, String pwd) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		return login;
	}

	private static Intent pressLogin(LoginActivity login) {
		login.findViewById(R.id.login_btn).performClick();
		Intent[] next = new Intent[1];
		// The result of Host.started is kept in a one-element array because a lambda cannot assign
		// a local variable; the wait ends on the first non-null intent.
		Host.waitFor(() -> (next[0] = Host.started()) != null);
		return next[0];
	}

	@Test
	public void loginOpensMainWithTheSessionAndRemembersTheAccount() {
		LoginActivity login = login("demo", "demo123");
		assertTrue(login.findViewById(R.id.login_btn).isClickable());
		((CheckBox) login.findViewById(R.id.passward_remember)).setChecked(true);
		Intent main = pressLogin(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The session id handed to MainActivity is checked only by its length of 32 characters.
		assertEquals(32, main.getStringExtra("sid").length());

		// A new instance, so the prefilled values must come from what the first login stored.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("demo123", ((EditText) again.findViewById(R.id.login_password)).getText().toString());

		again.findViewById(R.id.login_username_clear).performClick();
		again.findViewById(R.id.login_password_clear).performClick();
		assertEquals("", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
		// With both fields emptied the login button stops being clickable, the reverse of the
		// check at the start.
		assertFalse(again.findViewById(R.id.login_btn).isClickable());
	}

	@Test
	public void wrongPasswordsStayAndThenTheServerAsksForTheCode() throws Exception {
		LoginActivity login = login("viewer", "nope");
		// Each of three rejected attempts ends in a toast; the count is reset every round so the
		// next wait sees only the new toast.
		for (int i = 0; i < 3; i++) {
			login.findViewById(R.id.login_btn).performClick();
			Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
			ShadowToast.reset();
			assertNull(Host.started());
			assertEquals(View.GONE, login.findViewById(R.id.login_verify_layout).getVisibility());
		}
		((EditText) login.findViewById(R.id.login_password)).setText("look4me");
		login.findViewById(R.id.login_btn).performClick();
		View verify = login.findViewById(R.id.login_verify_layout);
		Host.waitFor(() -> verify.getVisibility() == View.VISIBLE);
		// Takes the first issued code's key, so this relies on exactly one code having been issued
		// in this test.
		String sid = StandIns.cloud.codes.keySet().iterator().next();
		String picture = shadowOf((WebView) login.findViewById(R.id.login_verify_webview)).getLastLoadedUrl();
		// The captcha URL must begin with the verify prefix, the sid and an ampersand; it is
		// passed as the message so a mismatch shows it.
		assertTrue(picture, picture.startsWith(CgiNetUtils.CGI_VERIFY_HEAD + sid + "&"));
		assertNull(Host.started());

		((EditText) login.findViewById(R.id.login_verify)).setText(StandIns.cloud.codes.get(sid));
		// Entering the code recorded for that sid and pressing login again opens MainActivity.
		assertEquals(MainActivity.class.getName(), pressLogin(login).getComponent().getClassName());
	}

	@Test
	public void anUnreachableServerLeavesTheScreenAsItWas() {
		// Points every request at loopback port 9, where nothing is expected to answer, so the
		// login call fails.
		CgiNetUtils.CGI_HEAD = "http://127.0.0.1:9/webapp/api/client.php?";
		LoginActivity login = login("demo", "demo123");
		login.findViewById(R.id.login_btn).performClick();
		Host.waitFor(() -> true);
		try {
			// The half-second pause gives the failing request time to finish; the waitFor calls
			// around it use an always-true condition and wait for no particular outcome.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		Host.waitFor(() -> true);
		assertNull(Host.started());
		// The typed user name is still there, so a failed request leaves the form intact.
		assertEquals("demo", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void withoutANetworkTheLoginScreenOffersTheSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, creating LoginActivity shows the network tip dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.network_unavailable_tip), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		// The positive button leads to the wireless settings, matched by intent action only.
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, Host.started().getAction());
	}

	@Test
	public void tabsSwapTheScreenAndBackAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView camlist = (ImageView) main.findViewById(R.id.camlist_img);
		ImageView files = (ImageView) main.findViewById(R.id.file_img);
		main.findViewById(R.id.main_layout_file).performClick();
		// MainActivity hosts its tabs as embedded activities, so the current tab comes from its
		// local activity manager.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CamFileListActivity);
		// Icons are told apart by the drawable they were created from: the chosen tab gets its
		// selector, the other its plain drawable.
		assertEquals(R.drawable.tab_file_selector, shadowOf(files.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tab_camlist, shadowOf(camlist.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.main_layout_camlist).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CamListActivity);
		assertEquals(R.drawable.tab_camlist_selector, shadowOf(camlist.getDrawable()).getCreatedFromResId());

		// Back is consumed, returning true, and raises the exit question instead of closing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_tip), shadowOf(exit).getMessage().toString());
		assertTrue(exit.isShowing());
	}

	@Test
	public void aNetworkChangeShowsItsNoticeAndMobileClearsTheSearch() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		CamSearchedInfo found = new CamSearchedInfo();
		found.id = "X";
		MyApplication.camSearchList.add(found);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> true);
		// Toast texts are matched exactly, including the two spaces in the mobile one; wifi leaves
		// the search list alone, mobile empties it.
		assertEquals("wifi network", ShadowToast.getTextOfLatestToast());
		assertTrue(MyApplication.camSearchList.contains(found));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> true);
		assertEquals("mobile  network", ShadowToast.getTextOfLatestToast());
		assertTrue(MyApplication.camSearchList.isEmpty());

		// once the screen is gone it no longer holds the multicast lock
		screen.pause().stop().destroy();
		assertFalse(main.lock.isHeld());
	}

	/**
	 * Polls for up to 10000 ms, sleeping 20 ms between checks, so roughly 500 rounds at most;
	 * intents other than ACTION_VIEW are skipped. The install must carry the package-archive type,
	 * point at the named file in the external download folder and hold the reference apk's bytes.
	 */
	private static void assertInstallsTheDownloadedApk(String name) throws Exception {
		Intent install = null;
		long end = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < end) {
			Host.waitFor(() -> true);
			Intent next = Host.started();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install = next;
			}
			Thread.sleep(20);
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("download"), name);
		assertEquals("file://" + apk, install.getData().toString());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloud/app-1.1.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// The download goes under getExternalFilesDir, so external storage is marked mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Waits until MyApplication has recorded a newer version before any screen can offer it.
		Host.waitFor(() -> MyApplication.hasNewVersion);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MyApplication.newVersion.data.html,
				shadowOf((WebView) shadowOf(offer).getView()).getLastLoadedUrl());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertInstallsTheDownloadedApk("UCCAM.apk");

		// Cancel stops asking
		MyApplication.hasNewVersion = true;
		MyApplication.showingUpdateDialog = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> true);
		assertFalse(MyApplication.hasNewVersion);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The latest dialog is still the declined one, so the third MainActivity showed no offer.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theUpdateScreenShowsTheChangesDownloadsAndCancels() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.waitFor(() -> MyApplication.newVersion != null);
		ApkVersionInfo version = MyApplication.newVersion.data;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("version", version);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
		assertEquals(version.html, shadowOf((WebView) update.findViewById(R.id.webView1)).getLastLoadedUrl());
		update.findViewById(R.id.btn_update).performClick();
		// Same reference bytes as the main-screen path, saved under a different file name.
		assertInstallsTheDownloadedApk("SOSOCAM.apk");

		// a failed download says so and offers the button again
		ApkVersionInfo gone = new ApkVersionInfo();
		gone.html = version.html;
		// Appending .gone to the binary path gives a download that fails.
		gone.bin = version.bin + ".gone";
		UpdateActivity failing = Robolectric.buildActivity(UpdateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("version", gone)).setup().get();
		failing.findViewById(R.id.btn_update).performClick();
		Host.waitFor(() -> failing.getString(R.string.loading_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(failing.findViewById(R.id.btn_update).isClickable());
		assertEquals(failing.getString(R.string.update_text), ((Button) failing.findViewById(R.id.btn_update)).getText().toString());

		update.findViewById(R.id.btn_update_cancel).performClick();
		Host.waitFor(() -> true);
		assertEquals(MainActivity.class.getName(), Host.started().getComponent().getClassName());
	}
}
