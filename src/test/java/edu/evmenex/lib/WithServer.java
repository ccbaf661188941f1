package edu.evmenex.lib;

import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in on a free port, then the app on its chat screen. */
abstract class WithServer {

	protected HttpServer server;
	protected StartUpActivity app;
	protected ChatActivity chat;

	@Before
	public void startServerAndApp() throws Exception {
		server = Screens.server();
		app = Screens.start();
		chat = Screens.child(app, ChatActivity.class);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Types a message, presses Send, and waits for the request to end. */
	static void send(final ChatActivity chat, String text) {
		final int toasts = ShadowToast.shownToastCount();
		((EditText) chat.findViewById(R.id.chat_message)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
		final View progress = chat.findViewById(R.id.foot_pull_to_load_progress);
		Screens.waitUntil(() -> progress.getVisibility() == View.GONE || ShadowToast.shownToastCount() > toasts);
	}
}
