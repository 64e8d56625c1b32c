/*
 * Fetches the account's coin balance on a background thread and pushes it to the main activity.
 * onStartCommand clears coinBalanceShown, captures the activity and the "data" extra, and starts a
 * worker unless AppState marks this class as running. The worker marks the flag, requests
 * accountInfoUrl followed by data, and stores "coins" when "status" reads "1". While the activity
 * is open, it calls updateAccountInfo, then stops the service; onDestroy clears the flag.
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
 * Sends the "data" extra to a URL built from AppState.accountInfoUrl and stores the returned "coins"
 * value in AppState.coinBalance.
 */
public class GetAccountInfoService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;
    String data;

    /**
     * Empty data makes no request and returns null; null data throws inside the try and also
     * returns null.
     */
    public JSONObject loadAccountJson(String data) {
        JSONObject json = null;
        try {
            if (!data.equals("")) {
                ConfigLoader.getConfig();
                json = ConfigLoader.fetchJson(AppState.accountInfoUrl + data);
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
        // Cleared on each start command, before the running check, so it is reset even when no new
        // thread starts.
        AppState.coinBalanceShown = false;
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
                json = loadAccountJson(this.data);
                if (json != null) {
                    // Any other status, or a null response, leaves coinBalance as it was, and
                    // updateAccountInfo still runs.
                    if (json.getString("status").equalsIgnoreCase("1")) {
                        AppState.coinBalance = json.getString("coins");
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
                        AppState.getMainActivity().updateAccountInfo();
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
