/*
 * Robolectric tests, run with the test server that WithServer provides, for book search from the
 * menu's search dialog and for teaching 小图 an answer. Each search types a name, confirms, and
 * waits for the chat's loading footer to hide before the tests check the book list views and rows.
 */
package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookTeachTest extends WithServer {

	/** The menu's search row, a name typed into the dialog, OK; waits for the answer. */
	private void search(String name) {
		app.findViewById(R.id.menu_search_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.alert_dialog_text)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final View progress = chat.findViewById(R.id.foot_pull_to_load_progress);
		// The wait ends once the loading footer is GONE, which this test takes as the sign that
		// the answer has been shown.
		Screens.waitUntil(() -> progress.getVisibility() == View.GONE);
	}

	private static String text(ChatActivity chat, int id) {
		return ((TextView) chat.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFromChatListsTheMatchingBooks() {
		search("Java");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_books_list).getVisibility());
		// Only the prefix is checked, so the port and the rest of the link may vary.
		assertTrue(text(chat, R.id.book_list_link), text(chat, R.id.book_list_link).startsWith("http://localhost:"));
		assertEquals("找到 2 本书", text(chat, R.id.book_list_num));
		List<String> expected = new ArrayList<String>();
		// Rows are compared exactly, including the trailing space these expected rows end with.
		expected.add("Java编程思想 | 埃克尔 机械工业出版社 2007 TP312JA/E11 ");
		expected.add("Java核心技术 卷I | 霍斯特曼 机械工业出版社 2016 TP312JA/H75 ");
		assertEquals(expected, Screens.bookRows(chat));
	}

	@Test
	public void searchFromTeachSwitchesToChatAndLists() {
		Screens.open(app, R.id.menu_teach_layout, TeachActivity.class);
		search("数据库");
		// A search started on the teach screen must put the chat screen's decor view as the first
		// child of sliding_body, so the chat is what shows.
		ViewGroup body = (ViewGroup) app.findViewById(R.id.sliding_body);
		assertSame(chat.getWindow().getDecorView(), body.getChildAt(0));
		assertEquals(2, Screens.bookRows(chat).size());
		assertTrue(Screens.bookRows(chat).get(0).startsWith("数据库系统概念 |"));
	}

	@Test
	public void aNameWithNoMatchShowsTheServersLine() {
		search("不存在的书");
		assertEquals("没有找到与“不存在的书”相关的书。", text(chat, R.id.book_list_link));
		assertEquals("", text(chat, R.id.book_list_num));
		assertEquals(0, Screens.bookRows(chat).size());

		// A second search with nothing typed in the new dialog must add exactly one toast to the
		// count taken before the click.
		final int toasts = ShadowToast.shownToastCount();
		app.findViewById(R.id.menu_search_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("请输入书籍信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTaughtAnswerIsGivenInChat() {
		TeachActivity teach = Screens.open(app, R.id.menu_teach_layout, TeachActivity.class);
		EditText question = (EditText) teach.findViewById(R.id.teach_question);
		EditText answer = (EditText) teach.findViewById(R.id.teach_answer);
		question.setText("图书馆几点开门");
		answer.setText("早八点");
		final int toasts = ShadowToast.shownToastCount();
		teach.findViewById(R.id.teach_done).performClick();
		Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("我学会了：图书馆几点开门", ShadowToast.getTextOfLatestToast());
		// Joining both fields gives an empty string only when question and answer were both
		// cleared.
		assertEquals("", question.getText().toString() + answer.getText());

		Screens.open(app, R.id.menu_chat_layout, ChatActivity.class);
		send(chat, "图书馆几点开门");
		List<String> rows = Screens.chatRows(chat);
		// The taught answer must be the last row, given as 小图's reply to the same question text.
		assertEquals("小图: 早八点", rows.get(rows.size() - 1));
	}

	@Test
	public void anEmptyTeachFieldToasts() {
		TeachActivity teach = Screens.open(app, R.id.menu_teach_layout, TeachActivity.class);
		((EditText) teach.findViewById(R.id.teach_question)).setText("图书馆几点开门");
		// No wait is needed: the missing answer is caught on the click, and its toast is checked
		// at once.
		teach.findViewById(R.id.teach_done).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
	}
}
