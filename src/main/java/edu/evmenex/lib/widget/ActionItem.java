package edu.evmenex.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionList: an icon and a title.
 */
public class ActionItem {
	private final Drawable icon;
	private String title;

	public ActionItem(Context context, Drawable icon, int type) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
