/*
 * Shows the release notes for a new app version in a WebView and, on request, downloads and
 * installs the package. The ApkVersionInfo from the "version" extra supplies the notes URL (html)
 * and the download URL (bin). Buttons and the background DownloadApkThread talk to the UI only
 * through mHandler messages. The thread writes progressValue and posts DOWNLOADING,
 * DOWNLOAD_FINISH or DOWNLOAD_ERROR, while UPDATE_CANCEL sets cancelUpdate, which the download
 * loop checks after each chunk.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.solbevex.camlib.CamLib;
import com.solbevex.jsonbean.ApkVersionInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class UpdateActivity extends Activity {
	ApkVersionInfo data;
	WebView wv;
	ProgressBar progressBar;

	/**
	 * Percent downloaded, 0 to 100; written by the download thread and read by the handler when it
	 * applies DOWNLOADING.
	 */
	private int progressValue = 0;
	/**
	 * The message codes mHandler switches on.
	 */
	private final int DOWNLOADING = 1;
	private final int DOWNLOAD_FINISH = 2;
	private final int UPDATE_CANCEL = 3;
	private final int UPDATE = 4;
	private final int DOWNLOAD_ERROR = 5;
	private final String apkName = "SOSOCAM.apk";
	String mSavePath;
	/**
	 * Set on the UI thread by UPDATE_CANCEL; a running download loop stops at its next check.
	 */
	private boolean cancelUpdate = false;

	Button updateBtn;

	/**
	 * Built on the thread that constructs the activity, the main thread, so the download thread
	 * posts here instead of touching views itself.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 正在下载
			case DOWNLOADING:
				progressBar.setProgress(progressValue);
				break;
			// 下载结束
			case DOWNLOAD_FINISH:
				installApk();
				progressBar.setVisibility(View.VISIBLE);
				break;
				// 取消下载
			case UPDATE_CANCEL:
				// Cancelling goes back to MainActivity and finishes this screen; setting
				// cancelUpdate first makes any running download stop writing.
				cancelUpdate = true;
				Intent intent = new Intent(UpdateActivity.this, MainActivity.class);
				startActivity(intent);

				UpdateActivity.this.finish();
				UpdateActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;

			case UPDATE:
				// Each UPDATE starts a new thread. onClick makes the button unclickable to stop
				// repeat starts, and DOWNLOAD_ERROR makes it clickable again.
				DownloadApkThread downThread = new DownloadApkThread();
				downThread.start();
				progressBar.setVisibility(View.VISIBLE);
				MyLog.p("update ---->");
				break;

			case DOWNLOAD_ERROR:
				CamUtils.showShortToast(UpdateActivity.this, getString(R.string.loading_fail));
				updateBtn.setClickable(true);
				updateBtn.setText(getString(R.string.update_text));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		data = (ApkVersionInfo) getIntent().getExtras().get("version");
		wv = (WebView) this.findViewById(R.id.webView1);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		updateBtn = (Button) this.findViewById(R.id.btn_update);

		wv.getSettings().setJavaScriptEnabled(true);// 设置它可以使用javascript脚本
		wv.loadUrl(data.html);

		MyLog.p(data);

	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_cancel:
			MyLog.p("update cancel---->");
			mHandler.sendEmptyMessage(UPDATE_CANCEL);
			break;

		case R.id.btn_update:
			mHandler.sendEmptyMessage(UPDATE);
			updateBtn.setClickable(false);
			updateBtn.setText(getString(R.string.updating_text));
			break;

		}
	}

	/**
	 * Back opens a confirmation dialog that cannot be cancelled and only exits on the positive
	 * button. Other keys return false and are not handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("click back----->");
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.HoloAlertDialog));
			exitDialog.setCancelable(false);
			exitDialog.setTitle(getString(R.string.tip));
			exitDialog.setMessage(getString(R.string.exit_tip));
			// 添加"确定"按钮
			exitDialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					releaseAndExit();
				}
			});
			// 添加"取消"按钮
			exitDialog.setNegativeButton(getString(R.string.cancel), null);
			// 显示对话框
			exitDialog.show();
			return true;
		}
		return false;
	}

	private void releaseAndExit() {
		// Stops the camera search before the camera library is deinitialised, then ends the
		// process.
		CamLib.stopSearchCam();
		System.out.println("releaseAndExit ----->");

		CamLib.deinitIpcamLib();
		System.exit(0);

		ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(this.getPackageName());
		System.exit(0);
	}

	private void installApk() {
		File apkfile = new File(mSavePath, apkName);
		// Returns silently when no downloaded file exists; otherwise the file is handed to
		// ACTION_VIEW with the APK MIME type so the system installer opens it.
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private class DownloadApkThread extends Thread {
		public void run() {
			// 判断SD卡是否存在
			try {
				// Downloads only when external storage is mounted; otherwise the thread ends
				// without posting any message.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// the app's own folder, which other apps cannot write to
					mSavePath = getExternalFilesDir("download").getPath();
					URL url = new URL(data.bin);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progressValue = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOADING);
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}

		}
	};
}
