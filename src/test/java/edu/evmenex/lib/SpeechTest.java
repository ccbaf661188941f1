package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends WithServer {

	private static List<String> spoken() {
		// Only the most recently created instance is read, so after a restart the counts cover the
		// new app's instance.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** Taps Settings' voice row, then goes back to chat; returns the row's label. */
	private String toggleReadOut() {
		SettingsActivity settings = Screens.open(app, R.id.menu_setting_layout, SettingsActivity.class);
		settings.findViewById(R.id.settings_voice).performClick();
		// Returns the row's state and action texts joined by "/", so each call shows which way the
		// switch went.
		String label = ((TextView) settings.findViewById(R.id.is_read_text_view)).getText() + "/"
				+ ((TextView) settings.findViewById(R.id.is_read_out_text)).getText();
		Screens.open(app, R.id.menu_chat_layout, ChatActivity.class);
		return label;
	}

	@Test
	public void readOutOnSpeaksRepliesAndOffDoesNot() {
		send(chat, "help");
		// Read-out starts off, so the first reply is not spoken.
		assertEquals(0, spoken().size());

		// The first tap turns read-out on: the label shows the on state and offers to turn it off.
		assertEquals(chat.getString(R.string.is_read_out) + "/" + chat.getString(R.string.not_read_out), toggleReadOut());
		send(chat, "你好");
		List<String> rows = Screens.chatRows(chat);
		// The spoken text is the last row without its sender prefix, which is the reply alone.
		assertEquals(Arrays.asList(rows.get(rows.size() - 1).substring("小图: ".length())), spoken());

		assertEquals(chat.getString(R.string.is_not_read_out) + "/" + chat.getString(R.string.read_out), toggleReadOut());
		send(chat, "help");
		// With read-out off again, the count stays at the one reply spoken earlier.
		assertEquals(1, spoken().size());
	}

	@Test
	public void readOutStaysOnWhenSettingsIsOpenedAfterARestart() {
		toggleReadOut();
		StartUpActivity again = Screens.start();
		SettingsActivity settings = Screens.open(again, R.id.menu_setting_layout, SettingsActivity.class);
		// The on setting outlives the restart, and the new chat screen speaks its reply.
		assertEquals(chat.getString(R.string.is_read_out), ((TextView) settings.findViewById(R.id.is_read_text_view)).getText().toString());
		send(Screens.open(again, R.id.menu_chat_layout, ChatActivity.class), "你好");
		assertEquals(1, spoken().size());
	}

	@Test
	public void tappingABubbleSpeaksIt() {
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		// Child 1 is the second welcome bubble, matching index 1 of the welcome array.
		list.getChildAt(1).findViewById(R.id.chatting_item_chatcontent).performClick();
		assertEquals(chat.getResources().getStringArray(R.array.welcome_message)[1], spoken().get(0));
	}

	private EditText pressVoice(String typed) {
		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		input.setText(typed);
		chat.findViewById(R.id.chat_voice).performClick();
		return input;
	}

	@Test
	public void theRecognizersFirstResultIsAppended() {
		EditText input = pressVoice("我想借");
		Intent data = new Intent();
		data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Java", "加瓦")));
		Intent request = Screens.answer(app, ChatActivity.class, Activity.RESULT_OK, data);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		// Only the first candidate is used, and it is appended to the typed text rather than
		// replacing it.
		assertEquals("我想借Java", input.getText().toString());
	}

	private static Bundle heard(String... texts) {
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
		return results;
	}

	@Test
	public void withoutARecognizerTheDialogTakesOver() {
		// With activity checks on, starting an intent that nothing resolves fails, so the voice
		// button falls back to the in-screen recognizer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		EditText input = pressVoice("");
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("你好", "。"));
		Screens.idle();
		// The first result is taken and the second, "。", is dropped.
		assertEquals("你好", input.getText().toString());

		chat.findViewById(R.id.chat_voice).performClick();
		// An empty result list leads to the toast below.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard());
		Screens.idle();
		assertEquals("亲，无法识别，请重新说一遍", ShadowToast.getTextOfLatestToast());
		// A failed recognition leaves the earlier input unchanged.
		assertEquals("你好", input.getText().toString());
	}
}
