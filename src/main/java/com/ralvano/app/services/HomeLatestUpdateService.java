/*
 * Loads the latest-update list of anime products on a background thread and refreshes the home
 * screen's list. The "tag" extra names the config entry to load, and onStartCommand starts a
 * worker unless AppState marks this class as running. The worker marks the flag, loads the entry
 * through loadUpdateJson and stores parsed products in AppState.latestUpdates when "status" is
 * true. While the activity is open, it refreshes HomeLatestUpdateFragment. Unlike the other
 * services, the worker clears the running flag itself before stopSelf, and onDestroy clears it
 * again.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.home.HomeLatestUpdateFragment;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.network.ProductParser;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomeLatestUpdateService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;
    String tag;

    /**
     * An unavailable config gives null. Any exception is discarded without being printed, and the
     * method returns whatever json held when it was thrown.
     */
    public JSONObject loadUpdateJson(String name) {
        JSONObject json = null;
        try {
            JSONObject config = ConfigLoader.getConfig();
            if (config != null) {

                String url = config.getJSONObject("mainlist").getJSONObject(name).getString("file");

                // The cached result is kept only if the direct fetch of the same URL below throws.
                json = ConfigLoader.loadCachedJson(url, name, config.getJSONObject("mainlist").getJSONObject(name).getString("md5"));
                json = ConfigLoader.fetchJson(url);
            }
        } catch (Exception e) {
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
        if (!AppState.isRunning(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    public void run() {
        JSONObject json = null;
        if (!AppState.isRunning(this.serviceName)) {
            try {
                AppState.markRunning(this.serviceName);
                json = loadUpdateJson(this.tag);
                // A false status stores the response's "data" text in message and keeps the
                // previous latestUpdates, which the fragment is then refreshed with.
                if (json != null) {
                if (json.getBoolean("status")) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            AppState.latestUpdates = ProductParser.parseAnimeProducts(data);
                        } else {
                            this.message = json.getString("data");
                        }
                } else {
                    this.message = json.getString("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<AnimeProduct> animes = AppState.latestUpdates;
            if (this.activityRef != null && !this.activityRef.get().isFinishing()) {
                if (this.error == null || !(this.error instanceof IOException)) {
                    if (this.error != null) {
                        this.message = this.activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(this.activity, this.message, true, false);
                    } else {
                        AppState.latestUpdates = animes;
                        HomeLatestUpdateFragment.instance.refreshList();
                    }
                } else {
                    this.message = this.activity.getResources().getString(R.string.time_out);
                    MessageUtils.showMessage(this.activity, this.message, true, false);
                }
            }
            // Clearing here lets a new start command launch a worker as soon as this one finishes,
            // without waiting for onDestroy.
            AppState.markNotRunning(this.serviceName);
        }
        stopSelf();
    }
}
