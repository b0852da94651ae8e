/*
 * Hosts a payment web page inside a WebViewEx and answers the page's bridge callbacks. onCreate
 * reads the payment data from the intent; without a URL it closes at once, otherwise it builds the
 * title bar and progress bar and then loads the URL. Bridge calls from the page can set the SDK
 * token, copy text, report errors or ask to close. Every exit goes through closeAndFinish, which
 * reports code 2003 to the payment callback before finishing.
 */
package com.netease.mpay.oversea.payweb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.base.util.ClipboardUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.ResultException;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.BaseActivity;
import com.netease.mpay.oversea.ui.OrientationHelper;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowHelper;

public class PaymentWebActivity extends BaseActivity implements WebViewExListener {

    protected TransmissionData.PaymentWebData paymentData;
    protected WebViewEx webView;
    protected ProgressBar progressBar;
    protected OrientationHelper orientationHelper;
    protected LoginInfo userInfo;
    private TextView titleText;

    public PaymentWebActivity(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        try {
            // A missing bundle or wrong type throws; it is logged and paymentData stays null,
            // which the check below treats as a close.
            paymentData = (TransmissionData.PaymentWebData) intent.getBundleExtra("data").getParcelable("data");
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (paymentData == null || TextUtils.isEmpty(paymentData.url)) {
            closeAndFinish();
        } else {
            initViews();
            initWebView();
        }
    }

    /**
     * Called by back, the title-bar back button, closeWindow, errors and missing data, so the
     * callback hears 2003 on each of these exits.
     */
    private void closeAndFinish() {
        if (paymentData != null) {
            PaymentCallback callback = paymentData.getCallback();
            if (callback != null) {
                callback.onPaymentFinish(2003);
            }
        }

        activity.finish();
    }

    protected void initViews() {

        // Read once here; getSDKToken later uses this snapshot.
        userInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();

        activity.setContentView(R.layout.netease_mpay_oversea__web_content_view);

        // The orientation helper exists only in landscape builds, so onDestroy checks it for null.
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        if (landscape) {
            orientationHelper = OrientationHelper.create(activity);
        }

        progressBar = activity.findViewById(R.id.netease_mpay_oversea__loading);
        titleText = activity.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        ((ImageView) activity.findViewById(R.id.netease_mpay_oversea__title_bar_back)).setOnClickListener(new WindowHelper.ItemClickListener() {
            @Override
            protected void onClicked(View v) {
                exitPage();
            }
        });
        titleText.setText("");
    }

    public void initWebView() {
        webView = (WebViewEx) activity.findViewById(R.id.netease_mpay_oversea__webview);
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        // The Config carries the landscape flag, a version string and the debug flag; the
        // channel's whitelist is also handed to the view.
        webView.registered(activity, ResourceHelper.getInstance().getCurrent().webConfig, new Config(landscape, "a2.8.0", SdkManager.getInstance().isDebug()),
                SdkManager.getChannelData().getWebWhitelist(), this);

        //setting style
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // onCreate has already checked that the URL is not empty.
        webView.loadUrl(paymentData.url);
    }

    protected void exitPage() {
        closeAndFinish();
    }

    @Override
    public void closeWindow() {
        closeAndFinish();
    }

    @Override
    public final void toast(String message) {
        DialogHelper.DialogBuilder.createToast(activity, message).show();
    }

    @Override
    public final void alert(String message) {
        DialogHelper.DialogBuilder.createAlert(activity, message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
    }

    @Override
    public final void onReady() {
        Logger.log("QA", "onReady");
    }

    @Override
    public void getSDKToken() {
        // An empty token is sent when no user is logged in or the token is empty.
        String token = "";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
            token = userInfo.token;
        }
        // Builds a javascript: URL that calls the page's setSdkToken with the token between double
        // quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:NMOJSBridge.Common.setSdkToken(\"");
        sb.append(token);
        sb.append("\");");

        Logger.log("QA", "getSDKToken");
        webView.loadUrl(sb.toString());
    }

    @Override
    public void onUserLogin(String data) {
    }

    @Override
    public void onProgress(int progress) {
        Logger.log("QA", "onProgress " + progress);
        if (progressBar == null)
            return;

        // At 80 or more the bar is hidden; for example, 50 shows it at 50, and 85 hides it.
        if (progress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void saveToClipboard(String text) {
        boolean result = ClipboardUtils.copy(activity, text);
        // The boolean becomes the literal true or false in the script.
        webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + result + ");");
    }

    @Override
    public void saveMigrateCode(String code) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        //更新标题 ( title is a string )
        Logger.log("QA", "onReceivedTitle:" + title);
        // Runs only after initViews set titleText.
        titleText.setText(WindowHelper.formatTitle(title));
    }

    @Override
    public void onError(int errorCode, String msg) {
        //出错时执行 errorCode为错误码  msg为String类型
        Logger.log("QA", "onError:" + "\n" + "code:" + errorCode + "\n" + "message:" + msg);

        // An empty message falls back to the login error string.
        String message = TextUtils.isEmpty(msg) ? activity.getString(R.string.netease_mpay_oversea__user_center_login_error) : msg;

        ApiResult result = new ApiResult(errorCode, message);

        // throwError always throws a ResultException, which is caught here as an ApiException, so
        // each reported error closes the page.
        try {
            throwError(result);
        } catch (ApiException ignored) {
            closeAndFinish();
        }
    }

    @Override
    public void screenShot() {
    }

    @Override
    public void onVerify(String data) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The first deep-URL prefix that matches is opened with an ACTION_VIEW intent and returns
        // true, so the WebView does not load it. If starting the activity fails, the loop stops
        // and false lets the WebView load the URL.
        if (!TextUtils.isEmpty(url)) {
            for (String deepUrl : SdkManager.getChannelData().getDeepUrls()) {
                if (url.startsWith(deepUrl)) {
                    Logger.log("jump to " + deepUrl);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        //网页跳转开始
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //网页加载结束
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //网页加载失败 ( errorCode, description, failingUrl )
    }

    public void throwError(ApiResult result) throws ResultException {
        throw new ResultException(result);
    }

    @Override
    public boolean onBackPressed() {
        // Web history is walked back before the page closes; returning true always marks the back
        // press as handled.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeAndFinish();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper made only in landscape.
        if (orientationHelper != null)
            orientationHelper.release();
    }
}
