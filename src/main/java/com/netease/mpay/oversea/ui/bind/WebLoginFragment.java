/*
 * Hosts a web-based login page whose URL comes from the current tab, routing results through a
 * handler that depends on the login mode. onCreateView copies the tab URL into loginData, replaces
 * the page's dispatcher with a WebLoginHandler, then builds and initializes a LoginPage whose
 * listener maps back presses, account data and errors onto navigation or result dispatch. In
 * BIND_USER mode every result only navigates to the parent page; other modes use the normal
 * LoginResultHandler dispatch. Each visibility change calls the web content's onStart.
 */
package com.netease.mpay.oversea.ui.bind;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.config.TabItem;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.LoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.PageView;
import com.netease.mpay.oversea.widget.DialogHelper;

public class WebLoginFragment extends BasePage {

    private LoginPage webContent;

    class WebLoginHandler extends LoginResultHandler {

        /**
         * Mode fixed at construction; decides whether a result is dispatched or only returns to
         * the parent page.
         */
        LoginMode loginSource;

        public WebLoginHandler(Activity activity, LoginMode source){
            super(activity);
            loginSource=source;
        }
        @Override
        public void dispatchResult(LoginResult2 result, MpayLoginCallback callback) {
            // In bind mode the result is not passed on and the callback is not called here; the
            // page navigates to the tab keyed by the current tab's parentKey.
            if(LoginMode.BIND_USER == loginSource){
                pageManager.handleNavigation(pageManager.getPageConfigs().get(pageManager.getCurrentPage().parentKey));
            }else{
                super.dispatchResult(result, callback);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TabItem tab = pageManager.getCurrentPage();
        loginData.url = tab.url;
        WebLoginHandler webLoginHandler = new WebLoginHandler(activity, loginData.loginMode);
        // Replaced before LoginPage is built so the page and the error path below both use the
        // mode-aware handler.
        dispatcher = webLoginHandler;

        webContent = new LoginPage(activity, LoginChannel.UNKNOWN, loginData, dispatcher);
        // The second PageView argument is true only when the current tab has a non-empty
        // parentKey.
        webContent.setView(new PageView(activity, !TextUtils.isEmpty(pageManager.getCurrentPage().parentKey)));
        webContent.createView(R.layout.netease_mpay_oversea__web_content_view, null, new PageView.Listener() {

            @Override
            public void onBack() {
                pageManager.handleNavigation(pageManager.getPageConfigs().get(pageManager.getCurrentPage().parentKey));
            }

            @Override
            public void onChannel(String channel) {
            }

            @Override
            public void onAccountInfo(AccountInfo result) {
                webContent.onLoginData(result);
            }

            @Override
            public void onError(int errorType, ApiResult result) {
                // Error type 100 is reported as a logout result in DYNAMIC_WEB mode; any other
                // error shows a dialog and returns to the parent tab when it is dismissed.
                if(errorType == 100){
                    dispatcher.dispatchResult(new LoginResultHandler.LogoutResult(LoginMode.DYNAMIC_WEB, result), loginData.getCallback());
                }else {
                    DialogHelper.DialogBuilder.create(activity, result, new DialogHelper.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            pageManager.handleNavigation(pageManager.getPageConfigs().get(pageManager.getCurrentPage().parentKey));
                        }
                    }).show();
                }
            }
        });
        webContent.initialize();

        return webContent.getView();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible){
        // Runs on both showing and hiding, since isVisible is not checked.
        webContent.onStart();
    }
}
