package edu.evmenex.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The on/off switch view type that SettingsActivity declares a field of.
 */
public class SlidButton extends View {

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
