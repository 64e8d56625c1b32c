// Stand-in for the store's in-app billing service behind the app's IabHelper. It answers unpaid:
// a purchase flow is cancelled, nothing is owned unless a test adds it, consuming fails.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public final class BillingStore {
    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ERROR = 6, RESULT_ITEM_NOT_OWNED = 8;

    private static final List<String[]> ownedPurchases = new ArrayList<>();

    private BillingStore() {
    }

    public static int buy(String sku) {
        return RESULT_USER_CANCELED;
    }

    /** Each purchase as {itemType, purchaseJson, signature}. */
    public static synchronized List<String[]> ownedPurchases() {
        return new ArrayList<>(ownedPurchases);
    }

    public static int consume(String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    /** Only tests call this. */
    public static synchronized void addOwnedPurchase(String itemType, String purchaseJson, String signature) {
        ownedPurchases.add(new String[]{itemType, purchaseJson, signature});
    }

    /** Only tests call this. */
    public static synchronized void reset() {
        ownedPurchases.clear();
    }
}
