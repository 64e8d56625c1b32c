/*
 * Shows the latest-update cards held in AppState.latestUpdates as a list, with a loading animation
 * until a redraw runs and a no-data text when there is nothing to show. fetchData either redraws
 * from the shared list or starts HomeLatestUpdateService to load it. Every redraw goes through
 * refreshList, which posts a message to refreshHandler so the list is rebuilt on the main thread.
 * The public static fields can be reached by other classes, and each new instance overwrites
 * instance and refreshHandler.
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
import com.ralvano.app.services.HomeLatestUpdateService;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.NetworkUtils;

public class HomeLatestUpdateFragment extends Fragment {

    /**
     * Set in onCreateView and passed to every AnimeCardAdapter built by the handler.
     */
    public static HomeLatestUpdateFragment instance;

    private View rootView;

    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView noDataView;
    public static Handler refreshHandler;

    public static AnimeCardAdapter adapter;
    /**
     * -1 means no row to restore; any other value is scrolled to after each rebuild.
     */
    public static int selectedPosition = -1;

    public HomeLatestUpdateFragment() {
    }

    private void findViews(View view) {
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

    private void fetchData() {

        // Cached updates redraw at once, as does the empty list with no network; otherwise the
        // service loads them.
        if (AppState.latestUpdates.size() > 0 || !NetworkUtils.isNetworkAvailable()) {
            refreshList();
        } else {
            Intent intent = new Intent(getActivity(), HomeLatestUpdateService.class);
            intent.putExtra("tag", "latest_update");
            getActivity().startService(intent);
        }

    }

    private void initHandler() {
        // Bound to the main looper, so handleMessage touches views on the UI thread whichever
        // thread calls refreshList.
        refreshHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                if (AppState.latestUpdates != null) {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // A new adapter is built over the shared list on every message, so each redraw
                    // shows the list's current contents and replaces the static adapter.
                    adapter = new AnimeCardAdapter(AppState.latestUpdates, instance);
                    listView.setAdapter(adapter);
                    // A non-null but empty list hides the list again and shows the no-data text
                    // instead.
                    if (AppState.latestUpdates.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    if (selectedPosition != -1 && listView != null) {
                        listView.setSelection(selectedPosition);
                    }

                } else {
                    // With a null list only the no-data text is made visible; the list's
                    // visibility is left as it was.
                    noDataView.setVisibility(View.VISIBLE);
                }

                // The loading animation is hidden once any outcome has been drawn.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

            }

        };
    }

    public void refreshList() {
        if (refreshHandler != null) {
            // handleMessage ignores the message's contents, so any message triggers a full redraw.
            refreshHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        instance = this;

        // fetchData runs before findViews and initHandler, so on a first creation refreshList
        // finds refreshHandler null and posts nothing; the cached list is then drawn when onResume
        // calls fetchData again.
        fetchData();
        findViews(rootView);
        initHandler();

        // The loading state is applied after the views are found; queued messages run later on the
        // main looper and hide the animation.
        showLoadingState();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs fetchData again on every resume, so returning to the fragment redraws from the
        // cache or requests data when the cache is empty and the network is up.
        fetchData();
    }

}
