/*
 * Shows the user-center screen. onCreate reads the login data and the requested tab and content
 * keys from the launching intent, closes the view if the data is missing, and otherwise builds the
 * layout through initView. initView shows a default page, reads the stored uid and token from the
 * login provider, and starts an account load. The load's callbacks either apply the returned
 * config and build the navigation bar, or hand a logout, login or close result to resultHandler.
 * The bar is a RecyclerView whose NavAdapter tracks the highlighted position and, through
 * NavItemListener, asks PageManager to switch pages before moving the highlight.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.bind.PageManager;
import com.netease.mpay.oversea.usercenter.AccountLoader;
import com.netease.mpay.oversea.config.TabItem;
import com.netease.mpay.oversea.config.UserCenterConfig;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.util.ArrayList;

public class UserCenterPage extends BaseActivity {

    private PageManager navManager;
    /**
     * Cleared when the launch asks for the "bind" tab; buildNavBar sets it back to true when the
     * requested content key has no page config.
     */
    private boolean showNav = true;
    /**
     * Key of the nav item that starts highlighted; defaults to "home" and is updated whenever
     * PageManager accepts a tab switch.
     */
    private String selectedTab;
    /**
     * Key of the page config buildNavBar shows first; it can differ from selectedTab, and defaults
     * to "home".
     */
    private String selectedContent;
    private RecyclerView navView;
    private ArrayList<NavItem> navItems;
    private NavAdapter navAdapter;
    /**
     * Filled from the login provider's uid in initView and passed to AccountLoader along with
     * sessionSecret, which holds the provider's token.
     */
    private String sessionToken;
    private String sessionSecret;
    private LoginInfo navConfig;
    protected TransmissionData.LoginData loginData;
    /**
     * True only when the provider returned login info with both a uid and a token; when false,
     * buildNavBar forces the "switch" page.
     */
    private boolean ready = false;

    public UserCenterPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Closes the shared loading dialog before this page lays out its own content.
        LoadingDialog.getInstance().dismiss();
        Intent intent = activity.getIntent();
        // Any exception while reading extras, such as a missing "data" bundle, is only logged; the
        // null check below then closes the view.
        try {
            Bundle bundle = intent.getBundleExtra("data");
            loginData = bundle.getParcelable("data");
            selectedTab = intent.getStringExtra("NAV_TAB");
            if (TextUtils.isEmpty(selectedTab)) {
                selectedTab = "home";
            }
            //when tab is bind, hide navigation bar
            if (selectedTab.equals("bind")) {
                showNav = false;
            }
            selectedContent = intent.getStringExtra("NAV_CONTENT");
            if (TextUtils.isEmpty(selectedContent)) {
                selectedContent = "home";
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        // Without login data there is no caller callback, so the close result is dispatched with a
        // null callback and no view is built.
        if (loginData == null) {
            resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(), null);
            return;
        }

        initView();
    }

    private void loadAccounts() {
        String gameId = SdkManager.getInstance().getGameId();
        // Each callback returns early if the activity is gone or finishing, so no result is
        // dispatched into a closing screen.
        AccountLoader gameAccountLoader = new AccountLoader(activity, gameId, sessionToken, sessionSecret, new LoginCallbackAdapter<UserCenterConfig>(activity, gameId, loginData.loginMode) {

            @Override
            public void onLogout(ApiResult result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                resultHandler.dispatchResult(new LoginResultHandler.LogoutResult(LoginMode.SWITCH_ACCOUNT, result), loginData.getCallback());
            }

            @Override
            public void onSuccess(UserCenterConfig userCenterConfig) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The config must be applied before buildNavBar, which reads the page configs and
                // page order from navManager.
                navManager.applyConfig(userCenterConfig);
                buildNavBar();
            }

            @Override
            public void onSuccess(String uid, AccountInfo accountInfo) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The account type is overwritten to GUEST before it is reported as a
                // switch-account login success.
                accountInfo.accountType = LoginChannel.GUEST;

                resultHandler.dispatchResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, uid, accountInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(int reason, ApiResult result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A load failure closes the view through the caller's callback instead of showing
                // an error on this page.
                resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
            }

            @Override
            public void onRoleError(ApiResult apiResult) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                resultHandler.dispatchResult(new LoginResultHandler.LogoutResult(LoginMode.SWITCH_ACCOUNT, apiResult), loginData.getCallback());
            }
        });
        gameAccountLoader.execute();
    }

    protected void initView() {
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        navManager = new PageManager(activity, loginData);

        TextView closeBtn = (TextView) activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__close));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close result carries SdkManager's bind-changed flag, so the caller learns
                // whether binding changed while the page was open.
                resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(SdkManager.getChannelData().isBindChanged()), loginData.getCallback());
            }
        });

        ProviderHub providerHub = new ProviderHub(activity, SdkManager.getInstance().getGameId());
        navConfig = providerHub.getLoginProvider().getLoginInfo();
        if (navConfig != null) {
            sessionToken = navConfig.uid;
            sessionSecret = navConfig.token;
        }
        // Both the uid and the token must be non-null; for example, info with a uid but a null
        // token leaves ready false.
        ready = (navConfig != null) && (sessionSecret != null) && (sessionToken != null);

        // Shows the default tab at once, so a page is on screen while the account load is still
        // running.
        navManager.handleNavigation(TabItem.createDefault());
        loadAccounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (navManager != null && navManager.getCurrentFragment() != null) {
            navManager.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void buildNavBar() {
        // Without a valid session, both keys become "switch", so the bar highlights and opens that
        // page whatever the launch asked for.
        if (!ready) {
            selectedTab = selectedContent = "switch";
        }
        // Fallback example: if selectedContent is "xyz" and has no config, the "home" page is
        // used, the bar is shown again and both keys become "home".
        TabItem tab = navManager.getPageConfigs().get(selectedContent);
        if (tab == null) {
            tab = navManager.getPageConfigs().get("home");
            showNav = true;
            selectedTab = selectedContent = "home";
        }

        navView = (RecyclerView) activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__uc_navigation_bar));
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // In landscape the bar lists items vertically; in any other orientation it lists them
        // horizontally.
        manager.setOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        navView.setLayoutManager(manager);
        navItems = new ArrayList<>();
        for (String tabName : navManager.getPageOrder()) {
            // The "loading" page never gets a nav item.
            if (tabName.equals("loading")) {
                continue;
            }
            final TabItem tab1 = navManager.getPageConfigs().get(tabName);
            final String key = tabName;
            // An item starts highlighted when its key equals selectedTab.
            NavItem item = new NavItem(tabName, selectedTab.equals(key), tab1, new NavItemListener() {
                @Override
                public boolean onItemSelect(int index) {
                    // Returning false when PageManager refuses the switch keeps the adapter's
                    // current highlight and selectedPosition unchanged.
                    if (!navManager.handleNavigation(tab1)) {
                        return false;
                    }
                    NavItemHolder itemView = ((NavItemHolder) navView.findViewHolderForAdapterPosition(index));
                    itemView.setActivated(true);
                    selectedTab = key;
                    return true;
                }

                @Override
                public void onItemDeselect(int index) {
                    ((NavItemHolder) navView.findViewHolderForAdapterPosition(index)).setActivated(false);
                }
            });
            // Items whose icon can't be resolved are left out, so adapter positions count only the
            // enabled items.
            if (item.enabled) {
                navItems.add(item);
            }
        }

        navAdapter = new NavAdapter(navItems);
        navView.setAdapter(navAdapter);

        // INVISIBLE hides the bar but keeps its space in the layout.
        navView.setVisibility(showNav ? View.VISIBLE : View.INVISIBLE);
        if (!showNav) {
            tab.parentKey = "";
        }
        navManager.handleNavigation(tab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (navManager != null) {
            // navManager is still null if onCreate returned early for missing login data.
            navManager.clear();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed and closes the view with the bind-changed flag.
        resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(SdkManager.getChannelData().isBindChanged()), loginData.getCallback());
        return true;
    }

    /**
     * Holds the item's label TextView; its activated state marks which tab is highlighted.
     */
    static class NavItemHolder extends RecyclerView.ViewHolder {
        TextView label;

        public NavItemHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__nav_item));
        }

        public void setActivated(boolean activated) {
            label.setActivated(activated);
        }
    }

    /**
     * onItemSelect returns whether the page switch was accepted; onItemDeselect clears the
     * highlight at the old index.
     */
    interface NavItemListener {
        boolean onItemSelect(int index);

        void onItemDeselect(int index);
    }

    /**
     * title and subtitle hold the tab's icon and iconPressed values, used to build a two-state
     * drawable when no bundled drawable is found.
     */
    private static class NavItem {
        String subtitle;
        String title;
        boolean useDefaultIcon = false;
        int iconRes = 0;
        boolean enabled;
        boolean selected;
        NavItemListener listener;
        private String tabName;

        NavItem(String name, boolean selected, TabItem tab, NavItemListener listener) {
            this.selected = selected;
            this.listener = listener;
            this.tabName = name;
            enabled = resolveIcon(tab);
            this.title = tab != null ? tab.icon : null;
            this.subtitle = tab != null ? tab.iconPressed : null;
        }

        /**
         * Looks up a drawable named after the tab. Order of cases: a null tab is disabled; a found
         * drawable is used and the item is enabled; otherwise forceShow enables it with the
         * default icon; otherwise it is hidden when isLocalOnly is true and shown with the default
         * icon when false.
         */
        boolean resolveIcon(TabItem tabItem) {
            String rawId;
            if (tabItem == null) {
                return false;
            }
            rawId = "netease_mpay_oversea__usercenter_tab_" + tabName;
            boolean isDebug = ResourceHelper.getInstance().isLocalOnly();
            int dRes = ResourceHelper.getInstance().getIdentifier(rawId, "drawable");
            boolean resFound = dRes != 0;
            if (resFound) {
                iconRes = dRes;
                useDefaultIcon = false;
                return true;
            } else if (tabItem.forceShow) {
                useDefaultIcon = true;
                return true;
            } else if (isDebug) {
                return false;
            } else {
                useDefaultIcon = true;
                return true;
            }
        }
    }

    private static class NavAdapter extends RecyclerView.Adapter {
        private ArrayList<NavItem> items;
        /**
         * Index of the highlighted item; set from item.selected while binding and from accepted
         * clicks.
         */
        private int selectedPosition = 0;

        NavAdapter(ArrayList<NavItem> items) {
            this.items = items;
        }

        @Override
        public NavItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ResourceHelper.getInstance().inflate(parent.getContext(), R.layout.netease_mpay_oversea__uc_navigation_item, parent, false);
            return new NavItemHolder(v);
        }

        public void bindItem(final NavItemHolder holder, final int position) {
            final NavItem item = items.get(position);
            // The default icon is a state drawable built from the title and subtitle at the
            // icon_45 size in both dimensions; if it can't be built, a fixed dynamic-tab drawable
            // is used.
            if (item.useDefaultIcon) {
                int width = ResourceHelper.getInstance().getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
                int height = ResourceHelper.getInstance().getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
                StateListDrawable drawable = WindowHelper.createStateDrawable(holder.label.getContext(), item.title, item.subtitle, "", width, height);
                if (drawable != null) {
                    // View.setBackground exists only from API 16; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.label.setBackground(drawable);
                    } else {
                        holder.label.setBackgroundDrawable(drawable);
                    }
                } else {
                    holder.label.setBackgroundResource(ResourceHelper.getInstance().getId(R.drawable.netease_mpay_oversea__usercenter_tab_dynamic));
                }
            } else {
                holder.label.setBackgroundResource(item.iconRes);
            }
            holder.label.setOnClickListener(new WindowHelper.ItemClickListener() {
                @Override
                protected void onClicked(View view) {
                    // Only an accepted selection moves the highlight. Example: item 0 highlighted,
                    // item 2 clicked and accepted, so item 0 is deselected and selectedPosition
                    // becomes 2. Clicking the already highlighted item skips the deselect.
                    if (item.listener.onItemSelect(position)) {
                        item.selected = true;
                        if (position != selectedPosition) {
                            NavItem selectedItem = items.get(selectedPosition);
                            selectedItem.selected = false;
                            selectedItem.listener.onItemDeselect(selectedPosition);
                        }
                        selectedPosition = position;
                    }
                }
            });
            holder.label.setEnabled(item.enabled);
            holder.label.setActivated(item.selected);
            // Binding a selected item also moves selectedPosition to it, so the adapter follows
            // the item that started highlighted.
            if (item.selected) {
                this.selectedPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((NavItemHolder) holder, position);
        }
    }
}
