package com.ralvano.app.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages; both the data payload and the notification are checked, but neither branch acts on
 * them.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getData().size() > 0) {

        }
        if (message.getNotification() != null) {

        }
    }
}
