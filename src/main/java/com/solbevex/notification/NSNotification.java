/*
 * Immutable pair of a notification name and the object posted with it, handed to each matching
 * observer.
 */
package com.solbevex.notification;

public class NSNotification {
	public final String name;
	public final Object object;

	public NSNotification(String name, Object object) {
		this.name = name;
		this.object = object;
	}
}
