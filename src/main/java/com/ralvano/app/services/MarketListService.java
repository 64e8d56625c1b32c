/*
 * Work is split between onStartCommand, which captures the main activity and tag and starts a
 * thread when no run holds the running mark, and run, which does the fetch, parse and refresh off
 * the main thread. The running mark lives in AppState under the class name and is shared with
 * onDestroy, which is where it is released.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.MarketFragment;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.network.ProductParser;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Loads the "mainlist" entry for the tag into AppState.coinPacks and refreshes the market list.
 */
public class MarketListService extends Service implements Runnable {
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    Throwable error;
    String tag;
    String message;
    private WeakReference<Activity> activityRef;

    /**
     * Uses the same mainlist lookup as the home services, but fetches the file directly; failures
     * are printed and yield null.
     */
    public JSONObject loadEntry(String tag) {
        JSONObject config, json = null;
        try {
            config = ConfigLoader.getConfig();
            if (config != null)
                json = ConfigLoader.fetchJson(config.getJSONObject("mainlist").getJSONObject(tag).getString("file"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        AppState.markNotRunning(serviceName);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activity = AppState.getMainActivity();
        // The intent must carry extras; the tag picks the mainlist entry to load.
        tag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<>(activity);
        if (!AppState.isRunning(serviceName))
            new Thread(this).start();
        return START_NOT_STICKY;
    }

    /**
     * Unlike the sibling services, run never clears the running mark, so a later start waits until
     * onDestroy releases it.
     */
    @Override
    public void run() {
        if (!AppState.isRunning(serviceName)) {
            JSONObject json;
            try {
                AppState.markRunning(serviceName);
                json = loadEntry(tag);
                // Status is read as text and compared ignoring case, so "true" and "TRUE" both
                // pass; any other status leaves coinPacks unchanged.
                if (json != null && json.getString("status").equalsIgnoreCase("true"))
                    AppState.coinPacks = ProductParser.parseSkuProducts(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activityRef != null && !activityRef.get().isFinishing()) {
                if (error != null && error instanceof IOException) {
                    message = activity.getResources().getString(R.string.time_out);
                    MessageUtils.showMessage(activity, message, true, false);
                } else {
                    if (error != null) {
                        message = activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(activity, message, true, false);
                    } else MarketFragment.instance.refreshList();
                }
            }
        }
        // stopSelf leads to onDestroy, which frees the running mark for the next start.
        stopSelf();
    }
}
