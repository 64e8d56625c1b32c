// Stand-in for Google Play services' GoogleApiClient and its Builder (obfuscated a = addApi). The
// stand-in connects to nothing and never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.l;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(l activity, OnConnectionFailedListener listener) {
            return this;
        }

        /** addApi */
        public Builder a(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
