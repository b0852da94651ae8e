/*
 * Tests the game-services channel under Robolectric. setUp creates an activity, initialises the
 * SDK, registers a rank listener that records each update result as a string, and logs in by
 * answering the started sign-in activity with a picked account. Each test then submits scores and
 * achievements or opens the leaderboard and achievement screens, and signOut logs out after it.
 * Results arrive from the channel's own thread, so the tests poll with short sleeps while draining
 * the main looper.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private Activity activity;
    private GamerInterface sdk;
    /**
     * Filled by the listener callbacks and compared through toString, so the order of entries
     * matters.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
            }
        });
        sdk.setQueryRankListener(new QueryRankListener() {
            public void queryRankFinished(List<AccountInfo> rankList) {
            }

            public void updateRankFinished(boolean ok) {
                results.add("rank " + ok);
            }

            public void updateAchievementFinished(boolean ok) {
                results.add("achievement " + ok);
            }
        }, 1);
        // Login starts the sign-in screen for a result; idling the main looper lets any work
        // posted there run first.
        sdk.ntLogin();
        ShadowLooper.idleMainLooper();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The sign-in intent is answered as if an account was chosen, delivered under request code
        // 9001 with RESULT_OK.
        sdk.handleOnActivityResult(9001, Activity.RESULT_OK,
                GoogleSignIn.pickAccount(signIn, "gid-9", "Nine", "nine@mail.test"));
        // Drains the main looper again so the login result is handled before any test body runs.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void signOut() {
        // Logging out after each test means the next test's setUp signs in again from scratch.
        sdk.ntLogout();
        ShadowLooper.idleMainLooper();
    }

    /** The game services work on the channel's own thread; waits (at most 3 s) for n results. */
    private void awaitResults(int n) throws InterruptedException {
        // The loop runs at most 30 rounds of 100 ms and stops early once n results exist. It
        // returns quietly on timeout and leaves the failure to the caller's assertions.
        for (int i = 0; i < 30 && results.size() < n; i++) {
            Thread.sleep(100);
            // Callbacks posted to the main looper only run when it is idled, so each round drains
            // it.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void scoreAndAchievementsReachGamesAndTheGameHearsBack() throws Exception {
        // Each call is awaited before the next, which keeps results in call order; after
        // awaitResults(2) the list holds the rank entry and the first achievement entry.
        sdk.ntUpdateRank("board_speed", 1234.0);
        awaitResults(1);
        sdk.ntUpdateAchievement("ach_first_win", 0);
        awaitResults(2);
        // A count of 0 is expected to unlock "ach_first_win" outright, while 3 is expected to set
        // "ach_ten_wins" to 3 steps.
        sdk.ntUpdateAchievement("ach_ten_wins", 3);
        awaitResults(3);

        assertEquals("[rank true, achievement true, achievement true]", results.toString());
        // The score 1234.0 is expected to reach the leaderboard as the whole number 1234.
        assertEquals(Long.valueOf(1234), LeaderboardsClient.getSubmittedScore("board_speed"));
        assertTrue(AchievementsClient.isUnlocked("ach_first_win"));
        assertEquals(3, AchievementsClient.getSteps("ach_ten_wins"));
    }

    @Test
    public void leaderboardAndAchievementScreensOpen() throws Exception {
        sdk.ntDisplayLeaderboard("board_speed");
        Intent board = awaitScreen();
        assertEquals("board_speed", board.getStringExtra("leaderboardId"));
        sdk.ntDisplayAchievement();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", awaitScreen().getAction());
    }

    private Intent awaitScreen() throws InterruptedException {
        // The looper is idled before each check, so a screen started by posted work is seen. There
        // are up to 30 tries 100 ms apart before the AssertionError.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen opened");
    }
}
