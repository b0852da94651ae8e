/*
 * Turns a list of login channel entries into clickable tiles. Each tile shows the channel's icon
 * as a pressable background and its label in the channel's text color. getView picks a full or
 * small tile layout, layers a press effect suited to the API level over the icon, and wires a
 * click that reports the tile's channel to the listener. The adapter serves as a grid adapter in
 * the dialog and as a plain view factory on the home screen, which calls getView directly.
 */
package com.netease.mpay.oversea.ui.login;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelLoginPage;
import com.netease.mpay.oversea.widget.PressedStateDrawable;

import java.util.ArrayList;

public class ChannelLoginAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<ChannelItem<ChannelItem.ChannelInfo>> items;

    private ChannelLoginPage.ChannelListener listener;

    private boolean landscape;

    /**
     * Index 0 is the regular tile; index 1 is the small tile, chosen only for the MORE entry.
     */
    private final int[] layoutIds = new int[] {
            R.layout.netease_mpay_oversea__channel_login_item,
            R.layout.netease_mpay_oversea__channel_login_item_small
    };

    public ChannelLoginAdapter(Context context, boolean landscape, ArrayList<ChannelItem<ChannelItem.ChannelInfo>> items, ChannelLoginPage.ChannelListener listener) {
        // The application context is preferred so the adapter holds no activity; if it is null,
        // the passed context is kept.
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        this.items = items;
        this.listener = listener;
        this.landscape = landscape;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id names a channel only while the list keeps its order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ChannelItem item = items.get(i);
        // Only a fresh view chooses its layout; a passed-in view is reused as it is. Example: MORE
        // gets layoutIds[1] in portrait, and in any orientation when legacy mode is on. MORE in
        // landscape without legacy mode, and every other channel, gets layoutIds[0].
        if(view == null) {
            view = LayoutInflater.from(context).inflate(
                    item.channel == LoginChannel.MORE && (!landscape || SdkManager.getChannelData().isLegacyMode())
                            ? layoutIds[1]
                            : layoutIds[0]
                    , viewGroup, false);
        }

        final ImageView backgroundView = view.findViewById(R.id.netease_mpay_oversea__switch_channel_background);
        // reset the background before applying the channel drawable
        backgroundView.setBackgroundResource(0);
        if (Build.VERSION.SDK_INT >= 22) {
            // This ripple color is shared by the pressed and selected states; DMM, STEAM and
            // INHERIT tiles use the other value below.
            int rippleColor = 0x44000000;
            if (item.channel == LoginChannel.DMM || item.channel == LoginChannel.STEAM || item.channel == LoginChannel.INHERIT) {
                rippleColor = 0xCCAAAAAA;
            }
            // The channel icon is the ripple's content layer, and no mask drawable is passed.
            backgroundView.setBackground(new RippleDrawable(
                    new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}}, new int[]{rippleColor, rippleColor}),
                    ((ChannelItem.ChannelInfo)item.data).icon.getDrawable(), null));
        } else if (Build.VERSION.SDK_INT >= 16) {
            // Between API 16 and 21, press feedback comes from PressedStateDrawable wrapping the
            // same icon.
            backgroundView.setBackground(new PressedStateDrawable(((ChannelItem.ChannelInfo)item.data).icon.getDrawable()));
        } else {
            //noinspection deprecation
            backgroundView.setBackgroundDrawable(new PressedStateDrawable(((ChannelItem.ChannelInfo)item.data).icon.getDrawable()));
        }

        TextView textView = view.findViewById(R.id.netease_mpay_oversea__switch_channel_text);
        Typeface tf = ResourceHelper.getInstance().getTypeface();
        // A custom typeface is applied only when ResourceHelper supplies one; otherwise the
        // layout's font stays.
        if (tf != null) {
            textView.setTypeface(tf);
        }
        textView.setText(((ChannelItem.ChannelInfo)item.data).icon.getLabel());
        textView.setTextColor(((ChannelItem.ChannelInfo)item.data).icon.getTextColor());

        // Copied into a final local so the anonymous listener can capture it; each bind installs a
        // new listener holding the current position's channel.
        final LoginChannel channel = item.channel;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, tiles accept clicks but do nothing.
                if (listener != null) {
                    listener.onActionSelected(channel);
                }
            }
        });

        return view;
    }


}
