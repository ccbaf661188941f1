/*
 * Drives the start screen's sliding menu. Each row swaps the single view in the body for the
 * chosen child screen and marks its own row. Back first moves from the body to the menu and then
 * asks to quit, and Exit stores the chat only when confirmed. For the menu view, screen 0 is the
 * menu and screen 1 is the body.
 */
package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets a freshly started app.
	 */
	private final StartUpActivity app = Screens.start();
	private final SlidingMenuView menu = (SlidingMenuView) app.findViewById(R.id.sliding_menu_view);

	/** Slides the menu in with the shown screen's menu button, then taps a row. */
	private void open(Class<? extends Activity> shown, int row, Class<? extends Activity> screen) {
		Screens.child(app, shown).findViewById(R.id.menuBtn).performClick();
		// The shown screen's menu button slides the menu into view.
		assertEquals(0, menu.getCurrentScreen());
		app.findViewById(row).performClick();
		Screens.idle();
		assertEquals(1, menu.getCurrentScreen());
		ViewGroup body = (ViewGroup) app.findViewById(R.id.sliding_body);
		// Exactly one child means the previous screen's view was removed when the new one was
		// added.
		assertEquals(1, body.getChildCount());
		assertSame(Screens.child(app, screen).getWindow().getDecorView(), body.getChildAt(0));
		// The tapped row gets the selected background. Rows left behind lose theirs, as the null
		// checks in the test show.
		assertEquals(R.drawable.menu_item_bg_sel, shadowOf(app.findViewById(row).getBackground()).getCreatedFromResId());
	}

	@Test
	public void menuRowsSwitchTheBodyAndMarkTheirRow() {
		open(ChatActivity.class, R.id.menu_teach_layout, TeachActivity.class);
		assertNull(app.findViewById(R.id.menu_chat_layout).getBackground());
		open(TeachActivity.class, R.id.menu_history_layout, ChatRecordActivity.class);
		open(ChatRecordActivity.class, R.id.menu_setting_layout, SettingsActivity.class);
		assertNull(app.findViewById(R.id.menu_history_layout).getBackground());
		ChatActivity chat = Screens.child(app, ChatActivity.class);
		open(SettingsActivity.class, R.id.menu_chat_layout, ChatActivity.class);
		// Coming back to chat reuses the same ChatActivity instance, so its messages survive the
		// round trip.
		assertSame(chat, Screens.child(app, ChatActivity.class));

		// the open screen's row only slides the menu away
		menu.scrollLeft();
		app.findViewById(R.id.menu_chat_layout).performClick();
		// Tapping the already open screen's row only returns to the body.
		assertEquals(1, menu.getCurrentScreen());
		assertSame(chat, Screens.child(app, ChatActivity.class));
	}

	private void back() {
		// Only a key-down event is sent; idling lets any work it posts run before the checks.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.idle();
	}

	@Test
	public void backOnTheBodyShowsTheMenuAndOnTheMenuAsksToExit() {
		back();
		assertEquals(0, menu.getCurrentScreen());
		// The first Back only shows the menu, so no dialog may exist yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.quit_desc),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void exitConfirmedStoresTheChatAndFinishes() {
		app.findViewById(R.id.menu_logout_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(app::isFinishing);

		List<String> shown = new ArrayList<String>();
		for (ChatMessage message : Screens.child(app, ChatActivity.class).getCurrentChatMessage()) {
			shown.add(message.getText());
		}
		// The stored texts must equal the shown ones exactly, in the same order, including the
		// welcome messages.
		assertEquals(shown, Screens.storedTexts());
	}

	@Test
	public void exitCancelledStays() {
		app.findViewById(R.id.menu_logout_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(dialog.isShowing());
		assertFalse(app.isFinishing());
		// Cancelling leaves the record empty, so nothing is stored before Exit is confirmed.
		assertTrue(AppNet.readChatRecord().isEmpty());
	}
}
