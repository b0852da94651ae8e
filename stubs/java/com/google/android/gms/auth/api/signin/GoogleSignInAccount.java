// Stand-in for Google Play services (auth sign-in: GoogleSignInAccount) in this project: the account
// picked on the sign-in screen stand-in (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mEmail;
    private final String mServerAuthCode;

    GoogleSignInAccount(String id, String displayName, String email, String serverAuthCode) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
