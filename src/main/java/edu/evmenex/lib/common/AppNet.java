/*
 * Static state set up by init: the application context, used for preferences, and one SQLite
 * database whose record table holds chat messages. Saving works by object identity: the saved set
 * remembers which message objects were already inserted, so saving one growing list again adds
 * only its new entries. The database methods are synchronized on the class, so a save, a read and
 * a clear never overlap.
 */
package edu.evmenex.lib.common;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import edu.evmenex.lib.R;
import edu.evmenex.lib.StartUpActivity;
import edu.evmenex.lib.model.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * App-wide helpers shared by the screens: toasts, the exit prompt, the chat record store and the
 * read-out setting. init must run first; StartUpActivity calls it in onCreate.
 */
public class AppNet {
	private static final String PREFS = "settings";
	private static final String IS_READ = "is_read";

	private static Context appContext;
	private static SQLiteDatabase db;
	/** The messages already stored; the pause save and the exit save hand over the same objects. */
	private static final Set<ChatMessage> saved = Collections.newSetFromMap(new IdentityHashMap<ChatMessage, Boolean>());

	/**
	 * Keeps the application context so no activity is held. A second call closes the previous
	 * database before reopening it, and CREATE TABLE IF NOT EXISTS leaves the rows already stored
	 * in place.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		if (db != null) {
			db.close();
		}
		db = appContext.openOrCreateDatabase("chat_record.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, date TEXT, text TEXT, msg_type INTEGER)");
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Asks to confirm; OK stores the chat and finishes the app, cancel stays. */
	public static void exit(final StartUpActivity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.quit_desc)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.new SaveRecordTask().execute();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}

	/** Stores the messages that were not stored before. */
	public static synchronized void saveChatRecord(List<ChatMessage> messages) {
		for (ChatMessage message : new ArrayList<ChatMessage>(messages)) {
			// Set.add returns false for an object already in the set, so only first-seen messages
			// are inserted. Two distinct objects with equal fields are both stored, and the loop
			// runs over a copy of the caller's list.
			if (saved.add(message)) {
				ContentValues values = new ContentValues();
				values.put("name", message.getName());
				values.put("date", message.getDate());
				values.put("text", message.getText());
				// The boolean is stored as 1 or 0, and readChatRecord turns it back into a boolean
				// with == 1.
				values.put("msg_type", message.getMsgType() ? 1 : 0);
				db.insert("record", null, values);
			}
		}
	}

	/** All stored messages, oldest first. */
	public static synchronized List<ChatMessage> readChatRecord() {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		// Ordering by the autoincrement _id returns rows in insertion order. Cursor columns 0 to 3
		// follow this projection's order.
		Cursor cursor = db.query("record", new String[] {"name", "date", "text", "msg_type"}, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			ChatMessage message = new ChatMessage();
			message.setName(cursor.getString(0));
			message.setDate(cursor.getString(1));
			message.setText(cursor.getString(2));
			message.setMsgType(cursor.getInt(3) == 1);
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	public static synchronized void clearRecord() {
		db.delete("record", null, null);
	}

	public static boolean getIsRead() {
		return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(IS_READ, false);
	}

	public static void setIsRead(boolean isRead) {
		// commit writes synchronously, so getIsRead sees the new value at once. Until the value is
		// first set, getIsRead returns false.
		appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(IS_READ, isRead).commit();
	}

	public static void openUrl(String url, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
