/*
 * Builds the home login screen: channel tiles and a last-used-channel button, placed at offsets
 * from resources inside a frame container. onAttach stores the context. onCreateView then creates
 * the bind-mode cancel result and calls bindViews. bindViews asks ChannelLoginPage for the channel
 * list, uses ChannelLoginAdapter only to produce each tile view, and positions every view with one
 * shared gravity. The close button, an empty channel list, tile clicks and the last-login button
 * all report through the listener given to the Builder.
 */
package com.netease.mpay.oversea.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelLoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;

import java.util.ArrayList;

public class LoginHomeFragment extends Fragment {

    private ChannelLoginPage.ChannelListener listener;

    private String bindTag;

    private Context context;

    /**
     * Kept in a field so the last-login button's click handler reads the value loaded in
     * bindViews.
     */
    private LoginChannel lastLoginChannel;

    private ResourceHelper resourceHelper;

    /**
     * Private, so instances come from Builder; the tag and listener live only in fields, not in
     * the arguments bundle.
     */
    private LoginHomeFragment init(String tag, ChannelLoginPage.ChannelListener listener) {
        this.listener = listener;
        this.bindTag = tag;
        return this;
    }

    /**
     * Maps the integer resource onto a 3x3 grid: 1–3 top, 4–6 vertical center, 7–9 bottom, each
     * row running left, center, right. Example: 6 gives CENTER_VERTICAL|RIGHT, while 0 or 10 fall
     * to the default, the same bottom-center as 8.
     */
    public int getGravity() {
        int mode = ResourceHelper.getInstance().getInteger(R.integer.netease_mpay_oversea__channel_login_anchor_mode);
        switch (mode) {
            case 1:
                return Gravity.TOP | Gravity.LEFT;
            case 2:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 3:
                return Gravity.TOP | Gravity.RIGHT;
            case 4:
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case 5:
                return Gravity.CENTER;
            case 6:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case 7:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 8:
                return Gravity.BOTTOM | Gravity.CENTER;
            case 9:
                return Gravity.BOTTOM | Gravity.RIGHT;
            default:
                return Gravity.BOTTOM | Gravity.CENTER;
        }
    }

    /**
     * Cancel result for bind mode. onCreateView sets it before bindViews so the close handler and
     * the empty-list path can report it.
     */
    private LoginResultHandler.LoginResult2 bindResult;

    /**
     * Needs context, resourceHelper and bindResult set first; onAttach and onCreateView do this.
     */
    public void bindViews(View view) {

        view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoginResult(bindResult);
                }
            }
        });

        ViewGroup container = view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_home));

        ArrayList<ChannelItem<ChannelItem.ChannelInfo>> items = new ArrayList<>();
        ArrayList<GameConfig2.PlatformConfig> platforms = SdkManager.getChannelData().getChannelList();

        boolean landscape = isLandscape();
        int gravity = getGravity();
        // Passes true and bindTag, where the more-channels dialog passes false and the game id.
        items.addAll(ChannelLoginPage.buildChannelList(context, bindTag, platforms, true, landscape));
        // With no platforms or no usable items, the listener gets the cancel result at once, but
        // the method goes on to add the last-login button.
        if (platforms == null || platforms.isEmpty() || items.isEmpty()) {
            if (listener != null) {
                listener.onLoginResult(bindResult);
            }
        } else {
            int size = items.size();

            // Never attached to the container; it only serves as a factory for tile views.
            ChannelLoginAdapter adapter = new ChannelLoginAdapter(context, landscape, items, listener);

            for (int i=0;i<size;i++) {
                // A null convertView makes the adapter inflate a new view for every position.
                View channelView = adapter.getView(i, null, container);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
                // Offsets come from integer resources keyed by item count and position. Example:
                // with 3 items, item 1 reads netease_mpay_oversea__channel_item_3_1_x and
                // ..._3_1_y, so each item count needs its own set of entries.
                String rname_x = "netease_mpay_oversea__channel_item_"+size+"_"+i+"_x";
                String rname_y = "netease_mpay_oversea__channel_item_"+size+"_"+i+"_y";
                int left = ResourceHelper.getInstance().getInteger(rname_x);
                int bottom = ResourceHelper.getInstance().getInteger(rname_y);
                // Only left and bottom margins are set, measured from the gravity anchor that all
                // tiles share.
                params.setMargins(left, 0, 0, bottom);
                Logger.log("left:"+left+"right:"+bottom);
                container.addView(channelView, params);
            }
        }

        // Inflated with no parent; it gets its layout params when added to the container below.
        View button = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_last_type, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // The button uses its own anchor offsets, with the same gravity as the tiles.
        int left = ResourceHelper.getInstance().getInteger("netease_mpay_oversea__channel_item_anchor_x");
        int bottom = ResourceHelper.getInstance().getInteger("netease_mpay_oversea__channel_item_anchor_y");
        params.setMargins(left,0,0,bottom);
        container.addView(button, params);

        // Read from the login provider for this tag; the value may be null or UNKNOWN, in which
        // case the button is hidden.
        lastLoginChannel = new ProviderHub(context, bindTag).getLoginProvider().getLastLoginChannel();

        // Shown only for a known channel that SdkManager allows; otherwise it is INVISIBLE, which
        // keeps its space in the layout.
        if (lastLoginChannel != null
                && LoginChannel.UNKNOWN != lastLoginChannel
                && SdkManager.getInstance().isChannelAllowed(lastLoginChannel.getId())) {
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
            ChannelItem.ChannelIcon icon = ChannelItem.getChannelIcon(getActivity(), lastLoginChannel);
            // Looked up from the root, which after the addView above also covers views inside the
            // button.
            TextView lastTextView = (TextView) view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_last_text));
            ImageView lastImageView = (ImageView) view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_last_icon));
            if (lastTextView != null) {
                lastTextView.setText(context
                        .getString(R.string.netease_mpay_oversea__login_channel_last_login));
            }
            if (lastImageView != null) {
                lastImageView.setImageDrawable(icon.getDrawable());
            }
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
        } else {
            if (button != null) {
                button.setVisibility(View.INVISIBLE);
            }
        }
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onActionSelected(lastLoginChannel);
                    }
                }
            });
        }
    }

    /**
     * Reads the current resource configuration, so it reflects the orientation at the time
     * bindViews runs.
     */
    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for onCreateView and bindViews, which the fragment lifecycle runs after onAttach.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        resourceHelper = ResourceHelper.getInstance();
        View root = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_home, container, false);

        bindResult = new LoginResultHandler.CancelResult(LoginMode.LOGIN_BIND);

        bindViews(root);

        return root;
    }

    public static class Builder {
        private String tag;

        private ChannelLoginPage.ChannelListener listener;

        public Builder() {}

        public Builder setListener(ChannelLoginPage.ChannelListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Passes the collected tag and listener through the private init.
         */
        public LoginHomeFragment build() {
            return new LoginHomeFragment().init(tag, listener);
        }
    }
}
