/*
 * Adapts the static calls of BillingStore to a listener-style billing API. Each operation runs
 * straight through and reports its outcome through a result code and a message. A purchase calls
 * buy, then re-reads every owned purchase into an Inventory and returns the entry for the sku. The
 * inventory query and the purchase flow both build that Inventory through ownedItems.
 */
package com.ralvano.app.utils;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

/**
 * In-app billing: buys, lists and consumes store items through the store
 * (com.android.vending.billing.BillingStore). Every listener is called on the calling thread
 * before the call returns.
 */
public class IabHelper {

    /**
     * Thrown when an operation cannot start while another one is running.
     */
    public static class IabAsyncException extends Exception {
        public IabAsyncException(String message) {
            super(message);
        }
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;

    public IabHelper(Context context) {
        this.context = context;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData)
            throws IabAsyncException {
        // Any response other than RESULT_OK is reported with a null purchase. A user cancel
        // differs from other failures only in its message.
        int response = BillingStore.buy(sku);
        if (response != BillingStore.RESULT_OK) {
            String message = response == BillingStore.RESULT_USER_CANCELED
                    ? "User canceled." : "Unable to buy item";
            listener.onPurchaseFinished(new IabResult(response, message), null);
            return;
        }

        Inventory inventory;
        try {
            // The owned list is re-read after a successful buy. A parse error here reports
            // RESULT_ERROR even though the buy itself returned OK.
            inventory = ownedItems();
        } catch (JSONException e) {
            listener.onPurchaseFinished(
                    new IabResult(BillingStore.RESULT_ERROR, "Failed to parse purchase data."), null);
            return;
        }
        listener.onPurchaseFinished(new IabResult(BillingStore.RESULT_OK, "Success"),
                inventory.getPurchase(sku));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncException {
        try {
            // ownedItems runs while the arguments are built, so a JSONException from it reaches
            // the catch before the success callback fires.
            listener.onQueryInventoryFinished(
                    new IabResult(BillingStore.RESULT_OK, "Inventory refresh successful."),
                    ownedItems());
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(
                    new IabResult(BillingStore.RESULT_ERROR, "Error parsing JSON response while refreshing inventory."),
                    null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncException {
        // The store's response code goes to the listener unchanged in both branches; only the
        // message differs.
        int response = BillingStore.consume(purchase.getToken());
        if (response == BillingStore.RESULT_OK) {
            listener.onConsumeFinished(purchase,
                    new IabResult(response, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase,
                    new IabResult(response, "Error consuming sku " + purchase.getSku()));
        }
    }

    private Inventory ownedItems() throws JSONException {
        Inventory inventory = new Inventory();
        // Each owned entry is a string array whose first three items go to the Purchase
        // constructor in order.
        for (String[] owned : BillingStore.ownedPurchases()) {
            inventory.addPurchase(new Purchase(owned[0], owned[1], owned[2]));
        }
        return inventory;
    }
}
