/*
 * Fetches a remote JSON configuration, copies its values into AppState fields and AppPrefs
 * settings, and keeps the parsed object in static state, so getConfig downloads it only until one
 * load has completed. Other JSON is fetched directly with fetchJson, or with loadCachedJson, which
 * keeps a copy on disk and downloads again only when the caller's hash changes. openStream, like
 * loadConfig, picks one of the two HttpFetcher transports by API level. loadConfig ends by posting
 * a message to MainActivity's maintenance handler, so that handler must exist before the first
 * load.
 */
package com.ralvano.app.network;

import android.os.Build;

import com.ralvano.app.MainActivity;
import com.ralvano.app.common.AppState;
import com.ralvano.app.utils.AppPrefs;
import com.ralvano.app.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    /**
     * Parsed config, or null when nothing is loaded yet or the loaded one lacked an accepted
     * version.
     */
    private static JSONObject config = null;
    /**
     * Set once the first download and parse succeed; from then on getConfig returns config as it
     * is, even if it was nulled, without fetching again.
     */
    private static boolean configLoaded = false;

    public static JSONObject loadConfig() throws IOException, JSONException {
        HttpFetcher fetcher = new HttpFetcher();
        InputStream is = null;
        // HttpURLConnection above API level 8, Apache HTTP client on older devices
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
            is = fetcher.getResponseStream("https://config.appmaker.example/config/93ec1c64050fd6979c287a727b8b9450.anime");
        } else {
            is = fetcher.getStream("https://config.appmaker.example/config/93ec1c64050fd6979c287a727b8b9450.anime");
        }

        String jsonString  = StreamUtils.readString(is);

        config= new JSONObject(jsonString);

        // These four AppState values are assigned before the version check, so they take effect
        // even for a config that is then rejected; an absent key gives the default shown.
        if(config.has("broadcast")){
            AppState.broadcast = config.getInt("broadcast");
        } else {
            AppState.broadcast = 0;
        }
        if(config.has("hold")){
            AppState.onHold = config.getBoolean("hold");
        } else {
            AppState.onHold = false;
        }
        if(config.has("update_url")){
            AppState.websiteUrl = config.getString("update_url");
        } else {
            AppState.websiteUrl = "http://www.appmaker.example/";
        }
        if(config.has("hold_url")){
            AppState.facebookUrl = config.getString("hold_url");
        } else {
            AppState.facebookUrl = "http://www.appmaker.example/";
        }

        // Reached only after the JSON parsed, so a failed download or bad JSON leaves this false
        // and the next getConfig tries again.
        if(!configLoaded) {
            configLoaded = true;
        }
        // a config without a version, or with an unsupported one, is discarded
        if(!config.has("version")){
            config = null;
        } else {
            AppState.configVersion = config.getInt("version");
            // Version 0 or any value above 1 is rejected: version 2 nulls the config, version 1
            // keeps it.
            if (AppState.configVersion == 0 || 1 < AppState.configVersion) {
                config = null;
            }
        }

        if(config != null) {
            // Unlike the keys above, these have no defaults, so an absent key leaves the previous
            // AppState or AppPrefs value in place.
            if(config.has("account_info_url")){
                AppState.accountInfoUrl = config.getString("account_info_url");
            }
            if(config.has("device_info_url")){
                AppState.deviceInfoUrl = config.getString("device_info_url");
            }

            if(config.has("offline_support")){
                AppPrefs.setOfflineSupport(config.getBoolean("offline_support"));
            }

            if(config.has("myaccount_support")){
                AppPrefs.setMyAccountSupport(config.getBoolean("myaccount_support"));
            }

            if(config.has("buy_adfree_url")){
                AppState.buyAdFreeUrl = config.getString("buy_adfree_url");
            }

            if(config.has("buy_video_url")){
                AppState.buyVideoUrl = config.getString("buy_video_url");
            }

            if(config.has("payment_verify_url")){
                AppState.paymentVerifyUrl = config.getString("payment_verify_url");
            }
        }

        // Posted after every parse, whether or not the config was kept; an exception thrown
        // earlier skips it.
        MainActivity.maintenanceHandler.obtainMessage().sendToTarget();

        return config;
    }

    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        InputStream is = ConfigLoader.openStream(url);

        String jsonString = StreamUtils.readString(is);

        return new JSONObject(jsonString);
    }

    /**
     * Returns the JSON stored locally for listName, downloading it from url first
     * when the saved hash differs from the given one or no local copy exists.
     */
    public static JSONObject loadCachedJson(String url, String listName, String hash) throws IOException, JSONException {
        // The local file name is the MD5 hex of listName, and the hash saved in AppPrefs under
        // listName decides whether that file is current.
        String filename = AppState.md5Hex(listName);
        String oldHash = AppPrefs.getSavedHash(listName);
        String path = AppState.getMainActivity().getFilesDir() + File.separator + filename;

        File f = new File(path);

        // hash must not be null because equals is called on it; a missing saved hash never equals
        // it, so the first call for a list always downloads.
        if(!hash.equals(oldHash) || !f.exists()) {
            InputStream is = openStream(url);

            FileOutputStream fos = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();

            // Saved only after the file is fully written, so an exception during the copy keeps
            // the old hash and forces another download next time.
            AppPrefs.saveHash(listName, hash);
        }

        // The result is always parsed from the file on disk, even right after a download.
        InputStream fis = new FileInputStream(path);
        String responseText = StreamUtils.readString(fis);

        return new JSONObject(responseText);
    }

    public static InputStream openStream(String url) throws IOException {
        HttpFetcher fetcher = new HttpFetcher();
        InputStream is = null;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
            is = fetcher.getResponseStream(url);
        } else {
            is = fetcher.getStream(url);
        }
        return is;
    }

    public static JSONObject getConfig() throws IOException, JSONException {
        // While configLoaded is false, each call downloads and parses again.
        return configLoaded ? config : loadConfig();
    }

}
