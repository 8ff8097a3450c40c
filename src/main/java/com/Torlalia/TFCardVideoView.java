/*
 * Plays back a recording stored on a camera's TF card. onCreate picks the camera from
 * MyApplication.cameraList by the "position" extra and registers this activity as its message
 * listener. It then attaches the surface and starts playRecord for the "tf_file" extra's name,
 * with a progress dialog shown until playback reports back. cameraMsg moves camera events onto the
 * UI thread to update the status texts, close the dialog or show failure dialogs. isShowing and
 * isListening record which streams this screen started, so exitVideoView stops only those before
 * finishing, and the surface is attached only between onResume and onPause.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.CamStatistic;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.MySurfaceView3;

/*
 * TF卡录像文件播放界面的操作类
 */
@SuppressLint("NewApi")
public class TFCardVideoView extends Activity implements View.OnClickListener, CamMsgListener {

	public int mSrcWidth, mSrcHeight;
	public int mdisWidth, mdisHeight;
	public float mSrcRatio = 0.75f;

	public SurfaceHolder holder;

	RelativeLayout titleLayout, bottomLayout, textLayout;

	TextView alarmStatusText, audioStatusText, videoStatusText;
	ImageView listenBtn, videoBtn, recordBtn;
	ProgressDialog progressView;

	/**
	 * Track which streams this screen has turned on; the statistics handler fills a status text
	 * only for a stream that is on, and exitVideoView stops only those streams.
	 */
	boolean isListening = false;
	boolean isShowing = false;

	MyApplication app;

	Ipcamera cam;
	TFFileBean tfFile;

	public MySurfaceView3 surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole playback, since nothing else here touches the
		// screen timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.tfcard_video);

		DisplayMetrics disp = this.getResources().getDisplayMetrics();
		mdisWidth = disp.widthPixels;
		mdisHeight = disp.heightPixels;

		
		app = (MyApplication) getApplication();

		// Requires the starting Intent to carry extras, and "position" must be a valid index into
		// MyApplication.cameraList, or the lookup below throws.
		int camPos = getIntent().getExtras().getInt("position");
		System.out.println("camPos = "+camPos);
		cam = MyApplication.cameraList.get(camPos);

		tfFile = (TFFileBean) getIntent().getExtras().get("tf_file");

		surface = (MySurfaceView3) this.findViewById(R.id.surfaceView1);
		titleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
		textLayout = (RelativeLayout) this.findViewById(R.id.text_layout);

		audioStatusText = (TextView) this.findViewById(R.id.audio_status);
		videoStatusText = (TextView) this.findViewById(R.id.video_status);
		alarmStatusText = (TextView) this.findViewById(R.id.alarm_status);

		// alarm_status is used directly as an index into the alarmType string array, so any value
		// other than ALARM_NONE must be within that array.
		if (cam.alarm_status != Ipcamera.ALARM_NONE) {
			String alarm = getResources().getStringArray(R.array.alarmType)[cam.alarm_status];
			alarmStatusText.setText(alarm);
		}
		listenBtn = (ImageView) this.findViewById(R.id.bottom_listen);
		videoBtn = (ImageView) this.findViewById(R.id.bottom_video);
		recordBtn = (ImageView) this.findViewById(R.id.bottom_record);

		// The listener and the surface are attached before playback starts, so status messages and
		// frames from the request below reach this screen.
		cam.attachListener(this);
		cam.attachSurfaceView(surface);
		this.isShowing = true;
		// The progress dialog created next stays up until PLAY_RECORD_STATUS_CHANGE reports
		// PLAYING or a failure.
		cam.playRecord(0, 0, tfFile.name, 1000, 0);

		progressView = new ProgressDialog(this);
		progressView.setMessage(getString(R.string.loading_waiting_tip));
		progressView.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		cam.attachSurfaceView(surface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cam.detachSurfaceView();
	}

