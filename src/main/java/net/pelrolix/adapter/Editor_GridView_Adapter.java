/*
 * Serves nine colour swatches as plain ImageViews of one fixed square size, and the position given
 * at construction picks the swatch that shows its highlighted drawable. The two drawable arrays
 * match by index, and their length gives the cell count. The selected position is fixed for the
 * adapter's life, so a new highlight needs a new adapter or direct changes to the cells'
 * backgrounds.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.pelrolix.R;

/**
 * The 9 colour cells of the text and pen panels (red, orange, yellow, green, blue, purple, pink,
 * white, black). The cell at selectedPos shows its "_on" background; 9 means none is selected.
 */
public class Editor_GridView_Adapter extends BaseAdapter {

	/**
	 * Index i of colorImg and index i of colorImg_on are the same colour, so both arrays must keep
	 * the same order and length.
	 */
	private int[] colorImg = { R.drawable.edit_color_red, R.drawable.edit_color_orange,
			R.drawable.edit_color_yellow, R.drawable.edit_color_green, R.drawable.edit_color_blue, R.drawable.edit_color_purple,
			R.drawable.edit_color_pink, R.drawable.edit_color_white, R.drawable.edit_color_black };
	private int[] colorImg_on = { R.drawable.edit_color_red_on, R.drawable.edit_color_orange_on,
			R.drawable.edit_color_yellow_on, R.drawable.edit_color_green_on, R.drawable.edit_color_blue_on, R.drawable.edit_color_purple_on,
			R.drawable.edit_color_pink_on, R.drawable.edit_color_white_on, R.drawable.edit_color_black_on };

	private Context mContext;
	private int mCellSize;
	/**
	 * Any value outside 0..8, such as 9, highlights nothing, because no position equals it.
	 */
	private int mSelectedPos;

	/**
	 * Cell side in pixels is 36 times the density, truncated. Density 2.0 gives 72 and density 1.5
	 * gives 54.
	 */
	public Editor_GridView_Adapter(Context context, DisplayMetrics metrics, int selectedPos) {
		mContext = context;
		// 셀 한 변은 36dp
		mCellSize = (int) (36 * metrics.density);
		mSelectedPos = selectedPos;
	}

	@Override
	public int getCount() {
		return colorImg.length;
	}

	@Override
	public Object getItem(int position) {
		return colorImg[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only ImageViews are ever made here, so a recycled view can be cast back to one.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
		}
		// The background is set on every bind, so a recycled cell drops a highlight it had at
		// another position.
		cell.setBackgroundResource(position == mSelectedPos ? colorImg_on[position] : colorImg[position]);
		return cell;
	}
}
