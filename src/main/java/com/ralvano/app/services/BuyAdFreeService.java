/*
 * Asks the server whether the ad-free purchase described by the "data" extra succeeded and tells
 * the main activity. onStartCommand clears the purchase flag, captures the activity and the extra,
 * and starts a worker thread unless AppState marks this class as running. The worker marks the
 * flag, fetches the JSON and copies its boolean "status" into AppState.adFreePurchased. While the
 * activity is open, it asks the activity to refresh its ad-free state, then stops the service.
 * onDestroy clears the running flag for the next start.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Sends the "data" extra to a URL built from AppState.buyAdFreeUrl and records the boolean status in
 * AppState.adFreePurchased.
 */
public class BuyAdFreeService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;
    String data;

    /**
     * Appends data unchanged to AppState.buyAdFreeUrl and fetches it; a fetch failure is printed
     * and gives null.
     */
    public JSONObject loadAdFreeJson(String data) {
        JSONObject json = null;
        try {
            // Empty data skips the request and yields null; null data throws inside the try and
            // also yields null.
            if (!data.equals("")) {
                    json = ConfigLoader.fetchJson(AppState.buyAdFreeUrl + data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        AppState.markNotRunning(this.serviceName);
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared before the request so that a failed or missing response leaves adFreePurchased false.
        AppState.adFreePurchased = false;
        this.activity = AppState.getMainActivity();
        // Without an intent, data keeps the value from an earlier start on this instance, or null,
        // which loadAdFreeJson turns into a null result.
        if (intent != null) {
            this.data = intent.getExtras().getString("data");
        }
        this.activityRef = new WeakReference(this.activity);
        if (!AppState.isRunning(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    public void run() {
        JSONObject json = null;
        // Re-checked on the worker thread; a thread that finds the flag already set does nothing
        // but stop the service.
        if (!AppState.isRunning(this.serviceName)) {
            try {
                AppState.markRunning(this.serviceName);
                json = loadAdFreeJson(this.data);
                // A null response leaves adFreePurchased at the false set in onStartCommand; a
                // missing status throws and does the same.
                if (json != null) {
                    if (json.getBoolean("status")) {
                        AppState.adFreePurchased = true;
                    } else {
                        AppState.adFreePurchased = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.activityRef != null && !this.activityRef.get().isFinishing()) {
                if (this.error == null || !(this.error instanceof IOException)) {
                    if (this.error != null) {
                        this.message = this.activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(this.activity, this.message, true, false);
                    } else {
                        // Runs even when the request failed, so the main activity sees adFreePurchased
                        // as false.
                        AppState.getMainActivity().refreshAdFreeState();
                    }
                } else {
                    this.message = this.activity.getResources().getString(R.string.time_out);
                    MessageUtils.showMessage(this.activity, this.message, true, false);
                }
            }
        }
        stopSelf();
    }
}
