package com.solbevex.notification;

/** Names the observer's method that a notification calls. */
public class NSSelector {
	/**
	 * Must name a public method of the target taking one NSNotification; it is looked up on every
	 * post.
	 */
	public final String name;

	public NSSelector(String name) {
		this.name = name;
	}
}
