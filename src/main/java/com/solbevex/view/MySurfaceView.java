/*
 * A SurfaceView for video that registers itself as its own surface callback, paints each newly
 * created surface gray, and resizes itself through setVideoLayout. The caller picks portrait or
 * landscape. One screen dimension fills the view, and the other follows from an aspect ratio read
 * as height over width, with 3:4 used when the ratio is not positive. The computed size is kept in
 * mSurfaceWidth and mSurfaceHeight and written to the view's layout params.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.solbevex.log.MyLog;

/**
 * 视频播放SurfaceView
 * 
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	String TAG = "MySurfaceView------------>";
	public float mVideoAspectRatio;
	public int mSurfaceWidth;
	public int mSurfaceHeight;
	

	/**
	 * 竖屏
	 */
	public static final int PORT_LAYOUT=0;
	
	/**
     * 全屏
     */
    public static final int LAND_LAYOUT=1;

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
		MyLog.p(TAG+"MySurfaceView");
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySurfaceView(Context context) {
		super(context);
		initVideoView(context);
	
	}

	/**
	 * Both constructor paths run this. It registers the view as the holder callback so that
	 * surfaceCreated is called, and it requests focus so the view can take key and touch focus.
	 */
	private void initVideoView(Context context) {
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setVideoLayout(int layoutType,float aspectRatio) {
		MyLog.p(TAG + "aspectRatio=" + aspectRatio);
		if(aspectRatio>0){
			MyLog.p(TAG + "> 0" + aspectRatio);	
		}else{
			MyLog.p(TAG + "aspectRatio <0");
		}

		DisplayMetrics disp = getResources().getDisplayMetrics();
		MyLog.p(TAG + "disp=" + disp);

		ViewGroup.LayoutParams lp = getLayoutParams();
		// Any other layoutType leaves the size unchanged but still reapplies the current params.
		switch (layoutType) {
		case PORT_LAYOUT:
			mSurfaceWidth = disp.widthPixels;
			lp.width = mSurfaceWidth;
			// 未指定宽高比时默认按4:3计算
			mSurfaceHeight =(int)(mSurfaceWidth*(aspectRatio > 0? aspectRatio:(double)3/4));
			lp.height = mSurfaceHeight;

			break;
		case LAND_LAYOUT:
			mSurfaceHeight = disp.heightPixels;
			lp.height = mSurfaceHeight;
			
			
			// Width is height divided by the same ratio. A 1080-pixel-high screen with no ratio
			// gives 1080 / 0.75 = 1440, which can be wider than the screen.
			mSurfaceWidth = (int) (mSurfaceHeight/(aspectRatio > 0? aspectRatio:(double)3/4));
			lp.width = mSurfaceWidth;
			
			break;
		}
		MyLog.p(TAG + "lp.height=" + lp.height + "\tlp.width=" + lp.width);
		setLayoutParams(lp);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MyLog.p(TAG + ("surfaceCreated"));
		// Locks the whole surface, fills it with the system dark gray and posts it, so the view
		// shows gray until something else draws.
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(getResources().getColor(android.R.color.darker_gray));
		holder.unlockCanvasAndPost(canvas);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		MyLog.p(TAG + "surfaceChanged mSurfaceWidth=" + width + "mSurfaceHeight=" + height);
		
	

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		
	}

}
