/*
 * Shows a dialog with a grid of login channel tiles. onAttach keeps the context and onCreate
 * removes the title. onCreateView inflates the layout, fills the grid through bindViews and sizes
 * the window; onStart then reapplies window styles around the moment the dialog is shown. Tile
 * clicks reach the listener through ChannelLoginAdapter. The two close buttons and a cancel send
 * onBackToLogin, while a missing grid or an empty channel list reports a bind-mode cancel result.
 */
package com.netease.mpay.oversea.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.GameConfig2;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelLoginPage;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.widget.WindowHelper;

import java.util.ArrayList;

public class MoreChannelDialogFragment extends DialogFragment {

    private static final String TAG = "c";

    private ChannelLoginPage.ChannelListener listener;

    private Context context;

    private ResourceHelper resourceHelper;

    /**
     * Private, so instances come from Builder. The listener is not restored if the fragment is
     * recreated, and the close buttons call it without a null check.
     */
    private MoreChannelDialogFragment setListener(ChannelLoginPage.ChannelListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Returns early when the view or its context is null, leaving no handlers installed.
     */
    public void bindViews(View view) {
        if (view == null) {
            return;
        }
        // This local shadows the field. The view's context drives the text, orientation and
        // adapter, while the channel list is built with the field set in onAttach.
        Context context = view.getContext();
        if (context == null) {
            return;
        }

        TextView textView = view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_choose_text));
        if(textView != null) {
            textView.setText(context.getString(R.string.netease_mpay_oversea__login_channel_choose_type));
        }
        GridView grid = view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_more_items));
        ArrayList<ChannelItem<ChannelItem.ChannelInfo>> items = new ArrayList<>();
        ArrayList<GameConfig2.PlatformConfig> platforms = SdkManager.getChannelData().getChannelList();

        boolean landscape = isLandscape(context);
        // Passes the game id as the tag, and false where the home screen passes true.
        items.addAll(ChannelLoginPage.buildChannelList(this.context, SdkManager.getInstance().getGameId(), platforms, false, landscape));
        // A missing grid is treated like an empty list: the listener gets a cancel result and no
        // adapter is set, but the close buttons below are still wired.
        if (grid == null || platforms == null || platforms.isEmpty() || items.isEmpty()) {
            if (listener != null) {
                listener.onLoginResult(new LoginResultHandler.CancelResult(LoginMode.LOGIN_BIND));
            }
        } else {
            // Three columns in landscape, two in portrait.
            grid.setNumColumns(landscape ? 3 : 2);
            grid.setAdapter(new ChannelLoginAdapter(context, landscape, items, listener));
        }

        // Both close buttons dismiss first and then send onBackToLogin; dismiss does not go
        // through onCancel, so the listener is told once.
        view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_more_close_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onBackToLogin();
            }
        });

        view.findViewById(resourceHelper.getId(R.id.netease_mpay_oversea__channel_login_more_close_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onBackToLogin();
            }
        });
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Runs when the dialog is cancelled, for example by a back press, and sends the same
     * onBackToLogin as the close buttons.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onBackToLogin();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before bindViews, which uses it for every id lookup.
        resourceHelper = ResourceHelper.getInstance();
        View root = ResourceHelper.getInstance().inflate(context, R.layout.netease_mpay_oversea__channel_login_more, container, false);

        bindViews(root);

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        Window win = dialog == null ? null : dialog.getWindow();
        if (win != null) {
            // A transparent background and zero decor padding let the inflated layout define the
            // visible frame. The window spans the full width, with its height wrapped to the
            // content.
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = win.getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(wl);
            WindowHelper.applyWindowStyle(win);
        }

        return root;
    }

    @Override
    public void onStart() {
        // resetWindowStyle runs before super.onStart, which shows the dialog; the style and
        // fullscreen settings are applied after it, so keep this order when changing window
        // handling.
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowHelper.resetWindowStyle(dialog.getWindow());
        }
        super.onStart();
        if (dialog != null) {
            WindowHelper.applyWindowStyle(dialog.getWindow());
            WindowHelper.applyFullscreen(dialog.getWindow());
        }
    }

    public static class Builder {

        private ChannelLoginPage.ChannelListener listener;

        public Builder() {}

        public Builder setListener(ChannelLoginPage.ChannelListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Goes through the private setListener, so the listener can be set only from this builder.
         */
        public MoreChannelDialogFragment build() {
            return new MoreChannelDialogFragment().setListener(listener);
        }
    }
}
