/*
 * Robolectric tests of the chat screen with WithServer's test server: a message and its reply, the
 * toasts for blank input, no network and a stopped server, the help drawer, and the copy, delete
 * and clear actions on a bubble. Rows are read through Screens.chatRows as name, colon and text.
 */
package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends WithServer {

	/**
	 * back counts from the end: 1 is the last row and 2 the one before it.
	 */
	private String last(int back) {
		List<String> rows = Screens.chatRows(chat);
		return rows.get(rows.size() - back);
	}

	@Test
	public void aMessageGetsTheServersReply() {
		send(chat, "你好");
		// The chat holds 3 rows before sending, as the blank-send test also expects; the sent line
		// and the reply make 5.
		assertEquals(5, Screens.chatRows(chat).size());
		assertEquals("我: 你好", last(2));
		assertTrue(last(1), last(1).startsWith("小图: “你好”我还不会回答"));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_message)).getText().toString());
	}

	@Test
	public void blankOfflineAndServerDownEachToast() {
		send(chat, "   ");
		assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Screens.chatRows(chat).size());

		ConnectivityManager manager = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		// With no active network, ConnectionDetector reports false, so the send stops before any
		// request is made.
		shadowOf(manager).setActiveNetworkInfo(null);
		send(chat, "你好");
		assertEquals(chat.getString(R.string.unable_connect_to_internet), ShadowToast.getTextOfLatestToast());

		shadowOf(manager).setActiveNetworkInfo(connected);
		// With the server stopped, HttpRequestUtil.postUTF8 gets no reply and returns null, which
		// leads to the error toast.
		server.stop(0);
		send(chat, "你好");
		assertEquals("请求出现错误了=.=", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHelpDrawersFirstItemSendsHelp() {
		chat.findViewById(R.id.chat_menu_search_book).performClick();
		Screens.idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_books_list).getVisibility());
		ListView list = (ListView) chat.findViewById(R.id.book_list);
		String[] help = chat.getResources().getStringArray(R.array.help_message);
		assertEquals(help.length, list.getCount());

		final int rows = Screens.chatRows(chat).size();
		// A row built fresh by getView gets the adapter's click listener when it is inflated, so
		// clicking it runs the same handler as a real row. The help line and its reply make the
		// two new rows.
		list.getAdapter().getView(0, null, list).performClick();
		Screens.waitUntil(() -> Screens.chatRows(chat).size() == rows + 2);
		assertEquals("我: help", last(2));
		assertTrue(last(1), last(1).contains("book 书名"));
	}

	private void longPressAndChoose(int row, int item) {
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		list.getChildAt(row).findViewById(R.id.chatting_item_chatcontent).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView actions = (ListView) popup.getContentView();
		assertEquals(3, actions.getCount());
		// item is 0-based here, and QuickActionList passes item + 1, so 0, 1 and 2 pick copy,
		// delete and clear.
		actions.performItemClick(actions.getAdapter().getView(item, null, actions), item, item);
		Screens.idle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void bubbleActionsCopyDeleteAndClear() {
		List<String> before = Screens.chatRows(chat);
		longPressAndChoose(1, 0);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// Row 1 is one of 小图's rows, and the clipboard holds only its text, without the name
		// prefix.
		assertEquals(before.get(1).substring("小图: ".length()), clipboard.getText().toString());

		longPressAndChoose(1, 1);
		assertEquals(Arrays.asList(before.get(0), before.get(2)), Screens.chatRows(chat));

		// After the delete, 2 rows are left, and clear from row 0 removes them all.
		longPressAndChoose(0, 2);
		assertEquals(0, Screens.chatRows(chat).size());
	}
}
