package edu.evmenex.lib;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Starts the app as Android does and chats through its real chat screen, printing the chat rows.
 * Run: mvn test -Dtest=StartApp -Dsay="你好|help" (with the server stand-in running). The
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		StartUpActivity app = Screens.start();
		final ChatActivity chat = Screens.child(app, ChatActivity.class);
		print(Screens.chatRows(chat));
		for (String message : System.getProperty("say", "").split("\\|")) {
			if (message.trim().isEmpty()) {
				continue;
			}
			int toasts = ShadowToast.shownToastCount();
			WithServer.send(chat, message);
			System.out.println("--- " + message);
			print(Screens.chatRows(chat));
			if (chat.findViewById(R.id.chat_books_list).getVisibility() == View.VISIBLE) {
				System.out.println("(drawer) " + ((TextView) chat.findViewById(R.id.book_list_link)).getText());
				System.out.println("(drawer) " + ((TextView) chat.findViewById(R.id.book_list_num)).getText());
				for (String book : Screens.bookRows(chat)) {
					System.out.println("(drawer) " + book);
				}
			}
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private static void print(List<String> rows) {
		for (String row : rows) {
			System.out.println(row);
		}
	}
}
