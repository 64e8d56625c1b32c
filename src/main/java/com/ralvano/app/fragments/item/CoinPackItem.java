/*
 * Shows one coin pack row from an EpisodeInfo in the buy_coins_item layout. The pack's value
 * becomes the title, followed by an asterisk, and its offer becomes the offer line. onCreateView
 * finds the views, clears the offer line and then binds the pack, in that order, and createView
 * only delegates to it. Clicks on the thumbnail go to onClick, which passes clicks on ids matching
 * R.id.thumbnail to the row's root view.
 */
package com.ralvano.app.fragments.item;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.app.R;
import com.ralvano.app.bean.EpisodeInfo;

/**
 * A coin pack row that reuses the buy_coins_item layout. EpisodeInfo's value is the pack title and
 * its offer is the offer text.
 */
@SuppressLint("ValidFragment")
public class CoinPackItem extends Fragment implements View.OnClickListener {


    private ImageView thumbnailView;
    private TextView titleView;
    private TextView offerView;
    private EpisodeInfo coinPack;

    View rootView;


    public CoinPackItem(EpisodeInfo coinPack) {
        this.coinPack = coinPack;
    }

    /**
     * Runs before bindPack, which writes the offer line only when there is text. offerView must
     * already be bound.
     */
    private void clearOfferView(){
        offerView.setText("");
    }

    private void bindViews(View rootView){
        thumbnailView = rootView.findViewById(R.id.coins_thumbnail);
        titleView = rootView.findViewById(R.id.coins_item_title);
        offerView = rootView.findViewById(R.id.coins_offer_view);
    }

    private void bindPack(EpisodeInfo coinPack){
        if(thumbnailView != null) {
            thumbnailView.setOnClickListener(this);
        }

        if(titleView != null){
            // For example, a value of "500" shows "500*".
            titleView.setText(coinPack.getValue()+"*");
        }

        if(offerView != null) {
            // A null or empty offer leaves the offer line blank.
            if(coinPack.getOffer() != null && coinPack.getOffer().length() > 0)
                offerView.setText(coinPack.getOffer());
        }

    }

    public View createView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.thumbnail:
                rootView.performClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){

        // Reuses the buy_coins_item layout but binds only the thumbnail, title and offer views.
        rootView = inflater.inflate(R.layout.buy_coins_item, container, false);

        bindViews(rootView);
        clearOfferView();
        bindPack(coinPack);
        return rootView;
    }
}
