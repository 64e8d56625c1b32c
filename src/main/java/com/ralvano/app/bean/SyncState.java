package com.ralvano.app.bean;

/**
 * Lazily created singleton; the unsynchronized check can create two instances if first called from
 * two threads.
 */
public class SyncState {
    private static SyncState instance = null;
    private long lastSyncTime;
    private boolean synced;

    public static SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }
}
