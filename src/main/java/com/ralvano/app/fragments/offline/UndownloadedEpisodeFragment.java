/*
 * Lists episodes still pending download (status "0") with OfflineEpisodeAdapter and filters them
 * from the search box. The adapter is built once in the constructor from OfflineVideoStore and
 * kept static; redraws posted through refreshHandler re-attach it and show the container or the
 * no-data text. Unlike the downloaded list, the loading animation is hidden from the start and the
 * handler does not re-apply the search query. Every resume posts a refresh.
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
import com.ralvano.app.adapter.OfflineEpisodeAdapter;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.utils.AnimatedGifImageView;

import java.util.ArrayList;

public class UndownloadedEpisodeFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener {

    public static UndownloadedEpisodeFragment instance;

    private View rootView;

    private ListView listView;

    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    private LinearLayout container;

    public static Handler refreshHandler;

    public static OfflineEpisodeAdapter adapter;
    public static int selectedPosition = -1;

    public SearchView searchView;
    public CheckBox includeWatchedCheckBox;

    public UndownloadedEpisodeFragment() {
        // getPendingEpisodes returns null when no row has status "0", so the adapter may receive
        // null.
        ArrayList<EpisodeProduct> list = OfflineVideoStore.getInstance().getPendingEpisodes();
        adapter = new OfflineEpisodeAdapter(list);
    }

    private void findViews(View view) {

        listView = view.findViewById(R.id.episode_list);
        loadingView = view.findViewById(R.id.episode_list_loading_gif_view);
        noDataView = view.findViewById(R.id.episode_list_no_data_view);
        container = view.findViewById(R.id.episode_list_container);
        searchView = view.findViewById(R.id.episode_search_toolbar);
        includeWatchedCheckBox = view.findViewById(R.id.include_watched);
    }

    private void setupViews() {

        listView.setDivider(null);
        container.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        // Hidden at setup and never shown by the handler, so the animation does not appear even
        // though its GIF is set.
        loadingView.setVisibility(View.GONE);
        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        searchView.setOnQueryTextListener(this);

        includeWatchedCheckBox.setVisibility(View.GONE);

    }

    private void initHandler() {
        refreshHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // The list is shown only for a non-null adapter with rows; otherwise only the
                // no-data text is made visible.
                if (adapter != null && adapter.getCount() != 0) {

                    noDataView.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);

                    listView.setAdapter(adapter);
                    if (adapter.getCount() <= 0) {
                        container.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // With 5 rows, a saved position of 3 is skipped and a position of 5 or more is
                    // passed to setSelection.
                    if (selectedPosition != -1 && listView != null
                            && listView.getCount() <= selectedPosition) {
                        listView.setSelection(selectedPosition);
                    }

                    // Notified after being attached, so the list redraws from the adapter's
                    // current data.
                    adapter.notifyDataSetChanged();
                } else {
                    noDataView.setVisibility(View.VISIBLE);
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
        // Re-runs the filter with the current query when the checkbox changes.
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public void onClick(View v) {
        // A click also re-runs the filter with the current query.
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The handler exists before refreshList below posts to it; the message is handled after
        // the views are found.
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
            // Filtering runs off the main thread; returning true marks the change handled.
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // instance is set in onCreateView, which runs before onResume, so each resume posts a
        // refresh.
        if (instance != null) {
            refreshList();
        }
    }
}
