/*
 * A singleton that shows the ad-free offers. At the first getInstance call it copies those entries
 * of AppState.adFreeOffers whose isShow is true, so later changes to AppState.adFreeOffers do not
 * appear. Clicking a row sends the account email, the device id and the offer's sku to
 * BuyAdFreeService.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvano.app.bean.OfflineVideo;
import com.ralvano.app.fragments.item.BuyCoinsItem;
import com.ralvano.app.common.AppState;
import com.ralvano.app.services.BuyAdFreeService;
import com.ralvano.app.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad-free offers shown in the store (those of AppState.adFreeOffers marked to show); a row
 * click buys the offer with coins.
 */
public class LatestUpdateAdapter extends BaseAdapter {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static LatestUpdateAdapter instance;
	ArrayList<OfflineVideo> offers;

	public static LatestUpdateAdapter getInstance() {
		if (instance == null) {
			instance = new LatestUpdateAdapter();
		}
		return instance;
	}

	/**
	 * The offers list is fixed here, when the single instance is created.
	 */
	LatestUpdateAdapter() {
		offers = new ArrayList<OfflineVideo>();
		for (OfflineVideo offer : AppState.adFreeOffers) {
			if (offer.isShow()) {
				offers.add(offer);
			}
		}
	}

	@Override
	public int getCount() {
		if (offers == null)
			return 0;
		else
			return offers.size();
	}

	@Override
	public Object getItem(int position) {
		return offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) AppState.getMainActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final OfflineVideo offer = offers.get(position);
		convertView = new BuyCoinsItem(offer).createView(mInflater, parent, null);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A JSONException is only printed, and whatever was put so far is still sent.
				JSONObject data = new JSONObject();
				try {
					data.put("email", AppState.accountEmail);
					data.put("device_id", AppState.getAndroidId());
					data.put("sku", offer.getSku());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The service is started through the main activity held in AppState.
				Intent intent = new Intent(AppState.getMainActivity(),
						BuyAdFreeService.class);
				intent.putExtra("data", JsonUtils.toUrlParam(data));
				AppState.getMainActivity().startService(intent);
			}
		});

		return convertView;
	}

}
