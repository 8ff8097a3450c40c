package com.solbevex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the home bar out of sight or back in and keeps the end state: down in portrait
 * (IN/OUT), to the side in landscape (IN2/OUT2).
 */
public class HomeBtnAnimation {
	public static void startAnimationIN(View view, int durationMillis) {
		slide(view, 0, 0, 1, 0, durationMillis);
	}

	public static void startAnimationOUT(View view, int durationMillis) {
		slide(view, 0, 0, 0, 1, durationMillis);
	}

	public static void startAnimationIN2(View view, int durationMillis) {
		slide(view, 1, 0, 0, 0, durationMillis);
	}

	public static void startAnimationOUT2(View view, int durationMillis) {
		slide(view, 0, 1, 0, 0, durationMillis);
	}

	/**
	 * Values are fractions of the view's own size, so 1 is one full width or height away.
	 * Fill-after keeps the end position drawn, but the layout position and touch area don't move.
	 */
	private static void slide(View view, float fromX, float toX, float fromY, float toY, int durationMillis) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF,
				toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(durationMillis);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
