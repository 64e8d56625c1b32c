/*
 * Receives Firebase instance-ID token refreshes, reads the current token from FirebaseInstanceId
 * and passes it to sendTokenToServer.
 */
package com.ralvano.app.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendTokenToServer(refreshedToken);
    }

    // Receives the refreshed token; does nothing with it.
    private void sendTokenToServer(String token) {
    }
}
