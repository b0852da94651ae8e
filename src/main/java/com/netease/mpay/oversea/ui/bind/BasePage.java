/*
 * Defines the base for user center pages. A factory creates the concrete subclass by reflection
 * from the class name in a TabItem config, then fills in the activity, page manager, result
 * dispatcher, page key and login data that subclasses read. Subclasses must build their view in
 * onCreateView and may override the empty hooks for refresh, visibility changes, showing and
 * activity results. Two final helpers run a task either directly or only after the user confirms
 * in a dialog.
 */
package com.netease.mpay.oversea.ui.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.TabItem;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.ConfirmDialog;

public abstract class BasePage {

    protected Activity activity;
    protected PageManager pageManager;
    protected LoginResultHandler dispatcher;
    protected TransmissionData.LoginData loginData;
    protected String pageKey;

    /**
     * The named class needs a public no-argument constructor and must extend BasePage. Any failure
     * to load, create or cast it is printed and returns null, so callers must check the result.
     * The shared fields are set after construction, so a subclass constructor cannot use them yet.
     */
    public static BasePage create(Activity activity, String pageKey, TabItem tab, PageManager pageManager, TransmissionData.LoginData loginData) {
        try {
            BasePage basePage = (BasePage) Class.forName(tab.activityClassName).newInstance();
            basePage.activity = activity;
            basePage.dispatcher = new LoginResultHandler(activity);
            basePage.pageManager = pageManager;
            basePage.pageKey = pageKey;
            basePage.loginData = loginData;
            return basePage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onRefresh() {

    }

    public void onVisibilityChanged(boolean visibility) {

    }

    public void onShow() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public final void runForMode(final Runnable runnable, final LoginMode loginMode) {
        runnable.run();
    }

    /**
     * Looks up the saved account collection for the user's uid and passes its token for that login
     * type to the dialog, or null when nothing is stored. The runnable is called only from the
     * confirm button's listener; the cancel listener does nothing.
     */
    public final void confirmThen(final Runnable runnable, final LoginInfo loginInfo) {
        AccountCollection accountCollection = SdkManager.getChannelData().getLoginInfo(loginInfo.uid);
        String token = accountCollection != null ? accountCollection.getToken(loginInfo.loginType) : null;
        new ConfirmDialog(activity, loginInfo.loginType, token).show(activity.getString(R.string
                .netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null, true);
    }
}
