/*
 * Shows stored ChatMessage entries, such as the list AppNet.readChatRecord returns, with one
 * chat_record_item row each holding name, date and text. The list is held by reference, and
 * positions serve as ids.
 */
package edu.evmenex.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.evmenex.lib.R;
import edu.evmenex.lib.model.ChatMessage;

import java.util.List;

/**
 * The stored chat history: who, when and what.
 */
public class ChatRecordListAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatMessage> messages;

	public ChatRecordListAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call sets all three fields, so a recycled row never keeps text from the message it held
	 * before. There is no view holder, so the three lookups run every time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_record_item, null);
		}
		ChatMessage message = messages.get(position);
		((TextView) convertView.findViewById(R.id.chat_record_item_username)).setText(message.getName());
		((TextView) convertView.findViewById(R.id.chat_record_item_sendtime)).setText(message.getDate());
		((TextView) convertView.findViewById(R.id.chat_record_item_chatcontent)).setText(message.getText());
		return convertView;
	}
}
