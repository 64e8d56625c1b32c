/*
 * onStartCommand takes the url extra and starts run on a new thread unless the running mark is
 * held. run loops over resolveRedirect, and only after the loop ends does it write the result to
 * AppState and call the player fragment. Any failure along the way is printed and leaves the
 * stored address untouched.
 */
package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.VideoPlayerFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a video URL through its redirect chain, stores the final address in
 * AppState.resolvedVideoUrl and updates the player.
 */
public class VideoPlayerService extends Service implements Runnable {
    FragmentActivity activity = null;
    String url;
    String serviceName = getClass().getName();
    private WeakReference<Activity> activityRef;

    /**
     * Opens one request with automatic redirects turned off and returns the Location header only
     * for a 301 reply; any other code, including 302, returns null. getInputStream throws for
     * error codes such as 404, so those surface as IOException.
     */
    public static String resolveRedirect(String urlString) throws IOException {
        String location = null;
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.connect();
        conn.getInputStream();
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_MOVED_PERM)
            location = conn.getHeaderField("Location");
        return location;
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
        url = intent.getExtras().getString("url");
        activityRef = new WeakReference<>(activity);
        if (!AppState.isRunning(serviceName))
            new Thread(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        if (!AppState.isRunning(serviceName)) {
            try {
                AppState.markRunning(serviceName);
                // follow permanent redirects until the final location is reached
                String loc = resolveRedirect(url);
                // Example: A answers 301 to B and B answers 200, so loc becomes B, the next call
                // returns null and url ends as B.
                while (loc != null) {
                    url = loc;
                    loc = resolveRedirect(url);
                }
                AppState.resolvedVideoUrl = url;
                VideoPlayerFragment.instance.preparePlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppState.markNotRunning(serviceName);
        stopSelf();
    }
}
