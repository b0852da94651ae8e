/*
 * Builds intents that open MpayActivity for a result from the caller's activity, with one helper
 * per screen. Each helper settles a launch_type and, for most screens, a login_type, wraps its
 * Parcelable transfer data in a Bundle under "data", and hands off to startForResult.
 * startForResult adds the caller's requested orientation and also uses launch_type as the request
 * code. So the request code seen in onActivityResult equals the launch_type put in the intent, and
 * callers can match results on it. launchTabs is the only path that can end without starting
 * anything.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * Activity跳转工具类，封装Activity跳转时的Intent处理
 */
public class ActivityLauncher {

    /**
     * Public twin of launchInternal: the same extras, with both launch type and login type chosen
     * by the caller; the data sits one level deep, as a Parcelable inside the Bundle extra "data".
     */
    public static void launch(Activity activity, int loginType, int launchType, TransmissionData.BaseData transData) {
        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("data", transData);
        intent.putExtra("data", dataBundle);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startForResult(activity, intent, launchType);
    }

    /**
     * Changes the caller's own intent: its existing extras stay, launch_type is added and its
     * target becomes MpayActivity; no login_type and no data bundle are added here.
     */
    public static void start(Activity activity, int launchType, Intent intent) {
        intent.putExtra("launch_type", launchType);
        intent.setClass(activity, MpayActivity.class);
        startForResult(activity, intent, launchType);
    }

    /**
     * Launch type 27 with the given login type as login_type, the same launch as launch(Activity,
     * int, LoginData) and startLogin(Activity, int, LoginData).
     */
    public static void startChannelLogin(Activity activity, int loginType, TransmissionData.LoginData loginData) {
        launchInternal(activity, loginType, 27, loginData);
    }

    /** A channel's login page (27) with login_type = the channel id. */
    public static void launch(Activity activity, int channelId, TransmissionData.LoginData loginData) {
        launchInternal(activity, channelId, 27, loginData);
    }

    /** The channel picker (29) showing its home screen. */
    public static void startLogin(Activity activity, TransmissionData.LoginData loginData) {
        // login_type is fixed at 1 here, against 0 in launchLoginTypeZero for the same launch type
        // 29.
        launchInternal(activity, 1, 29, loginData);
    }

    /** A channel's login page (27) for a user-center tab; the result comes back as request code 27. */
    public static void startLogin(Activity activity, int channelId, TransmissionData.LoginData loginData) {
        launchInternal(activity, channelId, 27, loginData);
    }

    public static void launchLogin(Activity activity, TransmissionData.LoginData loginData) {
        // Delegates to startLogin, so the intent carries launch type 29 with login_type 1.
        startLogin(activity, loginData);
    }

    /** The channel picker in auto-login mode (login_type 0). */
    public static void startAutoLogin(Activity activity, TransmissionData.LoginData loginData) {
        launchLoginTypeZero(activity, loginData);
    }

    /** The bind page for the current login: the picker over the channels, in the data's mode. */
    public static void start(Activity activity, TransmissionData.LoginData loginData) {
        // Goes through startLogin, so the intent carries launch type 29 and login_type 1.
        startLogin(activity, loginData);
    }

    /**
     * Every launch in this class ends here; the caller's requested orientation travels with the
     * intent, and launchType is the request code.
     */
    protected static void startForResult(Activity activity, Intent intent, int launchType) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, launchType);
    }

    /** The interactive login of a channel whose credentials the game asked for (ui.ApiLoginPage). */
    public static void launch(Activity activity, int loginType, TransmissionData.ApiLoginData apiLoginData) {
        launchInternal(activity, loginType, 31, apiLoginData);
    }

    public static void startFeedback(Activity activity, TransmissionData.FeedbackData feedbackData) {
        // Uses -1 for login_type, as startPayment, launchDefault, launchSecondary and launchCode15
        // do.
        launchInternal(activity, -1, 26, feedbackData);
    }

    public static void startUserCenter(final Activity activity, TransmissionData.LoginData loginData) {
        launchTabs(activity, "home", "home", loginData);
    }

    public static void startPayment(final Activity activity, String webContent, PaymentCallback paymentCallback) {
        // The page content and the callback are wrapped in one PaymentWebData, so both travel as
        // the Parcelable in the data bundle.
        launchInternal(activity, -1, 23, new TransmissionData.PaymentWebData(webContent, paymentCallback));
    }

    /**
     * Opens launch type 7 with a navigation pair in NAV_TAB and NAV_CONTENT; startUserCenter,
     * startAccountSwitch, startBindCenter and launchBindPage differ only in that pair, and no
     * login_type is set.
     */
    public static void launchTabs(final Activity activity, String navTab, String navContent, final TransmissionData.LoginData loginData) {

        // 将Login信息通过intent传递到主界面
        if (loginData != null && loginData.getAccount() != null) {
            Intent intent = new Intent();

            Bundle dataBundle = new Bundle();
            dataBundle.putParcelable("data", loginData);
            intent.putExtra("data", dataBundle);
            intent.putExtra("NAV_TAB", navTab);
            intent.putExtra("NAV_CONTENT", navContent);
            intent.putExtra("launch_type", 7);
            intent.setClass(activity, MpayActivity.class);
            startForResult(activity, intent, 7);
        }
    }

    /**
     * Shared body for the fixed-type helpers; the launch type doubles as the request code through
     * startForResult.
     */
    private static void launchInternal(Activity activity, int loginType, int launchType, TransmissionData.BaseData transData) {
        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("data", transData);
        intent.putExtra("data", dataBundle);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startForResult(activity, intent, launchType);
    }

    /**
     * Same as start(Activity, int, Intent) with the arguments in another order; it is public,
     * unlike the overload that takes the intent second.
     */
    public static void startForResult(Activity activity, int launchType, Intent intent) {
        intent.putExtra("launch_type", launchType);
        intent.setClass(activity, MpayActivity.class);
        startForResult(activity, intent, launchType);
    }

    public static void launchDefault(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 0, loginData);
    }

    public static void launchSecondary(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 28, loginData);
    }

    public static void launchLoginTypeZero(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, 0, 29, loginData);
    }

    public static void startMigrateCodeLogin(Activity activity, TransmissionData.LoginData loginData) {
        // login_type comes from LoginChannel.INHERIT's code here, while startMigrateCode uses
        // LoginChannel.UNKNOWN's id; both use launch type 27.
        launchInternal(activity, LoginChannel.INHERIT.getCode(), 27, loginData);
    }

    /** The migrate-code page: a web login (channel UNKNOWN) of the data's url. */
    public static void startMigrateCode(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, LoginChannel.UNKNOWN.getId(), 27, loginData);
    }

    public static void launchCode15(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 15, loginData);
    }
    
    public static void startAccountSwitch(final Activity activity, final TransmissionData.LoginData loginData) {
        launchTabs(activity, "switch", "switch", loginData);
    }

    public static void startBindCenter(final Activity activity, final TransmissionData.LoginData loginData) {
        // Keeps the home tab but asks for bind content, while launchBindPage sets both values to
        // bind.
        launchTabs(activity, "home", "bind", loginData);
    }

    public static void launchBindPage(final Activity activity, final TransmissionData.LoginData loginData) {
        launchTabs(activity, "bind", "bind", loginData);
    }
}
