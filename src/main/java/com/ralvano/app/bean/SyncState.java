/*
 * Lazily created shared object holding a premium flag and a premium date as a long.
 */
package com.ralvano.app.bean;

public class SyncState {
    private static SyncState instance = null;
    private long premiumDate;
    private boolean premium;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    public void setPremiumDate(long premiumDate) {
        this.premiumDate = premiumDate;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public long getPremiumDate() {
        return this.premiumDate;
    }
}
