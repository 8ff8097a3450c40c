package com.Torlalia.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host glue: Robolectric's activity shadow answers getParent() only from its own field, so an
 * activity that LocalActivityManager embeds (the tabs of MainActivity) lost the parent Android
 * gives it.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
	@RealObject
	private Activity hosted;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(hosted, "mParent");
	}
}
