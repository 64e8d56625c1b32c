/*
 * Asks the server for a video's price on a worker thread and, when a price comes back, prompts the
 * main activity to offer the download. onStartCommand stores the data extra and starts run;
 * fetchPrice appends that extra to the config's video_price URL; run stores the result in
 * AppState.videoPrice and posts to MainActivity.downloadPromptHandler. The running mark in
 * AppState, keyed by class name, limits overlapping starts to one request, and it is cleared at
 * the end of run and in onDestroy.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VideoPriceService extends Service implements Runnable {
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    Throwable error;
    String data;
    String message;
    private WeakReference<Activity> activityRef;

    /**
     * The request URL is the config's video_price string with data appended as is; a null config
     * or a missing key returns null.
     */
    public JSONObject fetchPrice() {
        JSONObject config, json = null;
        try {
            config = ConfigLoader.getConfig();
            if (config != null)
                json = ConfigLoader.fetchJson(config.getString("video_price") + data);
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
        data = intent.getExtras().getString("data");
        activityRef = new WeakReference<>(activity);
        if (!AppState.isRunning(serviceName))
            new Thread(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        if (!AppState.isRunning(serviceName)) {
            JSONObject json;
            // Starts false, so any failure before the reply is read counts as no price and sends
            // no prompt.
            boolean status = false;
            try {
                AppState.markRunning(serviceName);
                json = fetchPrice();
                if (json != null) {
                    // A false status stores an empty price, while a failed or null reply keeps the
                    // old videoPrice.
                    status = json.getBoolean("status");
                    if (status)
                        AppState.videoPrice = json.getString("price");
                    else AppState.videoPrice = "";
                }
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
                    } else if (status) MainActivity.downloadPromptHandler.obtainMessage().sendToTarget();
                }
            }
            AppState.markNotRunning(serviceName);
        }
        stopSelf();
    }
}
