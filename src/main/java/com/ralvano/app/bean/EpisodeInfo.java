/*
 * Mutable data holder with no logic: value, offer and sku are kept as strings exactly as set, and
 * the booleans start false until their setters run.
 */
package com.ralvano.app.bean;

/**
 * Coin pack holder. Enabled, show and market flags are set here; only show has a getter.
 */
public class EpisodeInfo {
    private String value;
    private String offer;
    private String sku;
    private boolean enabled;
    private boolean show;
    private String market;

    public void setMarket(String market) {
        this.market = market;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * False unless setShow(true) was called on this instance.
     */
    public boolean isShow() {
        return this.show;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getOffer() {
        return this.offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    /**
     * Returned as stored; null until setSku is called.
     */
    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
