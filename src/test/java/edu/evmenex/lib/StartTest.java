/*
 * Starting the app shows the chat screen as the sliding body, screen 1. It holds exactly three
 * rows, each sent by "小图", carrying the three welcome messages from resources in order.
 */
package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsChatWithThreeWelcomeMessages() {
		StartUpActivity app = Screens.start();

		SlidingMenuView menu = (SlidingMenuView) app.findViewById(R.id.sliding_menu_view);
		assertEquals(1, menu.getCurrentScreen());
		ViewGroup body = (ViewGroup) app.findViewById(R.id.sliding_body);
		ChatActivity chat = Screens.child(app, ChatActivity.class);
		assertEquals(chat.getWindow().getDecorView(), body.getChildAt(0));
		String[] welcome = app.getResources().getStringArray(R.array.welcome_message);
		assertEquals(Arrays.asList("小图: " + welcome[0], "小图: " + welcome[1], "小图: " + welcome[2]),
				Screens.chatRows(chat));
	}
}
