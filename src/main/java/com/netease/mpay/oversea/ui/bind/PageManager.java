/*
 * Switches the user center between pages described by TabItem configs. It keeps one
 * NavigationFragment per page key in a cache, so returning to a page reuses its fragment.
 * handleNavigation is the entry point: items that open externally launch their URL with a view
 * intent, and all others go to showPage, which swaps fragments inside the content container in one
 * transaction. The current page and fragment are the shared state that later navigation and
 * showParentPage read. applyConfig supplies the page map and order, and clear drops the cached
 * fragments and references.
 */
package com.netease.mpay.oversea.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.TabItem;
import com.netease.mpay.oversea.config.UserCenterConfig;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.login.NavigationFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PageManager {

    // UI state
    private TabItem currentPage;
    private Fragment currentFragment;
    private HashMap<String, NavigationFragment> pageCache = new HashMap<>();

    // Runtime
    private Activity activity;

    // Reuse basic data
    private TransmissionData.LoginData loginData;

    // Config
    private HashMap<String, TabItem> pageConfigs;
    private ArrayList<String> pageOrder;

    public PageManager(Activity activity, TransmissionData.LoginData loginData) {
        this.loginData = loginData;
        this.activity = activity;
        this.pageConfigs = new HashMap<>();
        this.pageOrder = new ArrayList<>();
    }

    /**
     * Empty URLs are ignored. If starting the activity throws, for example because no app handles
     * the URL, the exception is caught and ignored.
     */
    private synchronized void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            activity.startActivity(i);
        } catch (Exception e) {

        }
    }

    // UI
    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    NavigationFragment getPage(String pageKey) {
        return pageCache.get(pageKey);
    }

    /**
     * Does nothing for null or for the page that is already shown. A fragment is built and cached
     * on first use. A reused fragment that is already added is shown and told to reload; otherwise
     * the fragment is added to the content container. commitAllowingStateLoss lets the switch run
     * even after the activity has saved its state.
     */
    public synchronized void showPage(TabItem pendingPage) {
        if (pendingPage == null) {
            return;
        }
        if (currentPage != null && currentPage.key.equals(pendingPage.key)) {
            return;
        }
        FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        NavigationFragment pendingFragment = getPage(pendingPage.key);
        if (pendingFragment == null) {
            pendingFragment = new NavigationFragment.Builder()
                    .setLoginCallback(this)
                    .setLoginData(loginData)
                    .build();
            putPage(pendingPage.key, pendingFragment);
        }
        if (currentFragment != null && currentFragment != pendingFragment) {
            // currentPage is not null here because it is always set together with currentFragment.
            // A top-level page that does not open internally is hidden, so its fragment keeps its
            // state. A child page or an internal page is removed instead and would be added again
            // on its next visit.
            if (TextUtils.isEmpty(currentPage.parentKey) && !currentPage.isOpenInternal()) {
                ft.hide(currentFragment);
            } else {
                ft.remove(currentFragment);
            }
        }
        if (pendingFragment.isAdded()) {
            ft.show(pendingFragment).commitAllowingStateLoss();
            pendingFragment.reload();
        } else {
            ft.add(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__uc_content), pendingFragment);
            ft.commitAllowingStateLoss();
        }
        currentFragment = pendingFragment;
        currentPage = pendingPage;
    }

    // Config
    public void applyConfig(UserCenterConfig ucConfig) {
        if (ucConfig == null) {
            return;
        }
        // Replaces both the map and the order with the config's own collections. A null config
        // keeps the previous values, or the empty ones from the constructor.
        this.pageConfigs = ucConfig.tabItems;
        this.pageOrder = ucConfig.tabKeys;
    }

    // Page manage
    void putPage(String pageKey, NavigationFragment fragment) {
        this.pageCache.put(pageKey, fragment);
    }

    public TabItem getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns true only when showPage handled the item. External links and null return false, and
     * the bind entry in the user center uses that result to decide whether to record a visit.
     */
    public boolean handleNavigation(TabItem pendingPage) {
        if (pendingPage == null) {
            return false;
        }
        if (pendingPage.isOpenExternal()) {
            openUrl(pendingPage.url);
        } else {
            showPage(pendingPage);
            return true;
        }
        return false;
    }

    /**
     * Needs a current page. When its parentKey has no config, nothing changes.
     */
    public void showParentPage() {
        TabItem parentPage = pageConfigs.get(currentPage.parentKey);
        if (parentPage != null) {
            showPage(parentPage);
        }
    }

    /**
     * Drops the cached fragments, the current fragment, the login data and the activity.
     * pageConfigs, pageOrder and currentPage are kept.
     */
    public void clear() {
        if (pageCache != null) {
            pageCache.clear();
        }
        currentFragment = null;
        loginData = null;
        activity = null;
    }

    public HashMap<String, TabItem> getPageConfigs() {
        return pageConfigs;
    }

    public ArrayList<String> getPageOrder() {
        return pageOrder;
    }
}
