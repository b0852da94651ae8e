/*
 * Builds the switch-account page: a grid of login channels taken from the SDK channel
 * configuration, each of which starts a login in SWITCH_ACCOUNT mode when tapped. loadChannels
 * filters the configured list and attaches per-channel data, ChannelAdapter renders each entry
 * with a pressed-state background and forwards taps through OnChannelSelectedListener, and
 * onCreateView wires these to loginWithChannel. If the grid view is missing or no channel survives
 * filtering, a close result is dispatched instead. Results under request code 27 show an error
 * dialog for a cancelled failure and hand successful logins to the dispatcher; other outcomes are
 * dropped.
 */
package com.netease.mpay.oversea.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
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
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.login.api.inherit.InheritManager;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoadingViewHelper;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.PressedStateDrawable;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.util.ArrayList;

public class SwitchAccountFragment extends BasePage {

    /**
     * Every channel tap on this page starts a login in this one mode.
     */
    private static final LoginMode switchMode = LoginMode.SWITCH_ACCOUNT;
    /**
     * Stored login info, reread at view creation and on refresh.
     */
    private LoginInfo savedAccount;

    /**
     * Starts the login flow for the chosen channel by its id, with the mode carried in loginData.
     */
    private void loginWithChannel(Activity activity, LoginChannel channel, TransmissionData.LoginData loginData) {
        ActivityLauncher.startLogin(activity, channel.getId(), loginData);
    }

    /**
     * Adapts the filtered channel list to the grid; positions map one-to-one to list indexes, and
     * the item id is just the position.
     */
    static class ChannelAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<ChannelItem<ChannelItem.ChannelInfo>> channels;
        private OnChannelSelectedListener listener;

