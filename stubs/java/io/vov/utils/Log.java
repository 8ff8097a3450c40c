/* Stand-in for the video player library's log helper (io.vov.utils.Log): hands on to android.util.Log. */
package io.vov.utils;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
