/*
 * Shows the most-viewed cards held in AppState.popularAnimes, with a loading animation until a
 * redraw runs and a no-data text for an empty list. fetchData redraws from the shared list or
 * starts HomeMostViewedService, and refreshList posts to refreshHandler so the list is rebuilt on
 * the main thread. The layout and the order of lifecycle steps match the latest-update fragment.
 * The public static fields are overwritten by each new instance.
 */
package com.ralvano.app.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.app.R;
import com.ralvano.app.adapter.AnimeCardAdapter;
import com.ralvano.app.common.AppState;
import com.ralvano.app.services.HomeMostViewedService;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.NetworkUtils;

public class HomeMostViewedFragment extends Fragment {

    public static HomeMostViewedFragment instance;

    private View rootView;

    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    public static Handler refreshHandler;

    public static AnimeCardAdapter adapter;
    public static int selectedPosition = -1;

    public HomeMostViewedFragment() {
    }

    private void findViews(View view) {
        // Uses the same less_card_info_list layout as the latest-update fragment, hence the
        // latest_update_list id.
        listView = view.findViewById(R.id.latest_update_list);
        loadingView = view.findViewById(R.id.card_loading_gif_view);
        noDataView = view.findViewById(R.id.no_data_view);
    }

    private void showLoadingState() {

        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);

    }

    /**
     * AppState.popularAnimes is read with size() here and in the handler without a null check, so
     * it must be non-null whenever either runs.
     */
    private void fetchData() {

        // A non-empty cached list is shown at once, as is the empty one with no network, which
        // shows the no-data text; otherwise the service loads it.
        if (AppState.popularAnimes.size() > 0 || !NetworkUtils.isNetworkAvailable()) {
            refreshList();
        } else {
            Intent intent = new Intent(getActivity(), HomeMostViewedService.class);
            intent.putExtra("tag", "most_viewed");
            getActivity().startService(intent);
        }

    }

    private void initHandler() {
        // Main-looper handler, so redraws always run on the UI thread.
        refreshHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // The branch depends on whether the views have been found, not on whether any data
                // is present.
                if (listView != null) {

                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // A fresh adapter over the shared list on every message, replacing the static
                    // one.
                    adapter = new AnimeCardAdapter(AppState.popularAnimes, instance);
                    listView.setAdapter(adapter);
                    // An empty list swaps the just-shown list back out for the no-data text.
                    if (AppState.popularAnimes.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // Restores the saved row after each rebuild when one was stored.
                    if (selectedPosition != -1 && listView != null) {
                        listView.setSelection(selectedPosition);
                    }

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }

                // Hides the loading animation once the list or the empty text is in place.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

            }

        };
    }

    public void refreshList() {
        if (refreshHandler != null) {
            // Any thread may call this; the message is queued to the main thread.
            refreshHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        instance = this;

        // On a first creation refreshHandler is still null here, so the cached path posts nothing
        // until onResume runs fetchData again.
        fetchData();
        findViews(rootView);
        initHandler();

        showLoadingState();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-checks the cache and network and either redraws or starts the service.
        fetchData();
    }
}
