/*
 * Robolectric tests that a tap on 小图's avatar starts AnimationActivity, and that this activity
 * finishes either when its animation ends or on a touch.
 */
package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	private AnimationActivity animation;

	/** Taps 小图's avatar in the first chat row and starts what it asks for. */
	@Before
	public void tapTheAvatar() {
		// Row 0 must be one of 小图's rows, because only those get an avatar click listener in
		// ChatMsgViewAdapter.
		StartUpActivity app = Screens.start();
		ListView list = (ListView) Screens.child(app, ChatActivity.class).findViewById(R.id.chat_listview);
		list.getChildAt(0).findViewById(R.id.chatting_item_avatar).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AnimationActivity.class.getName(), intent.getComponent().getClassName());
		animation = Robolectric.buildActivity(AnimationActivity.class, intent).setup().get();
	}

	@Test
	public void itClosesWhenTheAnimationEnds() {
		// CustomAnimDrawable posts its end callback on the main looper after the summed frame
		// durations, and idling advances that clock. At 300 ms, before the 900 ms end, nothing has
		// finished; after a further 900 ms, at 1200 ms in all, the end has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(animation.isFinishing());
		// each animation has three frames of 300 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(animation.isFinishing());
	}

	@Test
	public void aTouchClosesItAtOnce() {
		animation.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(animation.isFinishing());
	}
}
