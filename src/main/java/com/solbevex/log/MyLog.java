/*
 * p prints String.valueOf of any object, so null prints "null"; e passes tag and message to
 * Android's error log.
 */
package com.solbevex.log;

import android.util.Log;

public class MyLog {
	public static void p(Object o) {
		System.out.println(String.valueOf(o));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
