/*
 * Shows the account-binding screen: one row for each eligible login channel, marked bound or
 * unbound for the current account. onCreateView inflates and hides the content, reads the stored
 * login info and calls loadBindStatus. When that succeeds, the AccountCollection is cached by uid
 * in the channel data and renderChannels builds the grid. Tapping a row either starts a login in
 * BIND_USER mode or, for a bound row in sandbox, confirms an unbind through OrderTask, which then
 * edits the cached collection and that row in place. A successful login result with request code
 * 27, and each time the page becomes visible again, re-read login info and reload the status. The
 * loginInfo and adapter fields carry state between these paths.
 */
package com.netease.mpay.oversea.ui.bind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.account.model.TokenInfo;
import com.netease.mpay.oversea.login.task.AccountLoginTask;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;
import com.netease.mpay.oversea.login.task.OrderTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoadingViewHelper;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.util.ArrayList;
import java.util.List;

public class BindFragment extends BasePage {

    /**
     * This mode tags every result dispatched from this page and every login it launches.
     */
    private final static LoginMode BIND_TYPE = LoginMode.BIND_USER;
    /**
     * Supplies the uid, token and login type for the status and unbind requests. It is re-read
     * from the login provider whenever the status is reloaded.
     */
    private LoginInfo loginInfo;
    private View rootView;

