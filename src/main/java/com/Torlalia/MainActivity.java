/*
 * Hosts a tab bar and embeds the selected child activity's window in a container layout. It holds
 * a Wi-Fi multicast lock for its lifetime and records network-type changes in shared application
 * state. On resume it may show an update offer. Accepting it opens a progress dialog and posts
 * UPDATE to updateHandler, which starts a download thread; that thread reports progress, finish or
 * error back through the same handler. The cancelUpdate flag, set on the main thread, stops the
 * download loop. Back asks for confirmation, then stops cameras, saves config and ends the
 * process.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.NetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@SuppressLint("NewApi")
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Tab indices into tabs, imgs and imgSrc, so they must stay 0 to 3 in the order initWidget
	 * fills those arrays.
	 */
	private static final int CAMLIST_LOCATION = 0;
	private static final int ALARM_LOCATION = 1;
	private static final int PIC_LOCATION = 2;
	private static final int SETTING_LOCATION = 3;
	private LinearLayout layoutCamList;
	private LinearLayout layoutAlarm;
	private LinearLayout layoutFile;
	private LinearLayout layoutSet;
	private LinearLayout container = null;
	/**
	 * Starts on the camera list to match the child activity onCreate launches first.
	 */
	private int tabLocation = CAMLIST_LOCATION;
	ImageView[] imgs;
	/**
	 * Per tab, column 0 holds the unselected icon and column 1 the selected one.
	 */
	int[][] imgSrc;
	LinearLayout[] tabs;
	NetWorkChangeListener mNetworkStateReceiver;
	/**
	 * Static, so it outlives this activity; it is overwritten only when the launching intent
	 * carries extras.
	 */
	public static String mSid = null;
	public static final String STATE_FRESH_ACTION = "com.broadcast.state.fresh";

	MyApplication app;
	WifiManager.MulticastLock lock;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		app = (MyApplication) this.getApplication();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Android Wi-Fi filters out multicast packets unless a multicast lock is held; it is
		// released in onDestroy or releaseAndExit, each checking isHeld first.
		lock = wifiManager.createMulticastLock("test wifi");
		lock.acquire();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mSid = b.getString("sid");
		}

		// Must run before launchActivity, which uses container.
		initWidget();
		launchActivity(CamListActivity.class);

		initJPushEnv();
		IntentFilter filter = new IntentFilter();
		mNetworkStateReceiver = new NetWorkChangeListener();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// Unregistered in onDestroy.
		registerReceiver(mNetworkStateReceiver, filter);

	}

	class NetWorkChangeListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Supplicant-state broadcasts also reach this receiver but fall through without
			// effect.
			if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(action)) {
				int status = NetUtils.getNetworkType(getApplicationContext());
				// Only a change of type acts, so repeated broadcasts for the same type show no
				// toast; for example, Wi-Fi to mobile clears camSearchList and shows the mobile
				// tag, while any non-Wi-Fi type clears the list.
				if (MyApplication.netStatus != status) {
					MyApplication.netStatus = status;
					String tag = "no network";
					if (status == ConnectivityManager.TYPE_MOBILE) {
						tag = "mobile  network";
						MyApplication.camSearchList.clear();
					} else if (ConnectivityManager.TYPE_WIFI == status) {
						tag = "wifi network";

					} else {
						MyApplication.camSearchList.clear();
					}
					CamUtils.showShortToast(context, tag);
				}
			}
		}
	}

	private void initJPushEnv() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// showingUpdateDialog stops each resume from stacking another dialog; it is cleared by the
		// cancel button or a download error.
		if (MyApplication.hasNewVersion && !MyApplication.showingUpdateDialog) {
			MyApplication.showingUpdateDialog = true;
			versionUpdateDialog();
		}
	}

	private void versionUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		// The dialog body is the HTML page named by the new-version record, with JavaScript
		// enabled.
		wv.loadUrl(MyApplication.newVersion.data.html);
		builder.setView(wv);
		builder.setCancelable(false);
		builder.create();
		DialogButtonListener listener = new DialogButtonListener();
		builder.setPositiveButton(getString(R.string.update_text), listener);
		builder.setNegativeButton(getString(R.string.update_cancel_text),
				listener);
		builder.show();
	}

	private ProgressDialog progress;

	private void downloadingProgressDialog() {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.setTitle(getString(R.string.updating_text));

		progress.setButton(ProgressDialog.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The download thread sees cancelUpdate on its next loop pass, so at most
						// one more chunk is written.
						updateHandler.sendEmptyMessage(UPDATE_CANCEL);

					}
				});
		progress.show();
	}

	@SuppressLint("NewApi")
	private void installApk() {
		// apkPath is set by the download thread, so this only works after a download has started;
		// a missing file just returns.
		File apkfile = new File(apkPath, apkName);
		if (!apkfile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);

		// A file URI with the package-archive MIME type hands the APK to the system installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");

		startActivity(i);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private final int DOWNLOADING = 1;
	private final int DOWNLOAD_FINISH = 2;
	private final int UPDATE_CANCEL = 3;
	private final int UPDATE = 4;
	private final int DOWNLOAD_ERROR = 5;
	private final String apkName = "UCCAM.apk";
	private String apkPath;

	private int progressValue = 0;

	/**
	 * Created on the main thread, so every case below runs on the UI thread; the download thread
	 * only posts codes and writes progressValue.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				DownloadApkThread downThread = new DownloadApkThread();
				downThread.start();
				break;
			case DOWNLOADING:
				progress.setProgress(progressValue);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				progress.cancel();
				break;
			case UPDATE_CANCEL:
				cancelUpdate = true;
				MyApplication.hasNewVersion = false;

				break;
			case DOWNLOAD_ERROR:
				cancelUpdate = true;
				MyApplication.hasNewVersion = false;
				MyApplication.showingUpdateDialog = false;
				progress.cancel();

				break;
			default:
			}
		}
	};
	private boolean cancelUpdate = false;

	class DialogButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (DialogInterface.BUTTON_POSITIVE == which) {

				downloadingProgressDialog();

				updateHandler.sendEmptyMessage(UPDATE);
			} else {// cancel
				MyApplication.hasNewVersion = false;
				MyApplication.showingUpdateDialog = false;

			}
			dialog.dismiss();
		}
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {

			try {

				// When external storage is not mounted the thread ends without posting anything,
				// leaving the progress dialog open.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// the app's own folder, which other apps cannot write to
					apkPath = getExternalFilesDir("download").getPath();

					// The cast below requires an https URL.
					URL url = new URL(MyApplication.newVersion.data.bin);

					MyLog.p(url);

					HttpsURLConnection conn = (HttpsURLConnection) url
							.openConnection();
					conn.connect();
					// Returns -1 when the server sends no length.
					int length = conn.getContentLength();

					InputStream is = conn.getInputStream();
					File file = new File(apkPath);
					if (!file.exists()) {
						file.mkdir();
					}

					File apkFile = new File(apkPath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;

					byte[] buf = new byte[1024];

					do {
						int numread = is.read(buf);
						count += numread;
						// Float division avoids integer truncation to 0; for example 512 KB read
						// of 2048 KB gives 0.25 × 100 = 25.
						progressValue = (int) (((float) count / length) * 100);

						updateHandler.sendEmptyMessage(DOWNLOADING);
						// read returns -1 at end of stream, so finish is posted once and the loop
						// exits before writing.
						if (numread <= 0) {
							// read ok
							updateHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}

						fos.write(buf, 0, numread);
					} while (!cancelUpdate);

					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				updateHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetworkStateReceiver);
		if (lock.isHeld())
			lock.release();
	}

	private void initWidget() {
		container = (LinearLayout) findViewById(R.id.container);
		// Four tabs; indices match the *_LOCATION constants.
		tabs = new LinearLayout[4];
		imgs = new ImageView[4];
		imgSrc = new int[4][2];
		layoutCamList = (LinearLayout) findViewById(R.id.main_layout_camlist);
		layoutAlarm = (LinearLayout) findViewById(R.id.main_layout_alarm);
		layoutFile = (LinearLayout) findViewById(R.id.main_layout_file);
		layoutSet = (LinearLayout) findViewById(R.id.main_layout_setting);
		imgs[0] = (ImageView) findViewById(R.id.camlist_img);
		imgs[1] = (ImageView) findViewById(R.id.alarm_img);
		imgs[2] = (ImageView) findViewById(R.id.file_img);
		imgs[3] = (ImageView) findViewById(R.id.setting_img);
		tabs[0] = layoutCamList;
		tabs[1] = layoutAlarm;
		tabs[2] = layoutFile;
		tabs[3] = layoutSet;
		imgSrc[0][0] = R.drawable.tab_camlist;
		imgSrc[0][1] = R.drawable.tab_camlist_selector;
		imgSrc[1][0] = R.drawable.tab_alarm;
		imgSrc[1][1] = R.drawable.tab_alarm_selector;
		imgSrc[2][0] = R.drawable.tab_file;
		imgSrc[2][1] = R.drawable.tab_file_selector;
		imgSrc[3][0] = R.drawable.tab_person;
		imgSrc[3][1] = R.drawable.tab_person_selector;
		layoutCamList.setOnClickListener(this);
		layoutAlarm.setOnClickListener(this);
		layoutFile.setOnClickListener(this);
		layoutSet.setOnClickListener(this);
	}

	/**
	 * The local activity manager keys each child by class name, so switching back reuses that
	 * child's window; clearing the container first keeps only one child view shown.
	 */
	private void launchActivity(Class<?> className) {
		container.removeAllViews();
		Intent homeIntent = new Intent(this, className);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window w = getLocalActivityManager().startActivity(className.getName(),
				homeIntent);
		View homeView = w.getDecorView();
		container.addView(homeView);
	}

	/**
	 * The old tab is reset before tabLocation is overwritten, since afterwards its index is gone.
	 */
	private void changeSelector(int tabSelector) {
		tabs[tabLocation].setBackgroundColor(Color.TRANSPARENT);
		imgs[tabLocation].setImageResource(imgSrc[tabLocation][0]);
		tabLocation = tabSelector;
		imgs[tabLocation].setImageResource(imgSrc[tabLocation][1]);
		tabs[tabLocation].setBackgroundColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_layout_camlist:
			// A repeat tap on the current tab neither reselects nor relaunches.
			if (tabLocation != CAMLIST_LOCATION) {
				changeSelector(CAMLIST_LOCATION);
				launchActivity(CamListActivity.class);
			}
			break;
		case R.id.main_layout_file:
			if (tabLocation != PIC_LOCATION) {
				changeSelector(PIC_LOCATION);
				launchActivity(CamFileListActivity.class);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Returning true consumes Back so the activity stays until the dialog is confirmed; other
		// keys return false to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("click back----->");
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			exitDialog.setCancelable(false);
			exitDialog.setTitle(getString(R.string.tip));
			exitDialog.setMessage(getString(R.string.exit_tip));
			exitDialog.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							releaseAndExit();
						}
					});
			// A null listener just dismisses the dialog.
			exitDialog.setNegativeButton(getString(R.string.cancel), null);
			exitDialog.show();
			ret = true;
		}
		return ret;
	}

	/**
	 * Search and camera connections stop before the library is deinitialised, and config is saved
	 * before the camera lists are cleared.
	 */
	private void releaseAndExit() {
		CamLib.stopSearchCam();
		for (Ipcamera cam : MyApplication.cameraList) {
			cam.stopConnect();
		}
		app.saveConfig();
		MyApplication.camSearchList.clear();
		MyApplication.cameraList.clear();
		System.out.println("releaseAndExit ----->");
		CamLib.deinitIpcamLib();
		if (lock.isHeld())
			lock.release();
		System.exit(0);
		ActivityManager activityMgr = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(getPackageName());
		System.exit(0);
	}

}
