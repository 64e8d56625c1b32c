package com.ralvano.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.adapter.AdvancedOptionsAdapter;
import com.ralvano.app.adapter.AnimeListAdapter;
import com.ralvano.app.adapter.FilterListener;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.animeinfo.EpisodeListFragment;
import com.ralvano.app.services.AnimeListService;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.NetworkUtils;

import java.util.HashMap;

/**
 * CLASS USED TO LIST THE ANIME OF THE APP WITH A SEARCH FIELD AND ADVANCED FILTER OPTIONS
 */
public class AnimeListFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener,
        FilterListener {


    public static AnimeListFragment instance;
    public static Handler updateHandler;
    public static AnimeListAdapter listAdapter;
    public static AdvancedOptionsAdapter optionsAdapter;
    /**
     * -1 means no remembered list position.
     */
    public static int selectedPosition = -1;
    public static String listTag = "anime-list";
    public TextView advancedToggle;
    View rootView;
    private ListView animeList;
    private TextView noDataView;
    private AnimatedGifImageView loadingView;
    private ListView advancedOptions;
    private LinearLayout listContainer;
    private SearchView searchView;
    /**
     * Index into the navigation menu and MainActivity.navItemTitles; both must have an entry at 2.
     */
    private int menuIndex = 2;


    /**
     * BIND THE RESOURCE BASED UI COMPONENTS TO THE JAVA CODE
     *
     * @param view
     */
    private void bindViews(View view) {
        animeList = view.findViewById(R.id.anime_list);
        loadingView = view.findViewById(R.id.more_card_loading_gif_view);
        noDataView = view.findViewById(R.id.more_no_data_view);
        searchView = view.findViewById(R.id.search_toolbar);
        advancedToggle = view.findViewById(R.id.advanced_searchToggle);
        advancedOptions = view.findViewById(R.id.advanced_options);
        listContainer = view.findViewById(R.id.anime_list_container);
    }

    /**
     * METHOD FOR SETTING THE MENU ITEM THAT IS CURRENTLY BEING HANDLED BY THE APP
     */
    private void selectMenuItem() {
        MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
    }

    /**
     * METHOD FOR SETTING THE PAGE TITLE TO THE CORRECT VALUE
     */
    private void setTitle() {
        AppState.getMainActivity().getSupportActionBar()
                .setTitle(MainActivity.navItemTitles[menuIndex]);
    }

    /**
     * METHOD FOR FINILIZING UPDATES TO THE PAGE NAVIGATION
     */
    private void updateNavigation() {
        selectMenuItem();
        setTitle();
    }

    /**
     * METHOD USED TO LAUNCH A ASYNCHRNOUS THREAD TO LOAD DATA INTO THIS PAGE
     */
    private void loadList() {
        //if there is some local data already loaded then there is no reason to start another load,
        //otherwise the data is loaded by the service if the network is available
        if (AppState.catalogueAnimes.size() > 0 || !NetworkUtils.isNetworkAvailable()) {
            // This posts to updateHandler, so the handler must exist before loadList runs, which
            // onCreateView ensures. With no network the empty list shows its no-data text.
            refreshList();
        } else {
            Intent intent = new Intent(getActivity(), AnimeListService.class);
            // The service is started only when nothing is cached and the network is up.
            intent.putExtra("tag", "anime_list");
            getActivity().startService(intent);
        }
    }

    /**
     * CONFIGURATION USED TO SHOW A SPINNING LOGO WHILE THE DATA ITSELF IS LOADING
     */
    private void showLoading() {

        //disable the divider of the list
        animeList.setDivider(null);

        //toggle the visibility state of the data table
        //add search listener for on-change text fields for this
        //enable selection of the advanced options for this display
        listContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        // Listeners are attached here rather than in bindViews, so searching works only after
        // showLoading has run.
        searchView.setOnQueryTextListener(this);
        advancedToggle.setOnClickListener(this);
    }

    /**
     * INITALIZE THE HANDLER TO ALLOW ASYNCHRONOUS COMMUNICATION FOR UPDATING THE UI ON THE MAIN THREAD
     * ONCE THE DATA HAS BEEN LOADED
     */
    private void initUpdateHandler() {
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (AppState.catalogueAnimes != null) {
                    noDataView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                    listAdapter = new AnimeListAdapter();
                    animeList.setAdapter(listAdapter);

                    // Passes the static instance, which is the most recently created fragment and
                    // not necessarily this one.
                    optionsAdapter = new AdvancedOptionsAdapter(instance);
                    advancedOptions.setAdapter(optionsAdapter);

                    // The adapters are still installed when the list is empty so later filter
                    // calls find them; only the visibility flips to the no-data view.
                    if (AppState.catalogueAnimes.size() <= 0) {
                        listContainer.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    if (selectedPosition != -1) {
                        // The position is applied only when the list has an item there.
                        if (animeList != null && animeList.getCount() > selectedPosition)
                            animeList.setSelection(selectedPosition);
                    }

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }

                // The spinner is hidden on every message, whether data was found or not.
                if (animeList != null && loadingView != null)
                    loadingView.setVisibility(View.GONE);

            }
        };
    }


    /**
     * USE AN ASYCHRONOUS REFEESH THREAD TO TELL THE LIST FRAGMENT TO REFRESH ITS DATASET BASED
     * ON A CHANGE THAT JUST OCCURRED IN THE AppState.catalogueAnimes DATASET
     */
    public void refreshList() {
        if (updateHandler != null) {
            updateHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * CALL BACK FOR A CHANGE OF THE FILTERS, IT FILTERS THE LIST AGAIN WITH THE CURRENT QUERY
     *
     * @param data
     */
    @Override
    public void onFiltersChanged(HashMap<String, String> data) {
        // The filters argument is ignored; the adapter's own filters are reapplied with the
        // current query text.
        onQueryTextChange(searchView.getQuery().toString());
    }

    /**
     * EVENT LISTENER FOR TOGGLING THE ADVANCED SEARCH OPTIONS, IT ALSO HIDES THE SOFT KEYBOARD
     * WHEN THE OPTIONS ARE SHOWN
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advanced_searchToggle:
                // With no advanced options the toggle and the options list are hidden, and stay so.
                if (optionsAdapter != null && optionsAdapter.options.size() <= 0) {
                    advancedToggle.setText(getResources().getText(R.string.show_advanced));
                    advancedToggle.setVisibility(View.GONE);
                    advancedOptions.setVisibility(View.GONE);
                    AppState.advancedOptionsOpen = false;
                    break;
                } else {
                    advancedToggle.setVisibility(View.VISIBLE);
                    AppState.advancedOptionsOpen = false;
                }

                // AppState.advancedOptionsOpen ends up true only when the options are opened, false
                // when they are closed.
                if (advancedOptions.getVisibility() == View.GONE) {
                    advancedToggle.setText(getResources().getText(R.string.hide_advanced));
                    advancedOptions.setVisibility(View.VISIBLE);
                    AppState.advancedOptionsOpen = true;

                    InputMethodManager inputMethodManager =
                            (InputMethodManager) AppState.getMainActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden when the options open so the list is not covered.
                    inputMethodManager.hideSoftInputFromWindow(
                            rootView.getWindowToken(), 0);


                } else {
                    advancedToggle.setText(getResources().getText(R.string.show_advanced));
                    advancedOptions.setVisibility(View.GONE);
                    AppState.advancedOptionsOpen = false;
                }

                break;
        }
    }

    /**
     * MAIN BOILERPLATE CODE FOR THE INTIALIZATION OF THIS PAGE
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.more_card_info_list, container, false);
        instance = this;
        // Created before loadList so a cached list is posted immediately instead of being dropped.
        initUpdateHandler();
        bindViews(rootView);
        loadList();
        // Runs after loadList; the posted refresh is handled later on the main looper, so it still
        // overrides the loading state set here.
        showLoading();
        return rootView;
    }

    /**
     * EVENT LISTENER FOR ON-TEXT CHANGE, FOR THE FILTER
     *
     * @param newText
     * @return
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (listAdapter != null && AppState.catalogueAnimes != null &&
                AppState.catalogueAnimes.size() != 0) {
            // optionsAdapter is not null-checked; it is set together with listAdapter in the
            // update handler, which keeps them paired.
            listAdapter.setFilters(optionsAdapter.filters);
            listAdapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * EVENT LISTENER FOR ON-ENTER CHANGE, FOR THE FILTER
     *
     * @param query
     * @return
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Closing open options goes through the toggle's click handler so its text and flags stay
        // consistent.
        if (advancedOptions != null && advancedOptions.getVisibility() == View.VISIBLE)
            advancedToggle.performClick();

        InputMethodManager inputMethodManager =
                (InputMethodManager) AppState.getMainActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                rootView.getWindowToken(), 0);
        return true;
    }

    /**
     * CALLBACK THAT WILL CONFIG THE STATUS OF THIS APPS NAVIGATION AFTER THIS PAGE HAS RESUMED
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNavigation();

        searchView.setIconified(true);
        // Clears the episode list's remembered position when this page comes back.
        EpisodeListFragment.selectedPosition = -1;
    }


}
