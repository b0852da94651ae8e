/*
 * Hosts one page of the bind flow. onCreateView asks BasePage.create for the page by name and
 * returns that page's view, and later lifecycle events are forwarded to the page. When no page
 * comes back, a placeholder layout showing the current page's key is used instead. The PageManager
 * is both the source of the current page and the callback handed to the page.
 */
package com.netease.mpay.oversea.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.bind.BasePage;
import com.netease.mpay.oversea.ui.bind.PageManager;

public class NavigationFragment extends Fragment {

    private Activity activity;

    private PageManager loginCallback;

    private TransmissionData.LoginData loginData;

    private BasePage pageView;

    private String pageName;

    /**
     * Must run before onCreateView, which dereferences loginCallback.
     */
    public NavigationFragment init(String pageName, PageManager loginCallback, TransmissionData.LoginData loginData) {
        this.pageName = pageName;
        this.loginData = loginData;
        this.loginCallback = loginCallback;

        return this;
    }

    /**
     * Lets the host ask the page to refresh; does nothing until onCreateView has created a page.
     */
    public void reload() {
        if (pageView != null) {
            pageView.onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageView != null) {
            pageView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // May return null, which selects the placeholder branch below.
        pageView = BasePage.create(activity, pageName, loginCallback.getCurrentPage(), loginCallback, loginData);
        if (pageView != null) {
            return pageView.onCreateView(inflater, container, savedInstanceState);
        } else {
            View contentView = ResourceHelper.
                    getInstance().inflate(activity, R.layout.netease_mpay_oversea__navigation_item, container, false);
            TextView textView = (TextView) contentView.findViewById(ResourceHelper.
                    getInstance().getId(R.id.netease_mpay_oversea__content));
            textView.setText(loginCallback.getCurrentPage().key);
            return contentView;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("onHiddenChanged:" + hidden);
        if (pageView != null) {
            // Passes the hidden flag unchanged, so true means the fragment was just hidden.
            pageView.onVisibilityChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");
        if (pageView != null) {
            // On each resume, including a return from another activity, the page is told it is
            // shown.
            pageView.onShow();
        }
    }

    public static class Builder {

        private String pageName;

        private PageManager loginCallback;

        private TransmissionData.LoginData loginData;

        public Builder() {}

        public Builder setLoginData(TransmissionData.LoginData loginData) {
            this.loginData = loginData;
            return this;
        }

        public Builder setLoginCallback(PageManager loginCallback) {
            this.loginCallback = loginCallback;
            return this;
        }

        /**
         * Hands the builder's fields to init.
         */
        public NavigationFragment build() {
            return new NavigationFragment().init(pageName, loginCallback, loginData);
        }
    }
}
