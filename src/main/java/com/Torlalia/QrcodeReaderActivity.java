/*
 * Scans QR codes from the camera preview and hands the first decoded text to CamAddSaveActivity.
 * onResume opens the camera and registers for frames. surfaceCreated attaches the preview surface
 * and starts the preview. onPreviewFrame decodes each frame through YLuminanceSource, and onPause
 * releases the camera. Frames without a readable code are dropped until one decodes.
 */
package com.Torlalia;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

/**
 * Reads a camera's QR code from the back camera's preview and opens the save screen with it.
 */
@SuppressWarnings("deprecation")
public class QrcodeReaderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	MyApplication app;
	SurfaceView previewView;
	Camera camera;
	QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrreader);
		app = (MyApplication) getApplication();
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns the first back-facing camera, or null when there is none, and
			// throws RuntimeException when the camera can't be opened; both cases end in the toast
			// below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			CamUtils.showShortToast(this, getString(R.string.cam_qrread_fail));
			return;
		}
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Frames stop first, then the preview, then the camera is released. The field is
			// cleared so that surfaceCreated and a later onPause see no stale camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			MyLog.e("QrcodeReaderActivity", "preview: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text;
		try {
			// decode throws when the frame holds no readable code; that frame is ignored and the
			// next one is tried.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new YLuminanceSource(data, size.width, size.height))));
			text = result.getText();
		} catch (Exception e) {
			return;
		}
		// Clearing the callback keeps frames already on their way from starting the save screen a
		// second time.
		cam.setPreviewCallback(null);
		app.addActivity(this);
		Intent i = new Intent(this, CamAddSaveActivity.class);
		i.putExtra("munual_add", true);
		i.putExtra("content", text);
		startActivity(i);
		finish();
	}

	/** The luminance (Y) plane at the start of a preview frame. */
	static class YLuminanceSource extends LuminanceSource {
		private final byte[] yuv;

		/**
		 * Keeps the frame array as given; width*height is the length of the Y plane at its start.
		 */
		YLuminanceSource(byte[] yuv, int width, int height) {
			super(width, height);
			this.yuv = yuv;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			if (row == null || row.length < getWidth()) {
				row = new byte[getWidth()];
			}
			// Row y starts at byte y*width; for example, with width 640, row 2 copies bytes 1280
			// to 1919.
			System.arraycopy(yuv, y * getWidth(), row, 0, getWidth());
			return row;
		}

		@Override
		public byte[] getMatrix() {
			// Only the first width*height bytes are copied; the chroma bytes after them are never
			// read.
			byte[] matrix = new byte[getWidth() * getHeight()];
			System.arraycopy(yuv, 0, matrix, 0, matrix.length);
			return matrix;
		}
	}
}
