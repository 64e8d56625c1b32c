package com.ralvano.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;

/**
 * Messages to the user; safe to call from any thread, the message is shown on the UI thread.
 */
public class MessageUtils {

    /**
     * A toast, or else a dialog; with goBack the activity goes back once the toast is shown or the
     * dialog is closed.
     */
    public static void showMessage(final Activity activity, final String text,
                                   final boolean toast, final boolean goBack) {
        // The toast and dialog have to be built on the UI thread, and callers may be on worker
        // threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast) {
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    if (goBack) {
                        // Runs right after show() returns; the toast stays up while the screen
                        // goes back.
                        activity.onBackPressed();
                    }
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(text)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    if (goBack) {
                        // Any dismissal, by the OK button or by cancelling, goes back.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.onBackPressed();
                            }
                        });
                    }
                    dialog.show();
                }
            }
        });
    }

    public static void showLoadingMessage() {
        // Needs the main activity set in AppState; a loading toast with no navigation.
        showMessage(AppState.getMainActivity(),
                AppState.getMainActivity().getString(R.string.loading), true, false);
    }
}
