/*
 * Shows a confirmation page for starting a new game as a guest, and on confirm launches the guest
 * login channel in START_NEW_GAME mode. The stored login info is read from the login provider when
 * the view is built and again on refresh, and the click handler uses it to decide whether to warn
 * first. A saved account on a non-guest, known channel goes through confirmThen; a saved guest or
 * UNKNOWN account goes through runForMode; with no saved uid or token the launch is direct. Login
 * results under request code 27 are forwarded to the dispatcher with the caller's callback.
 */
package com.netease.mpay.oversea.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.WindowHelper;

public class NewGuestFragment extends BasePage {

    /**
     * Last stored login info, may be null; reread in onCreateView and onRefresh so the click
     * handler decides on the current account.
     */
    private LoginInfo savedAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ResourceHelper.getInstance().inflate(activity, R.layout.netease_mpay_oversea__new_guest, container, false);

        TextView title = (TextView)v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageManager.getCurrentPage().text);

        savedAccount = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();

        TextView tips = (TextView)v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__new_guest_tips));
        tips.setText(activity.getString(R.string.netease_mpay_oversea__start_new_game_tips));

        Button confirm = (Button)v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__positive_button));
        confirm.setText(activity.getString(R.string.netease_mpay_oversea__confirm_continue));
        confirm.setOnClickListener(new WindowHelper.ItemClickListener() {
            @Override
            protected void onClicked(View v){
                // Wrapped in a Runnable so each branch below can run it directly or hand it to the
                // inherited confirmThen or runForMode helpers to run later.
                Runnable launchGuest = new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.startLogin(activity, LoginChannel.GUEST.getId(),
                                new TransmissionData.LoginData(LoginMode.START_NEW_GAME, null));
                    }
                };
                // An account counts as saved only if it has a uid or a token; a non-null record
                // with both fields empty takes the direct launch.
                if (savedAccount != null && (!TextUtils.isEmpty(savedAccount.uid) || !TextUtils.isEmpty(savedAccount.token))) {
                    // Example: a saved account with loginType GUEST or UNKNOWN goes to runForMode,
                    // while one with any other channel gets the confirmThen step before the guest
                    // login starts.
                    if(LoginChannel.GUEST != savedAccount.loginType && LoginChannel.UNKNOWN != savedAccount.loginType){
                        confirmThen(launchGuest, savedAccount);
                    }else{
                        runForMode(launchGuest, LoginMode.START_NEW_GAME);
                    }
                } else {
                    launchGuest.run();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 27:{
                dispatcher.handleResultIntent(data, loginData.getCallback());
                break;
            }
        }
    }

    @Override
    public void onRefresh(){
        super.onRefresh();
        // Reread so a later click decides on the account stored at refresh time, not the one read
        // when the view was created.
        savedAccount = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
    }
}
