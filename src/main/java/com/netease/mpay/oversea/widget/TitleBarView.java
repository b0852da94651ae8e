/*
 * A title bar layout that inflates its content in every constructor and keeps references to the
 * back area and the title text. Callers set the title, attach a click listener to the back area,
 * and choose whether a back or a close icon is shown.
 */
package com.netease.mpay.oversea.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;

public class TitleBarView extends LinearLayout {
    private View backButton;
    private TextView titleView;

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating without attaching and then adding makes the inflated root this layout's single
        // child; the lookups below then search that subtree.
        addView(LayoutInflater.from(context).inflate(R.layout.netease_mpay_oversea__title_bar, this, false));
        backButton = findViewById(R.id.netease_mpay_oversea__title_bar_back);
        titleView = (TextView) findViewById(R.id.netease_mpay_oversea__title_bar_title);
    }

    /**
     * The listener goes on the whole back area, so it fires whichever icon `setReturnStyle` has
     * made visible.
     */
    public void setBackListenerAndTitle(View.OnClickListener backListener, String title) {
        backButton.setOnClickListener(backListener);
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows exactly one of the two icons; passing null throws `NullPointerException` from the enum
     * switch.
     */
    public void setReturnStyle(ReturnStyle style) {
        switch (style) {
            case BACK:
                findViewById(R.id.netease_mpay_oversea__title_bar_back_icon).setVisibility(VISIBLE);
                findViewById(R.id.netease_mpay_oversea__title_bar_close_icon).setVisibility(GONE);
                break;
            case CLOSE:
                findViewById(R.id.netease_mpay_oversea__title_bar_back_icon).setVisibility(GONE);
                findViewById(R.id.netease_mpay_oversea__title_bar_close_icon).setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public enum ReturnStyle {
        BACK, CLOSE
    }
}
