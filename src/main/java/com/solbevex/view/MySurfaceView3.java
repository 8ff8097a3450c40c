/*
 * Surface view that draws each bitmap passed to setBitmap straight onto its surface and keeps the
 * last one for getBitmap.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.solbevex.camlib.Ipcamera;

/** Video surface of a camera: keeps the newest frame and draws it scaled onto the surface. */
public class MySurfaceView3 extends MySurfaceView {
	private Ipcamera camera;
	private Bitmap bitmap;

	public MySurfaceView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCamera(Ipcamera camera) {
		this.camera = camera;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
		Canvas canvas = getHolder().lockCanvas();
		// lockCanvas returns null while the surface isn't ready; the bitmap is still kept, just
		// not drawn.
		if (canvas == null) {
			return;
		}
		// A null source rect takes the whole bitmap and stretches it over the canvas; for example,
		// 640x360 drawn onto 1080x1920 loses its aspect ratio.
		canvas.drawBitmap(b, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		getHolder().unlockCanvasAndPost(canvas);
	}
}
