package com.ralvano.app.fragments;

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

import com.ralvano.app.R;
import com.ralvano.app.adapter.LatestUpdateAdapter;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.OfflineVideo;
import com.ralvano.app.services.ADFreeMarketService;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class AdFreeFragment extends Fragment implements View.OnClickListener {

    /**
     * HOLDER STATIC REF TO THE CURRENTLY DISPLAYED INSTANCE OF THIS FRAGMENT
     */
    public static AdFreeFragment instance;
    private static final String TAG = AdFreeFragment.class.getName();
    public Handler updateHandler;
    public Handler statusHandler;
    View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;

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
     * AppState.adFreePurchased chooses between the success and failure messages; the message
     * content is not read.
     */
    private void createStatusHandler() {
        statusHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (AppState.adFreePurchased) {
                    AppState.getMainActivity().showPurchaseSuccess();
                } else {
                    AppState.getMainActivity().showDownloadFailed();

                }
            }
        };

    }

    /**
     * METHOD FOR SETTING THE PAGE TITLE LOCATED IN THE MENU BAR
     */
    private void setTitle() {
        AppState.getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.buy_adfree_title));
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
        if (AppState.adFreeOffers.size() > 0) {
            // Posted to updateHandler, so it runs after onCreateView has shown the spinner.
            refreshList();
        } else if (NetworkUtils.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), ADFreeMarketService.class);
            intent.putExtra("tag", "adfree_market");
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
                if (AppState.adFreeOffers != null && AppState.adFreeOffers.size() > 0) {
                    // The set of SKUs is built but not read afterwards.
                    Set<String> uniqueSkus = new HashSet<>();
                    for (OfflineVideo item : AppState.adFreeOffers) {
                        uniqueSkus.add(item.getSku());
                    }
                    listView.setAdapter(LatestUpdateAdapter.getInstance());
                    listView.setVisibility(View.VISIBLE);
                    // Cannot be true here since the enclosing check requires a non-empty list.
                    if (AppState.adFreeOffers.size() <= 0)
                        listView.setVisibility(View.GONE);
                    // The adapter is a shared singleton, so the notify also reaches any other list
                    // using it.
                    LatestUpdateAdapter.getInstance().notifyDataSetChanged();
                }
                // The spinner is hidden even when the list is empty, leaving a blank page.
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        };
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
        // The title is set in onCreate and again on every resume.
        setTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        instance = this;
        bindViews(rootView);
        createUpdateHandler();
        loadData();
        createStatusHandler();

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
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
