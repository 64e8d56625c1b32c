/*
 * Shows one ad-free pass offer in the buy_coins_item layout. The image thumbnail is hidden and
 * replaced by a text thumbnail, the buy button gets its icon, and the title and offer lines show
 * the coin price and the offer text. Clicks on the text thumbnail or the buy button are passed to
 * the row's root view through performClick.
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
import com.ralvano.app.bean.OfflineVideo;

/**
 * A row offering an ad-free pass: the offer's value is the day count, coins the coin price and
 * offer the offer text.
 */
@SuppressLint("ValidFragment")
public class BuyCoinsItem extends Fragment implements View.OnClickListener {


    private ImageView thumbnailView;
    private TextView titleView;
    private TextView offerView;
    private TextView thumbnailTextView;
    private OfflineVideo coinOffer;
    private ImageView buyButton;

    View rootView;


    public BuyCoinsItem(OfflineVideo coinOffer) {
        this.coinOffer = coinOffer;
    }

    /**
     * Runs before bindOffer, which writes the offer line only when there is text. A null or empty
     * offer therefore leaves the line blank instead of showing the layout's text.
     */
    private void clearOfferView(){
        offerView.setText("");
    }

    private void bindViews(View rootView){
        thumbnailView = rootView.findViewById(R.id.coins_thumbnail);
        thumbnailTextView = rootView.findViewById(R.id.coins_thumbnail_text);
        buyButton = rootView.findViewById(R.id.buy_coins_button);
        titleView = rootView.findViewById(R.id.coins_item_title);
        offerView = rootView.findViewById(R.id.coins_offer_view);
    }

    private void bindOffer(OfflineVideo coinOffer){
        if(thumbnailView != null) {
            // The image thumbnail is hidden and the text thumbnail below takes its place.
            thumbnailView.setVisibility(View.GONE);
            thumbnailView.setOnClickListener(this);
        }
        if(thumbnailTextView != null){
            thumbnailTextView.setVisibility(View.VISIBLE);
            // For example, value "30" shows "30 Days" and "AdFree" on two lines.
            thumbnailTextView.setText(coinOffer.getValue() + " Days\nAdFree");
            thumbnailTextView.setOnClickListener(this);
        }
        if(buyButton != null) {
            buyButton.setImageResource(R.drawable.ic_buy_now);
            buyButton.setOnClickListener(this);
        }
        if(titleView != null){
            // For example, 100 coins shows "100" and "Coins" on two lines.
            titleView.setText(coinOffer.getCoins()+"\nCoins");
        }

        if(offerView != null) {
            if(coinOffer.getOffer() != null && coinOffer.getOffer().length() > 0)
                offerView.setText(coinOffer.getOffer());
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
        // Each listed id calls rootView.performClick, so the click is handled as a click on the
        // whole row.
        switch (v.getId()){
            case R.id.coins_thumbnail_text:
            case R.id.buy_coins_button:
            case R.id.thumbnail:
                rootView.performClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.buy_coins_item, container, false);

        // The views are found first, then the offer line is cleared, then the offer is bound.
        // clearOfferView needs offerView to be set.
        bindViews(rootView);
        clearOfferView();
        bindOffer(coinOffer);
        return rootView;
    }
}
