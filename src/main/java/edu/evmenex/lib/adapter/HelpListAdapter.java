/*
 * Lists plain strings in help_info_list_item rows and caches each row's text view in a ViewHolder
 * kept as the row's tag. The click listener is attached only when a row is inflated, so
 * setOnClickListener must run before the ListView first builds its rows.
 */
package edu.evmenex.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.evmenex.lib.R;

import java.util.List;

/**
 * The help drawer's rows. Each row carries its ViewHolder as its tag, and the click listener
 * given to the adapter.
 */
public class HelpListAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView tvStringName;
	}

	private final Context context;
	private final List<String> items;
	private OnClickListener onClickListener;

	public HelpListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only a newly inflated row gets the current listener. A reused row keeps the one it already
	 * has, and only its holder's text view is refilled with the string at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.help_info_list_item, null);
			holder = new ViewHolder();
			holder.tvStringName = (TextView) convertView.findViewById(R.id.help_info_list_item_text);
			convertView.setTag(holder);
			convertView.setOnClickListener(onClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvStringName.setText(items.get(position));
		return convertView;
	}
}
