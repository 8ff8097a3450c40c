/*
 * Shows live video from one camera taken from the application's shared camera list. It also lets
 * the user record, take snapshots, talk, listen, switch a night light and control music playback
 * on the device. The camera reports events through cameraMsg, which moves onto the UI thread to
 * update the temperature label, the record state and the connection failure dialog. Flags such as
 * isShowing, isRecording, isSpeaking and isListening mirror what has been started on the camera,
 * so exitVideoView stops exactly those actions and onRestart starts them again. The temperature
 * unit is read from preferences on create and written back whenever finishActivity runs.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.utils.HomeBtnAnimation;
import com.solbevex.view.MySurfaceView3;

import java.io.File;

/**
* 
* 多点视频连接宝宝眼
* 
*/
@SuppressLint("NewApi")
public class MeixinVideo extends Activity implements View.OnClickListener,
		CamMsgListener {
	public MySurfaceView3 surface;
	public SurfaceHolder holder;
	/**
	 * Set in initData from the intent's position index; the null check keeps the same camera when
	 * initData runs again after a configuration change.
	 */
	private Ipcamera cam;
	private ImageView homeIv, mediaIv, recordIv, snapshotIv, playIv, lastIv, nextIv, 
		addIv, minusIv, listenIv, talkIv, lightIv, musicIv;
	private RelativeLayout homeRl, musicRl, voiceRl;
	/**
	 * True while the home panel is shown; showHomeLayout receives it, hides the panel when it is
	 * true and flips it.
	 */
	private boolean isHomeRlVisible = true;
	
	/**
	 * Updated only in onConfigurationChanged; it chooses which pair of home panel animations runs.
	 */
	private boolean isPortOrientation = true;
	
	private TextView tempTv;
	/**
	 * Holds TEMP_SUFFIX_C or TEMP_SUFFIX_F; setTempText only tests for F, so any other value
	 * displays Celsius.
	 */
	private String mTempSuffix;
	/**
	 * Name of the preferences file; the unit is stored there under the key "suffix".
	 */
	private static final String TEMP_SUFFIX = "tem_suffix";
	private static final String TEMP_SUFFIX_C = "°C";
	private static final String TEMP_SUFFIX_F = "°F";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.meixin_video);
		// Loaded before initView because setTempText reads mTempSuffix.
		mTempSuffix = getTempSuffix();
		initView();
		// Runs after initView because it hands the freshly found surface to the camera.
		initData();
		//开始视频
		playVideo();
	}
	
	private void setTempSuffix(String suffix){
		SharedPreferences sp = getSharedPreferences(TEMP_SUFFIX, MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString("suffix", suffix).commit();
	}
	
	private String getTempSuffix(){
		SharedPreferences sp = getSharedPreferences(TEMP_SUFFIX, MODE_PRIVATE);
		// Falls back to Celsius when no unit has been saved.
		return sp.getString("suffix", TEMP_SUFFIX_C);
	}
	
	private void initData() {
		if (cam == null) {
			// The launching intent must carry an int extra "position" that indexes
			// MyApplication.cameraList.
			int camPos = getIntent().getExtras().getInt("position");
			cam = MyApplication.cameraList.get(camPos);
		}

		// The camera gets this activity as listener and the current surface; this repeats after a
		// layout reload because the old surface view is replaced.
		surface.setCamera(cam);
		cam.attachListener(this);
		cam.attachSurfaceView(surface);
	}

	private void initView() {
		surface = (MySurfaceView3) findViewById(R.id.surfaceView);
		tempTv = (TextView) findViewById(R.id.tv_temperature);
		// On first create cam is still null here, so the label waits for MONITORED_STATUS_CHANGED;
		// after a configuration change the label is restored at once.
		if (cam != null && cam.temperature != 0) {
			setTempText();
		}
		
		homeIv = (ImageView) findViewById(R.id.iv_home);
		mediaIv = (ImageView) findViewById(R.id.iv_media);
		recordIv = (ImageView) findViewById(R.id.iv_record);
		snapshotIv = (ImageView) findViewById(R.id.iv_snapshot);
		playIv = (ImageView) findViewById(R.id.iv_music_play);
		lastIv = (ImageView) findViewById(R.id.iv_music_last);
		nextIv = (ImageView) findViewById(R.id.iv_music_next);
		addIv = (ImageView) findViewById(R.id.iv_voice_add);
		minusIv = (ImageView) findViewById(R.id.iv_voice_minus);
		
		listenIv = (ImageView) findViewById(R.id.iv_listen);
		talkIv = (ImageView) findViewById(R.id.iv_talk);
		lightIv = (ImageView) findViewById(R.id.iv_light);
		musicIv = (ImageView) findViewById(R.id.iv_music);
		musicRl = (RelativeLayout) findViewById(R.id.rl_music_layout);
		voiceRl = (RelativeLayout) findViewById(R.id.rl_voice_layout);
		
		homeRl = (RelativeLayout) findViewById(R.id.rl_second_layout);
		
		// All these clicks go to onClick, which dispatches on the view id.
		tempTv.setOnClickListener(this);
		homeIv.setOnClickListener(this);
		mediaIv.setOnClickListener(this);
		recordIv.setOnClickListener(this);
		snapshotIv.setOnClickListener(this);
		playIv.setOnClickListener(this);
		lastIv.setOnClickListener(this);
		nextIv.setOnClickListener(this);
		addIv.setOnClickListener(this);
		minusIv.setOnClickListener(this);
		
		listenIv.setOnClickListener(this);
		talkIv.setOnClickListener(this);
		lightIv.setOnClickListener(this);
		musicIv.setOnClickListener(this);
	}

	/**
	 * A reloaded layout shows default drawables, so this reapplies the pressed images for features
	 * that are still active.
	 */
	private void initViewState(){
		if(isRecording){
			recordIv.setImageResource(R.drawable.m_record_click);
		}
		if(isLight){
			lightIv.setImageResource(R.drawable.m_light_click);
		}
		if(isListening){
			listenIv.setImageResource(R.drawable.m_listen_click);
		}
		if(isSpeaking){
			talkIv.setImageResource(R.drawable.m_talk_click);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the camera draws into the surface only while the screen is in
		// the foreground.
		cam.attachSurfaceView(surface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cam.detachSurfaceView();
	}
	
	/**
	 * 重写onKeyDown方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default Back handling does not finish the
		// activity a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			exitVideoView();
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void cameraMsg(final Message content) {
		// Views may only be changed on the UI thread, so the message is handled there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (content.what) {
				case Ipcamera.MONITORED_STATUS_CHANGED:// 设备温度更新
					// A temperature of zero counts as no reading and hides the label.
					if(cam.temperature != 0){
						if(tempTv.getVisibility() != View.VISIBLE){
							tempTv.setVisibility(View.VISIBLE);
						}
						setTempText();
					}else{
						tempTv.setVisibility(View.INVISIBLE);
					}
					break;
				case Ipcamera.RECORD_STATUS_CHANGE:// 录像操作返回,arg1>=0 录像成功，并返回ctx标识
					// A non-negative arg1 is the record context that stopRecord needs later; a
					// negative value means recording ended, so the button and flag are reset.
					if (content.arg1 >= 0) {
						recordCtx = content.arg1;
						CamUtils.showShortToast(MeixinVideo.this,
								getString(R.string.start_record));
					} else {
						CamUtils.showShortToast(MeixinVideo.this,
								getString(R.string.stop_record));
						recordIv.setImageResource(R.drawable.m_record_selector);
						isRecording = false;
					}
					break;
				case Ipcamera.CAMERA_STATUS_CHANGED:// Ipcamera 有连接状态通知
					// Connection statuses P2P_CONFAIL, CONFAIL and STOP all lead to the failure
					// dialog, whose Back button leaves this screen. The message's arg2 carries the
					// error code that is passed to the dialog.
					if (content.arg1 == Ipcamera.P2P_CONFAIL || content.arg1 == Ipcamera.CONFAIL
							|| content.arg1 == Ipcamera.STOP) {//连接失败或播放结束,停止其他操作并提示
						connectFailDialog(content.arg2);	
					}
					break;

				}
			}
		});

	}
	
	private void setTempText(){
		String tem = null;
		if(mTempSuffix.equals(TEMP_SUFFIX_F)){
			// The temperature is in hundredths of a degree Celsius: 2550 becomes 25.5°C, or 25.5 ×
			// 1.8 + 32 = 77.9°F.
			double f = cam.temperature / 100f * 1.8 + 32;
			tem = String.format("%.1f", f) + TEMP_SUFFIX_F;
		}else{
			tem = String.format("%.1f", cam.temperature / 100f) + TEMP_SUFFIX_C;
		}
		tempTv.setText(tem);
	}

	/** 连接或播放失败提示 */
	private void connectFailDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.HoloAlertDialog));
		builder.setTitle(getString(R.string.connecting_fail_tip)
				+ getResources().getStringArray(R.array.errors)[-error]);
		builder.setPositiveButton(getString(R.string.back_text),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The dialog's button runs the same teardown as the Back key.
						exitVideoView();
						finishActivity();
					}
				});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			exitVideoView();
			finishActivity();
			break;
		case R.id.iv_media:
			// Opens the file list for this camera's id and closes this screen; onStop then stops
			// the running streams.
			Intent i = new Intent(MeixinVideo.this, CamFilesActivity.class);
			i.putExtra("id", cam.id);
			this.startActivity(i);
			finishActivity();
			break;
		case R.id.iv_record:
			recordVideo();
			break;
		case R.id.iv_snapshot:
			snapshot();
			break;
		case R.id.iv_home:
			showHomeLayout(isHomeRlVisible);
			break;
		case R.id.iv_music:
			showMusicLayout();
			break;
		case R.id.iv_talk:
			talkCam();
			break;
		case R.id.iv_light:
			openLight();
			break;
		case R.id.iv_listen:
			listenCam();
			break;
		case R.id.tv_temperature:
			// Tapping the label switches the unit; the choice is saved only when finishActivity
			// runs.
			if(mTempSuffix.equals(TEMP_SUFFIX_F)){
				mTempSuffix = TEMP_SUFFIX_C;
			}else{
				mTempSuffix = TEMP_SUFFIX_F;
			}
			setTempText();
			break;
		case R.id.iv_music_last://上一首
			// musicCtrl takes a command name and a value; "up" and "down" change track, and
			// "volume" with 1 or -1 raises or lowers the volume.
			CgiNetUtils.musicCtrl(cam, "up", 1);
			break;
		case R.id.iv_music_play://播放音乐
			playMusic();
			break;
		case R.id.iv_music_next://下一首
			CgiNetUtils.musicCtrl(cam, "down", 1);
			break;
		case R.id.iv_voice_add://音量增加
			CgiNetUtils.musicCtrl(cam, "volume", 1);
			break;
		case R.id.iv_voice_minus://音量减小
			CgiNetUtils.musicCtrl(cam, "volume", -1);
			break;
		}
		
	}
	
	private void finishActivity(){
		// Saves the unit before finishing, so the next visit opens with it.
		setTempSuffix(mTempSuffix);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);//退出动画
	}
	
	boolean isShowing = false;
	/**
	 * -1 means no record context has been received yet.
	 */
	int recordCtx = -1;//录像标识
	boolean isRecording = false;
	boolean isMusicPlaying = false;
	boolean isLight = false;
	private boolean isSpeaking, isListening;
	// 播放/停止播放视频
	private void playVideo() {
		// Alternates between starting and stopping the stream, keeping isShowing in step.
		if (isShowing) {// 如果正在播放，停止
			isShowing = false;
			cam.stopVideo();
		} else {
			isShowing = true;
			cam.playVideo(cam.stream);
		}
	}
	
	private void playMusic(){
		if(isMusicPlaying){
			isMusicPlaying = false;
			playIv.setImageResource(R.drawable.m_music_play_selector);
			CgiNetUtils.musicCtrl(cam, "stop", 1);
		}else{
			isMusicPlaying = true;
			playIv.setImageResource(R.drawable.m_music_play_click);
			CgiNetUtils.musicCtrl(cam, "play", 1);
		}
	}
	
	private void openLight(){
		if(isLight){
			isLight = false;
			lightIv.setImageResource(R.drawable.m_light_selector);
			// The night light uses the same musicCtrl call, with 0 for off and 1 for on.
			CgiNetUtils.musicCtrl(cam, "led_night", 0);
		}else{
			isLight = true;
			lightIv.setImageResource(R.drawable.m_light_click);
			CgiNetUtils.musicCtrl(cam, "led_night", 1);
		}
	}

	// 录像,保存为avi
	private void recordVideo() {
		// Record taps are ignored while no video is showing.
		if (isShowing) {
			if (isRecording) {
				isRecording = false;
				// If no context has arrived yet, only the flag and icon are cleared.
				if (recordCtx >= 0) {
					cam.stopRecord(recordCtx);
					recordCtx = -1;
				}
				recordIv.setImageResource(R.drawable.m_record_selector);
			} else {
				//按当前日期时间生成文件名
				String name = CamUtils.curTimeToFileName(".avi");
				String path = "/mnt/sdcard/DCIM/OMGuard Lite/" + cam.id + name;//录像文件保存为/mnt/sdcard/DCIM/OMGuard Lite/id+日期时间.avi

				// The per-camera directory is created when missing.
				File dir = new File("/mnt/sdcard/DCIM/OMGuard Lite/" + cam.id);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				MyLog.p(path);
				// Only a non-negative result marks recording as started. The record context itself
				// arrives later in RECORD_STATUS_CHANGE.
				int re = cam.startRecord(0,
						2, path);
				if (re >= 0) {
					recordIv.setImageResource(R.drawable.m_record_click);
					isRecording = true;
				}
			}
		}
	}

	// 对讲
	private void talkCam() {
		if (isSpeaking) {
			isSpeaking = false;
			cam.stopSpeak();
			talkIv.setImageResource(R.drawable.m_talk_selector);
		} else {
			isSpeaking = true;
			cam.startSpeak(1);
			talkIv.setImageResource(R.drawable.m_talk_click);
		}
	}

	// 监听
	private void listenCam() {
		if (isListening) {
			isListening = false;
			cam.stopAudio();
			listenIv.setImageResource(R.drawable.m_listen_selector);
		} else {
			isListening = true;
			cam.playAudio(1);// 采集声音
			listenIv.setImageResource(R.drawable.m_listen_click);
		}
	}

	// 快照
	private void snapshot() {
		// A negative result means the snapshot failed.
		int re = cam.snapShot();
		if (re < 0) {
			CamUtils.showShortToast(MeixinVideo.this,
					getString(R.string.snapshot_failed));
		} else {
			CamUtils.showShortToast(MeixinVideo.this,
					getString(R.string.snapshot_ok));
		}
	}
	
	
	private void showMusicLayout(){
		boolean isShowMusic;
		// The music and volume panels always share one visibility, decided by the music panel.
		if(musicRl.getVisibility() == View.VISIBLE){
			isShowMusic = true;
		}else{
			isShowMusic = false;
		}
		if (isShowMusic) {
			musicRl.setVisibility(View.INVISIBLE);
			voiceRl.setVisibility(View.INVISIBLE);
		} else {
			musicRl.setVisibility(View.VISIBLE);
			voiceRl.setVisibility(View.VISIBLE);
		}
	}
	
	//点击home出现或隐藏second_ll
	private void showHomeLayout(boolean visible){
		// When the panel is showing it slides out, and any open music and volume panels are hidden
		// with it.
		if(visible){
			isHomeRlVisible = false;
			if(isPortOrientation){
				HomeBtnAnimation.startAnimationOUT(homeRl, 500);
			}else{
				HomeBtnAnimation.startAnimationOUT2(homeRl, 500);
			}
			if(musicRl.getVisibility() == View.VISIBLE){
				musicRl.setVisibility(View.INVISIBLE);
				voiceRl.setVisibility(View.INVISIBLE);
			}
		}else{
			isHomeRlVisible = true;
			if(isPortOrientation){
				HomeBtnAnimation.startAnimationIN(homeRl, 500);
			}else{
				HomeBtnAnimation.startAnimationIN2(homeRl, 500);
			}
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// The flags are left as they are, so onRestart can tell what to start again.
		exitVideoView();// 做停止播放,停止所有动作操作
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts again what onStop stopped; a recording stays stopped.
		cam.attachListener(this);
		if (isRecording) {
			isRecording = false;
			recordIv.setImageResource(R.drawable.m_record_selector);
		}
		if (isSpeaking) {
			cam.startSpeak(1);
		}
		if (isListening) {
			cam.playAudio(1);
		}
		if (isShowing) {
			cam.playVideo(cam.stream);
		}
	}

	// 停止所有动作操作
	private void exitVideoView() {
		// cam可能为空
		if (cam != null) {
			cam.detachSurfaceView();
			// Detaching the listener stops camera messages while the screen is stopped.
			cam.detachListener();
			// After stopping, the context is set to -1, so a second call skips the stop.
			if (isRecording && recordCtx >= 0) {
				cam.stopRecord(recordCtx);
				recordCtx = -1;
			}
			if (isSpeaking) {
				cam.stopSpeak();
			}
			if (isListening) {
				cam.stopAudio();
			}
			// isShowing stays true, so onRestart resumes the stream.
			if (isShowing) {
				cam.stopVideo();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		/* 重新加载布局并恢复控件状态 */
		setContentView(R.layout.meixin_video);
		initView();
		initViewState();
		initData();
		// The orientation is stored after the reload and is used by the next home panel animation.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortOrientation = true;
		} else { // 横向
			isPortOrientation = false;
		}
	}

}
