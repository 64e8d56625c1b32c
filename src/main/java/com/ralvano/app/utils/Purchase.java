/*
 * Holds one store purchase. The constructor parses the JSON text once to take the sku and token
 * out, and keeps the raw text and the signature as passed. Inventory files each purchase under
 * getSku().
 */
package com.ralvano.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON (sku in "productId", token in "purchaseToken")
 * and signature.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // The raw text is kept as passed, so getOriginalJson returns exactly the string that was
        // given, not a re-serialised form.
        this.originalJson = jsonPurchaseInfo;
        // Text that is not a JSON object makes the constructor throw JSONException, so no Purchase
        // is built.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, so the sku and token are empty rather than null.
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
