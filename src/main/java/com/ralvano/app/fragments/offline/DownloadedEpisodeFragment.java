/*
 * Lists downloaded episodes from OfflineVideoStore and filters them with the search box through
 * the adapter's Filter. The adapter is built once in the constructor and kept in a static field;
 * each redraw posted through refreshHandler re-attaches it, shows the container or the no-data
 * text, hides the loading animation and re-applies the current search query. The checkbox and
 * click callbacks also re-run the filter with the query text, and onResume refreshes only when
 * AnimeDetailFragment.dataReady is set.
 */
package com.ralvano.app.fragments.offline;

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
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.utils.AnimatedGifImageView;

import java.util.ArrayList;

public class DownloadedEpisodeFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener {

    public static DownloadedEpisodeFragment instance;

    private View rootView;

    private ListView listView;

    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    private LinearLayout container;

    public static Handler refreshHandler;

    public static EpisodeAdapter2 adapter;
    public static int selectedPosition = -1;

    public SearchView searchView;
    public CheckBox includeWatchedCheckBox;

    public DownloadedEpisodeFragment() {
        // The store is queried when the fragment is constructed; getDownloadedEpisodes returns
        // null rather than an empty list when no row has status "1", so the adapter may receive
        // null. In the shown code refreshes reuse this adapter and do not query the store again.
        ArrayList<EpisodeProduct> list = OfflineVideoStore.getInstance().getDownloadedEpisodes();
        adapter = new EpisodeAdapter2(list);
    }

    private void findViews(View view) {

        listView = view.findViewById(R.id.episode_list);
        loadingView = view.findViewById(R.id.episode_list_loading_gif_view);
        noDataView = view.findViewById(R.id.episode_list_no_data_view);
        container = view.findViewById(R.id.episode_list_container);
        searchView = view.findViewById(R.id.episode_search_toolbar);
        includeWatchedCheckBox = view.findViewById(R.id.include_watched);
    }

    /**
     * During loading the whole container, not only the list, is hidden, and the watched checkbox
     * stays hidden.
     */
    private void setupViews() {

        listView.setDivider(null);
        container.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);

        searchView.setOnQueryTextListener(this);
        includeWatchedCheckBox.setVisibility(View.GONE);

    }

    private void initHandler() {
        refreshHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // The list is shown only for a non-null adapter with at least one row; otherwise
                // only the no-data text is made visible and the container stays hidden.
                if (adapter != null && adapter.getCount() != 0) {

                    // Notified before being re-attached, so the list redraws from the adapter's
                    // current data.
                    adapter.notifyDataSetChanged();
                    noDataView.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    if (adapter.getCount() <= 0) {
                        container.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // Selection applies only when the list has a row at the saved index.
                    if (selectedPosition != -1 && listView != null
                            && listView.getCount() > selectedPosition) {
                        listView.setSelection(selectedPosition);
                    }

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }

                // The loading animation is hidden after either outcome.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                // Re-apply this list's current search query, which also makes it the playlist
                if (searchView != null) {
                    onQueryTextChange(searchView.getQuery().toString());
                }

            }

        };
    }

    public void refreshList() {
        if (refreshHandler != null) {
            refreshHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Re-runs the filter with the current query text when the checkbox changes.
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public void onClick(View v) {
        // A click also re-runs the filter with the unchanged query.
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The handler is created before the views, so the refreshList call below reaches this
        // instance's handler; its message runs after onCreateView returns and the views are found.
        initHandler();

        rootView = inflater.inflate(R.layout.episode_list, container, false);
        instance = this;

        findViews(rootView);
        setupViews();

        refreshList();
        return rootView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // Filter.filter works off the main thread and publishes its results later; returning
            // true marks the query change as handled.
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default action.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on resume only once AnimeDetailFragment has marked its data ready.
        if (AnimeDetailFragment.dataReady) {
            refreshList();
        }
    }
}
