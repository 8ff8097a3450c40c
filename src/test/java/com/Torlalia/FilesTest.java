/*
 * Checks the SD-card recording list and its remote playback, the files tab, one camera's saved
 * files and the local video player. setUp registers two cameras: the one with recordings is at
 * position 1, the one without at position 0. events builds the recording screen and waits until it
 * has either an adapter or the no-file tip. save writes pictures and videos into the camera's
 * folder under SOSOCAM_PATH, which the files screens count and list, and choose clicks an entry in
 * the quick-action popup that a row's more button opened.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Torlalia.host.Host;
import com.Torlalia.host.HostRunner;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.utils.ConstantValue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J27–J31: SD-card recordings, their playback, the saved files and the video player. */
@RunWith(HostRunner.class)
public class FilesTest {
	MyApplication app;
	Ipcamera garden;
	Ipcamera hall;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// the camera with the SD card is second in the list
		garden = Host.addConnected(app, "VSTC100002", "admin", "garden1");
		hall = Host.addConnected(app, "VSTC100001", "admin", "admin123");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Either outcome of loading ends the wait, a filled expandable list or the visible no-file
	 * tip, so callers check which one they got.
	 */
	private TFCardActivity events(int position) {
		TFCardActivity events = Robolectric.buildActivity(TFCardActivity.class,
				new Intent(app, TFCardActivity.class).putExtra("position", position)).setup().get();
		ExpandableListView list = (ExpandableListView) events.findViewById(R.id.filelist);
		Host.waitFor(() -> list.getExpandableListAdapter() != null
				|| events.findViewById(R.id.no_file_tip).getVisibility() == View.VISIBLE);
		return events;
	}

