package edu.evmenex.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import edu.evmenex.lib.common.AppNet;
import edu.evmenex.lib.model.ChatMessage;
import edu.evmenex.lib.util.HttpRequestUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: start the app as Android does, reach its screens, wait for replies. */
final class Screens {

	static StartUpActivity start() {
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Starts the server stand-in on a free port and points the app at it. */
	static HttpServer server() throws IOException {
		HttpServer http = server.LibraryServer.start(0);
		HttpRequestUtil.serverUrl = "http://localhost:" + http.getAddress().getPort() + "/";
		return http;
	}

	/** Taps a menu row and returns the screen it shows. */
	static <T> T open(StartUpActivity activity, int row, Class<T> screen) {
		activity.findViewById(row).performClick();
		idle();
		return child(activity, screen);
	}

	@SuppressWarnings("deprecation")
	static <T> T child(StartUpActivity activity, Class<T> screen) {
		return screen.cast(activity.getLocalActivityManager().getActivity(screen.getName()));
	}

	/**
	 * Takes the next activity a screen started for a result and hands that screen the given result
	 * as Android does (through the ActivityGroup, by the screen's id). Robolectric's own
	 * receiveResult loses which child asked.
	 */
	static Intent answer(StartUpActivity activity, Class<?> screen, int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
				ClassParameter.from(String.class, screen.getName()), ClassParameter.from(int.class, request.requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		idle();
		return request.intent;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background tasks run. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The chat rows as "name: text", read from the row views. */
	static List<String> chatRows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.chatting_item_username)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.chatting_item_chatcontent)).getText());
		}
		return rows;
	}

	/** The drawer's books as "name| press", read from the row views. */
	static List<String> bookRows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.book_list);
		List<String> books = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			books.add(((TextView) row.findViewById(R.id.book_list_item_name)).getText() + "| "
					+ ((TextView) row.findViewById(R.id.book_list_item_press)).getText());
		}
		return books;
	}

	/** The texts of the stored chat record, oldest first. */
	static List<String> storedTexts() {
		List<String> stored = new ArrayList<String>();
		for (ChatMessage message : AppNet.readChatRecord()) {
			stored.add(message.getText());
		}
		return stored;
	}
}
