package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.evmenex.lib.common.AppNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends WithServer {

	/**
	 * JUnit runs WithServer's setup first, so the server and app already exist here. Each send
	 * waits for its reply before the next one goes out.
	 */
	@Before
	public void chatTwice() {
		send(chat, "你好");
		send(chat, "help");
	}

	/** Opens History from the menu and waits for its list. */
	private ListView openHistory() {
		ChatRecordActivity history = Screens.open(app, R.id.menu_history_layout, ChatRecordActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.chat_record_listview);
		// Four rows means the two messages each followed by its reply, which is why row 0 holds
		// the first message and row 2 the second. The list fills in the background, so the main
		// looper is run until the count is reached.
		Screens.waitUntil(() -> list.getAdapter() != null && list.getCount() == 4);
		return list;
	}

	private static int count(String text) {
		return Collections.frequency(Screens.storedTexts(), text);
	}

	@Test
	public void historyListsTheChatOnceAndExitAddsNoCopy() {
		ListView list = openHistory();
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("我", ((TextView) first.findViewById(R.id.chat_record_item_username)).getText().toString());
		assertEquals("你好", ((TextView) first.findViewById(R.id.chat_record_item_chatcontent)).getText().toString());
		// Accepts a four-digit year, then one or more digits for each of month, day, hour and
		// minute.
		assertTrue(((TextView) first.findViewById(R.id.chat_record_item_sendtime)).getText().toString()
				.matches("\\d{4}-\\d+-\\d+ \\d+:\\d+"));
		View third = list.getAdapter().getView(2, null, list);
		assertEquals("help", ((TextView) third.findViewById(R.id.chat_record_item_chatcontent)).getText().toString());

		app.findViewById(R.id.menu_logout_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(app::isFinishing);
		// One copy of each text shows that opening History before Exit stored nothing twice. The 7
		// records are the three welcome messages plus the four rows of the two exchanges.
		assertEquals(1, count("你好"));
		assertEquals(1, count("help"));
		assertEquals(7, AppNet.readChatRecord().size());
	}

	@Test
	public void historysClearButtonEmptiesStoreAndList() {
		ListView list = openHistory();
		Screens.child(app, ChatRecordActivity.class).findViewById(R.id.record_done).performClick();
		// The clear button removes the adapter itself, not only its rows.
		assertNull(list.getAdapter());
		assertEquals(0, AppNet.readChatRecord().size());
	}

	@Test
	public void settingsClearHistoryAsksFirst() {
		openHistory();
		SettingsActivity settings = Screens.open(app, R.id.menu_setting_layout, SettingsActivity.class);

		settings.findViewById(R.id.settings_clear_history).performClick();
		// Cancel must leave all four records, so that the later drop to zero can only come from
		// the confirmed clear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals(4, AppNet.readChatRecord().size());

		settings.findViewById(R.id.settings_clear_history).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(0, AppNet.readChatRecord().size());
	}
}
