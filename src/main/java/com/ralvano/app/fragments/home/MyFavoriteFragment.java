/*
 * Shows the user's favorites in a list backed by AnimeListAdapter2, with a loading animation and a
 * no-data text. fetchData checks AppState.catalogueAnimes and the network to choose between
 * redrawing and starting AnimeListService behind a loading message. Each redraw is posted to
 * refreshHandler, whose handler opens an AppDatabase, counts the stored favorites to pick the list
 * or the empty text, and closes the database before returning. The views are public static fields,
 * so they are replaced whenever a new instance finds its views.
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
import com.ralvano.app.adapter.AnimeListAdapter2;
import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.services.AnimeListService;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.MessageUtils;
import com.ralvano.app.utils.NetworkUtils;

/**
 * Shows the favorites; whether the list or the empty text appears depends on the database's
 * favorites, not by AppState.catalogueAnimes.
 */
public class MyFavoriteFragment extends Fragment {

    public static MyFavoriteFragment instance;

    private View rootView;

    /**
     * Static, so the last instance to run findViews owns these views.
     */
    public static ListView listView;
    public static AnimatedGifImageView loadingView;
    public static TextView noDataView;

    public static Handler refreshHandler;

    public static AnimeListAdapter2 adapter;
    public static int selectedPosition = -1;

    public MyFavoriteFragment() {

    }

    private void findViews(View view) {

        listView = view.findViewById(R.id.my_favorite_list);

        loadingView = view.findViewById(R.id.my_favorite_loading_gif_view);
        noDataView = view.findViewById(R.id.my_fav_no_data_view);

    }

    private void showLoadingState() {

        // The no-data text is shown and then hidden again, so both the list and the text end up
        // GONE; the loading view's visibility is left as the layout sets it.
        listView.setDivider(null);
        noDataView.setVisibility(View.VISIBLE);

        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

    }

    /**
     * Cached favorites redraw at once, as does the empty list with no network; otherwise the list
     * service is started with a loading message.
     */
    private void fetchData() {

        if (AppState.catalogueAnimes.size() > 0 || !NetworkUtils.isNetworkAvailable()) {
            refreshList();
        } else {

            MessageUtils.showLoadingMessage();

            // The "anime_list_deflate" tag is passed to the service as an extra with the request.
            Intent intent = new Intent(getActivity(), AnimeListService.class);
            intent.putExtra("tag", "anime_list_deflate");
            getActivity().startService(intent);

        }

    }

    private void initHandler() {
        refreshHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // A new database helper is opened for each message and closed at the end of
                // handleMessage.
                AppDatabase database = new AppDatabase(AppState.getMainActivity());

                if (listView != null) {

                    // The adapter is built without arguments and replaces the static adapter on
                    // every redraw.
                    adapter = new AnimeListAdapter2();
                    listView.setAdapter(adapter);
                    // With three stored favorites the list is shown; with none the no-data text is
                    // shown, whatever the adapter holds.
                    if (database.getFavorites().size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // Restores the saved row after each rebuild when one was stored.
                    if (selectedPosition != -1 && listView != null) {
                        listView.setSelection(selectedPosition);
                    }

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                // The loading animation is hidden after every redraw.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if (database != null) {
                    database.close();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_favorite_list, container, false);
        instance = this;

        // On a first creation refreshHandler is still null, so a cached redraw here posts nothing;
        // onResume's fetchData posts it later.
        fetchData();
        findViews(rootView);
        initHandler();

        showLoadingState();

        // This adapter is not attached to the list here; the next handler message replaces it with
        // one that is.
        adapter = new AnimeListAdapter2();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-runs the cache and network check, so favorites are redrawn on return.
        fetchData();
    }

}