	@Override
	public void cameraMsg(final Message content) {
		// Every branch changes views or opens dialogs, so the message is handled on the UI thread;
		// content is final so the Runnable can read it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (content.what) {
				case Ipcamera.MONITORED_STATUS_CHANGED:
					// arg1 is the alarm type, used as an index into the alarmType array.
					String alarm = getResources().getStringArray(R.array.alarmType)[content.arg1];
					alarmStatusText.setText(alarm);
					break;

				case Ipcamera.CAMERA_STATUS_CHANGED:
					// 连接异常时提示并退出
					if (content.arg1 == Ipcamera.P2P_CONFAIL || content.arg1 == Ipcamera.CONFAIL
							|| content.arg1 == Ipcamera.STOP) {
						connectFailDialog(content.arg2);
					}
					break;

				case Ipcamera.RECORD_STATUS_CHANGE:
					// A non-negative arg1 means recording started; a negative one means it
					// stopped, and only then is the record button's icon reset.
					if (content.arg1 >= 0) {
						CamUtils.showShortToast(TFCardVideoView.this, getString(R.string.start_record));
					} else {
						CamUtils.showShortToast(TFCardVideoView.this, getString(R.string.stop_record));
						recordBtn.setImageResource(R.drawable.bottom_record_open);
					}
					break;

				case Ipcamera.AUDIO_STATUS_CHANGED:
					if (content.arg1 == Ipcamera.PLAYING) {
						audioStatusText.setText(getString(R.string.playing));
					} else if (content.arg1 == Ipcamera.CONNECTING) {
						audioStatusText.setText(getString(R.string.requesting));
					} else if (content.arg1 == Ipcamera.DISCONNECTED) {
						audioStatusText.setText(getString(R.string.stop));
					}
					break;

				case Ipcamera.PLAY_RECORD_STATUS_CHANGE:
					// PLAYING closes the loading dialog. DISCONNECTED with a nonzero arg2 is
					// treated as an error code and shown in a dialog, while arg2 of zero closes
					// the screen directly.
					if (content.arg1 == Ipcamera.PLAYING) {
						progressView.cancel();
						videoStatusText.setText(getString(R.string.playing));
					} else if (content.arg1 == Ipcamera.CONNECTING) {
						videoStatusText.setText(getString(R.string.requesting));
					} else if (content.arg1 == Ipcamera.DISCONNECTED) {
						videoStatusText.setText(getString(R.string.stop));
						if(content.arg2 != 0){
							tfFilePlayFailDialog(content.arg2);
							progressView.cancel();
						}else{
							exitVideoView();
						}
					}
					break;
				case Ipcamera.CAMERA_STATISTIC:
					StringBuffer statText;
					CamStatistic statistic = (CamStatistic) content.obj;
					// Sizes are shown in whole kilobytes by integer division, e.g. 5000 received
					// bytes gives 4 (KB).
					if (isShowing) {
						statText = new StringBuffer();
						statText.append(statistic.video_width).append(" * ").append(statistic.video_height).append(" ").append("\u951b\ufffd");
						statText.append(statistic.video_frames_show).append("(").append(getString(R.string.video_frame)).append(")");
						statText.append("\u951b\ufffd").append(statistic.video_bytes_recved / 1024).append("(KB)");
						videoStatusText.setText(statText);
					}
					if (isListening) {
						statText = new StringBuffer();
						statText.append(statistic.audio_samples_recved).append("(").append(getString(R.string.audio_package)).append(")");
						statText.append("\u951b\ufffd").append(statistic.audio_bytes_recved / 1024).append("(KB)");
						audioStatusText.setText(statText);
					}
					break;
				}

			}
		});
	}

	/**
	 * error is expected to be negative and is negated to index the errors array, e.g. -3 selects
	 * errors[3]. The only button leaves through exitVideoView, which stops the streams.
	 */
	private void connectFailDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.HoloAlertDialog));
		builder.setTitle(getString(R.string.connecting_fail_tip)
				+ getResources().getStringArray(R.array.errors)[-error]);
		builder.setPositiveButton(getString(R.string.back_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						exitVideoView();
					}
				});
		builder.show();
	}
	
	/**
	 * Uses the same negative-code indexing as connectFailDialog, with the load-failure title
	 * instead of the connection one.
	 */
	private void tfFilePlayFailDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.HoloAlertDialog));
		builder.setTitle(getString(R.string.loading_fail)
				+ getResources().getStringArray(R.array.errors)[-error]);
		builder.setPositiveButton(getString(R.string.back_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						exitVideoView();
					}
				});
		builder.show();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			exitVideoView();
			break;

		case R.id.bottom_listen:
			audioAction();
			break;

		case R.id.bottom_video:
			videoAction();
			break;

		case R.id.bottom_takepic:
			int result = cam.snapShot();
			// A negative return from snapShot is reported as failure; zero or more counts as
			// success.
			if (result < 0) {
				CamUtils.showShortToast(this, this.getString(R.string.snapshot_failed));
			} else {
				CamUtils.showShortToast(this, this.getString(R.string.snapshot_ok));
			}
			break;

		}
	}

	/**
	 * The surface and listener are detached first, so no more frames or messages arrive while the
	 * streams stop. The dialog is dismissed so it does not outlive the finished activity.
	 */
	private void exitVideoView() {
		if (cam != null) {
			cam.detachSurfaceView();
			cam.detachListener();
			if (isListening) {
				cam.stopAudio();
			}
			if (this.isShowing) {
				cam.stopPlayRecord();
			}
		}
		progressView.dismiss();
		this.finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through exitVideoView so playback and audio are stopped, and
			// returning true keeps the default back handling from also running.
			exitVideoView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void videoAction() {
		// Turning playback off also clears isShowing, which stops the statistics handler from
		// overwriting the video status text. Turning it on repeats the playRecord call from
		// onCreate.
		if (isShowing) {
			// 关闭视频

			this.isShowing = false;
			cam.stopPlayRecord();
			videoBtn.setImageResource(R.drawable.bottom_stop_ex_active);
		} else {
			// 开启视频
			this.isShowing = true;
			cam.playRecord(0, 0, tfFile.name, 1000, 0);
			videoBtn.setImageResource(R.drawable.bottom_stop_ex);
		}
	}

	private void audioAction() {
		// Toggles live audio; clearing isListening also stops the audio statistics updates.
		if (this.isListening) {
			// 关闭监听

			this.isListening = false;
			cam.stopAudio();
			listenBtn.setImageResource(R.drawable.bottom_audio_close);
		} else {
			this.isListening = true;
			cam.playAudio(100);
			listenBtn.setImageResource(R.drawable.bottom_audio_open);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the title, bottom and text bars are hidden, leaving the screen to the video
		// surface; portrait shows them again, and other orientations leave visibility as it was.
		mSrcWidth = 0;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
		}
	}

}
