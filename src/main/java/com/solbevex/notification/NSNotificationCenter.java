/*
 * Process-wide notification hub reached through defaultCenter(). addObserver stores the target,
 * the method name, a name filter and an object filter. postNotification collects the matching
 * observers under the lock, then calls each one's method by reflection outside it.
 */
package com.solbevex.notification;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps observers by notification name; a posted notification calls each matching observer's
 * selector method with the NSNotification.
 */
public class NSNotificationCenter {
	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	private static class Observer {
		Object target;
		NSSelector selector;
		String name;
		Object object;
	}

	private final List<Observer> observers = new ArrayList<Observer>();

	public static NSNotificationCenter defaultCenter() {
		return defaultCenter;
	}

	public synchronized void addObserver(Object target, NSSelector selector, String name, Object object) {
		Observer o = new Observer();
		o.target = target;
		o.selector = selector;
		o.name = name;
		o.object = object;
		observers.add(o);
	}

	public void postNotification(String name, Object object) {
		List<Observer> matching = new ArrayList<Observer>();
		synchronized (this) {
			for (Observer o : observers) {
				// A null name or null object matches anything, and objects match by identity; for
				// example, an observer added with name "x" and object null is called for every
				// post of "x".
				if ((o.name == null || o.name.equals(name)) && (o.object == null || o.object == object)) {
					matching.add(o);
				}
			}
		}
		NSNotification note = new NSNotification(name, object);
		for (Observer o : matching) {
			try {
				// getMethod finds only a public method taking exactly one NSNotification. A
				// missing method, or one that throws, becomes a RuntimeException that also skips
				// the remaining observers.
				Method m = o.target.getClass().getMethod(o.selector.name, NSNotification.class);
				m.invoke(o.target, note);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
