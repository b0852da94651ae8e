/*
 * Adapts Google Play Games sign-in, leaderboards and achievements to the SdkBase channel
 * interface. Login connects the GoogleApiClient, tries a silent sign-in, and falls back to the
 * interactive sign-in intent, whose result returns through sdkOnActivityResult. Each game action
 * is wrapped in a GameTaskConnectCallback and passed to checkStatus. checkStatus runs it at once
 * when the Games API is connected, verifies the account when only the client is connected, or
 * queues it in mCallbackList and connects, after which onConnected drains the queue through
 * doGameTask and checkAccount. Tasks that still lack an account wait in mIntentTaskMap until a
 * sign-in intent returns. Rank and achievement updates reach checkStatus through a worker thread,
 * while displays call it on the caller's thread.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkGoogleX extends SdkBase implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "SdkGoogleX";
    /**
     * Request codes for startActivityForResult and startResolutionForResult, which
     * sdkOnActivityResult switches on. The plain leaderboard and achievement codes tag the Games
     * UI screens themselves. The UPDATE and DISPLAY codes tag sign-in or resolution screens
     * launched for a queued task, and also serve as Message.what values for the worker.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD = 9002;
    private static final int RC_LEADERBOARD_UPDATE = 9003;
    private static final int RC_LEADERBOARD_DISPLAY = 9004;
    private static final int RC_ACHIEVEMENT = 9005;
    private static final int RC_ACHIEVEMENT_UPDATE = 9006;
    private static final int RC_ACHIEVEMENT_DISPLAY = 9007;
    private static final String SDK_VERSION = "1.0";
    private static final String CHANNEL_ID = "google";
    /**
     * Leaderboard id from the latest displayLeaderboard call, so sdkOnActivityResult can reopen
     * the same board.
     */
    private String mCachedId;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request code of the latest checkStatus call. Connection resolution and checkAccount's
     * sign-in intent use it, so their result is routed to that task type's case. Its starting
     * value of 0 falls into the default case.
     */
    private int mRc = 0;
    /**
     * One flag shared by all tasks. Each update or display call overwrites it, and onDone and
     * onConnectionFailed read whatever value was set last.
     */
    private boolean mShouldRetry = true;
    /**
     * Makes the next checkStatus skip its connected paths and disconnect before reconnecting.
     * checkStatus clears it at the end, so only one call is forced.
     */
    private boolean mForceReconnect = false;
    /**
     * Time of the latest public display call. A 10001 result reopens the screen only if it arrives
     * within 1200 ms of this time.
     */
    private long preExeTime = 0;

    /**
     * Set while a sign-in intent is showing and cleared on any activity result, so checkAccount
     * does not stack a second intent.
     */
    private boolean mInIntent = false;
    /**
     * Tasks waiting for a sign-in intent, keyed by their cachedCode. executeAndClearTaskList runs
     * and empties a key's list.
     */
    private SparseArray<LinkedList<GameTaskConnectCallback>> mIntentTaskMap = new SparseArray<>();
    /**
     * Set by login and cleared by doGameSilentLogin, so the connection callbacks can tell that a
     * login is pending. It is atomic because it is read on callback threads.
     */
    private AtomicBoolean mHasLoginReq = new AtomicBoolean(false);
    /**
     * Tasks waiting for the client to connect. Every access synchronizes on the list, because
     * checkStatus may add to it on the worker thread while doGameTask drains it from a connection
     * callback.
     */
    private List<GameTaskConnectCallback> mCallbackList = new LinkedList<>();

    /**
     * Runs checkStatus for rank and achievement updates on its own HandlerThread.
     */
    private Handler mWorker;

    /**
     * One pending game action. onDone holds the work, and cachedCode is the key that checkAccount
     * uses to park the action in mIntentTaskMap.
     */
    abstract class GameTaskConnectCallback implements GameTaskConnectCallbackInterface {
        String cachedId;
        int cachedCode;
        int cachedStep;
        double mCachedScore;
    }

    /**
     * onDone is called once the Games API is expected to be usable. Each implementation checks
     * hasConnectedApi itself and returns without acting when it is not connected.
     */
    interface GameTaskConnectCallbackInterface {

        /**
         * 当连接以及连接好google service的回调
         */
        void onDone();
    }

    /**
     * Starts a dedicated HandlerThread before anything is queued. The handler refers to this
     * instance only weakly.
     */
    public SdkGoogleX(Context ctx) {
        super(ctx);
        UniSdkUtils.i(TAG, "SdkGoogleX constructed");
        HandlerThread ht = new HandlerThread("SdkGoogleX");
        ht.start();
        mWorker = new WorkerHandler(ht.getLooper(), this);
    }

    /**
     * Looks up a string resource by name in the app package. For an unknown name getIdentifier
     * returns 0, and Context.getString then throws Resources.NotFoundException.
     */
    private String getString(String name) {
        int resId = myCtx.getResources().getIdentifier(name, "string", myCtx.getPackageName());
        return myCtx.getString(resId);
    }

    @Override
    public void init(OnFinishInitListener myOnFinishInitListener) {
        UniSdkUtils.i(TAG, "init");

        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_HAS_GOOGLEGAMESERVICE", true);
        setFeature("FEATURE_HAS_RANK", true);
        setFeature("FEATURE_HAS_ACHIEVEMENT", true);

        String google_web_app_client_id = getString("google_web_app_client_id");
        UniSdkUtils.d(TAG, "google_web_app_client_id=" + google_web_app_client_id);

        // True only when the manager's active channel is "google". The ID token and server auth
        // code are requested only in that case.
        boolean is_same_channel = SdkMgr.getInst().getChannel().equals(getChannel());
        GoogleSignInOptions.Builder gsioBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        gsioBuilder.requestProfile()
                .requestEmail()
                .requestScopes(Games.SCOPE_GAMES, new Scope("profile"));
        if (!TextUtils.isEmpty(google_web_app_client_id) && !"0".equals(google_web_app_client_id) && is_same_channel) {
            //值为空或为0时不请求IdToken和ServerAuthCode
            gsioBuilder.requestIdToken(google_web_app_client_id)
                    .requestServerAuthCode(google_web_app_client_id);
        }
        GoogleSignInOptions gso = gsioBuilder.build();

        GoogleApiClient.Builder gacBuilder = new GoogleApiClient.Builder(myCtx);
        gacBuilder.addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso);
        // The client reports to this object's onConnected, onConnectionSuspended and
        // onConnectionFailed.
        mGoogleApiClient= gacBuilder.build();

        //校验google_sc_app_id是否为长整数
        String google_sc_app_id = getString("google_sc_app_id");
        UniSdkUtils.i(TAG, "google_sc_app_id=" + google_sc_app_id);
        // Values such as "abc", an empty string or "0" all end as 0 and trigger the error toast.
        // "12345" passes the check.
        long check_gsai = 0;
        try {
            check_gsai = Long.parseLong(google_sc_app_id);
        } catch (Exception e) {
            check_gsai = 0;
        }
        if(0 == check_gsai){
            UniSdkUtils.e(TAG, "google_app_id must be a long integer, please do modify Unipack settings");
            Toast.makeText(myCtx, "ERROR: google_app_id must be a long integer", Toast.LENGTH_LONG).show();
        }

        // Reports success even when the app id check failed, because the check only warns.
        myOnFinishInitListener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "login");
        if (mGoogleApiClient != null) {
            mHasLoginReq.set(true);
            if (!mGoogleApiClient.isConnected()) {
                if(!mGoogleApiClient.isConnecting()) {
                    try{
                        // If connect throws, the login is reported as failed with code 10.
                        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                    }catch(Exception e) {
                        e.printStackTrace();
                        doGameSilentLogin(false);
                    }
                }
            } else {
                doGameSilentLogin(true);
            }
        } else {
            loginDone(6);
        }
    }

    /**
     * Clears the pending-login flag first, so later connection callbacks do not repeat the login.
     * With canSilent it tries silentSignIn and falls back to the interactive intent. Without it,
     * it clears the login properties and reports code 10.
     */
    private void doGameSilentLogin(boolean canSilent) {
        UniSdkUtils.d(TAG, "doGameSilentLogin: " + canSilent);
        mHasLoginReq.set(false);
        if (canSilent) {
            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(
            new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    UniSdkUtils.d(TAG, "onResult: " + googleSignInResult);
                    UniSdkUtils.d(TAG, "isSuccess:" + googleSignInResult.isSuccess());
                    UniSdkUtils.d(TAG, "Status:" + googleSignInResult.getStatus());
                    UniSdkUtils.d(TAG, "SignInAccount:" + googleSignInResult.getSignInAccount());

                    GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
                    if (googleSignInResult.isSuccess() && signInAccount != null) {
                        // handleSignInResult repeats the same success check, so it always takes
                        // its success branch from here.
                        handleSignInResult(googleSignInResult);
                    } else {
                        doIntentLogin();
                    }
                }
            });
        } else {
            resetCommonProp();
            loginDone(10);
        }
    }

    private void doIntentLogin() {
        doIntentLogin(RC_SIGN_IN);
    }

    /**
     * Marks an intent as showing and launches it on myCtx, which must be an Activity or the cast
     * throws. The result comes back through sdkOnActivityResult under requestCode.
     */
    private void doIntentLogin(int requestCode) {
        mInIntent = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        ((Activity) myCtx).startActivityForResult(signInIntent, requestCode);
    }

    /**
     * Publishes the account to the manager properties. UIN and USER_ID both hold the account id,
     * and SESSION holds the server auth code, which is requested only when init asked for it. The
     * login state is set before loginDone(0) runs, so listeners see the user as logged in.
     */
    private void handleSignInResult(GoogleSignInResult googleSignInResult) {
        UniSdkUtils.d(TAG, "onResult: " + googleSignInResult);
        UniSdkUtils.d(TAG, "isSuccess:" + googleSignInResult.isSuccess());
        UniSdkUtils.d(TAG, "Status:" + googleSignInResult.getStatus());
        UniSdkUtils.d(TAG, "SignInAccount:" + googleSignInResult.getSignInAccount());

        GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
        if (googleSignInResult.isSuccess() && signInAccount != null) {
            SdkMgr.getInst().setPropStr("UIN", signInAccount.getId());
            SdkMgr.getInst().setPropStr("SESSION", signInAccount.getServerAuthCode());
            SdkMgr.getInst().setPropStr("USER_ID", signInAccount.getId());
            SdkMgr.getInst().setPropStr("USR_NAME", signInAccount.getDisplayName());
            SdkMgr.getInst().setPropStr("UEMAIL", signInAccount.getEmail());

            setLoginStat(1);
            loginDone(0);
        } else {
            resetCommonProp();
            loginDone(10);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        UniSdkUtils.d(TAG, "onConnected");
        UniSdkUtils.d(TAG, "connectionHint=" + bundle);

        if (mHasLoginReq.get()) {
            //发现有登录请求，尝试登录
            doGameSilentLogin(true);
        }

        doGameTask();
    }

    @Override
    public void onConnectionSuspended(int i) {
        UniSdkUtils.w(TAG, "onConnectionSuspended, i=" + i);
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                UniSdkUtils.d(TAG, "onConnectionSuspended");
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        UniSdkUtils.e(TAG, "onConnectionFailed: " + connectionResult);

        if (mHasLoginReq.get()) {
            //登录优先，失败直接回调
            doGameSilentLogin(false);
        } else {
            if (connectionResult.hasResolution() && mShouldRetry) {
                // There was an error. Show the corresponding dialog.
                try {
                    connectionResult.startResolutionForResult((Activity) myCtx, mRc);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult");
        UniSdkUtils.d(TAG, "requestCode=" + requestCode);
        UniSdkUtils.d(TAG, "resultCode=" + resultCode);

        mInIntent = false;
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
            case RC_LEADERBOARD:
                // Reopens the board with a forced reconnect only when the result is 10001 and it
                // arrives soon after the public call. For example, a board opened at t=0 that
                // returns 10001 at t=800 ms is reopened, but a second 10001 at t=1500 ms is not,
                // because preExeTime is only set by the public call.
                if (10001 == resultCode && (1200 > (System.currentTimeMillis() - preExeTime))) {
                    mForceReconnect = true;
                    displayLeaderboard(mCachedId, true);
                }
                break;
            case RC_LEADERBOARD_UPDATE:
            case RC_ACHIEVEMENT_UPDATE:
                // Sign-in or resolution launched for queued updates: run or settle the tasks
                // parked under this code.
                executeAndClearTaskList(requestCode, resultCode);
                break;
            case RC_LEADERBOARD_DISPLAY:
                // Sign-in or resolution launched for a display: any result except cancel retries
                // the display once, with retry=false.
                if (resultCode != Activity.RESULT_CANCELED) {
                    displayLeaderboard(mCachedId, false);
                }
                break;
            case RC_ACHIEVEMENT:
                if (10001 == resultCode && (1200 > (System.currentTimeMillis() - preExeTime))) {
                    mForceReconnect = true;
                    displayAchievement(true);
                }
                break;
            case RC_ACHIEVEMENT_DISPLAY:
                if (resultCode != Activity.RESULT_CANCELED) {
                    displayAchievement(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Non-empty lists run every task regardless of resultCode. Each onDone checks the Games API
     * connection itself, and the list is cleared afterwards so the same tasks never run twice.
     */
    private void executeAndClearTaskList(int requestCode, int resultCode) {
        List<GameTaskConnectCallback> callbackList = mIntentTaskMap.get(requestCode);
        // With no queued tasks, a cancel is reported as a failure and an OK result reconnects.
        // Any other result for an empty list is ignored.
        if (callbackList == null || callbackList.isEmpty()) {
            if (resultCode == Activity.RESULT_CANCELED) {
                switch (requestCode) {
                    case RC_LEADERBOARD_UPDATE:
                        updateRankFinished(false);
                        break;
                    case RC_ACHIEVEMENT_UPDATE:
                        updateAchievementFinished(false);
                }
            } else if (resultCode == Activity.RESULT_OK && mGoogleApiClient != null
                    && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                // A resolved connection failure: connect again so onConnected runs the queued tasks.
                mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
        } else {
            for (GameTaskConnectCallback cb : callbackList) {
                cb.onDone();
            }
            callbackList.clear();
        }
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, "checkOrder");

        if (sdkInstMap != null && sdkInstMap.size() >= 1) {
            String firstkey = sdkInstMap.keySet().iterator().next();
            SdkBase inst = sdkInstMap.get(firstkey);
            inst.checkOrder(orderInfo);
        } else {
            UniSdkUtils.e(TAG, "sdkInstMap为空或size()小于1");
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("sdkInstMap为空或size()小于1");
            checkOrderDone(orderInfo);
        }
    }

    @Override
    public void share(ShareInfo shareInfo) {

    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "logout");
        if (mGoogleApiClient != null) {
            Games.signOut(mGoogleApiClient);
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            resetCommonProp();
            logoutDone(0);
        }
    }

    @Override
    public void openManager() {

    }

    @Override
    public String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public String getChannel() {
        return CHANNEL_ID;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void updateRank(String id, double score) {
        updateRank(id, score, true);
    }

    /**
     * The task is sent to the worker with what set to RC_LEADERBOARD_UPDATE, so the worker calls
     * checkStatus with that code and the request code steers any sign-in result back to
     * executeAndClearTaskList. Setting mShouldRetry here affects every task pending at the time.
     */
    private void updateRank(final String id, final double score, boolean retry) {
        UniSdkUtils.i(TAG, "updateRank");
        UniSdkUtils.d(TAG, "id=" + id);
        UniSdkUtils.d(TAG, "score=" + score);

        mShouldRetry = retry;
        GameTaskConnectCallback cb = new GameTaskConnectCallback() {
            @Override
            public void onDone() {
                // Without a connected Games API, onDone returns without calling
                // updateRankFinished.
                if (mGoogleApiClient.hasConnectedApi(Games.API)) {
                    try {
                        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(myCtx);
                        if (googleAccount == null) {
                            UniSdkUtils.e(TAG, "null account");
                            updateRankFinished(false);
                        } else {
                            // The score is truncated to a long: 12.9 submits 12, and -0.5 submits
                            // 0.
                            Games.getLeaderboardsClient(myCtx, googleAccount)
                                .submitScore(id, (long) score);
                            // Success is reported as soon as the submit is issued, without waiting
                            // for the result of submitScore.
                            updateRankFinished(true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG, "error happened");
                        updateRankFinished(false);
                    }
                }
            }
        };
        cb.cachedId = id;
        cb.mCachedScore = score;
        cb.cachedCode = RC_LEADERBOARD_UPDATE;
        Message.obtain(mWorker, RC_LEADERBOARD_UPDATE, cb).sendToTarget();
    }

    @Override
    public void displayLeaderboard(final String leaderboardId) {
        preExeTime = System.currentTimeMillis();
        displayLeaderboard(leaderboardId, true);
    }

    /**
     * Runs through checkStatus directly on the caller's thread. The board intent is fetched
     * asynchronously: on success it is launched under RC_LEADERBOARD, and a fetch failure or a
     * null account is only logged or ignored.
     */
    private void displayLeaderboard(final String leaderboardId, boolean retry) {
        UniSdkUtils.i(TAG, "displayLeaderboard, leaderboardId:" + leaderboardId);
        mCachedId = leaderboardId;
        mShouldRetry = retry;

        GameTaskConnectCallback cb = new GameTaskConnectCallback() {
            @Override
            public void onDone() {
                if (mGoogleApiClient.hasConnectedApi(Games.API)) {
                    try {
                        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(myCtx);
                        if (googleAccount != null) {
                            Games.getLeaderboardsClient(myCtx, googleAccount)
                                .getLeaderboardIntent(leaderboardId)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        UniSdkUtils.e(TAG, "" + e.getMessage());
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        ((Activity) myCtx).startActivityForResult(intent, RC_LEADERBOARD);
                                    }
                                });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        UniSdkUtils.w(TAG, "sth error happened");
                        // The retry passes retry=false, so it forces one reconnect and is made at
                        // most once. mShouldRetry is read when onDone runs, so a later call may
                        // already have changed it.
                        if (mShouldRetry) {
                            mForceReconnect = true;
                            displayLeaderboard(leaderboardId, false);
                        }
                    }
                }
            }
        };
        checkStatus(cb, RC_LEADERBOARD_DISPLAY);
    }

    @Override
    public void updateAchievement(final String achievenmentId, final int step) {
        updateAchievement(achievenmentId, step, true);
    }

    /**
     * Like the rank update, it is routed through the worker with what set to
     * RC_ACHIEVEMENT_UPDATE. For example, step 3 increments the achievement by 3, while step 0 or
     * -2 unlocks it.
     */
    private void updateAchievement(final String achievenmentId, final int step, boolean retry) {
        UniSdkUtils.i(TAG, "updateAchievement");
        UniSdkUtils.d(TAG, "achievenmentId=" + achievenmentId);
        UniSdkUtils.d(TAG, "step=" + step);

        mShouldRetry = retry;
        GameTaskConnectCallback cb = new GameTaskConnectCallback() {
            @Override
            public void onDone() {
                if (mGoogleApiClient.hasConnectedApi(Games.API)) {
                    try {
                        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(myCtx);
                        if (account == null) {
                            UniSdkUtils.e(TAG, "null account");
                            updateAchievementFinished(false);
                        } else {
                            //step大于0时累加进度，否则直接解锁
                            if (step > 0) {
                                Games.getAchievementsClient(myCtx, account)
                                    .increment(achievenmentId, step);
                                // Success is reported once the request is issued, without waiting
                                // for its result.
                                updateAchievementFinished(true);
                            } else {
                                Games.getAchievementsClient(myCtx, account)
                                    .unlock(achievenmentId);
                                updateAchievementFinished(true);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG, "error happened");
                        updateAchievementFinished(false);
                    }
                }
            }
        };
        cb.cachedId = achievenmentId;
        cb.cachedStep = step;
        cb.cachedCode = RC_ACHIEVEMENT_UPDATE;
        Message.obtain(mWorker, RC_ACHIEVEMENT_UPDATE, cb).sendToTarget();
    }

    @Override
    public void displayAchievement() {
        // Records the call time for the 10001 reopen window in sdkOnActivityResult.
        preExeTime = System.currentTimeMillis();
        displayAchievement(true);
    }

    /**
     * Mirrors displayLeaderboard for the achievements screen, launched under RC_ACHIEVEMENT. It
     * goes through checkStatus with RC_ACHIEVEMENT_DISPLAY on the caller's thread.
     */
    private void displayAchievement(boolean retry) {
        UniSdkUtils.i(TAG, "displayAchievement");
        mShouldRetry = retry;

        GameTaskConnectCallback cb = new GameTaskConnectCallback() {
            @Override
            public void onDone() {
                if (mGoogleApiClient.hasConnectedApi(Games.API)) {
                    try {
                        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(myCtx);
                        if (googleAccount != null) {
                            Games.getAchievementsClient(myCtx, googleAccount)
                                .getAchievementsIntent()
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        UniSdkUtils.e(TAG, "" + e.getMessage());
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        ((Activity) myCtx).startActivityForResult(intent, RC_ACHIEVEMENT);
                                    }
                                });
                        } else {
                            UniSdkUtils.e(TAG, "null account");
                            // This retry is made only while mShouldRetry is set. It is made with
                            // retry=false, so it happens at most once.
                            if (mShouldRetry) {
                                displayAchievement(false);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        UniSdkUtils.w(TAG, "sth error happened");
                        if (mShouldRetry) {
                            // Forces a disconnect and reconnect for the single retry, which passes
                            // retry=false.
                            mForceReconnect = true;
                            displayAchievement(false);
                        }
                    }
                }
            }
        };
        checkStatus(cb, RC_ACHIEVEMENT_DISPLAY);
    }

    @Override
    public void updateEvent(String eventId, int incrementAmount) {
        UniSdkUtils.i(TAG, "updateEvent");
        UniSdkUtils.d(TAG, "eventId=" + eventId);
        UniSdkUtils.d(TAG, "incrementAmount=" + incrementAmount);

        UniSdkUtils.e(TAG, "updateEvent not support any more");
    }

    @Override
    public void displayQuests(int[] questSelectors) {
        UniSdkUtils.i(TAG, "displayQuests");
        UniSdkUtils.i(TAG, "questSelectors=" + Arrays.toString(questSelectors));

        UniSdkUtils.e(TAG, "displayQuests not support any more");
        onQuestCompleted("");
    }

    /**
     * Verifies the account with silentSignIn before running tasks. They run at once only if
     * sign-in succeeded, an account exists and the Games API is connected. Otherwise each task is
     * parked under its cachedCode and a sign-in intent is launched under mRc, unless one is
     * already showing. An empty array still performs the sign-in, but its result is ignored. An
     * exception from the call is only printed.
     */
    private void checkAccount(final GameTaskConnectCallback... callbacks) {
        try {
            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(
            new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    UniSdkUtils.d(TAG, "checkAccount-onResult: " + googleSignInResult);
                    UniSdkUtils.d(TAG, "checkAccount-isSuccess:" + googleSignInResult.isSuccess());
                    UniSdkUtils.d(TAG, "checkAccount-Status:" + googleSignInResult.getStatus());
                    UniSdkUtils.d(TAG, "checkAccount-SignInAccount:" + googleSignInResult.getSignInAccount());

                    if (callbacks != null && callbacks.length > 0) {
                        GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
                        if (googleSignInResult.isSuccess() && signInAccount != null && mGoogleApiClient.hasConnectedApi(Games.API)) {
                            for (GameTaskConnectCallback cb : callbacks) {
                                cb.onDone();
                            }
                        } else {
                            for (GameTaskConnectCallback cb : callbacks) {
                                if (mIntentTaskMap.get(cb.cachedCode) == null) {
                                    mIntentTaskMap.put(cb.cachedCode, new LinkedList<GameTaskConnectCallback>());
                                }
                                mIntentTaskMap.get(cb.cachedCode).add(cb);
                            }
                            if (!mInIntent) {
                                doIntentLogin(mRc);
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records rc in mRc first, so any resolution or sign-in intent that follows reports under this
     * task's code. A forced reconnect bypasses both connected paths. For example, after a display
     * throws, mForceReconnect is true, so the task is queued, the client disconnects and
     * reconnects, and onConnected then hands the task to checkAccount.
     */
    private void checkStatus(final GameTaskConnectCallback cb, int rc) {
        UniSdkUtils.d(TAG, "checkStatus");
        mRc = rc;
        // This early return leaves mForceReconnect as it was.
        if (mGoogleApiClient == null) {
            UniSdkUtils.e(TAG, "null mGoogleApiClient");
            return;
        }

        if (mGoogleApiClient.hasConnectedApi(Games.API) && !mForceReconnect) {
            UniSdkUtils.i(TAG, "hasConnected Games.API in checkStatus");
            cb.onDone();
        } else if (mGoogleApiClient.isConnected() && !mForceReconnect) {
            UniSdkUtils.i(TAG, "to checkAccount in checkStatus");
            checkAccount(cb);
        } else {
            UniSdkUtils.d(TAG, "to connect in checkStatus");
            synchronized (mCallbackList) {
                mCallbackList.add(cb);
            }
            // A connection already in progress will reach onConnected and drain the queue, so
            // there is no second connect. In that case a forced reconnect does not disconnect.
            if (!mGoogleApiClient.isConnecting()) {
                if (mForceReconnect) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
        }
        mForceReconnect = false;
    }

    /**
     * Takes a snapshot of the queue and clears it under the lock, so tasks added meanwhile wait
     * for the next connect. checkAccount then runs outside the lock.
     */
    private void doGameTask() {
        GameTaskConnectCallback[] callbacks;
        synchronized (mCallbackList) {
            callbacks = mCallbackList.toArray(new GameTaskConnectCallback[0]);
            mCallbackList.clear();
        }
        checkAccount(callbacks);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the SDK instance alive. If the
     * instance has been collected, the message is dropped.
     */
    private static final class WorkerHandler extends Handler {
        private WeakReference<SdkGoogleX> mRef;

        WorkerHandler(Looper l, SdkGoogleX s) {
            super(l);
            mRef = new WeakReference<SdkGoogleX>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkGoogleX s = mRef.get();
            if (s != null) {
                s.checkStatus((GameTaskConnectCallback) msg.obj, msg.what);
            }
        }
    }
}
