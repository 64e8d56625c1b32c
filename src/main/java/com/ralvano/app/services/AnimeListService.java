/*
 * Loads the catalogue of anime products on a background thread and refreshes the screens that show
 * it. A start command records the main activity and launches one worker unless the class name is
 * already marked running in AppState. The worker marks the flag, reads the "anime_list_deflate"
 * entry from the config through ConfigLoader's cached loader, and parses its "data" object when
 * "status" is true. While the activity is open, it then refreshes the favourites and anime list
 * fragments that exist. stopSelf ends the service, and onDestroy clears the running flag.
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
import com.ralvano.app.fragments.AnimeListFragment;
import com.ralvano.app.fragments.home.MyFavoriteFragment;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.network.ProductParser;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads the "anime_list_deflate" entry through the cache and shares the parsed list as
 * AppState.catalogueAnimes.
 */
public class AnimeListService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;

    /**
     * Resolves config.mainlist.<name> and passes its "file", the name and its "md5" value to
     * ConfigLoader.loadCachedJson; any missing key or failure gives null.
     */
    public JSONObject loadAnimeListJson(String name) {
        JSONObject json = null;
        try {
            JSONObject config = ConfigLoader.getConfig();
            if (config != null) {
                json = ConfigLoader.loadCachedJson(config.getJSONObject("mainlist").getJSONObject(name).getString("file"), name, config.getJSONObject("mainlist").getJSONObject(name).getString("md5"));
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
        this.activityRef = new WeakReference(this.activity);
        // onStartCommand runs again on this same instance for each start, replacing activity and
        // activityRef before the running check.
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
                json = loadAnimeListJson("anime_list_deflate");
                // A false status, a null result or a parse failure keeps the previous
                // catalogueAnimes, and the fragments below are still refreshed with that older
                // list.
                if (json != null && json.getBoolean("status")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        AppState.catalogueAnimes = ProductParser.parseAnimeProductsWithDesc(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<AnimeProduct> animes = AppState.catalogueAnimes;
            if (this.activityRef != null && !this.activityRef.get().isFinishing()) {
                if (this.error == null || !(this.error instanceof IOException)) {
                    if (this.error != null) {
                        this.message = this.activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(this.activity, this.message, true, false);
                    } else {
                        AppState.catalogueAnimes = animes;
                        // Each fragment is refreshed only while its static instance exists, so a
                        // screen that is not open is skipped.
                        if (MyFavoriteFragment.instance != null) {
                            MyFavoriteFragment.instance.refreshList();
                        }
                        if (AnimeListFragment.instance != null) {
                            AnimeListFragment.instance.refreshList();
                        }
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
