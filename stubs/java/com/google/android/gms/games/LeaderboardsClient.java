// Stand-in for Google Play services (games: LeaderboardsClient) in this project: records the last score
// submitted to each leaderboard; the leaderboard screen is an Intent naming the board.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    private static final Map<String, Long> sScores = new ConcurrentHashMap<>();

    LeaderboardsClient() {
    }

    /** For a test or the example: the last score submitted to the leaderboard, null if none. */
    public static Long getSubmittedScore(String leaderboardId) {
        return sScores.get(leaderboardId);
    }

    public void submitScore(String leaderboardId, long score) {
        // Keeps the last score, not the best, unlike Play Games.
        sScores.put(leaderboardId, score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }
}
