// Stand-in for Google Play services (games: AchievementsClient) in this project: records the steps
// added to and the unlocking of each achievement; the achievements screen is an Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    private static final Map<String, Integer> sSteps = new ConcurrentHashMap<>();
    private static final Set<String> sUnlocked = ConcurrentHashMap.newKeySet();

    AchievementsClient() {
    }

    /** For a test or the example: the steps added to the achievement so far. */
    public static int getSteps(String achievementId) {
        return sSteps.getOrDefault(achievementId, 0);
    }

    /** For a test or the example: whether the achievement was unlocked. */
    public static boolean isUnlocked(String achievementId) {
        return sUnlocked.contains(achievementId);
    }

    public void increment(String achievementId, int numSteps) {
        // Sums without a cap and never unlocks, unlike Play Games, which stops at the total.
        sSteps.merge(achievementId, numSteps, Integer::sum);
    }

    public void unlock(String achievementId) {
        sUnlocked.add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
