/*
 * Immutable menu entry made of a title, an action id and an icon; the constructor loads the icon
 * drawable from its resource id once.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One entry of a QuickAction menu. */
public class ActionItem {
	private final Drawable icon;
	private final String title;
	private final int actionId;

	public ActionItem(Context context, String title, int actionId, int iconRes) {
		this.title = title;
		this.actionId = actionId;
		this.icon = context.getResources().getDrawable(iconRes);
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public int getActionId() {
		return actionId;
	}
}
