/*
 * Runs the DMM OLG ID login as a transparent loading screen and reports back to the caller through
 * setResult: RESULT_OK with a "token" extra, or RESULT_CANCELED with an "error_msg" extra.
 * onCreate starts either session publishing or a full relogin; a published session leads to
 * fetchOlgId, whose success goes to handleLoginResult. SDK screens return through
 * onActivityResult, which resumes the flow at the matching step. The useLocalCredentials flag is
 * shared by every step and decides whether a failure triggers a relogin. Callers start the screen
 * with login and read the result with getLoginToken and getErrorMsg.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.dmm.android.sdk.olgid.DmmGetOlgIdCallback;
import com.dmm.android.sdk.olgid.DmmGetOlgIdProgress;
import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.dmm.android.sdk.olgid.DmmOlgIdResult;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.widget.WindowHelper;

import javax.annotation.Nullable;

public class DMMLoginActivity extends Activity {
    /**
     * Comes from the launching intent; relogin clears it, so the failure handlers can trigger a
     * relogin only while it is still true.
     */
    private boolean useLocalCredentials;

    /**
     * Logs out the SDK session and starts its login with this activity; if login returns false,
     * the flow continues straight to session publishing.
     */
    private void relogin() {
        useLocalCredentials = false;

        final DmmOlgId dmmOlgId = DmmOlgId.getInstance();
        dmmOlgId.logout();
        if (!dmmOlgId.login(this)) {
			startSessionPublish();
		}
    }

    /**
     * A null or unsuccessful result ends as cancelled with an empty message; otherwise the
     * callback response body's string form is returned as the token.
     */
    private void handleLoginResult(DmmOlgIdResult result) {
        if (result == null || !result.isSuccess()) {
            finishWithError("");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("token", result.getCallbackResponseBody().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The message may be null or empty; it is read back by getErrorMsg.
     */
    private void finishWithError(@Nullable String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra("error_msg", errorMsg);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Publishes the internal session; failures are reported with a "B" prefix unless they trigger
     * a relogin, and success moves on to fetchOlgId.
     */
    private void startSessionPublish() {
        DmmOlgId.getInstance().publishInternalSession(new DmmOlgIdAccessTokenCallback() {
            private boolean shouldRelogin(ErrorKind errorKind) {
                boolean needRelogin = false;
                // Relogin only when local credentials were tried and the error is REQUIRE_LOGIN or
                // ACCESS_TOKEN_EXPIRED.
                if (useLocalCredentials && null != errorKind) {
                    switch (errorKind) {
                        case REQUIRE_LOGIN:
                        case ACCESS_TOKEN_EXPIRED:
                            needRelogin = true;
                            break;
                    }
                }
                if (needRelogin) {
                    relogin();
                    return true;
                }
                return false;
            }

            @Override
            public void onApiFailure(DmmOlgId dmmOlgId, Kind kind, String errorCode, String errorMessage) {
                // For example, code "401" with message "x" gives "B401-x".
                finishWithError("B" + errorCode + '-' + errorMessage);
            }

            @Override
            public void onFailure(DmmOlgId dmmOlgId, Kind kind, ErrorKind errorKind) {
                if (shouldRelogin(errorKind)) {
                    return;
                }
                // Error kind with ordinal 2 gives "B2"; a null kind gives "B-1".
                StringBuilder error_msg = new StringBuilder("B");
                if (null != errorKind) {
                    error_msg.append(errorKind.ordinal());
                } else {
                    error_msg.append("-1");
                }
                finishWithError(error_msg.toString());
            }

            @Override
            public void onSuccess(DmmOlgId dmmOlgId, Kind kind) {
                fetchOlgId();
            }
        });
    }

    /**
     * Requests the OLG ID with the key from the channel data; failures are reported with a "C"
     * prefix unless checkRetry handles them.
     */
    private void fetchOlgId() {
        DmmOlgId.getInstance().getOlgId(new DmmGetOlgIdCallback() {
                    private boolean checkRetry(@Nullable DmmOlgIdResult result) {
                        DmmOlgIdResult.ErrorKind errorKind = null;
                        if (null != result) {
                            errorKind = result.getErrorKind();
                        }
                        boolean needRelogin = false;
                        // With local credentials, any of these five kinds triggers a single
                        // relogin.
                        if (useLocalCredentials && null != errorKind) {
                            switch (errorKind) {
                                case RequireLogin:
                                case AccessTokenExpired:
                                case NotPublishedIntSession:
                                case CheckUserError:
                                case OlgIdValidityError:
                                    needRelogin = true;
                                    break;
                            }
                        } else if (DmmOlgIdResult.ErrorKind.CheckUserError == errorKind) {
                            if (null != result
                                    && (2000 == result.getErrorCode())) {
                                return DmmOlgId.getInstance().registerProfile(DMMLoginActivity.this);
                            }
                        }
                        if (needRelogin) {
                            relogin();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onCancel(DmmOlgId dmmOlgId) {
                        finishWithError("");
                    }

                    @Override
                    public void onFailure(DmmOlgId dmmOlgId, DmmGetOlgIdProgress progress,
                                          DmmOlgIdResult result) {
                        if (checkRetry(result)) {
                            return;
                        }
                        // For example, an ErrorKind with ordinal 4 and code 2000 gives "C4-2000";
                        // a null result gives just "C".
                        StringBuilder error_msg = new StringBuilder("C");
                        if (null != result) {
                            DmmOlgIdResult.ErrorKind errorKind = result.getErrorKind();
                            if (null != errorKind) {
                                error_msg.append(errorKind.ordinal()).append("-");
                            }
                            error_msg.append(result.getErrorCode());
                        }
                        finishWithError(error_msg.toString());
                    }

                    @Override
                    public void onSuccess(DmmOlgId dmmOlgId, DmmOlgIdResult result) {
                        handleLoginResult(result);
                    }
                }
                , SdkManager.getChannelData().getDmmKey());
    }

    /**
     * Returns null for a null intent or when no message was set.
     */
    @Nullable
    public static String getErrorMsg(@Nullable Intent data) {
        if (null == data) {
            return null;
        }
        return data.getStringExtra("error_msg");
    }

    /**
     * Returns null for a null intent or when the login did not succeed.
     */
    @Nullable
    public static String getLoginToken(@Nullable Intent data) {
        if (null == data) {
            return null;
        }
        return data.getStringExtra("token");
    }


    /**
     * Starts this screen for result with request code 0, passing the credentials choice, the
     * caller's orientation and, if given, the callback's hashCode as "callBack_ID".
     */
    public static void login(Activity srcActivity, boolean useLocalCredentials, @Nullable LoginCallback loginCallback) {

        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials", useLocalCredentials);
        intent.putExtra("activity_orientation", srcActivity.getRequestedOrientation());
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (null != loginCallback) {
            intent.putExtra("callBack_ID", loginCallback.hashCode());
        }
        intent.setFlags(0);
        intent.setClass(srcActivity, DMMLoginActivity.class);
        srcActivity.startActivityForResult(intent, 0);
    }

    /**
     * Ignores any other request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // request codes of the DMM SDK screens
        if (975914 == requestCode
                || 374016 == requestCode) {
            String finishMsg = "";
            switch (resultCode) {
                // error result of the DMM SDK screens
                case 238499:
                    StringBuilder error_msg = new StringBuilder("A");
                    Bundle bundle = null;
                    if (data != null) {
                        bundle = data.getExtras();
                    }
                    if (bundle != null) {
                        if (bundle.containsKey("error_code")) {
                            final String error_code = bundle.getString("error_code");
                            if (!TextUtils.isEmpty(error_code)) {
                                error_msg.append(error_code).append(" - ");
                            }
                        }
                        if (bundle.containsKey("error_message")) {
                            final String error_message = bundle.getString("error_message");
                            if (!TextUtils.isEmpty(error_message)) {
                                error_msg.append(error_message).append(" - ");
                            }
                        }
                        if (bundle.containsKey("failing_url")) {
                            final String err_url = bundle.getString("failing_url");
                            if (!TextUtils.isEmpty(err_url)) {
                                error_msg.append(err_url);
                            }
                        }
                    }
                    finishMsg = error_msg.toString();
                    break;

                // Falls through to finishWithError with an empty message.
                case Activity.RESULT_CANCELED:
                    break;

                case Activity.RESULT_OK:
                    // For 374016 the flow resumes at fetchOlgId; for the other code it restarts
                    // from session publishing.
                    if (374016 == requestCode) {
                        fetchOlgId();
                        return;
                    } else {
                        startSessionPublish();
                    }
                    return;

                // Other result codes leave the activity open and waiting.
                default:
                    return;
            }
            finishWithError(finishMsg);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.applyOrientation(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.netease_mpay_oversea__loading_layout);

        ActivityUtils.applyOrientation(this);

        try {
            WindowHelper.applyWindowFlags(window);
        } catch (Throwable th) {
        }

        Intent intent = getIntent();
        if (null == intent) {
            finishWithError("");
            return;
        }
        // Defaults to false, meaning a fresh login.
        useLocalCredentials = intent.getBooleanExtra("loginUseLocalCredentials", false);
        if (useLocalCredentials) {
            startSessionPublish();
        } else {
            relogin();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            WindowHelper.applyWindowFlags(getWindow());
        } catch (Throwable th) {
        }
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                WindowHelper.applyWindowFlags(getWindow());
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
	}
}
