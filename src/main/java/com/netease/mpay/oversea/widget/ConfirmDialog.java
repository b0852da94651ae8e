/*
 * Keeps the activity, channel and account from construction; show builds and displays an
 * AlertDialog with a fixed tip string followed by the channel's label and the account, while the
 * caller supplies the title, the button texts and listeners, and whether it can be cancelled.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ChannelItem;

/**
 * Asks before leaving the account logged in with a channel: names the channel and the account.
 */
public class ConfirmDialog {
    private final Activity activity;
    private final LoginChannel channel;
    private final String account;

    public ConfirmDialog(Activity activity, LoginChannel channel, String account) {
        this.activity = activity;
        this.channel = channel;
        this.account = account;
    }

    public void show(String ok, DialogInterface.OnClickListener onOk, String cancel, DialogInterface.OnClickListener onCancel,
                     String title, boolean cancelable) {
        String name = ChannelItem.getChannelIcon(activity, channel).getLabel();
        // Example: a channel labelled "Guest" with account "abc" gives the tip, a line break, then
        // "Guest: abc". With a null or empty account the second line is just "Guest".
        String message = activity.getString(R.string.netease_mpay_oversea__start_new_game_tips)
                + "\n" + (TextUtils.isEmpty(account) ? name : name + ": " + account);
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(ok, onOk).setNegativeButton(cancel, onCancel).show();
    }
}
