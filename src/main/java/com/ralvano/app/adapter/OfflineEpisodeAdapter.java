/*
 * Shows downloaded episodes in a filterable list whose rows come from download items cached in
 * AppState.offlineDownloads. Filtering matches names ignoring case, putting prefix matches first
 * and substring matches after them. It can also drop watched episodes by a database lookup keyed
 * by the current anime. Results replace visibleEpisodes while allEpisodes stays the source. Unlike
 * the online episode list, this adapter builds no playlist and sets no click handler on its rows.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.item.OfflineEpisodeDownloadItem;
import com.ralvano.app.common.AppState;

import java.util.ArrayList;
import java.util.List;

public class OfflineEpisodeAdapter extends BaseAdapter implements Filterable {

	/**
	 * The source list for every filter run; it is never reassigned after construction.
	 */
	public ArrayList<EpisodeProduct> allEpisodes;
	/**
	 * Starts as the same object as allEpisodes; each filter run swaps in a new list.
	 */
	public ArrayList<EpisodeProduct> visibleEpisodes;
	private boolean includeWatched = true;

	public OfflineEpisodeAdapter(ArrayList<EpisodeProduct> products) {
		this.allEpisodes = products;
		this.visibleEpisodes = products;
	}

	/**
	 * Throws for a position outside the visible list, because it calls ArrayList.get directly.
	 */
	public EpisodeProduct getEpisode(int pos) {
		return visibleEpisodes.get(pos);
	}

	@Override
	public int getCount() {
		if (visibleEpisodes == null)
			return 0;
		else
			return visibleEpisodes.size();
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				constraint = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				AppDatabase mDatabase = new AppDatabase(
						AppState.getMainActivity());
				List<EpisodeProduct> filteredList = new ArrayList<EpisodeProduct>();

				if (constraint != null) {
					List<EpisodeProduct> notPrefixed = new ArrayList<EpisodeProduct>();
					List<EpisodeProduct> matches = new ArrayList<EpisodeProduct>();

					// An empty query keeps every episode, except watched ones when includeWatched
					// is false.
					if (constraint.toString().length() != 0) {

						// prefix matches first, then matches anywhere in the name
						for (EpisodeProduct episode : allEpisodes) {
							// Only names that do not start with the query go to notPrefixed. A
							// prefix hit that is excluded as watched is therefore not retried in
							// the substring pass.
							if (episode.getName().toLowerCase()
									.startsWith(constraint.toString())) {
								if (includeWatched
										|| mDatabase.findWatched(
												AnimeDetailFragment.animeKey,
												episode.getName()) == null) {
									matches.add(episode);
								}
							} else {
								notPrefixed.add(episode);
							}
						}

						for (EpisodeProduct episode : notPrefixed) {
							if (episode.getName().toLowerCase()
									.contains(constraint.toString())
									&& (includeWatched
											|| mDatabase.findWatched(
													AnimeDetailFragment.animeKey,
													episode.getName()) == null)) {
								matches.add(episode);
							}
						}
					} else {
						for (EpisodeProduct episode : allEpisodes) {
							if (includeWatched
									|| mDatabase.findWatched(
											AnimeDetailFragment.animeKey,
											episode.getName()) == null) {
								matches.add(episode);
							}
						}
					}
					results.values = matches;
					results.count = matches.size();
				} else {
					for (EpisodeProduct episode : allEpisodes) {
						if (includeWatched
								|| mDatabase.findWatched(
										AnimeDetailFragment.animeKey,
										episode.getName()) == null) {
							filteredList.add(episode);
						}
					}
					results.values = filteredList;
					results.count = filteredList.size();
				}

				// The database is opened for each run and closed before the results are returned.
				if (mDatabase != null)
					mDatabase.close();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				visibleEpisodes = (ArrayList<EpisodeProduct>) results.values;
				notifyDataSetChanged();

			}
		};

		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getEpisode(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) AppState.getMainActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final EpisodeProduct episode = getEpisode(position);

		try {
			// Download items are cached under AppState.md5Hex of the episode URL. Each item is
			// created once, with the position it had when first shown, and later calls reuse it
			// even if filtering has moved the row.
			String downloadKey = AppState.md5Hex(episode.getUrl());
			if (!AppState.offlineDownloads.containsKey(downloadKey)) {
				AppState.offlineDownloads.put(downloadKey,
						new OfflineEpisodeDownloadItem(episode, position));
			}

			convertView = AppState.offlineDownloads.get(downloadKey)
					.createView(mInflater, parent, null);

		} catch (Exception e) {
			// On failure the incoming convertView is returned as it is.
			e.printStackTrace();
		}

		return convertView;
	}
}