    private void renderChannels(AccountCollection accounts) {
        // Reveals the content that onCreateView hid until the status arrived.
        showContent(rootView);

        // The grid is looked up through the activity, not rootView. If it is not found, a cancel
        // result is dispatched and no rows are built.
        GridView gridView = (GridView) activity.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__bind_channel_list));
        if(gridView == null) {
            dispatcher.dispatchResult(new LoginResultHandler.CancelResult(BIND_TYPE), loginData.getCallback());
            return;
        }
        ArrayList<ChannelItem<ChannelItem.ItemData>> items = new ArrayList<ChannelItem<ChannelItem.ItemData>>();
        List<GameConfig2.PlatformConfig> platforms = SdkManager.getChannelData().getChannelList();
        for (GameConfig2.PlatformConfig config : platforms) {
            final LoginChannel channel = config.platform;
            // Keeps enabled channels other than GUEST, INHERIT and UNKNOWN, and keeps WECHAT and
            // VK only when their availability checks pass.
            if (config.enabled && LoginChannel.GUEST != channel && LoginChannel.INHERIT != channel
                    && LoginChannel.UNKNOWN != channel
                    && !(LoginChannel.WECHAT == channel && !ConfigUtils.isWechatAvailable(activity))
                    && !(LoginChannel.VK == channel && !ConfigUtils.isVkAvailable(activity))) {
                boolean bound = accounts.hasAccount(channel);
                // The value the collection returns from getToken for the channel is what the row
                // shows as its username.
                String username = accounts.getToken(channel);
                ChannelItem.ItemData itemData = new ChannelItem.ItemData(ChannelItem.getChannelIcon(activity, channel), username, bound, SdkManager.getChannelData().isSandbox());
                items.add(new ChannelItem<ChannelItem.ItemData>(channel, itemData));
            }
        }

        // Uses one column, or two when the landscape orientation flag resource is true.
        int columns = 1;
        if(activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            columns = 2;
        }
        gridView.setNumColumns(columns);
        // The adapter is kept in a field so that a successful unbind can update its items.
        adapter = new ChannelAdapter(activity, columns, items, new OnChannelClickListener() {
            @Override
            public void onItemClick(ChannelItem<ChannelItem.ItemData> item) {
                if(item == null || item.channel == null) {
                    return;
                }
                // A bound row in sandbox asks to unbind. Any other click starts a bind login, but
                // the adapter only makes a bound row clickable when its canUnbind flag is set.
                if(item.data.bound && SdkManager.getChannelData().isSandbox()) {
                    confirmUnbind(item.channel);
                } else {
                    startLogin(item.channel);
                }
            }
        });
        gridView.setAdapter(adapter);
    }

    private ChannelAdapter adapter;
    /**
     * Receives the item of the row that was clicked.
     */
    public interface OnChannelClickListener {
        void onItemClick(ChannelItem<ChannelItem.ItemData> item);
    }

    /**
     * Draws one row for each ChannelItem. Its list is the one renderChannels built, and
     * confirmUnbind edits it in place.
     */
    public class ChannelAdapter extends BaseAdapter {
        protected Context context;
        protected int columns;
        protected ArrayList<ChannelItem<ChannelItem.ItemData>> items;
        protected OnChannelClickListener listener;

        public ChannelAdapter(Context context, int columns, ArrayList<ChannelItem<ChannelItem.ItemData>> items,
                              OnChannelClickListener listener) {
            this.context = context;
            this.columns = columns;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end gives null instead of throwing.
            if (position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Because of that, each branch below sets the visibility of the
            // username, bind text, unbind text and enter arrow explicitly, so no row keeps a
            // previous row's state.
            if (convertView == null) {
                convertView = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__bind_item, parent, false);
            }

            ImageView icon = (ImageView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__bind_channel_icon));
            TextView name = (TextView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__bind_channel_name));
            TextView username = (TextView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__bind_channel_username));
            TextView bindText = (TextView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__bind_text));
            TextView unbindText = (TextView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__unbind_text));
            View enter = convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__enter));

            final ChannelItem<ChannelItem.ItemData> item = items.get(position);
            icon.setImageDrawable(item.data.display.getDrawable());
            icon.setVisibility(View.VISIBLE);
            name.setText(item.data.display.getLabel());
            name.setVisibility(View.VISIBLE);

            bindText.setText(ResourceHelper.getInstance().getId(R.string.netease_mpay_oversea__go_bind));
            int enterVisibility = View.VISIBLE;
            boolean clickable = true;
            // A bound row shows the username and stays clickable, with an enter arrow, only when
            // canUnbind is set. Its label reads "go unbind" or "bound". An unbound row is always
            // clickable and shows the bind text.
            if(item.data.bound) {
                username.setText(item.data.username);
                username.setVisibility(View.VISIBLE);
                clickable = item.data.canUnbind;
                bindText.setVisibility(View.GONE);
                unbindText.setText(
                        item.data.canUnbind ? ResourceHelper.getInstance().getId(R.string.netease_mpay_oversea__go_unbind) : ResourceHelper.getInstance().getId(R.string.netease_mpay_oversea__bound));
                unbindText.setVisibility(View.VISIBLE);
                enterVisibility = item.data.canUnbind ? View.VISIBLE : View.GONE;
            } else {
                username.setVisibility(View.GONE);
                bindText.setVisibility(View.VISIBLE);
                unbindText.setVisibility(View.GONE);
            }

            enter.setVisibility(enterVisibility);
            // Clickable and enabled are set together. A non-clickable row has its listener
            // removed, so a reused view cannot fire for the item it showed before.
            convertView.setClickable(clickable);
            convertView.setEnabled(clickable);
            if(clickable) {
                convertView.setOnClickListener(new WindowHelper.ItemClickListener() {
                    @Override
                    protected void onClicked(View view) {
                        // The item is captured per bind call, so the click reports the row as
                        // drawn.
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            } else {
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    private void startLogin(LoginChannel channel) {
        // Launches the channel's login in BIND_USER mode with null as the second LoginData
        // argument.
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(BIND_TYPE, null);
        ActivityLauncher.startLogin(activity, channel.getId(), loginData);
    }

    private void showContent(View rootView) {
        // A null root view is ignored; showContent and hideContent only toggle the content
        // container.
        if(rootView == null) {
            return;
        }
        rootView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__content)).setVisibility(View.VISIBLE);
    }

    private void confirmUnbind(final LoginChannel channel) {
        // Shows a confirm dialog; the cancel button does nothing. Confirming sends OrderTask with
        // the stored uid and token for this channel.
        DialogHelper.DialogBuilder.create(activity, activity.getString(R.string.netease_mpay_oversea__unbind_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new OrderTask(activity, SdkManager.getInstance().getGameId(), loginInfo.uid, loginInfo.token, channel, new LoginCallbackAdapter<TokenInfo>(activity,
                        SdkManager.getInstance().getGameId(), loginData.loginMode) {

                    @Override
                    public void onLogout(ApiResult result) {
                        // A logout during unbind is dispatched as a LogoutResult tagged with the
                        // bind mode.
                        dispatcher.dispatchResult(new LoginResultHandler.LogoutResult(BIND_TYPE, result), loginData.getCallback());
                    }

                    @Override
                    public void onSuccess(TokenInfo data) {
                        DialogHelper.DialogBuilder.createMessage(activity, activity.getString(R.string.netease_mpay_oversea__unbind_success)).show();
                        // Marks the binding as changed so that a later close result reports it.
                        // The response's account types replace bindTypes, and the channel is
                        // removed from both maps of the cached collection, which is then stored
                        // back under the same uid.
                        SdkManager.getChannelData().setBindChanged(true);
                        loginInfo.bindTypes = data.getAccountTypes();
                        AccountCollection accounts = SdkManager.getChannelData().getLoginInfo(loginInfo.uid);
                        accounts.accounts.remove(channel);
                        accounts.accountTypes.remove(channel);
                        SdkManager.getChannelData().putLoginInfo(loginInfo.uid, accounts);
                        // 刷新界面
                        if (adapter != null && adapter.items != null) {
                            // Finds the row for the unbound channel and swaps in unbound data: the
                            // same display, a null username and bound false. notifyDataSetChanged
                            // then redraws every row.
                            for(ChannelItem<ChannelItem.ItemData> item : adapter.items) {
                                if(item == null) {
                                    continue;
                                }
                                if(channel == item.channel) {
                                    item.data = new ChannelItem.ItemData(item.data.display, null, false, SdkManager.getChannelData().isSandbox());
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSuccess(String uid, AccountInfo accountInfo) {
                        // When the task reports a plain login instead, the account is marked GUEST
                        // and dispatched as a SWITCH_ACCOUNT success.
                        accountInfo.accountType = LoginChannel.GUEST;
                        dispatcher.dispatchResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, uid, accountInfo), loginData.getCallback());
                    }

                    @Override
                    public void onFailure(int action, ApiResult apiResult) {
                        // A failure only shows an error dialog; closing it leaves the page as it
                        // was.
                        DialogHelper.DialogBuilder.create(activity, apiResult, new DialogHelper.Callback() {
                            @Override
                            public void onClose() {
                            }
                        }).show();
                    }

                    @Override
                    public void onRoleError(ApiResult result) {
                        // A role error during unbind is dispatched the same way as a logout.
                        dispatcher.dispatchResult(new LoginResultHandler.LogoutResult(BIND_TYPE, result), loginData.getCallback());
                    }
                }).execute();
            }
        }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated against the container without being attached to it.
        rootView = ResourceHelper.getInstance().inflate(activity, R.layout.netease_mpay_oversea__bind, container, false);
        LoadingViewHelper.hideLoadingViews(rootView);

        TextView title = (TextView) rootView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__title_bar_title));
        ImageView back = (ImageView) rootView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__title_bar_back));
        back.setOnClickListener(new WindowHelper.ItemClickListener() {
            @Override
            protected void onClicked(View v) {
                pageManager.showParentPage();
            }
        });
        // The back arrow, which returns to the parent page, is shown only when the current page
        // has a non-empty backUrl.
        back.setVisibility(TextUtils.isEmpty(pageManager.getCurrentPage().backUrl) ? View.GONE : View.VISIBLE);
        title.setText(activity.getString(R.string.netease_mpay_oversea__bind_account));

        // Content stays hidden until renderChannels shows it after the status loads.
        hideContent(rootView);

        TextView tips = (TextView) rootView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__bind_tips));
        GameConfig2.TextConfig textConfig = SdkManager.getChannelData().getLoginState();
        // The tip appears only when the config holds a non-empty bind description.
        if(textConfig != null && !TextUtils.isEmpty(textConfig.bindUserDescription)) {
            tips.setText(textConfig.bindUserDescription);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }

        loginInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
        // The status request runs after the view is returned, so the grid is filled in later.
        loadBindStatus(loginInfo.uid, loginInfo.token);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 27: a CANCEL result shows an error dialog only when it is a FailureResult, and
        // other cancels pass silently. A LOGIN_SUCCESS result marks the binding as changed and
        // re-reads login info, because the login may have changed what is stored, then reloads the
        // status.
        if(27 == requestCode) {
            LoginResultHandler.LoginResult2 result = dispatcher.getResult(data);
            if(result != null && LoginResultHandler.ResultType.CANCEL == result.type) {
                if(result instanceof LoginResultHandler.FailureResult) {
                    DialogHelper.DialogBuilder.create(activity, ((LoginResultHandler.FailureResult) result).error, null).show();
                }
            } else if(result != null && LoginResultHandler.ResultType.LOGIN_SUCCESS == result.type) {
                SdkManager.getChannelData().setBindChanged(true);
                // 刷新登录信息
                loginInfo = new ProviderHub(activity,SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
                loadBindStatus(loginInfo.uid, loginInfo.token);
            }
        }
    }

    protected void hideContent(View rootView) {
        if(rootView == null) {
            return;
        }
        rootView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__content)).setVisibility(View.GONE);
    }

    protected void loadBindStatus(final String uid, final String sessionId) {
        // Checks the stored account with its login type. Each callback below does nothing once the
        // activity is null or finishing.
        new AccountLoginTask(activity, SdkManager.getInstance().getGameId(), uid, sessionId, loginInfo.loginType, false,
                new LoginCallbackAdapter<AccountCollection>(activity, SdkManager.getInstance().getGameId(), loginData.loginMode) {
            @Override
            public void onLogout(ApiResult result) {
                if(activity != null && !activity.isFinishing()) {
                    dispatcher.dispatchResult(new LoginResultHandler.LogoutResult(BIND_TYPE, result), loginData.getCallback());
                }
            }

            @Override
            public void onSuccess(AccountCollection accountCollection) {
                if(activity != null && !activity.isFinishing()) {
                    // The collection is cached under the uid; the unbind success path reads it
                    // back from there.
                    SdkManager.getChannelData().putLoginInfo(uid, accountCollection);
                    renderChannels(accountCollection);
                }
            }

            @Override
            public void onSuccess(String uid, AccountInfo accountInfo) {
                if(activity != null && !activity.isFinishing()) {
                    // As with unbind, a plain login result is marked GUEST and dispatched as
                    // SWITCH_ACCOUNT.
                    accountInfo.accountType = LoginChannel.GUEST;
                    dispatcher.dispatchResult(new LoginResultHandler.LoginSuccessResult(LoginMode.SWITCH_ACCOUNT, uid, accountInfo), loginData.getCallback());
                }
            }

            @Override
            public void onFailure(int action, ApiResult apiResult) {
                if(activity != null && !activity.isFinishing()) {
                    DialogHelper.DialogBuilder.create(activity, apiResult, new DialogHelper.Callback() {
                        @Override
                        public void onClose() {
                            // Closing the error dialog closes the view and passes the bind-changed
                            // flag, so the caller still learns about earlier binds or unbinds.
                            dispatcher.dispatchResult(new LoginResultHandler.CloseViewResult(SdkManager.getChannelData().isBindChanged()), loginData.getCallback());
                        }
                    }).show();
                }
            }

            @Override
            public void onRoleError(ApiResult result) {
                if(activity != null && !activity.isFinishing()) {
                    dispatcher.dispatchResult(new LoginResultHandler.LogoutResult(BIND_TYPE, result), loginData.getCallback());
                }
            }
        }).execute();
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        Logger.debug("onHiddenChanged:" + hidden) ;
        // Each time the page becomes visible, login info is re-read and the status reloaded;
        // hiding it only logs.
        if (!hidden) {
            // 刷新登录信息
            loginInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
            loadBindStatus(loginInfo.uid, loginInfo.token);
        }
    }
}
