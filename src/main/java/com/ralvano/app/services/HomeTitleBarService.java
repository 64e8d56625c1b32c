/*
 * Fetches the tag's mainlist file over the network on a background thread, with the same start,
 * running-mark and stop sequence as the other home services. The reply's status and data only
 * decide the message field; no shared list or view is updated from it, and stopSelf ends every
 * run.
 */
package com.ralvano.app.services;

import android.annotation.SuppressLint;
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

public class HomeTitleBarService extends Service implements Runnable {
    private static HomeTitleBarService instance = null;
    FragmentActivity activity;
    String serviceName = getClass().getName();
    Throwable error;
    String tag;
    String message;
    private WeakReference<Activity> activityRef;

    /**
     * Only the entry's file is read and fetched directly, with no md5 or cache; a missing mainlist
     * or tag entry, or a failed fetch, is swallowed and returns null.
     */
    public JSONObject loadEntry(String tag) {
        JSONObject config, json = null;
        try {
            config = ConfigLoader.getConfig();
            if (config != null)
                json = ConfigLoader.fetchJson(config.getJSONObject("mainlist").getJSONObject(tag).getString("file"));
        } catch (Exception e) {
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
        tag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<>(activity);
        // No new thread is started while another run holds the running mark.
        if (!AppState.isRunning(serviceName))
            new Thread(this).start();
        return START_NOT_STICKY;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        if (!AppState.isRunning(serviceName)) {
            JSONObject json;
            try {
                AppState.markRunning(serviceName);
                json = loadEntry(tag);
                if (json != null) {
                    // A false status, or a reply whose data is not an object, puts the data text
                    // in message.
                    if (json.getBoolean("status")) {
                        if (json.getJSONObject("data") == null)
                            message = json.getString("data");
                    } else message = json.getString("data");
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
                    }
                }
            }
            // The mark is cleared before stopSelf, so a later start can load again.
            AppState.markNotRunning(serviceName);
        }
        stopSelf();
    }
}
