// Stand-in for the Nintendo Account sign-in (NintendoAuthRequest, which the login SDK's NintendoApi
// calls; its real flow is not in the project). There is no Nintendo Account here: start() leaves the
// sign-in pending, and a test or the example answers it with signIn(accountId) or cancel(); the login
// code is made from the game and the account.
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

public class NintendoAuthRequest {
    private static String pendingGameId;
    private static Listener pending;

    public interface Listener {
        void onSuccess(String code);

        void onFailure(String msg);
    }

    public static class Launcher {
        public void start(Activity activity, String gameId, Listener listener) {
            synchronized (NintendoAuthRequest.class) {
                pendingGameId = gameId;
                pending = listener;
            }
        }
    }

    private static synchronized Listener take() {
        Listener listener = pending;
        pending = null;
        return listener;
    }

    /** The user signs in with the Nintendo Account accountId. */
    public static void signIn(String accountId) {
        String gameId = pendingGameId;
        Listener listener = take();
        if (listener != null) {
            listener.onSuccess("nintendo:" + gameId + ":" + accountId);
        }
    }

    /** The user backs out of the sign-in. */
    public static void cancel() {
        Listener listener = take();
        if (listener != null) {
            listener.onFailure("cancelled");
        }
    }
}
