/*
 * Loads and caches the details of one anime, covering its summary, airing data, status, genres and
 * episodes, on a background thread. The "location" extra is hashed with AppState.md5Hex into the
 * key of AppState.animeDetails, and "url" names the JSON to fetch. onStartCommand starts a worker
 * unless the class is marked running in AppState. The worker uses a cached detail when the key
 * exists, otherwise fetches and parses one. It sets selectedAnime to the key and, while the
 * activity is open, asks the detail fragment to refresh. stopSelf ends the run and onDestroy
 * clears the running flag.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.AnimeDetail;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.network.ProductParser;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeListService extends Service implements Runnable {
    FragmentActivity activity = null;
    private WeakReference<Activity> activityRef;
    String message;
    String serviceName = getClass().getName();
    Throwable error;
    private String location;
    private String url;

    /**
     * Returns null for an empty URL without a request; a null URL throws inside the try and also
     * gives null.
     */
    public JSONObject loadEpisodeJson(String url) {
        JSONObject json = null;
        try {
            if (!url.equals("")) {
                json = ConfigLoader.fetchJson(url);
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
        this.url = intent.getExtras().getString("url");
        this.location = intent.getExtras().getString("location");
        this.activityRef = new WeakReference(this.activity);
        if (!AppState.isRunning(this.serviceName)) {
            new Thread(this).start();
        }
        return START_NOT_STICKY;
    }

    public void run() {
        // Equal locations give equal keys, so a later start for the same anime reuses the stored
        // detail instead of fetching.
        String key = AppState.md5Hex(this.location);
        if (!AppState.isRunning(this.serviceName)) {
            try {
                AppState.markRunning(this.serviceName);
                // A cache hit skips the network entirely and only selects the stored entry.
                if (AppState.animeDetails.containsKey(key)) {
                    AppState.selectedAnime = key;
                } else {
                    JSONObject json = loadEpisodeJson(this.url);
                    if (json != null && json.getBoolean("status")) {
                        JSONObject data = json.getJSONObject("data");
                        // The key is checked again before building, so a detail stored after the
                        // first check is not replaced.
                        if (data != null && !AppState.animeDetails.containsKey(key)) {
                            AnimeDetail detail = new AnimeDetail();
                            // Summary, aired and anime_status come from the top level of the
                            // response, while the episodes come from its "data" object; a missing
                            // field throws and nothing is stored.
                            detail.setSummary(json.getString("summary"));
                            detail.setEpisodes(ProductParser.parseEpisodeProducts(data));

                            detail.setAired(json.getString("aired"));
                            detail.setStatus(json.getString("anime_status"));
                            // "genres" holds a JSON string whose "name" and "location" values are
                            // themselves JSON array strings. The arrays are read in parallel, so a
                            // shorter location array throws; a detail without genres has none.
                            if (json.opt("genres") != null) {
                                JSONObject genre = new JSONObject(json.getString("genres"));
                                JSONArray arrayName = new JSONArray(genre.getString("name"));
                                JSONArray arrayLocation = new JSONArray(genre.getString("location"));
                                ArrayList<String> namelist = new ArrayList<>();
                                ArrayList<String> locationList = new ArrayList<>();
                                for (int i = 0; i < arrayName.length(); i++) {
                                    // Each element is cast to String, so a non-string entry throws
                                    // a ClassCastException, caught below, and the detail is not
                                    // stored.
                                    namelist.add((String) arrayName.get(i));
                                    locationList.add((String) arrayLocation.get(i));
                                }
                                detail.setGenreLocations(locationList);
                                detail.setGenres(namelist);
                            }
                            // The key is selected only once its detail is stored; on any failure
                            // selectedAnime keeps its previous value.
                            AppState.animeDetails.put(key, detail);
                            AppState.selectedAnime = key;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the load failed this is null and nothing is cached, so the next start loads again.
            AnimeDetail detail = AppState.animeDetails.get(key);
            if (this.activityRef != null && !this.activityRef.get().isFinishing()) {
                if (this.error == null || !(this.error instanceof IOException)) {
                    if (this.error != null) {
                        this.message = this.activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(this.activity, this.message, true, false);
                    } else {
                        if (detail != null)
                            AppState.animeDetails.put(key, detail);
                        AnimeDetailFragment.instance.requestRefresh();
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
