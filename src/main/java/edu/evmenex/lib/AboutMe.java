package edu.evmenex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * About page, opened from Settings: the app's about text and its copyright, in a plain view built
 * here.
 */
public class AboutMe extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		TextView about = new TextView(this);
		about.setText(R.string.about);
		layout.addView(about);

		TextView copyRight = new TextView(this);
		copyRight.setText(R.string.copy_right);
		layout.addView(copyRight);

		setContentView(layout);
	}
}
