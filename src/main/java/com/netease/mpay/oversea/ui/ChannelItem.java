/*
 * Builds what a channel button shows, pairing a login channel with any data the caller attaches.
 * For each of the drawable, the label and the text colour, create first asks SdkManager's channel
 * data. If that gives null, it looks up a bundled resource by a name built from the channel. If
 * that is missing too, it uses a default drawable, the channel's enum name or black.
 * getChannelIcon and getAlternateIcon differ only in the suffix added to the drawable's name.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.ChannelData;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.Locale;

/**
 * A channel as a button shows it: the server config's icon, title and colour where it has them,
 * else the bundled ones (drawable and string named after the channel).
 */
public class ChannelItem<T> {
    public final LoginChannel channel;
    /**
     * Not final and of the caller's type T, so the attached data can be swapped after
     * construction.
     */
    public T data;

    public ChannelItem(LoginChannel channel, T info) {
        this.channel = channel;
        this.data = info;
    }

    public static class ChannelInfo {
        public final ChannelIcon icon;
        /**
         * Optional. It is null when the one-argument constructor is used.
         */
        public final String extra;

        public ChannelInfo(ChannelIcon icon) {
            this(icon, null);
        }

        public ChannelInfo(ChannelIcon icon, String extra) {
            this.icon = icon;
            this.extra = extra;
        }
    }

    /** A row of the bind page: the channel's look, the bound account's name, and its state. */
    public static class ItemData {
        public final ChannelIcon display;
        public final String username;
        public final boolean bound;
        public final boolean canUnbind;

        public ItemData(ChannelIcon display, String username, boolean bound, boolean unbindEnabled) {
            this.display = display;
            this.username = username;
            this.bound = bound;
            // The constructor's unbindEnabled becomes canUnbind.
            this.canUnbind = unbindEnabled;
        }
    }

    public static class ChannelIcon {
        private final Drawable drawable;
        private final String label;
        private final int textColor;

        /**
         * Package-private, so outside code gets a ChannelIcon only from getChannelIcon or
         * getAlternateIcon.
         */
        ChannelIcon(Drawable drawable, String label, int textColor) {
            this.drawable = drawable;
            this.label = label;
            this.textColor = textColor;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getLabel() {
            return label;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    public static ChannelIcon getChannelIcon(Context context, LoginChannel channel) {
        // An empty suffix means the bundled drawable is looked up as
        // netease_mpay_oversea__channel_ plus the lowercase channel name.
        return create(context, channel, "");
    }

    /** The small form (the MORE button beside the others). */
    public static ChannelIcon getAlternateIcon(Context context, LoginChannel channel) {
        return create(context, channel, "_small");
    }

    private static ChannelIcon create(Context context, LoginChannel channel, String suffix) {
        ChannelData data = SdkManager.getChannelData();
        // Locale.US keeps the resource key the same on every device locale, so TOKEN always
        // becomes "token".
        String key = channel.name().toLowerCase(Locale.US);
        // The same dimension is used for both width and height, so a loaded icon is square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__icon_45);
        Drawable drawable = data.loadChannelIcon(context, data.getChannelIconPath(channel), channel, size, size);
        if (drawable == null) {
            // getIdentifier returns 0 when no drawable has that name. For TOKEN with "_small" the
            // name is netease_mpay_oversea__channel_token_small. The suffix affects only the
            // drawable, not the label.
            int id = context.getResources().getIdentifier("netease_mpay_oversea__channel_" + key + suffix, "drawable", context.getPackageName());
            // A zero id falls back to the default channel drawable.
            drawable = context.getResources().getDrawable(id != 0 ? id : R.drawable.netease_mpay_oversea__channel_default, context.getTheme());
        }
        String label = data.getChannelTitle(channel);
        if (label == null) {
            int id = context.getResources().getIdentifier("netease_mpay_oversea__" + key, "string", context.getPackageName());
            // With no matching string resource, the label is the raw enum name, such as "TOKEN".
            label = id != 0 ? context.getString(id) : channel.name();
        }
        Integer color = data.getChannelColor(channel);
        // A null colour from the channel data becomes Color.BLACK.
        return new ChannelIcon(drawable, label, color != null ? color : Color.BLACK);
    }
}
