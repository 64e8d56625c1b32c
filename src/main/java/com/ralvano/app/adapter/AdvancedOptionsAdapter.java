/*
 * Lists every genre name from AppState.genreLocations as check boxes, sorted alphabetically once
 * at construction. Checking a box records the genre's name and location in the public filters map,
 * and every change hands the whole map to the FilterListener. Genres added to AppState later
 * appear only in a new adapter.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.item.GenreItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The genre check list of the advanced search: every genre name seen in the catalogue, sorted.
 */
public class AdvancedOptionsAdapter extends BaseAdapter {

	/**
	 * A sorted snapshot of the genre names taken in the constructor.
	 */
	public ArrayList<String> options;
	/**
	 * Checked genre name -> location.
	 */
	public HashMap<String, String> filters = new HashMap<String, String>();
	private FilterListener listener;

	public AdvancedOptionsAdapter(FilterListener listener) {
		this.listener = listener;
		options = new ArrayList<String>(AppState.genreLocations.keySet());
		Collections.sort(options);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) AppState.getMainActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final String name = options.get(position);
		// The checked state comes from filters, so a row that is rebuilt after scrolling keeps its
		// tick.
		GenreItem item = new GenreItem(name, AppState.genreLocations.get(name),
				filters.containsKey(name));
		// A new view is built on each call; convertView is not reused.
		convertView = item.createView(mInflater, parent, null);
		item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					filters.put(name, AppState.genreLocations.get(name));
				else
					filters.remove(name);
				// The same map instance is passed each time. AnimeListAdapter.setFilters stores
				// that reference, so it sees later changes too.
				listener.onFiltersChanged(filters);
			}
		});

		return convertView;
	}

}
