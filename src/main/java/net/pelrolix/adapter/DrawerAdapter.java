package net.pelrolix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of the side drawer menu, one per string. The row layout (drawer_list_item1) is a
 * TextView that shows the string.
 */
public class DrawerAdapter extends ArrayAdapter<String> {

	/**
	 * rowLayout must have a TextView as its root, because no text view id is passed to
	 * ArrayAdapter.
	 */
	public DrawerAdapter(Context context, int rowLayout, String[] items) {
		super(context, rowLayout, items);
	}
}
