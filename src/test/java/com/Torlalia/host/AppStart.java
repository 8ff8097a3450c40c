package com.Torlalia.host;

import android.app.Activity;
import android.content.Intent;

import com.Torlalia.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app as Android does, MyApplication from the manifest and
 * then the launcher activity, prints what the screen shows and saves its picture under target/.
 */
@RunWith(HostRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		Host.waitFor(() -> true);
		System.out.println("=== " + screen.getClass().getSimpleName() + " shows:");
		for (String text : Host.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		System.out.println("=== screenshot: " + Host.screenshot(screen, "start").getAbsolutePath());
	}
}
