/*
 * Hosts the SDK's screens in one activity. onCreate reads the parcelled TransmissionData from the
 * intent's "data" bundle and builds a page from the "launch_type" extra. From then on it hands
 * every lifecycle, result, permission and back-press event to that page. The payload's callback is
 * held only on a first creation and released only when the activity is finishing, so a recreation
 * after a configuration change neither adds a second holder nor lets the callback go. A launch
 * type with no page finishes the activity at once.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.oversea.payweb.PaymentWebActivity;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ApiLoginPage;
import com.netease.mpay.oversea.ui.BaseActivity;
import com.netease.mpay.oversea.ui.ChannelLoginPage;
import com.netease.mpay.oversea.ui.FeedbackPage;
import com.netease.mpay.oversea.ui.LoginFlowController2;
import com.netease.mpay.oversea.ui.StoragePermissionActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.UserCenterPage;
import com.netease.mpay.oversea.ui.VerifyWebPage;

/**
 * Host of the SDK's screens: creates the page for the intent's launch_type (ActivityLauncher) and
 * passes its lifecycle on.
 */
public class MpayActivity extends FragmentActivity {
    private BaseActivity page;
    private TransmissionData.BaseData data;

    /**
     * Maps a launch type to a new page. Types 0 and 27 start the login flow and need the payload
     * to be LoginData, because loginData() casts it. Any other unlisted number returns null, which
     * onCreate treats as a reason to finish.
     */
    protected BaseActivity createPage(int launchType) {
        switch (launchType) {
            case 0:
                return new LoginFlowController2(this, LoginChannel.TOKEN, loginData());
            case 27:
                // GuestLogin.launch puts no login_type
                return new LoginFlowController2(this, LoginChannel.fromId(getIntent().getIntExtra("login_type", LoginChannel.GUEST.getId())), loginData());
            case 29:
                return new ChannelLoginPage(this);
            case 7:
                return new UserCenterPage(this);
            case 32:
                return new VerifyWebPage(this, null);
            case 20:
                return new StoragePermissionActivity(this);
            case 23:
                return new PaymentWebActivity(this);
            case 26:
                return new FeedbackPage(this);
            case 31:
                return new ApiLoginPage(this);
            default:
                return null;
        }
    }

    /**
     * Unchecked cast: it gives null when no payload was sent and throws ClassCastException if the
     * intent carried another BaseData subtype.
     */
    private TransmissionData.LoginData loginData() {
        return (TransmissionData.LoginData) data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payload sits in a nested bundle under "data". With no bundle, or no parcelable in
        // it, data stays null and the page gets no callback.
        Bundle extras = getIntent().getBundleExtra("data");
        data = extras == null ? null : (TransmissionData.BaseData) extras.getParcelable("data");
        // A recreation from saved state is the same screen, so it must not add a holder; a second
        // hold would never be matched by a release, and the callback would stay registered.
        if (data != null && savedInstanceState == null) {
            data.hold();
        }
        // A missing extra reads as -1 and falls to createPage's default case.
        page = createPage(getIntent().getIntExtra("launch_type", -1));
        if (page == null) {
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The page pauses before the activity's own pause, the reverse of onResume, where the page
        // resumes after super.
        if (page != null) {
            page.onPause();
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (page != null) {
            page.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onDestroy() {
        // The release is skipped unless finishing, so a destroy for recreation keeps the hold,
        // matching the skipped hold in onCreate.
        if (page != null) {
            page.onDestroy();
        }
        if (data != null && isFinishing()) {
            data.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The page may consume back; only when it does not, or there is no page, does the default
        // back handling run.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (page != null) {
            page.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (page != null) {
            page.onRestoreInstanceState(savedInstanceState);
        }
    }
}
