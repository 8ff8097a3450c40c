/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.Torlalia;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.solbevex.activity.permission.JPUSH_MESSAGE";
	}
}
