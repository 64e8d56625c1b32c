/*
 * Mutable data holder with no logic or validation; every field is null or false until its setter
 * runs. AppState keeps a list of these in adFreeOffers.
 */
package com.ralvano.app.bean;

/**
 * Plain holder for an ad-free offer; enabled and market have setters only, so they are write-only
 * here.
 */
public class OfflineVideo {
    private String sku;
    private String value;
    /**
     * Kept as text; any numeric use needs the caller to parse it.
     */
    private String coins;
    private String offer;
    private boolean enabled;
    private String market;
    private boolean show;

    /**
     * Returned as stored, with no check for null or empty.
     */
    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getCoins() {
        return this.coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * False unless setShow(true) was called.
     */
    public boolean isShow() {
        return this.show;
    }

    public String getOffer() {
        return this.offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}
