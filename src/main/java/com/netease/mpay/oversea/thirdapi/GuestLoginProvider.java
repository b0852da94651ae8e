/*
 * Completes a guest login with no credential: login reports success with a null uid and token.
 * First it shows the storage permission screen when the SDK enables permission requests, the
 * permission has not been requested before, and write access to external storage is not granted.
 * buildParams returns null, logout does nothing, and a null callback means login does nothing.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.ui.StoragePermissionActivity;

import java.util.ArrayList;

public class GuestLoginProvider extends LoginProvider {
    @Override
    public ArrayList<LoginParam> buildParams(String uid, String credential) {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void login(final Activity activity, boolean silentLogin, final LoginCallback callback) {
        if (callback != null) {
            if (SdkManager.getInstance().isEnableRequestPermission()
                    && !SdkManager.getSettings().hasRequestPermission
                    && !ActivityUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // Success is reported whether or not the permission was granted.
                        callback.onSuccess(null, null);
                    }
                });
            } else {
                callback.onSuccess(null, null);
            }
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.GUEST;
    }
}
