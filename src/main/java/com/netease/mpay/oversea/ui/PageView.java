/*
 * Drives one SDK web page through a fixed order of calls: construct it, set the url, listener and
 * callback, call createView to inflate the layout and register the WebViewEx, then call onShow to
 * load the url, and finally call destroy. As the WebViewExListener, it gets bridge and WebView
 * events and passes each outcome on to both the Callback and the Listener, whichever of them are
 * set. Closing, whether from the back key, the back button or the page's own close call, always
 * ends in onCancel and onBack.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.base.util.ClipboardUtils;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One of the SDK's web pages (login, verify): loads its url in a WebViewEx and hands what the page
 * reports through the JS bridge to its Callback (verify) or Listener (web login).
 */
public class PageView implements WebViewExListener {
    /** A web login page's events. */
    public interface Listener {
        void onBack();

        void onChannel(String channel);

        void onAccountInfo(AccountInfo accountInfo);

        void onError(int code, ApiResult result);
    }

    /** A page's outcome: a result string (verify) or an account (login), a cancel, or a failure. */
    public interface Callback {
        void onSuccess(String result);

        void onSuccess(AccountInfo accountInfo);

        void onCancel();

        void onFailure(int code, ApiResult result);
    }

    private final Activity activity;
    /**
     * When true, the title bar's back button is hidden, but its click handler is still set.
     */
    private final boolean hasParent;
    private String url;
    private Listener listener;
    private Callback callback;
    /**
     * These views stay null until createView runs, so every method that uses them first checks for
     * null.
     */
    private View contentView;
    private WebViewEx webView;
    private ProgressBar progressBar;
    private TextView titleText;

    public PageView(Activity activity) {
        this(activity, false);
    }

    /** hasParent: the page sits in another page, whose back key goes to it. */
    public PageView(Activity activity, boolean hasParent) {
        this.activity = activity;
        this.hasParent = hasParent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when the layout has no web view. webView then stays null, so onShow, reload,
     * goBack and destroy do nothing.
     */
    public View createView(int layout, ViewGroup container) {
        contentView = ResourceHelper.getInstance().inflate(activity, layout, container, false);
        webView = contentView.findViewById(R.id.netease_mpay_oversea__webview);
        if (webView == null) {
            return null;
        }
        progressBar = contentView.findViewById(R.id.netease_mpay_oversea__loading);
        titleText = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        View back = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        if (back != null) {
            back.setVisibility(hasParent ? View.GONE : View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The orientation comes from a resource boolean. WebViewEx adds it to the user agent as
        // "landscape" or "portrait".
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        // Passes the skin's web config path (WebViewEx allows file access only when it is
        // non-null), this page as listener, and the whitelist of hosts that get the JS bridge.
        webView.registered(activity, ResourceHelper.getInstance().getCurrent().webConfig, new Config(landscape, "a2.8.0", SdkManager.getInstance().isDebug()),
                SdkManager.getChannelData().getWebWhitelist(), this);
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public void onShow() {
        // Does nothing before createView or setUrl. Each call loads the url again rather than
        // resuming.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Returns false when there is no web view or no history to go back to.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back steps back in the page's history, else closes the page. */
    public boolean onBackPressed() {
        // Always returns true, so the back key is never passed on to the host, even after the page
        // closes.
        if (!goBack()) {
            close();
        }
        return true;
    }

    /**
     * Notifies both receivers. A page with only a Listener gets onBack and no cancel.
     */
    public void close() {
        if (callback != null) {
            callback.onCancel();
        }
        if (listener != null) {
            listener.onBack();
        }
    }

    public void destroy() {
        if (webView != null) {
            // webView is set to null, so a second destroy call and any later page call do nothing.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void closeWindow() {
        close();
    }

    @Override
    public void toast(String message) {
        DialogHelper.DialogBuilder.createToast(activity, message).show();
    }

    @Override
    public void alert(String message) {
        DialogHelper.DialogBuilder.createAlert(activity, message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
    }

    /**
     * The ready and getSdkToken bridge calls are accepted and ignored here.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void getSDKToken() {
    }

    /** The page logged the player in: {uid, token, user_name, session_id, account_types}. */
    @Override
    public void onUserLogin(String data) {
        try {
            // uid, user_name and session_id are required: if one is missing, getString throws and
            // the failure is reported as UNKNOWN_ERROR. token, ticket and avatar_url default to
            // null, and expire_time to 0.
            JSONObject user = new JSONObject(data);
            ArrayList<LoginChannel> types = new ArrayList<>();
            JSONArray ids = user.optJSONArray("account_types");
            // A missing account_types array gives an empty list. For [1, 3] each id is mapped
            // through LoginChannel.fromId, giving two channels.
            for (int i = 0; ids != null && i < ids.length(); i++) {
                types.add(LoginChannel.fromId(ids.getInt(i)));
            }
            AccountInfo accountInfo = new AccountInfo(user.getString("uid"), user.optString("token", null), user.getString("user_name"),
                    user.getString("session_id"), user.optString("ticket", null), user.optString("avatar_url", null),
                    user.optInt("expire_time", 0), types);
            if (callback != null) {
                callback.onSuccess(accountInfo);
            }
            if (listener != null) {
                listener.onAccountInfo(accountInfo);
            }
        } catch (Exception e) {
            Logger.log(e);
            // Sent through onError, so a malformed login reaches both the Callback and the
            // Listener as a failure.
            onError(ApiResult.UNKNOWN_ERROR, e.getMessage());
        }
    }

    @Override
    public void onProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // Progress 40 shows the bar; 100 or more hides it.
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void saveToClipboard(String text) {
        ClipboardUtils.copy(activity, text);
    }

    @Override
    public void saveMigrateCode(String code) {
        // The migrate code is copied exactly like any other text.
        ClipboardUtils.copy(activity, code);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Bridge errors and WebView load errors both come through here, so the code may be a
        // bridge code or a WebView error code.
        ApiResult result = new ApiResult(errorCode, msg);
        if (callback != null) {
            callback.onFailure(errorCode, result);
        }
        if (listener != null) {
            listener.onError(errorCode, result);
        }
    }

    /**
     * The screenShot bridge call is accepted and ignored here.
     */
    @Override
    public void screenShot() {
    }

    @Override
    public void onVerify(String data) {
        // Only the Callback learns of a verify result; the Listener has no method for it.
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every url itself.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A failed load is reported like a bridge error, using the WebView's code and description
        // as the message.
        onError(errorCode, description);
    }
}
