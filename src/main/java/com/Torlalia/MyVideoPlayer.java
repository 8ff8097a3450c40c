/*
 * Full-screen video playback screen. onCreate wires the layout's VideoView with playback controls
 * and with this activity as its error listener, then starts the path passed as the "path" extra.
 * On a playback error, onError shows a dialog that only its button can close, and that button ends
 * the activity.
 */
package com.Torlalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the saved video file named by the "path" extra. */
public class MyVideoPlayer extends Activity implements MediaPlayer.OnErrorListener {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vitamio_videoview);
		videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(this);
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only the not-valid-for-progressive-playback code gets its own message; every other code
		// shows the unknown-error text.
		int text = (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK)
				? R.string.vitamio_videoview_error_text_invalid_progressive_playback
				: R.string.vitamio_videoview_error_text_unknown;
		new AlertDialog.Builder(this).setTitle(R.string.vitamio_videoview_error_title).setMessage(text)
				.setPositiveButton(R.string.vitamio_videoview_error_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		return true;
	}
}
