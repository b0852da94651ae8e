/*
 * Gives every page no-op defaults for the host activity's lifecycle and result calls, so a
 * subclass overrides only what it uses. Each page keeps the host activity and a LoginResultHandler
 * built on it.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A page of the SDK's screens: the host activity (MpayActivity) creates it and passes its
 * lifecycle on.
 */
public class BaseActivity {
    protected Activity activity;
    protected LoginResultHandler resultHandler;

    public BaseActivity(Activity activity) {
        this.activity = activity;
        this.resultHandler = new LoginResultHandler(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** true when the page handled the key. */
    public boolean onBackPressed() {
        // The default of false lets the host run its own back handling.
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Closes the host. */
    public void finishPage() {
        // The isFinishing check makes a second call, or a call after the host has already begun
        // finishing, do nothing; a null host is skipped.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