	/** The day label the list gives a recording that many days old. */
	private String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		// Moved back before the branch, though only the weekday and date branches read it.
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		if (daysAgo == 0) {
			return app.getString(R.string.today);
		} else if (daysAgo == 1) {
			return app.getString(R.string.yesterday);
		} else if (daysAgo < 7) {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and indexes week_days directly.
			return app.getResources().getStringArray(R.array.week_days)[c.get(Calendar.DAY_OF_WEEK)];
		}
		// Calendar months count from 0, hence the +1; the label is month-day without zero padding.
		return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Matched by title text; every matching entry is clicked.
	 */
	private static void choose(View menuRoot, String title) {
		ViewGroup items = (ViewGroup) menuRoot.findViewById(R.id.layout_quickaction);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (text(items.getChildAt(i), R.id.tv_title).equals(title)) {
				items.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void recordingsAreGroupedByDayNewestFirstAndOpenOrDelete() {
		// Position 1 is the camera with recordings.
		TFCardActivity events = events(1);
		ExpandableListView list = (ExpandableListView) events.findViewById(R.id.filelist);
		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			groups.add(adapter.getGroup(g).toString());
		}
		// the year turning inside the last 20 days changes the labels; the rules below hold within a year
		if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 20) {
			// Four day groups, newest first: today, yesterday, the weekday four days back and a
			// month-day label for twenty days back.
			assertEquals(List.of(day(0), day(1), day(4), day(20)), groups);
		}
		View newest = adapter.getChildView(0, 0, false, null, list);
		TFFileBean a = (TFFileBean) adapter.getChild(0, 0);
		assertEquals("rec_a.avi", a.name);
		// start_time is in seconds, so it is multiplied by 1000 for Date; the row's name is that
		// moment as HH:mm:ss in the local zone.
		assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(a.start_time * 1000L)), text(newest, R.id.file_name));
		// Size and length are formatted text: 512KB here and 3M in the next group, one minute here
		// and five minutes there.
		assertEquals("512KB", text(newest, R.id.file_size));
		assertEquals("00:01:00", text(newest, R.id.file_time));
		assertEquals("Motion", text(newest, R.id.alarm_type));
		View second = adapter.getChildView(1, 0, false, null, list);
		assertEquals("3M", text(second, R.id.file_size));
		assertEquals("00:05:00", text(second, R.id.file_time));
		// Several alarm causes are joined with a comma, and a recording with none shows No alarm.
		assertEquals("Motion,Sound", text(second, R.id.alarm_type));
		assertEquals("No alarm", text(adapter.getChildView(2, 0, false, null, list), R.id.alarm_type));

		Host.started();
		// A child's flat list position comes from its packed group and child index; the click
		// opens playback for camera 1 with the file passed as a serializable extra.
		list.performItemClick(newest, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent play = Host.started();
		assertEquals(TFCardVideoView.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("position", -1));
		assertEquals("rec_a.avi", ((TFFileBean) play.getSerializableExtra("tf_file")).name);

		// the menu's Open plays the recording of this camera too
		newest.findViewById(R.id.camlist_item_more).performClick();
		choose(events.window.getContentView(), events.getString(R.string.item_open));
		assertEquals(1, Host.started().getIntExtra("position", -1));

		newest.findViewById(R.id.camlist_item_more).performClick();
		choose(events.window.getContentView(), events.getString(R.string.item_delete));
		// Deleting the newest recording reloads the list into a new adapter; its day group drops
		// out, leaving three groups headed by rec_b.avi.
		Host.waitFor(() -> list.getExpandableListAdapter() != adapter && list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("rec_b.avi", ((TFFileBean) list.getExpandableListAdapter().getChild(0, 0)).name);
	}

	@Test
	public void aCameraWithoutRecordingsShowsTheTip() throws Exception {
		// Position 0 has no recordings, so the tip shows.
		TFCardActivity events = events(0);
		assertEquals(View.VISIBLE, events.findViewById(R.id.no_file_tip).getVisibility());

		// a camera that answers with text, not JSON
		HttpServer text = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		text.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("Error: unknown request".getBytes());
			ex.close();
		});
		text.start();
		// Pointing the camera's port at this server makes the next events screen read plain text,
		// which must also end in the tip.
		garden.port = text.getAddress().getPort();
		try {
			assertEquals(View.VISIBLE, events(0).findViewById(R.id.no_file_tip).getVisibility());
		} finally {
			// Stopped with no delay in finally so the server goes away even when the assertion
			// fails.
			text.stop(0);
		}
	}

	@Test
	public void playbackShowsItsStatusAndStopsOnBack() throws Exception {
		TFFileBean file = new TFFileBean();
		// Only the name is set; the screen plays rec_b.avi from camera position 1.
		file.name = "rec_b.avi";
		TFCardVideoView view = Robolectric.buildActivity(TFCardVideoView.class,
				new Intent(app, TFCardVideoView.class).putExtra("position", 1).putExtra("tf_file", file)).setup().get();
		TextView status = (TextView) view.findViewById(R.id.video_status);
		// Once frames arrive, the status line begins with the frame size.
		Host.waitFor(() -> status.getText().toString().startsWith("160 * 120"));
		view.findViewById(R.id.bottom_listen).performClick();
		TextView audio = (TextView) view.findViewById(R.id.audio_status);
		Host.waitFor(() -> audio.getText().toString().contains(view.getString(R.string.audio_package)));
		view.findViewById(R.id.bottom_takepic).performClick();
		assertEquals(view.getString(R.string.snapshot_ok), ShadowToast.getTextOfLatestToast());
		// list returns null until the camera's folder exists, so the wait ends once the snapshot
		// has created it.
		Host.waitFor(() -> new File(ConstantValue.SOSOCAM_PATH + "VSTC100001").list() != null);

		// The first press sets the camera's play_record_status to PLAYING; after the second the
		// status line shows the playing text and the screen stays open.
		view.findViewById(R.id.bottom_video).performClick();
		assertEquals(Ipcamera.PLAYING, hall.play_record_status);
		view.findViewById(R.id.bottom_video).performClick();
		Host.waitFor(() -> status.getText().toString().equals(view.getString(R.string.playing)));
		assertFalse(view.isFinishing());

		// Back finishes the screen and turns the camera's audio off.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinishing());
		assertEquals(Ipcamera.DISCONNECTED, hall.audio_status);
	}

	@Test
	public void anUnknownRecordingShowsTheFailureDialog() {
		TFFileBean file = new TFFileBean();
		file.name = "gone.avi";
		TFCardVideoView view = Robolectric.buildActivity(TFCardVideoView.class,
				new Intent(app, TFCardVideoView.class).putExtra("position", 1).putExtra("tf_file", file)).setup().get();
		// the latest dialog is the loading one until the failure arrives
		Host.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
				.startsWith(view.getString(R.string.loading_fail)));
		// Once the failure dialog is the latest one, its positive button must close the screen;
		// String.valueOf in the wait above turns a missing title into text so the poll cannot
		// throw.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		assertTrue(view.isFinishing());
	}

	/**
	 * Creates the camera's folder if needed; .jpg names get a real 32x24 JPEG at quality 80 and
	 * any other name 2048 zero bytes, so 2KB. try-with-resources closes the stream before the file
	 * is returned.
	 */
	private static File save(String name) throws Exception {
		File dir = new File(ConstantValue.SOSOCAM_PATH + "VSTC100001");
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (name.endsWith(".jpg")) {
				Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			} else {
				out.write(new byte[2048]);
			}
		}
		return f;
	}

	@Test
	public void theFilesTabCountsOpensAndDeletesEachCamerasFiles() throws Exception {
		// One picture and two videos, since .avi and .3gp are both counted as video.
		save("20260101120000.jpg");
		save("20260101120100.avi");
		save("20260101120200.3gp");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the files tab makes CamFileListActivity the current embedded activity.
		main.findViewById(R.id.main_layout_file).performClick();
		CamFileListActivity files = (CamFileListActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) files.findViewById(R.id.filelist);
		// Row 1 is the camera whose folder holds the files; each count is shown between tabs
		// inside brackets.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("VSTC100001", text(row, R.id.camlist_item_id));
		assertEquals("(\t1\t)", text(row, R.id.pic_file_num));
		assertEquals("(\t2\t)", text(row, R.id.video_file_num));

		// Row 0's camera has no files, so a tap only toasts.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(files.getString(R.string.no_file_tip), ShadowToast.getTextOfLatestToast());
		Host.started();
		// A camera with files opens CamFilesActivity, keyed by camera id rather than position.
		list.performItemClick(row, 1, 1);
		Intent open = Host.started();
		assertEquals(CamFilesActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("VSTC100001", open.getStringExtra("id"));

		// Delete in the row menu empties the camera's whole folder, and a rebuilt row shows a
		// video count of 0.
		row.findViewById(R.id.camlist_item_more).performClick();
		choose(files.window.getContentView(), files.getString(R.string.item_delete));
		assertEquals(0, new File(ConstantValue.SOSOCAM_PATH + "VSTC100001").list().length);
		assertEquals("(\t0\t)", text(list.getAdapter().getView(1, null, list), R.id.video_file_num));
	}

	@Test
	public void aCamerasFilesOpenInTheViewerOrThePlayerAndDelete() throws Exception {
		File picture = save("20260101120000.jpg");
		File video = save("20260101120100.avi");
		CamFilesActivity files = Robolectric.buildActivity(CamFilesActivity.class,
				new Intent(app, CamFilesActivity.class).putExtra("id", "VSTC100001")).setup().get();
		ListView list = (ListView) files.findViewById(R.id.filelist);
		assertEquals(2, list.getAdapter().getCount());
		// The adapter's order of the two files is not fixed, so the picture's index is found by
		// comparing File objects.
		int pictureAt = ((File) list.getAdapter().getItem(0)).equals(picture) ? 0 : 1;
		View pictureRow = list.getAdapter().getView(pictureAt, null, list);
		assertEquals("20260101120000.jpg", text(pictureRow, R.id.file_name));
		// Size is whole kilobytes by integer division; a 1500-byte file would show 1KB.
		assertEquals(picture.length() / 1024 + "KB", text(pictureRow, R.id.file_size));

		Host.started();
		list.performItemClick(pictureRow, pictureAt, pictureAt);
		Intent viewer = Host.started();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/*", viewer.getType());
		assertEquals("file://" + picture.getAbsolutePath(), viewer.getData().toString());
		list.performItemClick(list.getAdapter().getView(1 - pictureAt, null, list), 1 - pictureAt, 1 - pictureAt);
		Intent player = Host.started();
		assertEquals(MyVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), player.getStringExtra("path"));

		pictureRow.findViewById(R.id.camlist_item_more).performClick();
		choose(files.window.getContentView(), files.getString(R.string.item_delete));
		// Deleting removes the file from disk and its row from the list.
		assertFalse(picture.exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void thePlayerPlaysTheFileOrShowsItsError() throws Exception {
		File video = save("20260101120100.avi");
		Activity player = Robolectric.buildActivity(MyVideoPlayer.class,
				new Intent(app, MyVideoPlayer.class).putExtra("path", video.getAbsolutePath())).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.surface_view);
		// The player passes the path straight to its VideoView.
		assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
		// Either the VideoView reports playing or its shadow has recorded a start.
		assertTrue(view.isPlaying() || shadowOf(view).getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START);

		// The error listener is called directly with no MediaPlayer; MEDIA_ERROR_UNKNOWN must give
		// the unknown-error text, and the positive button closes the player.
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.vitamio_videoview_error_title), shadowOf(dialog).getTitle().toString());
		assertEquals(player.getString(R.string.vitamio_videoview_error_text_unknown), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		assertTrue(player.isFinishing());
	}
}
