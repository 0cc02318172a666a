/*
 * Shows one thumbnail per theme of the given list, loaded through MkCache into each row's image
 * view. A tap writes that theme's code into the shared registration config and then starts the
 * registration screen through the fragment. Because the fragment starts it, the result comes back
 * to the fragment's onActivityResult rather than to the activity's.
 */
package net.pelrolix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import soldelix.apiclass.MkCache;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.ThemeClass;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.AdminBasicThemeRegActivity;
import net.pelrolix.fragment.AdminEduListFragment;

/**
 * Thumbnails of the basic themes of one category, for a GridView of AdminEduListFragment.
 * A tap stores the theme code in the RegConf and opens AdminBasicThemeRegActivity (extras
 * theme_title, theme_desc) for the fragment's result (request 1300; result 1301 finishes the list screen).
 */
public class BasicEduAdapter extends BaseAdapter {
	/**
	 * Request code that the fragment matches in its onActivityResult.
	 */
	private static final int REQ_BASIC_REG = 1300;

	AdminEduListFragment mFragment;
	ArrayList<ThemeClass> mThemes;
	LayoutInflater mInflater;

	public BasicEduAdapter(AdminEduListFragment fragment, ArrayList<ThemeClass> themes) {
		mFragment = fragment;
		mThemes = themes;
		// The inflater comes from the fragment's activity at construction, so the fragment must
		// already be attached when this adapter is built.
		mInflater = LayoutInflater.from(fragment.getActivity());
	}

	@Override
	public int getCount() {
		return mThemes.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and a layout is inflated only when the grid has none to give.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_theme_thumb, parent, false);
		}
		ImageView iv_edu_thum = (ImageView) convertView.findViewById(R.id.iv_edu_thum);
		MkCache.getMkCahceInstance(mFragment.getActivity()).load(mThemes.get(position).getThemeThumb()).into(iv_edu_thum);

		// The listener is set again on every bind, so a recycled row opens the theme at its
		// current position and not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The theme code goes into the shared config before launch, because the extras
				// carry only the title and the description.
				PelrolixConfig.instance().getGlobalRC().g_theme_code = mThemes.get(position).getThemeCode();
				Intent intent = new Intent(mFragment.getActivity(), AdminBasicThemeRegActivity.class);
				intent.putExtra("theme_title", mThemes.get(position).getThemeName());
				intent.putExtra("theme_desc", mThemes.get(position).getThemeDesc());
				mFragment.startActivityForResult(intent, REQ_BASIC_REG);
			}
		});
		return convertView;
	}
}
