/*
 * Shows a static help page whose menu button toggles the sliding menu: screen 0 scrolls right and
 * any other screen scrolls left. The sliding view is supplied after creation through
 * setSlidingMenuView, as SettingsActivity.help does. It must be set before the button is pressed.
 */
package edu.evmenex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class HelpActivity extends Activity {
    private SlidingMenuView slidingMenuView;
    private ImageView mMenuBtn;
    private final static String TAG = HelpActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        mMenuBtn = (ImageView) findViewById(R.id.menuBtn);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.updateMenuBtn();
            }
        });

    }

    public void updateMenuBtn() {
        if (slidingMenuView.getCurrentScreen() == 0) {
            slidingMenuView.scrollRight();
        } else {
            slidingMenuView.scrollLeft();
        }
    }

    public void setSlidingMenuView(SlidingMenuView slidingMenuView) {
        this.slidingMenuView = slidingMenuView;
    }
}
