package com.ralvano.app.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Fetches the payment state for AppState.paymentVerifyUrl and stores the coins, premium flag and receipt id,
 * then refreshes the account view.
 */
public class VerifyPaymentService extends Service implements Runnable {
    FragmentActivity activity = null;
    String serviceName = getClass().getName();
    Throwable error;
    String data;
    String message;
    private WeakReference<Activity> activityRef;

    /**
     * The URL is paymentVerifyUrl followed by data; empty data skips the request and returns null,
     * while null data throws and is caught.
     */
    public JSONObject fetchVerification(String data) {
        JSONObject json = null;
        try {
            if (!data.equals("")) json = ConfigLoader.fetchJson(AppState.paymentVerifyUrl + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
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
        // A null intent is tolerated, leaving data as it was; extras must still exist when the
        // intent is present.
        if (intent != null)
            data = intent.getExtras().getString("data");
        activityRef = new WeakReference<>(activity);
        if (!AppState.isRunning(serviceName))
            new Thread(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        if (!AppState.isRunning(serviceName)) {
            JSONObject json;
            try {
                AppState.markRunning(serviceName);
                json = fetchVerification(data);
                // Status must be the text "1"; any other value leaves the stored account state
                // unchanged.
                if (json != null && json.getString("status").equalsIgnoreCase("1")) {
                    AppState.coinBalance = json.getString("coins");
                    // Premium is on only when "state" is exactly "1".
                    AppState.premium = json.getString("state").equals("1");
                    AppState.receiptId = json.getString("recipt_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activityRef != null && !activityRef.get().isFinishing()) {
                if (error != null && error instanceof IOException) {
                    message = activity.getResources().getString(R.string.time_out);
                    MessageUtils.showMessage(activity, message, true, false);
                } else {
                    if (error != null) {
                        message = activity.getResources().getString(R.string.error_occured);
                        MessageUtils.showMessage(activity, message, true, false);
                    } else {
                        // Only here is the main activity refreshed; run never clears the running
                        // mark, leaving that to onDestroy.
                        AppState.getMainActivity().refreshMyAccountView();
                    }
                }
            }
        }
        stopSelf();
    }
}
