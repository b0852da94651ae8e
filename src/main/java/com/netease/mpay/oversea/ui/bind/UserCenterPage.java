/*
 * Builds the account home page: a header with the signed-in user's id, nickname, channel icon and
 * guest warning, above a grid of entries taken from the current page's entrances. onCreateView
 * loads the stored login info, builds one EntryItem per usable entrance and then fills the header.
 * When both an id and a token are stored, it first logs that account in again in the background
 * and redraws the header from the result. Each entry has its own click handler: bind navigates,
 * logout confirms and then signs out, and any other entry navigates. onRefresh reloads the info
 * and redraws the header without logging in again.
 */
package com.netease.mpay.oversea.ui.bind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.config.TabItem;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.login.task.AccountLoginTask;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.BindState;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.cache.BindStateRepository;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginResultHandler.LoginSuccessResult;
import com.netease.mpay.oversea.ui.LoginResultHandler.LogoutResult;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.util.ArrayList;

public class UserCenterPage extends BasePage {

    /**
     * These two entrance keys get built-in behaviour. Any other entrance is listed only if its url
     * contains an http or https scheme.
     */
    private final String bindAction = "bind";
    private final String logoutAction = "logout";

    private TextView guestWarningView, idView, nicknameView;
    private View userInfoView, progressBar;
    private RecyclerView entryList;
    private ArrayList<EntryItem> entries;
    private ImageView loginTypeView;
    private EntryAdapter entryAdapter;
    private LoginInfo userInfo;
    /**
     * userName holds the stored token, not a display name. It is what the re-login task receives,
     * and a non-empty value counts as being logged in.
     */
    private String userId, userName;
    /**
     * Counts logo taps up to four. It is a field of the page, so it is not reset when the view is
     * created again.
     */
    private int logoTapCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = ResourceHelper.getInstance().inflate(activity, R.layout.netease_mpay_oversea__user_center, container, false);