        ChannelAdapter(Activity activity,
                       ArrayList<ChannelItem<ChannelItem.ChannelInfo>> channels,
                       OnChannelSelectedListener listener) {
            this.activity = activity;
            this.channels = channels;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.debug("isSkinReady:" + ResourceHelper.getInstance().isSkinReady());
            final ChannelItem<ChannelItem.ChannelInfo> channel = channels.get(position);
            // Rows are recycled, so a layout is inflated only when no old view is passed in; the
            // background, text, color and click listener below are all reset on reuse.
            if (convertView == null) {
                convertView = ResourceHelper.getInstance().inflate(activity, R.layout.netease_mpay_oversea__login_channel_item, parent, false);
            }

            ImageView background = (ImageView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__switch_channel_background));
            if (null != background) {
                // Clears any background left from a recycled row before the new drawable is set.
                background.setBackgroundResource(0);
                // On API 22 and up the background is a ripple with the channel icon as content and
                // no mask, using the same color for pressed and selected states.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Three channels get a light translucent grey ripple (0xCCAAAAAA), every other
                    // channel a faint dark one (0x44000000).
                    int pressColor = (channel.channel == LoginChannel.DMM || channel.channel == LoginChannel.STEAM || channel.channel == LoginChannel.INHERIT) ? 0xCCAAAAAA : 0x44000000;
                    background.setBackground(new RippleDrawable(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}}, new int[]{pressColor, pressColor}),
                                    channel.data.icon.getDrawable(), null
                    ));

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // API 16 to 21 wrap the icon in PressedStateDrawable; below API 16 the older
                    // setBackgroundDrawable is used because setBackground is not available there.
                    background.setBackground(new PressedStateDrawable(channel.data.icon.getDrawable()));
                } else {
                    background.setBackgroundDrawable(new PressedStateDrawable(channel.data.icon.getDrawable()));
                }
            }
            TextView textView = (TextView) convertView.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__switch_channel_text));
            textView.setText(channel.data.icon.getLabel());
            textView.setTextColor(channel.data.icon.getTextColor());

            // Captured per row, so a recycled view's listener is replaced with one for the channel
            // now at this position.
            final LoginChannel ch = channel.channel;
            convertView.setOnClickListener(new WindowHelper.ItemClickListener() {
                @Override
                protected void onClicked(View v) {
                    listener.onChannelSelected(ch);
                }
            });

            return convertView;
        }
    }

    /**
     * Callback from the adapter back to the page, which keeps the static adapter free of the
     * fragment's login state.
     */
    interface OnChannelSelectedListener {
        void onChannelSelected(LoginChannel channel);
    }

    /**
     * Walks the configured platforms in order and keeps only usable ones: disabled or UNKNOWN
     * entries are skipped, two channels are kept only if ConfigUtils reports them available, and
     * three channels need a non-empty key or token, which is passed into their ChannelInfo. For
     * example, a STEAM entry with an empty Steam key is dropped, so the grid shows one fewer item.
     */
    private ArrayList<ChannelItem<ChannelItem.ChannelInfo>> loadChannels(){
        ArrayList<ChannelItem<ChannelItem.ChannelInfo>> channels = new ArrayList<ChannelItem<ChannelItem.ChannelInfo>>();
        for (GameConfig2.PlatformConfig config : SdkManager.getChannelData().getChannelList()) {
            LoginChannel channel = config.platform;
            if(!config.enabled || LoginChannel.UNKNOWN == channel){
                continue;
            }
            if (LoginChannel.WECHAT == channel && !ConfigUtils.isWechatAvailable(activity)) {
                continue;
            }

            if (LoginChannel.VK == channel && !ConfigUtils.isVkAvailable(activity)) {
                continue;
            }
            ChannelItem.ChannelInfo info;
            if(channel == LoginChannel.STEAM){
                String steamServer = SdkManager.getChannelData().getSteamKey();
                if(TextUtils.isEmpty(steamServer)){
                    continue;
                }
                info = new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(activity, LoginChannel.STEAM), steamServer);
            }else if(channel == LoginChannel.PSN) {
                String psnServer = SdkManager.getChannelData().getPsnKey();
                if (TextUtils.isEmpty(psnServer)) {
                    continue;
                }
                info = new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(activity, LoginChannel.PSN), psnServer);
            }else if(channel == LoginChannel.INHERIT){
                // The inherit account is looked up with the stored device id and the configured
                // inherit key; an empty result hides the channel.
                KeyValueRecord deviceId = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getDeviceProvider().getRecord();
                String inheritToken = InheritManager.readInheritAccount(activity, SdkManager.getInstance().getGameId(), deviceId.value, SdkManager.getChannelData().getInheritKey());
                if(TextUtils.isEmpty(inheritToken)){
                    continue;
                }
                info = new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(activity, LoginChannel.INHERIT), inheritToken);
            }else{
                info = new ChannelItem.ChannelInfo(ChannelItem.getChannelIcon(activity, channel));
            }
            channels.add(new ChannelItem<ChannelItem.ChannelInfo>(channel, info));
        }

        return channels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = ResourceHelper.getInstance().inflate(activity, R.layout.netease_mpay_oversea__switch, container, false);
        // Loading views are hidden and the content shown at once, since the channel list is built
        // synchronously in this method.
        LoadingViewHelper.hideLoadingViews(v);
        (v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__switch_account_content))).setVisibility(View.VISIBLE);

        TextView title = (TextView)v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageManager.getCurrentPage().text);

        TextView selectLoginChannelTips = (TextView) v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__select_login_channels_tips));
        GameConfig2.TextConfig tipsText = SdkManager.getChannelData().getLoginState();
        // Without a configured description the tips view is made INVISIBLE, not GONE, so the
        // layout keeps its space either way.
        if(null != tipsText && !TextUtils.isEmpty(tipsText.switchAccountDescription)){
            selectLoginChannelTips.setText(tipsText.switchAccountDescription);
            selectLoginChannelTips.setVisibility(View.VISIBLE);
        }else{
            selectLoginChannelTips.setVisibility(View.INVISIBLE);
        }

        GridView channelList = (GridView) v.findViewById(ResourceHelper.getInstance().getId(R.id.netease_mpay_oversea__login_channel_list));
        // Without the grid the page cannot work, so the view is closed through the dispatcher and
        // the rest of the setup is skipped.
        if(null == channelList){
            dispatcher.dispatchResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
            return v;
        }

        ArrayList<ChannelItem<ChannelItem.ChannelInfo>> channels = loadChannels();
        boolean isLandScape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        int channelCount = channels.size();
        // Landscape lays channels out in 3 columns, portrait in 2; for example 5 channels make 2
        // rows in landscape and 3 in portrait.
        int numColumns = isLandScape ? 3 : 2;
        channelList.setNumColumns(numColumns);

        // An empty list after filtering closes the page instead of showing a blank grid;
        // savedAccount is still read below.
        if (channelCount < 1) {
            dispatcher.dispatchResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
        } else {
            channelList.setAdapter(new ChannelAdapter(activity, channels,
                    new OnChannelSelectedListener() {
                        @Override
                        public void onChannelSelected(LoginChannel channel) {

                            // Each tap builds fresh LoginData with switchMode and a null second
                            // argument.
                            loginWithChannel(activity, channel,
                                    new TransmissionData.LoginData(switchMode,
                                            null));
                        }
                    }));

        }

        savedAccount = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 27:{
                LoginResultHandler.LoginResult2 result = dispatcher.getResult(data);
                // Only a CANCEL result that is a FailureResult shows its error in a dialog, and
                // the page stays open; LOGIN_SUCCESS is passed on with the caller's callback; a
                // null result or any other type leaves the page as it is.
                if(null != result && LoginResultHandler.ResultType.CANCEL == result.type && result instanceof LoginResultHandler.FailureResult){
                    DialogHelper.DialogBuilder.create(activity, ((LoginResultHandler.FailureResult)result).error, null).show();
                }else if(null != result && LoginResultHandler.ResultType.LOGIN_SUCCESS == result.type){
                    dispatcher.handleResultIntent(data, loginData.getCallback());
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh(){
        super.onRefresh();
        // Reread so the field holds the account stored at refresh time.
        savedAccount = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
    }
}
