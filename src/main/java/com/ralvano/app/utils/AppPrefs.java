package com.ralvano.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvano.app.common.AppState;

/**
 * Settings kept across runs: the features the config turns on, and the hash of every cached list
 * file (keyed by the list's name).
 */
public class AppPrefs {

    /**
     * This reads through AppState.getMainActivity(), so it works only after MainActivity.onCreate
     * has registered the activity.
     */
    private static SharedPreferences prefs() {
        return AppState.getMainActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void setOfflineSupport(boolean enabled) {
        prefs().edit().putBoolean("offline_support", enabled).apply();
    }

    public static boolean isOfflineEnabled() {
        // Stays false until a value has been saved under this key.
        return prefs().getBoolean("offline_support", false);
    }

    public static void setMyAccountSupport(boolean enabled) {
        prefs().edit().putBoolean("myaccount_support", enabled).apply();
    }

    public static boolean isMyAccountEnabled() {
        return prefs().getBoolean("myaccount_support", false);
    }

    /**
     * Returns "" when no hash was saved under the key.
     */
    public static String getSavedHash(String key) {
        return prefs().getString(key, "");
    }

    public static void saveHash(String key, String hash) {
        // apply() writes to disk in the background. A read in the same process sees the new value
        // at once.
        prefs().edit().putString(key, hash).apply();
    }
}
