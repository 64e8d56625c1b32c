/*
 * Reports whether the device has a usable network by asking the system connectivity service,
 * reached through the activity AppState holds, for the active network. AppState.getMainActivity()
 * must already return an activity, and both checks read false when no network is active.
 */
package com.ralvano.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvano.app.common.AppState;

/**
 * Network state of the device, read through the main activity.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppState.getMainActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }
}
