/*
 * Feeds the chat ListView from a list of ChatMessage, using the left layout when msgType is true
 * and the right one otherwise. Each bubble is wired to the hosting ChatActivity: a tap calls
 * speak, and a long press opens a QuickActionList whose chosen position goes to the clipboard, to
 * deleteMessage or to clearAllMessage. The context passed in must be that ChatActivity, because
 * every handler casts it.
 */
package edu.evmenex.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.evmenex.lib.AnimationActivity;
import edu.evmenex.lib.ChatActivity;
import edu.evmenex.lib.R;
import edu.evmenex.lib.model.ChatMessage;
import edu.evmenex.lib.widget.ActionItem;
import edu.evmenex.lib.widget.QuickActionList;

import java.util.List;

/**
 * The chat rows: 小图's messages on the left, mine on the right. A tap on a bubble reads it out,
 * a long press offers copy, delete and clear, and a tap on 小图's avatar plays an animation.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private final Context context;
	private List<ChatMessage> messages;

	public ChatMsgViewAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	/**
	 * Only swaps the backing list; the caller must call notifyDataSetChanged for the ListView to
	 * redraw.
	 */
	public void setMessage(List<ChatMessage> messages) {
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

	@Override
	public int getItemViewType(int position) {
		// These types follow the same choice as the layout in getView (0 left, 1 right), and
		// getViewTypeCount returns 2, so a recycled convertView comes from a row of the same side
		// and can be reused without inflating again.
		return messages.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage message = messages.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(message.getMsgType()
					? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, null);
		}
		((TextView) convertView.findViewById(R.id.chatting_item_username)).setText(message.getName());
		TextView content = (TextView) convertView.findViewById(R.id.chatting_item_chatcontent);
		content.setText(message.getText());

		// Listeners are set again on every call, because a recycled row still holds the ones made
		// for the message it showed before.
		content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((ChatActivity) context).speak(message.getText(), true);
			}
		});
		content.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showActionList(v, position, message.getText());
				return true;
			}
		});
		// Only left rows get an avatar listener. A recycled left row keeps its old one, which
		// starts the same activity.
		if (message.getMsgType()) {
			convertView.findViewById(R.id.chatting_item_avatar).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					context.startActivity(new Intent(context, AnimationActivity.class));
				}
			});
		}
		return convertView;
	}

	/** Copy, delete and clear, at positions 1 to 3. */
	private void showActionList(View anchor, final int position, final String text) {
		QuickActionList quickActionList = new QuickActionList(anchor, 0);

		ActionItem copyItem = new ActionItem(context, context.getResources().getDrawable(R.drawable.action_copy), 1);
		copyItem.setTitle("\u590d\u5236");
		quickActionList.addActionItem(copyItem);

		ActionItem deleteItem = new ActionItem(context, context.getResources().getDrawable(R.drawable.action_delete), 1);
		deleteItem.setTitle("\u5220\u9664");
		quickActionList.addActionItem(deleteItem);

		ActionItem clearItem = new ActionItem(context, context.getResources().getDrawable(R.drawable.action_clear), 1);
		clearItem.setTitle("\u6e05\u7a7a");
		quickActionList.addActionItem(clearItem);

		quickActionList.setOnListClickListener(new QuickActionList.OnListClickListener() {
			public void onQuickActionListClicked(View contentView, int clicked) {
				// QuickActionList counts positions from 1 in the order items were added, so 1, 2
				// and 3 match the three items added above. The captured position is the row's
				// index at the time of the long press.
				switch (clicked) {
				case 1:
					// CLIPBOARD_SERVICE returns android.content.ClipboardManager, a subclass of
					// this older type, so the cast holds.
					android.text.ClipboardManager clipboard =
							(android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
					break;
				case 2:
					((ChatActivity) context).deleteMessage(position);
					break;
				case 3:
					((ChatActivity) context).clearAllMessage();
					break;
				default:
					break;
				}
			}
		});
		quickActionList.show();
	}
}
