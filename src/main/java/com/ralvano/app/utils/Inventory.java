package com.ralvano.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The store items the user owns, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Null when no purchase of that sku has been added.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * A second purchase with the same sku replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
