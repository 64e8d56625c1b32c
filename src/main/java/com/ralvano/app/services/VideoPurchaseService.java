/*
 * Buys a video through the server on a worker thread and passes the resulting download address and
 * key to the app. onStartCommand saves the data extra and starts run; fetchPurchase picks up
 * AppState.mainHandler and appends data to the config's buy_video_url; run stores download_url and
 * key in AppState, then notifies the episode list, the main handler and
 * MainActivity.purchaseHandler. The AppState running mark, keyed by class name, limits this to one
 * purchase request at a time.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.animeinfo.EpisodeListFragment;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VideoPurchaseService extends Service implements Runnable {
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    Throwable error;
    String data;
    String message;
    private Handler handler;
    private WeakReference<Activity> activityRef;

    public JSONObject fetchPurchase() {
        JSONObject config, json = null;
        try {
            // The handler is captured before the request, so run later messages whatever
            // mainHandler held at that moment, or nothing if it was null.
            handler = AppState.mainHandler;
            config = ConfigLoader.getConfig();
            if (config != null)
                json = ConfigLoader.fetchJson(config.getString("buy_video_url") + data);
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
            boolean status = false;
            try {
                AppState.markRunning(serviceName);
                json = fetchPurchase();
                if (json != null) {
                    status = json.getBoolean("status");
                    // A true status stores both values, and a false one clears them to empty so an
                    // older link is not reused; a null or failed reply leaves the previous values
                    // in place.
                    if (status) {
                        AppState.downloadUrl = json.getString("download_url");
                        AppState.purchaseKey = json.getString("key");
                    } else {
                        AppState.downloadUrl = "";
                        AppState.purchaseKey = "";
                    }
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
                    } else {
                        // The episode list refresh and the mainHandler message follow only a
                        // successful purchase, and each is skipped when its target is null.
                        if (status) {
                            if (EpisodeListFragment.instance != null)
                                EpisodeListFragment.instance.refresh();
                            if (handler != null)
                                handler.obtainMessage().sendToTarget();
                        }
                        // purchaseHandler is messaged whenever no error is set, whether the
                        // purchase succeeded, was refused or the reply never arrived.
                        MainActivity.purchaseHandler.obtainMessage().sendToTarget();
                    }
                }
            }
            AppState.markNotRunning(serviceName);
        }
        stopSelf();
    }
}
