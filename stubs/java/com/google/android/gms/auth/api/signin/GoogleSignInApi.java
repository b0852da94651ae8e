// Stand-in for Google Play services (auth sign-in: GoogleSignInApi, reached as Auth.GoogleSignInApi)
// in this project: silent sign-in answers from the device's signed-in account (GoogleSignIn), the
// sign-in screen is an Intent that a test or the example answers through GoogleSignIn's helpers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * A class here, where Play services declares GoogleSignInApi an interface; each call answers at
 * once from static state, not through the client's connection.
 */
public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount last = GoogleSignIn.sAccount;
        if (last == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(GoogleSignIn.SIGN_IN_REQUIRED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(last.getId(), last.getDisplayName(), last.getEmail(),
                GoogleSignIn.authCode(serverClientId(client), last.getId()));
        GoogleSignIn.sAccount = account;
        return new OptionalPendingResult<>(new GoogleSignInResult(account, new Status(0)));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, serverClientId(client));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignIn.SIGN_IN_CANCELLED));
        }
        int code = data.getIntExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignIn.SIGN_IN_CANCELLED);
        if (code != 0) {
            return new GoogleSignInResult(null, new Status(code));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(GoogleSignIn.EXTRA_ID),
                data.getStringExtra(GoogleSignIn.EXTRA_NAME), data.getStringExtra(GoogleSignIn.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignIn.EXTRA_AUTH_CODE)), new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.sAccount = null;
        return new PendingResult<>(new Status(0));
    }

    private static String serverClientId(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return options == null ? null : options.mServerClientId;
    }
}
