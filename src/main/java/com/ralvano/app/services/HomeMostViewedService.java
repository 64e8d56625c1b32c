/*
 * Loads a most-viewed list on a background thread and hands it to the home screen. onStartCommand
 * records the main activity and the "tag" extra, then starts run on a new thread. run claims the
 * running mark that AppState keeps under the class name, reads the tag's cached JSON through
 * loadEntry, parses its data into AppState.popularAnimes and asks HomeMostViewedFragment to
 * refresh its list. The mark is released at the end of run and again in onDestroy, and each run
 * ends with stopSelf.
 */
package com.ralvano.app.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.home.HomeMostViewedFragment;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.network.ProductParser;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomeMostViewedService extends Service implements Runnable {
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    Throwable error;
    String tag;
    String message;
    private WeakReference<Activity> activityRef;

    /**
     * Looks up mainlist and then the tag entry in the loaded config, and passes that entry's file
     * and md5 to the cache loader. A missing key makes org.json throw; that and any other failure
     * are swallowed, so the caller sees null, as it does for a null config.
     */
    public JSONObject loadEntry(String tag) {
        JSONObject config, json = null;
        try {
            config = ConfigLoader.getConfig();
            if (config != null) {
                json = ConfigLoader.loadCachedJson(config.getJSONObject("mainlist").getJSONObject(tag).getString("file"), tag, config.getJSONObject("mainlist").getJSONObject(tag).getString("md5"));
            }
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service works only through start
        // requests.
        return null;
    }

    @Override
    public void onDestroy() {
        // The running mark is cleared here as well as at the end of run, so a destroyed service
        // does not leave later starts refused.
        AppState.markNotRunning(serviceName);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activity = AppState.getMainActivity();
        // The intent must carry extras, or this line throws on the main thread.
        tag = intent.getExtras().getString("tag");
        activityRef = new WeakReference<>(activity);
        // Skips starting a thread while another run still holds the running mark, so overlapping
        // starts collapse into one load.
        if (!AppState.isRunning(serviceName))
            new Thread(this).start();
        return START_NOT_STICKY;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        // The running mark is checked again on the worker thread, because another run may have
        // claimed it after onStartCommand checked.
        if (!AppState.isRunning(serviceName)) {
            JSONObject json;
            try {
                AppState.markRunning(serviceName);
                json = loadEntry(tag);
                if (json != null) {
                    // Only a true status leads to parsing; otherwise the reply's data text is kept
                    // as the message.
                    if (json.getBoolean("status")) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null)
                            AppState.popularAnimes = ProductParser.parseAnimeProductsAlt(data);
                        else
                            message = json.getString("data");
                    } else message = json.getString("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is the list parsed above, or the earlier one when loading or parsing failed.
            ArrayList<AnimeProduct> animes = AppState.popularAnimes;
            // The UI step runs only while the captured activity has not begun finishing.
            if (activityRef != null && !activityRef.get().isFinishing()) {
                if (error != null && error instanceof IOException) {
                    message = activity.getResources().getString(R.string.time_out);
                    MessageUtils.showMessage(activity, message, true, false);
                } else {
                    if (error != null) {
                        message = activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(activity, message, true, false);
                    } else {
                        AppState.popularAnimes = animes;
                        if (animes != null && AppState.popularAnimes != null && AppState.popularAnimes.size() != 0)
                            HomeMostViewedFragment.instance.refreshList();
                        else
                            HomeMostViewedFragment.instance.refreshList();
                    }
                }
            }
            AppState.markNotRunning(serviceName);
        }
        stopSelf();
    }
}
