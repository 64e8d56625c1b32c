/*
 * Boots MainActivity under the test runner against the in-process backend, waits until Home shows
 * a non-empty list, and prints the title, the navigation titles and each Home row. Its two static
 * helpers, which find the first visible list and flatten a view's visible text, are also used by
 * the other test classes to locate and read screens.
 */
package com.ralvano.app;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.app.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app on its host (Robolectric) against the backend stand-in and prints what
 * Home shows. Run as {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        // The backend starts before the activity, so the activity's first requests can reach it.
        BackendStandIn backend = BackendStandIn.start();
        // ANDROID_ID is set before setupActivity, so the app reads this value at launch.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "launcher-device");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ServiceHost host = new ServiceHost();
        host.until(() -> visibleList(activity.findViewById(R.id.content_frame)) != null
                && visibleList(activity.findViewById(R.id.content_frame)).getCount() > 0);
        // settle runs the work still pending after the first rows arrive, so the printout shows
        // the finished Home screen.
        host.settle();

        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("Navigation: " + String.join(" | ", MainActivity.navItemTitles));
        ListView list = visibleList(activity.findViewById(R.id.content_frame));
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built with a null convertView, so every row in the adapter is printed,
            // not only those laid out on screen.
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
        }
        activity.finish();
        // The activity is finished before the backend stops, so its requests are not cut off while
        // it is running.
        backend.stop();
    }

    /**
     * Searches depth-first in child order and returns the first ListView whose isShown is true, or
     * null if none is found.
     */
    static ListView visibleList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = visibleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A TextView gives its text only when its own visibility is VISIBLE; otherwise it gives "".
     * Groups join their children's non-empty texts with " · ", so a row holding a name and a genre
     * line reads "name · genres". Buttons and CheckBoxes are TextViews, so their labels count too.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                // Empty children are skipped, so hidden views leave no doubled separators.
                if (!child.isEmpty()) {
                    text.append(text.length() > 0 ? " · " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
