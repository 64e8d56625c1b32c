package com.ralvano.app.utils;

import com.android.vending.billing.BillingStore;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only BillingStore.RESULT_OK counts as success; every other code, including unknown ones, is
     * a failure.
     */
    public boolean isSuccess() {
        return response == BillingStore.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
