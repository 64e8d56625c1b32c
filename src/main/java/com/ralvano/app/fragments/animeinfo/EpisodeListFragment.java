/*
 * Lists the episodes of one anime and filters them by a search query and an include-watched
 * checkbox. The static updateHandler, on the main looper, builds a fresh EpisodeAdapter2 from the
 * episodes stored in AppState.animeDetails under the hashed location key. It then switches between
 * the list and the no-data view, restores a saved selection and reapplies the current query.
 * refresh posts to that handler and runs from onCreateView and onResume once
 * AnimeDetailFragment.dataReady is set. The query, checkbox and click callbacks all lead into
 * onQueryTextChange, and since the adapter, handler and instance are static, the fragment whose
 * view was created last owns them.
 */
package com.ralvano.app.fragments.animeinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralvano.app.R;
import com.ralvano.app.adapter.EpisodeAdapter2;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.utils.AnimatedGifImageView;

@SuppressLint("ValidFragment")
public class EpisodeListFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener {
    public static EpisodeListFragment instance;
    /**
     * Replaced on each handler run; onQueryTextChange filters whichever adapter it holds.
     */
    public static EpisodeAdapter2 adapter;
    /**
     * -1 means no saved selection. Any other value is applied only when the list has more rows
     * than that value.
     */
    public static int selectedPosition = -1;
    /**
     * Replaced by each createHandler call, so refresh from any instance reaches the handler of the
     * latest fragment, and that handler updates the latest fragment's views.
     */
    public static Handler updateHandler;
    public SearchView searchView;
    public CheckBox includeWatched;
    private View rootView;
    private ListView episodeList;
    private AnimatedGifImageView loadingGif;
    private TextView noDataView;
    private LinearLayout container;
    private String animeKey;

    public EpisodeListFragment() {
    }

    public EpisodeListFragment(String location) {
        this.animeKey = AppState.md5Hex(location);
    }

    private void bindViews(View view) {
        this.episodeList = view.findViewById(R.id.episode_list);
        this.loadingGif = view.findViewById(R.id.episode_list_loading_gif_view);
        this.noDataView = view.findViewById(R.id.episode_list_no_data_view);
        this.container = view.findViewById(R.id.episode_list_container);

        this.searchView = view.findViewById(R.id.episode_search_toolbar);

        this.includeWatched = view.findViewById(R.id.include_watched);
    }

    private void setupViews() {
        this.episodeList.setDivider(null);
        this.container.setVisibility(View.GONE);
        this.noDataView.setVisibility(View.GONE);
        this.loadingGif.setVisibility(View.VISIBLE);
        this.loadingGif.setAnimatedGif(R.raw.loading,
                AnimatedGifImageView.GifScaleType.FIT_CENTER);

        this.searchView.setOnQueryTextListener(this);

        this.includeWatched.setOnCheckedChangeListener(this);
        // If this changes the checkbox state, it fires onCheckedChanged and reaches
        // onQueryTextChange while adapter may still be null; that method then returns early.
        this.includeWatched.setChecked(true);
    }

    private void createHandler() {
        updateHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if ((AppState.animeDetails != null)
                        && (AppState.animeDetails.get(EpisodeListFragment.this.animeKey) != null)) {
                    EpisodeListFragment.this.noDataView.setVisibility(View.GONE);
                    EpisodeListFragment.this.container.setVisibility(View.VISIBLE);
                    // A new adapter is built on every message, so any earlier filtering is lost
                    // until the query is applied again at the end.
                    adapter = new EpisodeAdapter2(AppState.animeDetails
                            .get(EpisodeListFragment.this.animeKey).getEpisodes());
                    EpisodeListFragment.this.episodeList.setAdapter(EpisodeListFragment.adapter);
                    // The container shown above is hidden again when the episode list is empty, so
                    // an empty list shows the no-data view instead.
                    if (AppState.animeDetails
                            .get(EpisodeListFragment.this.animeKey).getEpisodes().size() <= 0) {
                        EpisodeListFragment.this.container.setVisibility(View.GONE);
                        EpisodeListFragment.this.noDataView.setVisibility(View.VISIBLE);
                    }
                    if (selectedPosition != -1) {
                        if ((EpisodeListFragment.this.episodeList != null)
                                && (EpisodeListFragment.this.episodeList.getCount() > EpisodeListFragment.selectedPosition)) {
                            EpisodeListFragment.this.episodeList.setSelection(EpisodeListFragment.selectedPosition);
                        }
                    }
                } else {
                    EpisodeListFragment.this.noDataView.setVisibility(View.VISIBLE);
                }

                if ((EpisodeListFragment.this.episodeList != null)
                        && (EpisodeListFragment.this.loadingGif != null)) {
                    EpisodeListFragment.this.loadingGif.setVisibility(View.GONE);
                }

                // Runs the current query and checkbox state against the new adapter, so a reload
                // keeps the visible filter. It goes through the static instance rather than this
                // fragment.
                if ((instance != null) && (instance.searchView != null)) {
                    instance.onQueryTextChange(instance.searchView.getQuery().toString());
                }
            }
        };
    }

    /**
     * this.updateHandler reads the static field, so nothing is posted before the first
     * createHandler call.
     */
    public void refresh() {
        if (this.updateHandler != null) {
            this.updateHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Reruns the filter with the unchanged query so the new checkbox state takes effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onQueryTextChange(this.searchView.getQuery().toString());
    }

    /**
     * Reruns the filter with the current query and checkbox state, the same as a checkbox change.
     */
    @Override
    public void onClick(View view) {
        onQueryTextChange(this.searchView.getQuery().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The handler is created before inflation, but it touches views only when a message is
        // handled, and refresh is called after bindViews.
        createHandler();
        this.rootView = inflater.inflate(R.layout.episode_list, parent, false);
        instance = this;
        bindViews(this.rootView);
        setupViews();

        if (AnimeDetailFragment.dataReady) {
            refresh();
        }

        return this.rootView;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering is skipped entirely when there is no adapter or it has no episodes, and the
        // query still counts as handled.
        if ((adapter == null) || (adapter.episodes == null)
                || (adapter.episodes.size() == 0)) {
            return true;
        }

        // The checkbox state goes to the adapter before filtering, so the filter pass uses it.
        adapter.setIncludeWatched(this.includeWatched.isChecked());
        adapter.getFilter().filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AnimeDetailFragment.dataReady) {
            refresh();
        }
    }
}
