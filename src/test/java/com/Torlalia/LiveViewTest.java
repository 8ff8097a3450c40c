/*
 * Covers the live view with its temperature, recording, audio, light and music controls, the SpO2
 * and pulse screen, the video screen with its PTZ and parameter popups, and the connecting screen.
 * setUp connects one camera and keeps the music map held for that camera id in StandIns.cameras,
 * so a test can wait until a button's command has changed it. Files written by recording and
 * snapshots are found through saved in the camera's folder. toast waits for an expected message,
 * since a message can be posted after the click returns.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.ConstantValue;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** J23–J26: live view, the SpO2/pulse view, the video screen and the connecting screen. */
@RunWith(HostRunner.class)
public class LiveViewTest {
	MyApplication app;
	Ipcamera cam;
	/**
	 * Holds the camera-end values for playing, track, volume and the night light, which the waits
	 * below poll.
	 */
	Map<String, Integer> music;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		cam = Host.addConnected(app, "VSTC100001", "admin", "admin123");
		music = StandIns.cameras.cameras.get("VSTC100001").music;
	}

	/**
	 * Builds the screen for camera position 0 through its full setup.
	 */
	private <T extends android.app.Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app, type).putExtra("position", 0)).setup().get();
	}

	private static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * listFiles returns null when the folder does not exist yet, and an empty array is returned
	 * then.
	 */
	private static File[] saved(String suffix) {
		File[] files = new File(ConstantValue.SOSOCAM_PATH + "VSTC100001").listFiles((d, n) -> n.endsWith(suffix));
		return files == null ? new File[0] : files;
	}

	/**
	 * Polls, since the toast may be shown after the click has returned.
	 */
	private static void toast(android.app.Activity a, int text) {
		Host.waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void liveViewShowsTheCameraAndDrivesItsControls() throws Exception {
		MeixinVideo live = open(MeixinVideo.class);
		// Waits for a decoded frame so the screenshot shows video.
		Host.waitFor(() -> live.surface.getBitmap() != null);
		Host.screenshot(live, "live-view");
		TextView temp = (TextView) live.findViewById(R.id.tv_temperature);
		Host.waitFor(() -> temp.getVisibility() == View.VISIBLE);
		// The tap switches units: 23.5 °C times 9/5 plus 32 gives 74.3 °F.
		assertEquals("23.5°C", temp.getText().toString());
		temp.performClick();
		assertEquals("74.3°F", temp.getText().toString());

		live.findViewById(R.id.iv_record).performClick();
		toast(live, R.string.start_record);
		// The record icon shows its pressed image while recording; the wait needs exactly one .avi
		// with data in it.
		assertEquals(R.drawable.m_record_click, image(live.findViewById(R.id.iv_record)));
		Host.waitFor(() -> saved(".avi").length == 1 && saved(".avi")[0].length() > 0);
		live.findViewById(R.id.iv_record).performClick();
		toast(live, R.string.stop_record);
		live.findViewById(R.id.iv_snapshot).performClick();
		toast(live, R.string.snapshot_ok);
		Host.waitFor(() -> saved(".jpg").length == 1);

		live.findViewById(R.id.iv_listen).performClick();
		live.findViewById(R.id.iv_talk).performClick();
		// Listen and talk must both reach PLAYING; tapping each again turns it off, and the talk
		// icon returns to its selector.
		Host.waitFor(() -> cam.audio_status == Ipcamera.PLAYING && cam.speak_status == Ipcamera.PLAYING);
		assertEquals(R.drawable.m_listen_click, image(live.findViewById(R.id.iv_listen)));
		assertEquals(R.drawable.m_talk_click, image(live.findViewById(R.id.iv_talk)));
		live.findViewById(R.id.iv_talk).performClick();
		live.findViewById(R.id.iv_listen).performClick();
		assertEquals(Ipcamera.DISCONNECTED, cam.speak_status);
		assertEquals(Ipcamera.DISCONNECTED, cam.audio_status);
		assertEquals(R.drawable.m_talk_selector, image(live.findViewById(R.id.iv_talk)));

		live.findViewById(R.id.iv_light).performClick();
		// The light command reaches the camera as led_night 1.
		Host.waitFor(() -> music.get("led_night") == 1);
		assertEquals(R.drawable.m_light_click, image(live.findViewById(R.id.iv_light)));
		live.findViewById(R.id.iv_music).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.rl_music_layout).getVisibility());
		live.findViewById(R.id.iv_music_play).performClick();
		live.findViewById(R.id.iv_music_next).performClick();
		live.findViewById(R.id.iv_voice_add).performClick();
		// Each press moves a value by one: next and last take the track to 2 and back to 1, add
		// and minus take the volume to 6 and back to 5, and play toggles playing.
		Host.waitFor(() -> music.get("playing") == 1 && music.get("track") == 2 && music.get("volume") == 6);
		live.findViewById(R.id.iv_music_last).performClick();
		live.findViewById(R.id.iv_voice_minus).performClick();
		live.findViewById(R.id.iv_music_play).performClick();
		Host.waitFor(() -> music.get("playing") == 0 && music.get("track") == 1 && music.get("volume") == 5);

		View bar = live.findViewById(R.id.rl_second_layout);
		// Each home press starts an animation that keeps its end state, and the first press also
		// hides the music panel.
		live.findViewById(R.id.iv_home).performClick();
		assertTrue(bar.getAnimation().getFillAfter());
		assertEquals(View.INVISIBLE, live.findViewById(R.id.rl_music_layout).getVisibility());
		live.findViewById(R.id.iv_home).performClick();
		assertTrue(bar.getAnimation().getFillAfter());

		live.findViewById(R.id.iv_media).performClick();
		// The media button opens this camera's files by id and closes the live view.
		Intent files = shadowOf(app).getNextStartedActivity();
		assertEquals(CamFilesActivity.class.getName(), files.getComponent().getClassName());
		assertEquals("VSTC100001", files.getStringExtra("id"));
		assertTrue(live.isFinishing());

		// the unit chosen is kept
		ActivityController<MeixinVideo> screen = Robolectric.buildActivity(MeixinVideo.class,
				new Intent(app, MeixinVideo.class).putExtra("position", 0)).setup();
		MeixinVideo again = screen.get();
		TextView temp2 = (TextView) again.findViewById(R.id.tv_temperature);
		Host.waitFor(() -> temp2.getText().toString().endsWith("°F"));

		// leaving and coming back: the video goes on
		screen.pause().stop();
		// Stopping the screen stops the camera's video; restarting plays it again and makes this
		// new screen the camera's listener.
		assertEquals(Ipcamera.DISCONNECTED, cam.video_status);
		screen.restart().resume();
		Host.waitFor(() -> cam.video_status == Ipcamera.PLAYING && cam.listener == again);

		// Back releases what the screen started
		again.findViewById(R.id.iv_listen).performClick();
		Host.waitFor(() -> cam.audio_status == Ipcamera.PLAYING);
		// Back after listening must stop video and audio and clear the camera's surface and
		// listener.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertEquals(Ipcamera.DISCONNECTED, cam.video_status);
		assertEquals(Ipcamera.DISCONNECTED, cam.audio_status);
		assertNull(cam.surface);
		assertNull(cam.listener);
	}

	@Test
	public void aLostConnectionShowsTheFailureDialogWhichClosesTheScreen() {
		MeixinVideo live = open(MeixinVideo.class);
		// Reported as STOP with a closed-connection error; the dialog title ends with that error's
		// text and its button closes the screen.
		cam.cameraStatusChangedCallback(Ipcamera.STOP, Ipcamera.ERROR_CONN_CLOSED);
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().endsWith("Connection closed"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		assertTrue(live.isFinishing());
	}

	/**
	 * Long-pressing the readings opens the threshold dialog; the four fields are filled, the
	 * positive button applies them, and an always-true wait runs before the caller reads the
	 * result.
	 */
	private static void setThresholds(MeixinVideo1 view, String spo, String min, String max, boolean alarm) {
		view.findViewById(R.id.ll_spobmp).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View form = shadowOf(dialog).getView();
		((EditText) form.findViewById(R.id.spo_et)).setText(spo);
		((EditText) form.findViewById(R.id.bmp_min_et)).setText(min);
		((EditText) form.findViewById(R.id.bmp_max_et)).setText(max);
		((CheckBox) form.findViewById(R.id.cb_alarm)).setChecked(alarm);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
	}

	@Test
	public void spo2AndPulseShowAndColourByTheThresholds() {
		ActivityController<MeixinVideo1> screen = Robolectric.buildActivity(MeixinVideo1.class,
				new Intent(app, MeixinVideo1.class).putExtra("position", 0)).setup();
		MeixinVideo1 view = screen.get();
		TextView spo = (TextView) view.findViewById(R.id.tv_spo);
		TextView pulse = (TextView) view.findViewById(R.id.tv_bmp);
		Host.waitFor(() -> "97".equals(spo.getText().toString()) && "72".equals(pulse.getText().toString()));
		// by the default thresholds (SpO2 above 91, pulse between 71 and 161) both are normal, and the defaults save
		assertEquals(Color.YELLOW, spo.getCurrentTextColor());
		assertEquals(Color.GREEN, pulse.getCurrentTextColor());
		SharedPreferences prefs = view.getSharedPreferences("bmp_spo", 0);
		// Saving 91, 71 and 161 stores 91 in the bmp_spo preferences, and with 97 and 72 inside
		// those limits no SoundPool is made.
		setThresholds(view, "91", "71", "161", true);
		assertEquals(91, prefs.getInt("spo", 0));
		assertNull(view.mSoundPool);

		// Raising the SpO2 floor to 98 puts the 97 reading below it, so the alarm sound is created
		// and played.
		setThresholds(view, "98", "80", "150", true);
		assertEquals(98, prefs.getInt("spo", 0));
		Host.waitFor(() -> view.mSoundPool != null && shadowOf(view.mSoundPool).wasResourcePlayed(R.raw.alarm));
		// a 0/0 reading ends the alarm, the next low reading raises it again
		Map<String, String> readings = StandIns.cameras.cameras.get("VSTC100001").def;
		// This camera's readings map feeds the screen, and a reading of 0 and 0 shows as --.
		readings.put("spo2", "0");
		readings.put("pulse", "0");
		Host.waitFor(() -> "--".equals(spo.getText().toString()));
		shadowOf(view.mSoundPool).clearPlayed();
		readings.put("spo2", "97");
		readings.put("pulse", "72");
		Host.waitFor(() -> shadowOf(view.mSoundPool).wasResourcePlayed(R.raw.alarm));
		// switched off while sounding, it stays off
		setThresholds(view, "98", "80", "150", false);
		shadowOf(view.mSoundPool).clearPlayed();
		// Clearing the text lets the wait see the next reading arrive.
		spo.setText("");
		Host.waitFor(() -> "97".equals(spo.getText().toString()));
		assertFalse(shadowOf(view.mSoundPool).wasResourcePlayed(R.raw.alarm));

		// out of range: not kept, the alarm sounds instead
		setThresholds(view, "98", "60", "150", true);
		// A pulse floor of 60 is refused while 71 and 80 were taken, so bmp_min stays 80; an SpO2
		// floor of 90 is refused and 98 stays.
		assertEquals(80, prefs.getInt("bmp_min", 0));
		setThresholds(view, "90", "80", "150", true);
		assertEquals(98, prefs.getInt("spo", 0));

		// leaving and coming back: the readings and the video go on
		screen.pause().stop();
		assertEquals(Ipcamera.DISCONNECTED, cam.video_status);
		screen.restart().resume();
		spo.setText("");
		// After clearing the text, 97 must come back together with playing video.
		Host.waitFor(() -> "97".equals(spo.getText().toString()) && cam.video_status == Ipcamera.PLAYING);
	}

	@Test
	public void theVideoScreenShowsStatisticsAndSendsItsSettings() throws Exception {
		// The stored flip starts at 2 and is read back below after the mirror box is ticked.
		cam.params.flip = 2;
		VideoActivity1 video = open(VideoActivity1.class);
		TextView status = (TextView) video.findViewById(R.id.video_status);
		// The status line starts with the frame size and also names the frame rate.
		Host.waitFor(() -> status.getText().toString().startsWith("160 * 120"));
		assertTrue(status.getText().toString().contains(video.getString(R.string.video_frame)));
		video.findViewById(R.id.bottom_listen).performClick();
		TextView audio = (TextView) video.findViewById(R.id.audio_status);
		Host.waitFor(() -> audio.getText().toString().contains(video.getString(R.string.audio_package)));

		video.findViewById(R.id.bottom_ptz).performClick();
		assertTrue(video.ptzSetWindow.isShowing());
		View ptz = video.ptzSetView;
		int[] buttons = { R.id.ptz_left, R.id.ptz_right, R.id.ptz_up, R.id.ptz_down, R.id.ptz_center,
				R.id.ptz_horizontal_patrol_start, R.id.ptz_horizontal_patrol_stop, R.id.ptz_vertical_patrol_start,
				R.id.ptz_vertical_patrol_stop, R.id.ptz_path_patrol_start, R.id.ptz_path_patrol_stop, R.id.ptz_set,
				R.id.ptz_go };
		// Every PTZ button is pressed once, with a wait after each.
		for (int b : buttons) {
			ptz.findViewById(b).performClick();
			Host.waitFor(() -> true);
		}
		ptz.findViewById(R.id.ptz_add).performClick();
		// ptz_add steps the preset number shown to 2.
		assertEquals("2", ((TextView) ptz.findViewById(R.id.ptz_positon)).getText().toString());
		// one command at a time
		Host.waitFor(() -> cam.ptzControl(0, 0) == 0);
		// ptzControl returns 0 once it accepts a command, and a call made straight after gets
		// ERROR_BAD_STATUS.
		assertEquals(Ipcamera.ERROR_BAD_STATUS, cam.ptzControl(0, 0));
		video.ptzSetWindow.dismiss();

		video.findViewById(R.id.bottom_picpara_setting).performClick();
		((SeekBar) video.picparamView.findViewById(R.id.bar_bri)).setProgress(200);
		((CheckBox) video.picparamView.findViewById(R.id.cb_mirror)).setChecked(true);
		video.picparamWindow.dismiss();
		// A one-element array lets the lambda store the reply, since a lambda cannot assign an
		// outer local.
		String[] reply = new String[1];
		// The test takes over the camera's listener to read GET_PARAMETERS_RESULT and hands it
		// back to the screen once the reply is checked.
		cam.attachListener(m -> {
			if (m.what == Ipcamera.GET_PARAMETERS_RESULT) {
				reply[0] = new String((byte[]) m.obj);
			}
		});
		cam.getParams(null, 0);
		Host.waitFor(() -> reply[0] != null);
		// Parameters arrive as key=value pairs, each ended by a NUL character.
		assertTrue(reply[0], reply[0].contains("brightness=200\0"));
		// the stored flip is kept when the mirror is turned on
		assertTrue(reply[0], reply[0].contains("flip=3\0"));
		cam.attachListener(video);

		// model 0: the stream popup
		video.findViewById(R.id.bottom_videopara_setting).performClick();
		ViewGroup streams = (ViewGroup) video.video2SetView;
		((RadioButton) streams.findViewById(R.id.stream2)).setChecked(true);
		// Checking the stream 2 radio sets the camera's stream at once, and the video returns to
		// PLAYING.
		assertEquals(2, cam.stream);
		Host.waitFor(() -> cam.video_status == Ipcamera.PLAYING);
		// one step up from the camera's 100 ms
		streams.findViewById(R.id.add).performClick();
		assertEquals(200, cam.buffer_time);
		assertEquals("200", ((TextView) streams.findViewById(R.id.audio_buffer)).getText().toString());
		video.video2paramWindow.dismiss();

		// Recording and a snapshot run together, each leaving one file; Back then stops talk and
		// video.
		video.findViewById(R.id.bottom_record).performClick();
		toast(video, R.string.start_record);
		video.findViewById(R.id.bottom_takepic).performClick();
		Host.waitFor(() -> saved(".jpg").length == 1 && saved(".avi").length == 1);
		video.findViewById(R.id.bottom_talk).performClick();
		Host.waitFor(() -> cam.speak_status == Ipcamera.PLAYING);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Ipcamera.DISCONNECTED, cam.speak_status);
		assertEquals(Ipcamera.DISCONNECTED, cam.video_status);
	}

	@Test
	public void otherModelsChooseAResolutionFromTheCamerasProperties() {
		Ipcamera garden = Host.addConnected(app, "VSTC100002", "admin", "garden1");
		// The second camera is model 1, and its choices are radio buttons in video1SetView built
		// from its capability bits.
		assertEquals(1, garden.model);
		// a capability bit past the table's last entry is not a resolution
		garden.props.resolution_capability |= 1 << ConstantValue.RESOLUTION_TABLE.length;
		VideoActivity1 video = Robolectric.buildActivity(VideoActivity1.class,
				new Intent(app, VideoActivity1.class).putExtra("position", 1)).setup().get();
		video.findViewById(R.id.bottom_videopara_setting).performClick();
		ViewGroup choices = (ViewGroup) video.video1SetView.findViewById(R.id.videoStreamGroup);
		// resolution_capability 7: bits 1 and 2
		assertEquals(2, choices.getChildCount());
		assertEquals(ConstantValue.RESOLUTION_TABLE[2], ((RadioButton) choices.getChildAt(1)).getText().toString());
		((RadioButton) choices.getChildAt(1)).setChecked(true);
		// Picking a choice writes its table index into params.resolution, here 2.
		assertEquals(2, garden.params.resolution);
		// chosen before the camera's parameters have come
		garden.params = null;
		((RadioButton) choices.getChildAt(0)).setChecked(true);
		// With params null the choice is still sent; fetching the parameters afterwards shows
		// resolution 1.
		garden.getParams(null, 0);
		Host.waitFor(() -> garden.params != null);
		assertEquals(1, garden.params.resolution);
	}

	@Test
	public void theConnectingScreenConnectsThenOpensItsTargetOrShowsTheFailure() {
		// Disconnected first, so the connecting screen makes the connection itself.
		cam.stopConnect();
		CamConnectingActivity connecting = Robolectric.buildActivity(CamConnectingActivity.class,
				new Intent(app, CamConnectingActivity.class).putExtra("intent", 22).putExtra("position", 0)).setup().get();
		// An array lets the poll lambda keep the intent it read.
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// With intent extra 22 the screen opens MeixinVideo once connected and its tip reads
		// connected.
		assertEquals(MeixinVideo.class.getName(), next[0].getComponent().getClassName());
		assertEquals(connecting.getString(R.string.connected_status),
				((TextView) connecting.findViewById(R.id.tip)).getText().toString());

		cam.stopConnect();
		// A wrong password makes the screen show the retry button and a fail tip ending in the
		// auth error text.
		cam.pwd = "wrong";
		CamConnectingActivity failing = Robolectric.buildActivity(CamConnectingActivity.class,
				new Intent(app, CamConnectingActivity.class).putExtra("intent", 22).putExtra("position", 0)).setup().get();
		View retry = failing.findViewById(R.id.btn_recon);
		Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) failing.findViewById(R.id.connecting_fail_tip)).getText().toString()
				.endsWith("Wrong user name or password"));
		// The title's back button closes the screen.
		failing.findViewById(R.id.connect_title_back).performClick();
		assertTrue(failing.isFinishing());
	}
}
