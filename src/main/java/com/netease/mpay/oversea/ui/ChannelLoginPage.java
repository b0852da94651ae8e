/*
 * Drives the channel login screen inside a FragmentActivity. onCreate reads LoginData and a
 * login_type from the launching intent, then either runs an automatic login or builds the channel
 * login layout. loginType records the active stage: 0 for automatic login, 1 for the channel list
 * fragment and 2 for the more-channels dialog. handleLoginFailure and the logout branch read that
 * stage to decide whether to finish or stay. One ChannelListener is given to both fragments, so
 * channel picks, going back and results all route through this page. Results are forwarded to the
 * caller's MpayLoginCallback before finishPage closes the page.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.api.inherit.InheritManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.login.LoginHomeFragment;
import com.netease.mpay.oversea.ui.login.MoreChannelDialogFragment;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelLoginPage extends BaseActivity {
    private static final LoginMode loginBindMode = LoginMode.LOGIN_BIND;
    /**
     * Carries the login mode and the caller's callback. It stays null if the intent extras could
     * not be read, and then onCreate closes the view instead of logging in.
     */
    protected TransmissionData.LoginData loginData;
    private LoginHomeFragment loginFragment;
    /**
     * Stage marker, seeded from the intent's login_type extra with a default of 0. autoLogin sets
     * it to 0, showLoginFragment to 1 and showMoreChannels to 2.
     */
    private int loginType = 0;
    /**
     * A single listener instance is handed to both LoginHomeFragment and
     * MoreChannelDialogFragment, so user actions in either fragment reach the same handlers.
     */
    private ChannelListener listener = new ChannelListener() {
        @Override
        public void onBackToLogin() {
            ChannelLoginPage.this.showLoginFragment();
        }

        @Override
        public void onActionSelected(LoginChannel loginChannel) {
            // MORE is the entry that buildChannelList appends when it truncates. Selecting it
            // opens the more-channels dialog instead of starting a login.
            if (loginChannel == LoginChannel.MORE) {
                ChannelLoginPage.this.showMoreChannels();
            } else {
                // Any other channel is launched in LOGIN_BIND mode. This callback forwards results
                // to the caller and closes the page, except for failures, which handleLoginFailure
                // decides.
                LoginHelper.loginByChannelId(ChannelLoginPage.this.activity, loginChannel.getChannelId(), new MpayLoginCallback() {
                    @Override
                    public void onUserLogout() {
                        // In stage 0 a logout restarts the full login flow with the same
                        // LoginData. From the list or the dialog, the logout is reported to the
                        // caller instead. In both cases the page then finishes.
                        if (ChannelLoginPage.this.loginType == 0) {
                            ActivityLauncher.launchLogin(ChannelLoginPage.this.activity, ChannelLoginPage.this.loginData);
                        } else if (ChannelLoginPage.this.loginData != null && ChannelLoginPage.this.loginData.getCallback() != null) {
                            ChannelLoginPage.this.loginData.getCallback().onUserLogout();
                        }
                        ChannelLoginPage.this.finishPage();
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        if (ChannelLoginPage.this.loginData != null && ChannelLoginPage.this.loginData.getCallback() != null) {
                            ChannelLoginPage.this.loginData.getCallback().onDialogFinish(user);
                        }
                        ChannelLoginPage.this.finishPage();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ChannelLoginPage.this.handleLoginFailure(code, message);
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        if (ChannelLoginPage.this.loginData != null && ChannelLoginPage.this.loginData.getCallback() != null) {
                            ChannelLoginPage.this.loginData.getCallback().onLoginSuccess(user);
                        }
                        ChannelLoginPage.this.finishPage();
                    }
                });
            }
        }

        @Override
        public void onLoginResult(LoginResultHandler.LoginResult2 loginResult2) {
            // The fragments that call this listener are only shown on the path where onCreate
            // found loginData and its callback present, so loginData is set when this runs.
            ChannelLoginPage.this.resultHandler.dispatchResult(loginResult2, ChannelLoginPage.this.loginData.getCallback());
        }
    };

    public ChannelLoginPage(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Filters the platform configs into display items, keeping config order. Disabled entries and
     * UNKNOWN are dropped, and WeChat and VK appear only when ConfigUtils reports them available.
     * Steam, PSN and inherit appear only when their key or stored inherit account is non-empty,
     * and that string is stored in the item. A null context returns an empty list before list is
     * touched; list itself must not be null. Example: limited, portrait, 3 usable channels keeps
     * the first 2 and adds MORE, giving 3 items.
     */
    public static ArrayList<ChannelItem<ChannelItem.ChannelInfo>> buildChannelList(Context context, String gameId, List<GameConfig2.PlatformConfig> list, boolean limited, boolean landscape) {
        boolean truncated;
        ArrayList<ChannelItem<ChannelItem.ChannelInfo>> arrayList = new ArrayList<>();
        if (context == null) {
            return arrayList;
        }
        Iterator<GameConfig2.PlatformConfig> it = list.iterator();
        while (it.hasNext()) {
            GameConfig2.PlatformConfig next = it.next();
            LoginChannel loginChannel = next.platform;
            if (next.enabled && LoginChannel.UNKNOWN != loginChannel && (LoginChannel.WECHAT != loginChannel || ConfigUtils.isWechatAvailable(context))) {
                if (LoginChannel.VK != loginChannel || ConfigUtils.isVkAvailable(context)) {
                    if (loginChannel == LoginChannel.STEAM) {
                        String steamTicket = SdkManager.getChannelData().getSteamKey();
                        if (TextUtils.isEmpty(steamTicket)) {
                            continue;
                        }
                        arrayList.add(new ChannelItem<>(loginChannel, new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(context, LoginChannel.STEAM), steamTicket)));
                    } else if (loginChannel == LoginChannel.PSN) {
                        String psnTicket = SdkManager.getChannelData().getPsnKey();
                        if (TextUtils.isEmpty(psnTicket)) {
                            continue;
                        }
                        arrayList.add(new ChannelItem<>(loginChannel, new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(context, LoginChannel.PSN), psnTicket)));
                    } else if (loginChannel == LoginChannel.INHERIT) {
                        // The inherit account is looked up by game id, the device record name from
                        // ProviderHub and the inherit key from channel data.
                        String readInheritAccount = InheritManager.readInheritAccount(context, gameId, new ProviderHub(context, gameId).getDeviceProvider().getRecord().name, SdkManager.getChannelData().getInheritKey());
                        if (TextUtils.isEmpty(readInheritAccount)) {
                            continue;
                        }
                        arrayList.add(new ChannelItem<>(loginChannel, new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(context, LoginChannel.INHERIT), readInheritAccount)));
                    } else {
                        arrayList.add(new ChannelItem<>(loginChannel, new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(context, loginChannel))));
                    }
                }
            }
        }
        // Truncation happens only when limited is true and the list exceeds the limit: more than 3
        // in landscape, otherwise more than 2.
        if (!(landscape ? arrayList.size() > 3 : arrayList.size() > 2) || !limited) {
            truncated = false;
        } else {
            truncated = true;
        }
        boolean isCompact = SdkManager.getChannelData().isLegacyMode();
        // Kept count: 3 only when both compact and landscape, otherwise 2. For example, landscape,
        // not compact, 4 channels gives 2 channels plus MORE, so 3 entries. Landscape and compact
        // with 4 channels gives 3 plus MORE. In portrait there are always 2 kept.
        int kept = (!isCompact || !landscape) ? 2 : 3;
        if (truncated) {
            // subList returns a view of the original list, so it is copied into a new list that
            // can then take the MORE entry.
            arrayList = new ArrayList<>(arrayList.subList(0, kept));
        }
        if (truncated) {
            // The MORE entry uses the normal icon only for non-compact landscape layouts. Every
            // other case uses the alternate icon.
            if (landscape && !isCompact) {
                arrayList.add(new ChannelItem<>(LoginChannel.MORE, new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(context, LoginChannel.MORE))));
            } else {
                arrayList.add(new ChannelItem<>(LoginChannel.MORE, new ChannelItem.ChannelInfo(ChannelItem.getAlternateIcon(context, LoginChannel.MORE))));
            }
        }
        return arrayList;
    }

    /**
     * Decides by stage. In stage 0 with a login still active, the failure is forwarded and the
     * page finishes; without one, the channel layout is shown and the page stays open. Stages 1
     * and 2 return without finishing, so the user stays on the list or dialog and can pick another
     * channel. Any other value forwards the failure and finishes.
     */
    private void handleLoginFailure(int code, String message) {
        switch (this.loginType) {
            case 0:
                if (LoginHelper.isLoggedIn(this.activity, SdkManager.getInstance().getGameId())) {
                    if (this.loginData != null && this.loginData.getCallback() != null) {
                        this.loginData.getCallback().onFailure(code, message);
                    }
                } else {
                    showLoginPage();
                    return;
                }
                break;
            case 1:
            case 2:
                return;
            default:
                if (this.loginData != null && this.loginData.getCallback() != null) {
                    this.loginData.getCallback().onFailure(code, message);
                    break;
                }
                break;
        }
        finishPage();
    }

    /**
     * Auto login is skipped only when no login is active and the stage is not already 0. A stage
     * of 0, including the intent default, always tries it. Example: login_type 1 without an active
     * login shows the channel layout. login_type 1 with an active login resets the stage to 0 and
     * auto logs in.
     */
    private void autoLogin() {
        boolean canAutoLogin = true;
        if (!LoginHelper.isLoggedIn(this.activity, SdkManager.getInstance().getGameId()) && this.loginType != 0) {
            canAutoLogin = false;
        }
        if (canAutoLogin) {
            this.loginType = 0;
            // The caller's callback goes straight to LoginHelper, so this path reports to the
            // caller without passing through this page's listener.
            LoginHelper.autoLogin(this.activity, SdkManager.getInstance().getGameId(), this.loginData.getCallback());
            return;
        }
        showLoginPage();
    }

    /**
     * The fragment is built once and reused, so later calls such as onBackToLogin only show it
     * again. commitAllowingStateLoss lets this run after the activity state was saved, but then
     * the change is not kept in that saved state.
     */
    private void showLoginFragment() {
        this.loginType = 1;
        FragmentTransaction beginTransaction = ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction();
        if (this.loginFragment == null) {
            this.loginFragment = new LoginHomeFragment.Builder().setListener(this.listener).setTag(SdkManager.getInstance().getGameId()).build();
        }
        if (this.loginFragment.isAdded()) {
            beginTransaction = beginTransaction.show(this.loginFragment);
        } else {
            // The target container comes from the channel login layout, so showLoginPage sets that
            // layout before this first add.
            beginTransaction.add(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__channel_login_content), this.loginFragment);
        }
        beginTransaction.commitAllowingStateLoss();
    }

    private void showMoreChannels() {
        this.loginType = 2;
        // Hides the loading view by setting it GONE when the current layout contains one.
        View findViewById = this.activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__loading));
        if (findViewById != null) {
            findViewById.setVisibility(8);
        }
        FragmentManager supportFragmentManager = ((FragmentActivity) this.activity).getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        LoginHomeFragment loginHomeFragment = this.loginFragment;
        if (loginHomeFragment != null) {
            beginTransaction.hide(loginHomeFragment);
        }
        // Any dialog already under the same tag is removed in this transaction, so only one copy
        // is shown.
        Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag(MoreChannelDialogFragment.class.getSimpleName());
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        // With the transaction on the back stack, popping it removes the dialog and undoes the
        // hide, bringing the login fragment back.
        beginTransaction.addToBackStack(null);
        // DialogFragment.show adds the dialog to this transaction and commits it, so the hide and
        // remove above take effect together with it.
        new MoreChannelDialogFragment.Builder().setListener(this.listener).build().show(beginTransaction, MoreChannelDialogFragment.class.getSimpleName());
    }

    /**
     * Dismisses the shared loading dialog, replaces the whole activity content with the channel
     * login layout, and then attaches the fragment. This order matters because the fragment's
     * container lives in that layout.
     */
    protected void showLoginPage() {
        LoadingDialog.getInstance().dismiss();
        this.activity.setContentView(ResourceHelper.getInstance().inflate(this.activity, R.layout.netease_mpay_oversea__channel_login, null, false));
        showLoginFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface ChannelListener {
        void onActionSelected(LoginChannel loginChannel);

        void onBackToLogin();

        void onLoginResult(LoginResultHandler.LoginResult2 loginResult2);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = this.activity.getIntent();
        try {
            // Expects a Bundle extra named data that holds a LoginData parcelable under the same
            // key. A missing bundle or a wrong type throws, is logged, and leaves loginData null.
            this.loginData = (TransmissionData.LoginData) intent.getBundleExtra("data").getParcelable("data");
            this.loginType = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {
            Logger.log(e);
        }
        // Without data or a callback there is no one to report to, so the view is closed with a
        // null callback and no login starts.
        if (this.loginData == null || this.loginData.getCallback() == null) {
            this.resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(), null);
        } else {
            autoLogin();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the view through the result handler with the caller's callback, and returns
        // true in every case.
        this.resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(), this.loginData.getCallback());
        return true;
    }
}
