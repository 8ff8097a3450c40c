/*
 * Opens the launcher's login screen, uses the enter button that needs no account, and checks that
 * MainActivity starts showing the camera list.
 */
package com.Torlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.Torlalia.host.HostRunner;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void launcherShowsLoginAndEnterWithoutAccountOpensCameraList() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertNotNull((EditText) login.findViewById(R.id.login_username));
		assertNotNull((EditText) login.findViewById(R.id.login_password));

		login.findViewById(R.id.enter_btn).performClick();
		// Read straight from the shadow with no wait, so the click must start MainActivity at
		// once.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The cast assumes CamListActivity is the tab shown by default.
		CamListActivity list = (CamListActivity) main.getLocalActivityManager().getCurrentActivity();
		assertNotNull((ListView) list.findViewById(R.id.camlist));
	}
}
