/*
 * Fetches the device's premium state on a background thread and hands it to SyncState and the main
 * activity. onStartCommand captures the activity and the "data" extra and starts a worker unless
 * AppState marks this class as running. The worker marks the flag, requests deviceInfoUrl followed
 * by data, and writes the "premium" flag and "premium_date" number into the SyncState singleton.
 * While the activity is open, it calls updateDeviceInfo, then stops the service; onDestroy clears
 * the flag.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.SyncState;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Sends the "data" extra to a URL built from AppState.deviceInfoUrl and stores premium status and
 * time in SyncState.
 */
public class GetDeviceInfoService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;
    String data;

    /**
     * A null data value throws inside the try and gives null, like the empty case.
     */
    public JSONObject loadDeviceJson(String data) {
        JSONObject json = null;
        try {
            // Empty data makes no request, so SyncState keeps its previous values.
            if (!data.equals("")) {
                ConfigLoader.getConfig();
                json = ConfigLoader.fetchJson(AppState.deviceInfoUrl + data);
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
        this.activity = AppState.getMainActivity();
        this.data = intent.getExtras().getString("data");
        this.activityRef = new WeakReference(this.activity);
        if (!AppState.isRunning(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    public void run() {
        JSONObject json = null;
        // Re-checked on the worker thread; if the flag is already set, this thread only stops the
        // service.
        if (!AppState.isRunning(this.serviceName)) {
            try {
                AppState.markRunning(this.serviceName);
                json = loadDeviceJson(this.data);
                // A null response skips both updates, yet updateDeviceInfo below still runs with
                // the values SyncState already held.
                if (json != null) {
                    // The status is set before the date is parsed, so a non-numeric "premium_date"
                    // leaves premium updated but the date unchanged.
                    SyncState.getInstance().setPremium(json.getBoolean("premium"));
                    // The date is read as a string and then parsed, so it may arrive as a JSON
                    // number or a numeric string; for example "12345" becomes 12345L.
                    SyncState.getInstance().setPremiumDate(Long.parseLong(json.getString("premium_date")));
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
                        AppState.getMainActivity().updateDeviceInfo();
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
