package com.ralvano.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvano.app.R;
import com.ralvano.app.adapter.StoreAdapter;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.EpisodeInfo;
import com.ralvano.app.services.MarketListService;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class MarketFragment extends Fragment implements View.OnClickListener {

    /**
     * HOLDER STATIC REF TO THE CURRENTLY DISPLAYED INSTANCE OF THIS FRAGMENT
     */
    public static MarketFragment instance;
    private static final String TAG = MarketFragment.class.getName();
    View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private Handler updateHandler;


    /**
     * BIND THE RESOURCE BASED UI COMPONENTS TO THE JAVA CODE
     *
     * @param view
     */
    private void bindViews(View view) {
        listView = view.findViewById(R.id.latest_update_list);
        loadingView = view.findViewById(R.id.card_loading_gif_view);
    }

    /**
     * METHOD FOR SETTING THE PAGE TITLE LOCATED IN THE MENU BAR
     */
    private void setTitle() {
        AppState.getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.buy_coins_title));
    }

    /**
     * CONFIGURATION USED TO SHOW A SPINNING LOGO WHILE THE DATA ITSELF IS LOADING
     */
    private void showLoading() {
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
    }

    /**
     * METHOD USED TO LAUNCH A ASYNCHRNOUS THREAD TO LOAD DATA INTO THIS PAGE
     */
    private void loadData() {
        //if there is some local data already loaded then there is no reason to start another load,
        //otherwise the data is loaded by the service if the network is available
        if (AppState.coinPacks.size() > 0) {
            // Posted to updateHandler, so it runs after onCreateView has shown the spinner.
            refreshList();
        } else if (NetworkUtils.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), MarketListService.class);
            intent.putExtra("tag", "market");
            getActivity().startService(intent);
        }
    }

    /**
     * CREAT AN ASYNCHRONOUS UPDATE HANDLER FOR THIS PAGE TO UPDATE THE CONTENTS WITH THE DATA
     * RETRIEVED FROM THE SYNCING OPERATIONS
     */
    private void createUpdateHandler() {

        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {


                if (AppState.coinPacks != null && AppState.coinPacks.size() > 0) {
                    // The set of SKUs is filled but not used afterwards.
                    Set<String> uniqueSkus = new HashSet<>();
                    for (EpisodeInfo item : AppState.coinPacks) {
                        uniqueSkus.add(item.getSku());
                    }

                    // StoreAdapter is a shared singleton; attaching it here makes it render
                    // AppState.coinPacks.
                    listView.setAdapter(StoreAdapter.getInstance());
                    listView.setVisibility(View.VISIBLE);
                    // Never true inside the enclosing non-empty check.
                    if (AppState.coinPacks.size() <= 0)
                        listView.setVisibility(View.GONE);
                    StoreAdapter.getInstance().notifyDataSetChanged();
                }
                // Runs for every message, so an empty result clears the spinner and shows nothing.
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        };
    }


    private void initPlaceholder() {
    }


    /**
     * REFRESH THE DATA DISPLAYED IN THIS LIST
     */
    public void refreshList() {
        if (updateHandler != null) {
            updateHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle();
        initPlaceholder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        instance = this;

        bindViews(rootView);
        createUpdateHandler();
        loadData();
        // showLoading hides the list; only a later message from the service or refreshList makes
        // it visible.
        showLoading();
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();

        Log.d(TAG, "onResume: call getUserData");
        Log.d(TAG, "onResume: getPurchaseUpdates");

    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
