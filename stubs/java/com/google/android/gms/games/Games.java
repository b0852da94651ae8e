// Stand-in for Google Play services (games: Games) in this project: the games api and scope, sign-out,
// and the leaderboards and achievements clients, which keep their state in this process.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Games {
    public static final Scope SCOPE_GAMES = new Scope("games_lite");
    public static final Api<Void> API = new Api<>("Games.API");

    private Games() {
    }

    /** Signing out of games signs the device's account out. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return Auth.GoogleSignInApi.signOut(client);
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        // The account is ignored; all clients share one process-wide store.
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }
}
