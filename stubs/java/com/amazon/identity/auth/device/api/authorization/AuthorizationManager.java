// Stand-in for Login with Amazon (AuthorizationManager) in this project. There is no Amazon sign-in
// page here: authorize() leaves the request pending on its RequestContext; a test or the example plays
// the page with signIn(userId) or cancelSignIn(), and the result reaches the context's listener when
// the app resumes (RequestContext.onResume). The user authorized on this device is kept in this
// process; tokens are made from the user and the scopes.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthorizationManager {
    private static String authorizedUser;
    private static AuthorizeRequest pending;
    private static String answer;
    private static boolean answered;

    /**
     * With no authorized user this stub calls onError; Login with Amazon instead calls onSuccess
     * with a result whose access token is null.
     */
    public static synchronized void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        if (authorizedUser == null) {
            listener.onError(new AuthError("no authorized user"));
        } else {
            listener.onSuccess(result(authorizedUser, Arrays.asList(scopes)));
        }
    }

    public static synchronized void authorize(AuthorizeRequest request) {
        pending = request;
        answered = false;
    }

    /** The user signs in as userId on the pending sign-in page. */
    public static synchronized void signIn(String userId) {
        answer = userId;
        answered = true;
    }

    /** The user closes the pending sign-in page. */
    public static synchronized void cancelSignIn() {
        signIn(null);
    }

    /** For RequestContext.onResume: the answered request of that context, or null. */
    public static synchronized AuthorizeRequest takeAnswered(Object context) {
        if (pending == null || pending.context != context || !answered) {
            return null;
        }
        AuthorizeRequest request = pending;
        pending = null;
        return request;
    }

    /** The answer to a request taken by takeAnswered: its result, or null when cancelled. */
    public static synchronized AuthorizeResult resultOf(AuthorizeRequest request) {
        if (answer == null) {
            return null;
        }
        authorizedUser = answer;
        return result(answer, request.scopes);
    }

    private static AuthorizeResult result(String userId, List<Scope> scopes) {
        List<String> names = new ArrayList<>();
        for (Scope scope : scopes) {
            names.add(scope.name);
        }
        return new AuthorizeResult("amzn:" + userId + ":" + String.join(",", names), new User(userId));
    }
}
