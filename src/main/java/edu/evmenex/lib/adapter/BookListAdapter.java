/*
 * Binds each Book in a given list to a books_list_item row for a ListView, with its name and its
 * press text in two text views. The list is held by reference, not copied, and a row's position
 * doubles as its item id.
 */
package edu.evmenex.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.evmenex.lib.R;
import edu.evmenex.lib.model.Book;

import java.util.List;

/**
 * The books found by a search: name, then press (author, press, year and call number).
 */
public class BookListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Book> books;

	public BookListAdapter(Context context, List<Book> books) {
		this.context = context;
		this.books = books;
	}

	public int getCount() {
		return books.size();
	}

	public Object getItem(int position) {
		return books.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row still shows the last book it held, so both fields are set on every call.
	 * Inflating with a null parent means the row layout's own root layout params are not applied.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.books_list_item, null);
		}
		Book book = books.get(position);
		((TextView) convertView.findViewById(R.id.book_list_item_name)).setText(book.getName());
		((TextView) convertView.findViewById(R.id.book_list_item_press)).setText(book.getPress());
		return convertView;
	}
}
