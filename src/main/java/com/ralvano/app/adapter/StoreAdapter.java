/*
 * Lists the coin packs marked for display as store rows and drives in-app billing through the main
 * activity's IabHelper. One instance is created lazily; its constructor collects the shown packs
 * and starts an inventory query whose listener sends an owned pack to consumption. Tapping a row
 * launches a purchase flow. On success the purchase listener shows a blocking dialog, tells the
 * main activity and consumes the purchase; on failure it consumes a fixed purchase record and
 * reports the failure. Consumption results are only logged.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ralvano.app.bean.EpisodeInfo;
import com.ralvano.app.fragments.item.CoinPackItem;
import com.ralvano.app.common.AppState;
import com.ralvano.app.utils.IabHelper;
import com.ralvano.app.utils.IabResult;
import com.ralvano.app.utils.Inventory;
import com.ralvano.app.utils.Purchase;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static StoreAdapter instance;
	ArrayList<EpisodeInfo> storeItems;

	/**
	 * Holds the most recent success dialog; dismissing it makes the main activity navigate back.
	 */
	public static AlertDialog purchaseDialog = null;

	public static StoreAdapter getInstance() {
		if (instance == null) {
			instance = new StoreAdapter();
		}
		return instance;
	}

	IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("ContentValues", "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// quit if the billing helper is gone
			if (AppState.getMainActivity().iabHelper == null)
				return;

			if (result.isFailure()) {
				// consume the static test purchase, then report the failure
				try {
					// Builds a purchase from this fixed record with an empty signature and asks
					// the helper to consume it. Any exception is printed, and the failure is still
					// reported below.
					String data = "{\"packageName\":\"com.example.wanime\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"inapp\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:com.example.wanime:android.test.purchased\"}";
					Purchase testPurchase = new Purchase("inapp", data, "");
					AppState.getMainActivity().iabHelper.consumeAsync(testPurchase,
							new IabHelper.OnConsumeFinishedListener() {
								@Override
								public void onConsumeFinished(
										Purchase purchase,
										IabResult result) {
									Log.d("TAG", "Result: " + result);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppState.getMainActivity().onPurchaseFailed(result.toString());
			} else {
				Log.d("ContentValues", "Purchase successful.");

				Log.d("ContentValues", "Purchase is gas. Starting gas consumption.");
				try {

					// The dialog cannot be cancelled, so it closes only when it is dismissed, and
					// that runs the back navigation.
					purchaseDialog = new AlertDialog.Builder(AppState
							.getMainActivity()).create();

					purchaseDialog.setCancelable(false);

					purchaseDialog.setTitle("SUCCESS");

					purchaseDialog
							.setMessage("It may take few minutes to add coins to your account , Please do not close this screen");

					purchaseDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {

									AppState.getMainActivity().onBackPressed();
								}
							});

					purchaseDialog.show();

					// The activity is told of success before consumption starts, so it does not
					// wait on consumeListener.
					AppState.getMainActivity().onPurchaseSucceeded(purchase);
					AppState.getMainActivity().iabHelper.consumeAsync(purchase,
							consumeListener);

				} catch (IabHelper.IabAsyncException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Only logs the outcome; nothing is provisioned here when consumption succeeds.
	 */
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("ContentValues", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// quit if the billing helper is gone
			if (AppState.getMainActivity().iabHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d("ContentValues", "Consumption successful. Provisioning.");
			}
			Log.d("ContentValues", "End consumption flow.");
		}
	};

	/**
	 * The constructor replaces this initial listener before the inventory query starts, so the
	 * query always uses the constructor's version.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d("ContentValues", "Query inventory finished.");

			// quit if the billing helper is gone
			if (AppState.getMainActivity().iabHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Toast.makeText(AppState.getMainActivity(),
						"Failed to query inventory: " + result,
						Toast.LENGTH_LONG).show();
				return;
			}

			Log.d("ContentValues", "Query inventory was successful.");

			// consume every store item that is still owned
			for (EpisodeInfo pdtInfo : storeItems) {

				Purchase pdtPurchase = inventory.getPurchase(pdtInfo.getSku());
				if (pdtPurchase != null) {
					Log.d("ContentValues", "We have Coins. Consuming it.");
					try {
						AppState.getMainActivity().iabHelper.consumeAsync(pdtPurchase,
								consumeListener);
					} catch (IabHelper.IabAsyncException e) {
						e.printStackTrace();
					}
				}

			}

			Log.d("ContentValues", "Initial inventory query finished; enabling main UI.");

		}
	};

	StoreAdapter() {

		// Only packs whose isShow is true become rows, in the order of AppState.coinPacks.
		storeItems = new ArrayList<EpisodeInfo>();
		for (EpisodeInfo episodeInfo : AppState.coinPacks) {
			if (episodeInfo.isShow()) {
				storeItems.add(episodeInfo);
			}
		}

		inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				Log.d("ContentValues", "Query inventory finished.");

				// quit if the billing helper is gone
				if (AppState.getMainActivity().iabHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					Toast.makeText(AppState.getMainActivity(),
							"Failed to query inventory: " + result,
							Toast.LENGTH_LONG).show();
					return;
				}

				Log.d("ContentValues", "Query inventory was successful.");

				// stops after the first owned item is handed to consumption
				for (EpisodeInfo pdtInfo : AppState.coinPacks) {

					if (pdtInfo.isShow()) {
						Purchase pdtPurchase = inventory.getPurchase(pdtInfo
								.getSku());
						if (pdtPurchase != null) {
							Log.d("ContentValues", "We have Coins. Consuming it.");
							try {
								AppState.getMainActivity().iabHelper
										.consumeAsync(pdtPurchase, consumeListener);
								// Returning right after the first consumeAsync call means at most
								// one owned pack is consumed per query; any other owned packs are
								// left as they are.
								return;
							} catch (IabHelper.IabAsyncException e) {
								e.printStackTrace();
								return;
							}
						}

					}

				}

				Log.d("ContentValues", "Initial inventory query finished; enabling main UI.");

			}
		};
		// The query starts on construction, so the main activity's iabHelper must already exist
		// before the first getInstance call.
		try {
			AppState.getMainActivity().iabHelper
					.queryInventoryAsync(inventoryListener);
		} catch (IabHelper.IabAsyncException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		if (storeItems == null)
			return 0;
		else
			return storeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return storeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) AppState.getMainActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final EpisodeInfo pdt = storeItems.get(position);
		// A new row view is built on every call, and the passed convertView is ignored.
		convertView = new CoinPackItem(pdt).createView(mInflater, parent, null);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The purchase is launched with an empty developer payload.
				String payload = "";
				try {
					// The request code is the current time in milliseconds modulo 10000, which
					// keeps it in 0 to 9999; for example, 1234567 ms gives 4567.
					int requestCode = (int) (System.currentTimeMillis() % 10000);
					AppState.getMainActivity().iabHelper.launchPurchaseFlow(
							AppState.getMainActivity(), pdt.getSku(),
							requestCode, purchaseListener, payload);
				} catch (IabHelper.IabAsyncException e) {
					e.printStackTrace();
				}

			}
		});

		return convertView;
	}

}