        View logo = root.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__logo));
        if (logo != null) {
            // the fifth tap on the logo reveals the version label
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps one to four only increase the count from 0 to 4. The fifth tap and
                    // every later tap sees 4 and shows the version label.
                    if (logoTapCount >= 4) {
                        TextView versionView = (TextView) root.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__version));
                        if (versionView != null) {
                            versionView.setVisibility(View.VISIBLE);
                            versionView.setText("a2.8.0");
                        }
                    } else {
                        logoTapCount++;
                    }
                }
            });

        }

        // Must run before the entries are built, because EntryItem reads userInfo and userId in
        // its constructor.
        loadUserInfo();

        // Computed once before the entries are built. It decides whether entries with status 2 are
        // enabled.
        boolean isLogin = userInfo != null && !TextUtils.isEmpty(userName);

        View loading = root.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__loading));
        loading.setVisibility(View.GONE);
        entryList = (RecyclerView) root.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__user_center_entry_list));
        entryList.setVisibility(View.VISIBLE);
        entries = new ArrayList<>();
        // The current page must already be set by showPage before this view is created. An
        // entrance is skipped when it has no config, when it is neither bind nor logout and has no
        // web URL, or when its icon cannot be resolved.
        for (String key : pageManager.getCurrentPage().entrances) {
            TabItem item = pageManager.getPageConfigs().get(key);
            if (item != null && (isBindOrLogout(key) || isWebUrl(item.url))) {
                EntryItem entryItem = new EntryItem(isLogin, item);
                if (entryItem.visible)
                    entries.add(entryItem);
            }
        }
        this.entryAdapter = new EntryAdapter(activity, entries);
        entryList.setAdapter(entryAdapter);
        // Uses three columns in landscape and two otherwise.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
        entryList.setLayoutManager(gridLayoutManager);

        int padding = activity.getResources().getDimensionPixelSize(ResourceHelper.getInstance().getId(R.dimen.netease_mpay_oversea__padding_6));
        entryList.offsetChildrenHorizontal(padding);
        entryList.offsetChildrenVertical(padding);

        // Passing true allows this first fill to start a background re-login.
        bindUserInfo(root, true);

        return root;
    }

    boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("http://") || url.contains("https://");
    }

    boolean isBindOrLogout(String key) {
        if (key == null) {
            return false;
        }
        return key.equals(bindAction) || key.equals(logoutAction);
    }

    /**
     * Builds a new ProviderHub and reads the stored login info fresh on each call. When nothing is
     * stored, userId and userName both become null.
     */
    private void loadUserInfo() {
        userInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
        userId = userInfo != null ? userInfo.uid : null;
        userName = userInfo != null ? userInfo.token : null;
    }

    /**
     * Each header view is looked up only once and then cached, so later calls reuse the views from
     * the first root. The re-login success path calls back with relogin false, so a re-login
     * cannot start another one.
     */
    private void bindUserInfo(View root, boolean relogin) {
        if (userInfoView == null) {
            userInfoView = root.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__current_user));
        }

        if (guestWarningView == null) {
            guestWarningView = (TextView) root.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__guest_warnning));
            guestWarningView.setText(ResourceHelper.getInstance().getId(R.string.netease_mpay_oversea__login_guest_warnning));
        }

        if (idView == null) {
            idView = (TextView) userInfoView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__id));
        }

        if (progressBar == null) {
            progressBar = userInfoView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__nickname_progress_bar));
        }

        if (nicknameView == null) {
            nicknameView = (TextView) userInfoView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__nickname));
        }

        if (loginTypeView == null) {
            loginTypeView = (ImageView) userInfoView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__login_type));
        }

        // INVISIBLE hides the header but keeps its space in the layout. This happens when there is
        // no info or id, or when the info reports that binding is enabled.
        if (userInfo == null || TextUtils.isEmpty(userId) || userInfo.isBindEnabled()) {
            userInfoView.setVisibility(View.INVISIBLE);
        } else {
            // With an id and a token, only the id is shown now. The rest of the header is drawn
            // when the re-login task calls back.
            if (relogin && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, userId));
                reloginSavedAccount(root);
            } else {
                if (userInfo.loginType == LoginChannel.GUEST
                        || userInfo.loginType == LoginChannel.UNKNOWN) {
                    showGuestInfo();
                } else {
                    showAccountInfo();
                }
            }
        }
    }

    /**
     * Guest and unknown channels show the uid with a guest label and no channel icon. The warning
     * is shown and the nickname enabled only when the info is valid.
     */
    private void showGuestInfo() {
        idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, userInfo.uid));
        nicknameView.setVisibility(View.VISIBLE);
        progressBar .setVisibility(View.GONE);
        nicknameView.setText(activity.getString(R.string.netease_mpay_oversea__guest));
        loginTypeView.setVisibility(View.GONE);
        boolean isEnabled = userInfo.isValid();
        guestWarningView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        nicknameView.setEnabled(isEnabled);
    }

    /**
     * Also the fallback when re-login fails or returns nothing. When the nickname is empty, the
     * channel's label is shown beside its icon instead.
     */
    private void showAccountInfo() {
        idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, userInfo.uid));
        guestWarningView.setVisibility(View.GONE);
        nicknameView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loginTypeView.setVisibility(View.VISIBLE);
        ChannelItem.ChannelIcon channelIcon = ChannelItem.getChannelIcon(activity, userInfo.loginType);
        String nickname = userInfo.nickname;
        if (TextUtils.isEmpty(nickname)) {
            nickname = channelIcon.getLabel();
        }
        loginTypeView.setImageDrawable(channelIcon.getDrawable());
        nicknameView.setText(nickname);
        boolean isEnabled = userInfo.isValid();
        nicknameView.setEnabled(isEnabled);
    }

    /**
     * Every callback first returns if the activity is gone or finishing, because results can
     * arrive after the page is closed. A null collection or a failure only redraws the stored
     * account. A non-null collection is saved under the uid, then the info is reloaded and the
     * header redrawn without another re-login. Logout and role errors send a switch-account logout
     * result to the game callback.
     */
    private void reloginSavedAccount(final View root) {
        AccountLoginTask accountLoginTask = new AccountLoginTask(activity, SdkManager.getInstance()
                .getGameId(), userId, userName, userInfo.loginType, false,
                new LoginCallbackAdapter<AccountCollection>(activity, SdkManager
                        .getInstance().getGameId(), loginData.loginMode) {
                    @Override
                    public void onSuccess(String uid, AccountInfo accountInfo) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The account type is set to GUEST before the result is sent as a
                        // switch-account success.
                        accountInfo.accountType = LoginChannel.GUEST;
                        dispatcher.dispatchResult(new LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, uid, accountInfo), loginData.getCallback());
                    }

                    @Override
                    public void onSuccess(AccountCollection token) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (token == null) {
                            showAccountInfo();
                        } else {
                            SdkManager.getChannelData().putLoginInfo(userId, token);
                            loadUserInfo();
                            bindUserInfo(root, false);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, ApiResult apiResult) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        showAccountInfo();
                    }

                    @Override
                    public void onLogout(ApiResult apiResult) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        dispatcher.dispatchResult(new LogoutResult(LoginMode.SWITCH_ACCOUNT, apiResult), loginData.getCallback());
                    }

                    @Override
                    public void onRoleError(ApiResult roleInfoResult) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        dispatcher.dispatchResult(new LogoutResult(LoginMode.SWITCH_ACCOUNT, roleInfoResult), loginData.getCallback());
                    }
                });
        accountLoginTask.execute();
    }

    /**
     * Needs onCreateView to have run first, because it uses the cached header views. Unlike the
     * first fill in bindUserInfo, it never starts a re-login.
     */
    @Override
    public void onRefresh() {
        loadUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userId) || userInfo.isBindEnabled()) {
            userInfoView.setVisibility(View.INVISIBLE);
        } else {
            if (userInfo.loginType == LoginChannel.GUEST
                    || userInfo.loginType == LoginChannel.UNKNOWN) {
                showGuestInfo();
            } else {
                showAccountInfo();
            }
        }
    }

    /**
     * Holds the display state of one grid entry, computed once when it is built. It reads userInfo
     * and userId at that moment, so they must already be loaded.
     */
    private class EntryItem {
        TabItem entry;
        int iconRes = 0;
        boolean isRemoteIcon = false;
        boolean enabled = true;
        boolean visible;
        WindowHelper.ItemClickListener clickHandler;
        boolean showRedPoint = false;
        String iconUrl, iconKey, iconStyle;


        /**
         * The canBind argument receives the page's login flag.
         */
        EntryItem(boolean canBind, TabItem entry) {
            this.entry = entry;
            // Only entries with status 2 depend on that flag; all others stay enabled.
            if (entry.status == 2) {
                this.enabled = canBind;
            }
            // When this returns false, onCreateView leaves the item out of the grid.
            visible = resolveIcon(entry);
            // The three URLs are for the normal, pressed and disabled states, and are later passed
            // to createStateDrawable.
            iconUrl = entry.icon;
            iconKey = entry.iconPressed;
            iconStyle = entry.iconDisabled;

            final TabItem tabItem = entry;
            if (entry.key.equals(bindAction)) {
                final BindStateRepository bindStateRepository = new BindStateRepository(activity, SdkManager.getInstance().getGameId());
                // The red point applies only to guest or unknown accounts with an id. It shows
                // while this uid has not visited the bind entry and the entry is enabled.
                if (userInfo != null && userInfo.loginType != null && !TextUtils.isEmpty(userId) &&
                        (userInfo.loginType == LoginChannel.GUEST
                                || userInfo.loginType == LoginChannel.UNKNOWN)) {
                    showRedPoint = !bindStateRepository.getBindState().isVisited(userId) && enabled;
                }
                clickHandler = new WindowHelper.ItemClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        // Stops when navigation did not happen, for example when the bind item
                        // opens externally, so no visit is recorded.
                        if (!pageManager.handleNavigation(tabItem)) {
                            return;
                        }
                        if (userInfo != null && userInfo.loginType != null && !TextUtils.isEmpty(userId) &&
                                (LoginChannel.GUEST == userInfo.loginType
                                        || LoginChannel.UNKNOWN == userInfo.loginType)) {
                            // Saves the visited state for this uid so the red point stays hidden
                            // on later visits. It is also hidden on the clicked view right away,
                            // because the adapter is not notified of the change.
                            showRedPoint = false;
                            BindState bindState = bindStateRepository.getBindState();
                            bindState.setVisited(userId, true);
                            bindStateRepository.saveBindState(bindState);
                            View redPoint = v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__red_point));
                            if (redPoint != null) {
                                redPoint.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                };
            } else if (entry.key.equals(logoutAction)) {
                clickHandler = new WindowHelper.ItemClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        String tip = activity.getString(R.string.netease_mpay_oversea__alert_logout);
                        String sure = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                        String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                        DialogHelper.DialogBuilder.create(activity,
                                tip, sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On confirm, marks the user as logged out and clears the
                                        // stored login info before sending a logout result with
                                        // code 10005.
                                        SdkManager.getChannelData().loggedIn.set(false);
                                        ProviderHub providerHub = new ProviderHub(activity, SdkManager.getInstance().getGameId());
                                        providerHub.getLoginProvider().clearLoginInfo();
                                        dispatcher.dispatchResult(new LogoutResult(LoginMode.SWITCH_ACCOUNT, new ApiResult(10005, null)), loginData.getCallback());
                                    }
                                }, cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                };
            } else {
                clickHandler = new WindowHelper.ItemClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        pageManager.handleNavigation(tabItem);
                    }
                };
            }

        }

        /**
         * Prefers a bundled drawable named usercenter_home_ plus the entry key, so key bind looks
         * up ..._usercenter_home_bind. Without that drawable, the entry uses remote icons if it is
         * forced to show or if isLocalOnly returns false. Only when isLocalOnly is true and the
         * entry is not forced is the entry hidden.
         */
        private boolean resolveIcon(TabItem entry) {
            if (entry == null || entry.key == null) {
                return false;
            }
            String resName = "netease_mpay_oversea__usercenter_home_" + entry.key;
            boolean forceRemote = ResourceHelper.getInstance().isLocalOnly();
            int iconResInner = ResourceHelper.getInstance().getIdentifier(resName, "drawable");
            boolean hasLocalIcon = iconResInner != 0;
            if (hasLocalIcon) {
                iconRes = iconResInner;
                isRemoteIcon = false;
                return true;
            } else if (entry.forceShow) {
                isRemoteIcon = true;
                return true;
            } else if (!forceRemote) {
                isRemoteIcon = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Binds the list built in onCreateView, using each position as the item id. The list is not
     * changed elsewhere in this class, so no change notifications are sent.
     */
    private static class EntryAdapter extends RecyclerView.Adapter {

        private Context context;
        private ArrayList<EntryItem> items;

        EntryAdapter(Context context, ArrayList<EntryItem> items) {
            this.context = context;
            this.items = items;
        }

        public EntryViewHolder createHolder(ViewGroup parent, int viewType) {
            View root = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__user_center_item, parent, false);
            EntryViewHolder entryViewHolder = new EntryViewHolder(root);
            return entryViewHolder;
        }

        public void bindHolder(EntryViewHolder holder, int position) {
            holder.bind(context, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EntryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    private static class EntryViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private View rootView;
        private View redPointView;

        public EntryViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = (ImageView) view.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__icon));
            titleView = (TextView) view.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__title));
            redPointView = view.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__red_point));
        }

        /**
         * A remote icon becomes a state drawable built from the three URLs at the icon_22 size; if
         * that returns null, the default home drawable is used. The enabled state is applied to
         * the title, the icon and the root alike, and the click listener is always set.
         */
        void bind(Context context, EntryItem item) {
            titleView.setText(item.entry.text);
            if (item.isRemoteIcon) {
                int iconSize = context.getResources().getDimensionPixelOffset(ResourceHelper.getInstance().getId(R.dimen.netease_mpay_oversea__icon_22));
                StateListDrawable sd = WindowHelper.createStateDrawable(context, item.iconUrl, item.iconKey, item.iconStyle, iconSize, iconSize);
                if (sd != null) {
                    iconView.setImageDrawable(sd);
                } else {
                    iconView.setImageResource(ResourceHelper.getInstance().getId(R.drawable.netease_mpay_oversea__usercenter_home_default));
                }
            } else {
                iconView.setImageResource(item.iconRes);
            }
            redPointView.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
            titleView.setEnabled(item.enabled);
            iconView.setEnabled(item.enabled);
            rootView.setEnabled(item.enabled);
            rootView.setOnClickListener(item.clickHandler);
        }
    }

}
