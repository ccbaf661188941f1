/*
 * Each call to show builds a ListView of the added ActionItem entries inside a focusable
 * PopupWindow that drops below the anchor. Items are kept in the order they were added, and that
 * order fixes the position passed to the listener.
 */
package edu.evmenex.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup at an anchor view that lists action items. A click on an item reports its position,
 * counted from 1, and closes the popup.
 */
public class QuickActionList {

	public interface OnListClickListener {
		void onQuickActionListClicked(View contentView, int position);
	}

	private final View mAnchor;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnListClickListener mListener;

	public QuickActionList(View anchor, int type) {
		mAnchor = anchor;
	}

	public void addActionItem(ActionItem item) {
		mItems.add(item);
	}

	public void clearActionItem() {
		mItems.clear();
	}

	public void setOnListClickListener(OnListClickListener listener) {
		mListener = listener;
	}

	public void show() {
		final Context context = mAnchor.getContext();
		ListView list = new ListView(context);
		list.setBackgroundColor(0xFFFFFFFF);
		// Resource 0 is never inflated, because getView is overridden to build a fresh TextView
		// row with the item's icon on the left and its title.
		list.setAdapter(new ArrayAdapter<ActionItem>(context, 0, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = new TextView(context);
				row.setPadding(16, 16, 16, 16);
				row.setTextColor(0xFF000000);
				row.setCompoundDrawablePadding(8);
				row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), null, null, null);
				row.setText(getItem(position).getTitle());
				return row;
			}
		});
		final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Setting a background drawable together with outside-touchable lets a touch outside the
		// list dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popup.setOutsideTouchable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the listener runs, and the 0-based list position
				// is shifted by one, so the third item arrives as 3.
				popup.dismiss();
				if (mListener != null) {
					mListener.onQuickActionListClicked(view, position + 1);
				}
			}
		});
		popup.showAsDropDown(mAnchor);
	}
}
