// Stand-in for Google Play services' GoogleSignInApi. No account service: the sign-in intent is
// answered by whoever plays the account picker (a result intent made with
// GoogleSignInAccount.toResultIntent); the account signed in that way is kept for this process
// until sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignInAccount signedInAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromResultIntent(data);
        if (account != null) {
            signedInAccount = account;
        }
        return new GoogleSignInResult(account);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedInAccount));
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        signedInAccount = null;
        return new OptionalPendingResult<>(Status.RESULT_SUCCESS);
    }
}
