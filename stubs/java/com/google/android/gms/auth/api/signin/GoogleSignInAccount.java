// Stand-in for Google Play services' GoogleSignInAccount. toResultIntent makes the intent the
// account picker hands back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final String displayName;
    private final String email;
    private final String id;
    private final String idToken;
    private final Uri photoUrl;

    public GoogleSignInAccount(String displayName, String email, String id, String idToken, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The result intent of a sign-in that chose this account. */
    public static Intent toResultIntent(GoogleSignInAccount account) {
        Bundle extras = new Bundle();
        extras.putString("displayName", account.displayName);
        extras.putString("email", account.email);
        extras.putString("id", account.id);
        extras.putString("idToken", account.idToken);
        extras.putParcelable("photoUrl", account.photoUrl);
        return new Intent().putExtra(EXTRA_ACCOUNT, extras);
    }

    /** The account a result intent carries, or null when it carries none. */
    static GoogleSignInAccount fromResultIntent(Intent data) {
        Bundle extras = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (extras == null) {
            return null;
        }
        return new GoogleSignInAccount(extras.getString("displayName"), extras.getString("email"),
                extras.getString("id"), extras.getString("idToken"), (Uri) extras.getParcelable("photoUrl"));
    }
}
