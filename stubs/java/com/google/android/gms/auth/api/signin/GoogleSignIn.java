// Stand-in for Google Play services (auth sign-in: GoogleSignIn) in this project. There is no Google
// account service here: this class keeps the device's signed-in account, and its static helpers play
// the sign-in screen for a test or the example, turning the screen's Intent into its result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_STATUS = "statusCode";
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "displayName";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_AUTH_CODE = "serverAuthCode";
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_FAILED = 12500;
    static final int SIGN_IN_CANCELLED = 12501;

    /** The account signed in on this device, null when none is or after sign-out. */
    static volatile GoogleSignInAccount sAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Held only in this process, unlike Play services, which keeps it across app restarts.
        return sAccount;
    }

    /**
     * The user picks this account on the screen that signInIntent (from getSignInIntent) opened: the
     * account becomes the device's signed-in account, and the returned Intent is the screen's result.
     */
    public static Intent pickAccount(Intent signInIntent, String id, String displayName, String email) {
        String serverClientId = signInIntent == null ? null : signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        GoogleSignInAccount account = new GoogleSignInAccount(id, displayName, email, authCode(serverClientId, id));
        sAccount = account;
        return new Intent().putExtra(EXTRA_STATUS, 0)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_NAME, displayName)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_AUTH_CODE, account.getServerAuthCode());
    }

    /** The user backs out of the sign-in screen: its result Intent. */
    public static Intent cancelSignIn() {
        return new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
    }

    /** The sign-in screen ends with an error: its result Intent. */
    public static Intent failSignIn() {
        return new Intent().putExtra(EXTRA_STATUS, SIGN_IN_FAILED);
    }

    /** A server auth code is made only when one was requested, from the requesting client and the account. */
    static String authCode(String serverClientId, String id) {
        // Built from its inputs here; real server auth codes are opaque and single-use.
        return serverClientId == null ? null : "authcode:" + serverClientId + ":" + id;
    }
}
