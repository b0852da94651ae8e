/*
 * Builds one float-menu entry in code, with no layout file. A FrameLayout stacks the icon and a
 * small red dot pinned to its top-right corner, and a TextView for the name sits below them in a
 * vertical, centred column. FloatWindow fills the entry through setIcon, setName and setRed.
 */
package com.netease.unisdk.gmbridge5.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridgelib.R;

/**
 * One entry of the float menu: its icon with a red dot over the corner, and its name below.
 */
public class ExpandItemView extends LinearLayout {

    /** Size in pixels that menu icons are decoded for. */
    public static int ICON_WIDTH = 96;
    /**
     * Both sizes are public and not final, and they are read only when a view is built. Changing
     * them affects only entries created afterwards.
     */
    public static int ICON_HEIGHT = 96;

    private final ImageView mIconIv;
    private final ImageView mRedIv;
    private final TextView mNameTv;

    public ExpandItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout iconFrame = new FrameLayout(context);
        mIconIv = new ImageView(context);
        mIconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon gets a fixed ICON_WIDTH by ICON_HEIGHT box, so bitmaps of any size are fitted
        // into the same square.
        iconFrame.addView(mIconIv, new FrameLayout.LayoutParams(ICON_WIDTH, ICON_HEIGHT));
        mRedIv = new ImageView(context);
        mRedIv.setImageResource(R.drawable.uni_gm_f_red);
        // Starts hidden; only setRed(true) shows it.
        mRedIv.setVisibility(View.GONE);
        // The dot is a quarter of the icon on each side. With the default 96 by 96 icon, that
        // gives a 24 by 24 dot.
        iconFrame.addView(mRedIv, new FrameLayout.LayoutParams(ICON_WIDTH / 4, ICON_HEIGHT / 4,
                Gravity.TOP | Gravity.RIGHT));
        addView(iconFrame);
        mNameTv = new TextView(context);
        mNameTv.setTextColor(getResources().getColor(R.color.uni_gm_text_color));
        mNameTv.setTextSize(12);
        addView(mNameTv);
    }

    /**
     * A null bitmap, such as a menu whose icon was not loaded, falls back to the bundled resource.
     */
    public void setIcon(Bitmap icon, int fallbackResId) {
        if (icon != null) {
            mIconIv.setImageBitmap(icon);
        } else {
            mIconIv.setImageResource(fallbackResId);
        }
    }

    public void setName(String name) {
        mNameTv.setText(name);
    }

    public void setRed(boolean red) {
        mRedIv.setVisibility(red ? View.VISIBLE : View.GONE);
    }
}
