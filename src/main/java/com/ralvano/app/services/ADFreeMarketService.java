/*
 * Fetches a product list on a background thread and hands it to the ad-free screen. onStartCommand
 * captures the main activity from AppState and the "tag" extra, then starts a thread on this same
 * object unless AppState marks the class name as running. run marks it running, loads the list
 * through loadMainListJson, stores parsed offers only when the status reads true, then refreshes
 * the fragment or shows a message if the activity is still open, and stops the service. onDestroy
 * clears the running mark, so the next start command can spawn a thread again.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.AdFreeFragment;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.network.ProductParser;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Starts a worker thread that loads the product list named by the "tag" extra, stores it in
 * AppState.adFreeOffers and refreshes the ad-free fragment.
 */
public class ADFreeMarketService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;
    String tag;

    /**
     * Looks up config.mainlist.<name>.file and fetches that location; returns null when the config
     * is unavailable, the entry or its file key is missing, or the fetch throws.
     */
    public JSONObject loadMainListJson(String name) {
        JSONObject json = null;
        try {
            JSONObject config = ConfigLoader.getConfig();
            if (config != null) {
                JSONObject mainList = config.getJSONObject("mainlist");
                json = ConfigLoader.fetchJson(mainList.getJSONObject(name).getString("file"));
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
        this.tag = intent.getExtras().getString("tag");
        this.activityRef = new WeakReference(this.activity);
        // Only one run at a time: while this service's name is marked running, later start
        // commands spawn no thread.
        if (!AppState.isRunning(this.serviceName)) {
            new Thread(this).start();
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed, so an
        // interrupted load is simply dropped.
        return START_NOT_STICKY;
    }

    public void run() {
        JSONObject json = null;
        if (!AppState.isRunning(this.serviceName)) {
            try {
                AppState.markRunning(this.serviceName);
                json = loadMainListJson(this.tag);
                // The status is compared as text, so "true" and "TRUE" both pass; any other status
                // leaves adFreeOffers as it was, and the fragment is still refreshed.
                if (json != null && json.getString("status").equalsIgnoreCase("true")) {
                    AppState.adFreeOffers = ProductParser.parseAdFreeOffers(json);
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
                        AdFreeFragment.instance.refreshList();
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
