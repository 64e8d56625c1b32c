/*
 * Shows an anime's episodes in a filterable list and keeps a shared playback playlist in AppState
 * matched to the visible rows. The constructor and each notifyDataSetChanged call copy the visible
 * list into AppState.episodeList, then rebuild AppState.playlist and AppState.localFileFlags from
 * it. Filtering matches episode names and can also drop episodes the database records as watched;
 * it then swaps in the visible list and notifies. Tapping a row opens the video player with the
 * episode and its playlist index.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.ralvano.app.R;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.VideoPlayerFragment;
import com.ralvano.app.fragments.animeinfo.EpisodeListFragment;
import com.ralvano.app.fragments.item.EpisodeItem;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.common.AppState;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter2 extends BaseAdapter implements Filterable {

	/**
	 * episodes is the full list that the filter searches; visibleEpisodes is what the rows show,
	 * and it starts as the same list object.
	 */
	public ArrayList<EpisodeProduct> episodes, visibleEpisodes;
	/**
	 * When false, filtering removes episodes that the database has recorded as watched under the
	 * current AnimeDetailFragment.animeKey.
	 */
	private boolean includeWatched = true;

	public EpisodeAdapter2(ArrayList<EpisodeProduct> products) {
		this.episodes = products;
		visibleEpisodes = products;
		AppState.episodeList = products;
		buildPlaylist();
	}

	/**
	 * Walks AppState.episodeList from last to first, so playlist slot 0 holds the last entry. With
	 * three episodes, i=2 fills slot 0 and i=0 fills slot 2. localFileFlags is appended in the
	 * same order, so each flag's index matches its playlist slot.
	 */
	private void buildPlaylist() {
		if (AppState.episodeList != null) {
			MediaSource[] videoArray = new MediaSource[AppState.episodeList
					.size()];

			AppState.localFileFlags = new ArrayList<Boolean>();

			for (int i = AppState.episodeList.size() - 1; i >= 0; i--) {
				String pathURL;

				// this is not offline video
				if (AppState.episodeList.get(i).getPath().contains("google.com")) {
					pathURL = AppState.episodeList.get(i).getPath();
					AppState.localFileFlags.add(false);
				} else {
					// this is offline video: the store's local file for its access file, else its path
					String fileLocation = OfflineVideoStore.getInstance()
							.getLocalLocation(AppState.episodeList.get(i).getUrl());
					// When the offline store has no local file for the episode's URL, the
					// episode's own path is used as the file location.
					if (fileLocation == null)
						fileLocation = AppState.episodeList.get(i).getPath();
					pathURL = "file://" + fileLocation;
					AppState.localFileFlags.add(true);
				}

				Uri uri = Uri.parse(pathURL);
				MediaSource mediaSource = new ExtractorMediaSource(uri,
						AppState.getDataSourceFactory(),
						AppState.getExtractorsFactory(), null, null);
				// The slot index size - i - 1 mirrors the reversed walk, so the array is filled
				// from slot 0 upward.
				videoArray[AppState.episodeList.size() - i - 1] = mediaSource;
			}
			// Build a playlist
			AppState.playlist = new ConcatenatingMediaSource(videoArray);
		}
	}

	public void setIncludeWatched(boolean includeWatched) {
		this.includeWatched = includeWatched;
	}

	/**
	 * Returns null instead of throwing when pos falls outside the visible list; the exception is
	 * only printed.
	 */
	public EpisodeProduct getEpisode(int pos) {

		EpisodeProduct product = null;

		try {
			product = visibleEpisodes.get(pos);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return product;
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

			@SuppressWarnings("unchecked")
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

					// An empty query keeps every episode, subject only to the watched rule.
					if (constraint.toString().length() != 0) {

						// prefix matches first, then matches anywhere in the name
						for (EpisodeProduct episode : episodes) {
							// Given the query "ep", a name "Ep 1" matches here in the first pass,
							// while "Deep" goes to notPrefixed and is added in the second pass,
							// after all prefix hits. A prefix hit that is dropped as watched is
							// never retried in the second pass.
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
						for (EpisodeProduct episode : episodes) {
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
					for (EpisodeProduct episode : episodes) {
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

				// The database is opened for each filtering run and closed before the results go
				// back to the filter.
				if (mDatabase != null)
					mDatabase.close();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Only the visible list is replaced; episodes keeps the full set, so later queries
				// search everything again.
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

		// getEpisode can return null here for an out-of-range position.
		final EpisodeProduct episode = getEpisode(position);
		String episodeUrl = episode.getUrl();

		try {
			// Item objects are cached in the static AppState.episodeItems map by episode URL.
			// Episodes sharing a URL therefore share one item, and the cache is shared by every
			// adapter instance.
			if (!AppState.episodeItems.containsKey(episodeUrl)) {
				AppState.episodeItems.put(episodeUrl,
						new EpisodeItem(episode));
			}

			convertView = AppState.episodeItems.get(episodeUrl).createView(
					mInflater, parent, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building the row fails, the incoming convertView is returned unchanged.
			return convertView;
		}

		try {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putParcelable("singleProduct", episode);
					// The index counts from the end to match the reversed playlist: with 5 visible
					// rows, position 0 gets index 4, which is the slot buildPlaylist gave that
					// episode.
					bundle.putInt("index", getCount() - position - 1);
					EpisodeListFragment.selectedPosition = position;
					VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
					videoPlayerFragment.setArguments(bundle);
					FragmentTransaction mFragmentTransaction = AppState
							.getMainActivity()
							.getSupportFragmentManager().beginTransaction();
					mFragmentTransaction.replace(R.id.content_frame,
							videoPlayerFragment, "pdt_detail_fragment");
					mFragmentTransaction.addToBackStack("pdt_detail_fragment");
					mFragmentTransaction.commit();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {

		// The playlist is rebuilt from the visible list before super notifies, so player indexes
		// stay aligned with the rows after each filter.
		if (visibleEpisodes != null) {
			AppState.episodeList = visibleEpisodes;
			buildPlaylist();
		}
		super.notifyDataSetChanged();

	}

}
