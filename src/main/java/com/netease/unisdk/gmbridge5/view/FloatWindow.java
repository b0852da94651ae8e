/*
 * Owns the float button's view and the menu strip that it expands and collapses. The bridge
 * supplies the menu list and the red-dot ids through its DataManager, and it calls back into
 * showExpandLayout and showRed. mExpandLayout is the single piece of toggle state: it is non-null
 * exactly while the strip is attached, and hideExpandLayout is the only place that clears it.
 * Closing goes through a confirm dialog that asks the bridge to hide the button.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.floatmenu.MenuItem;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridgelib.R;

import java.util.List;

/**
 * The GM float button over the game's activity, at the given gravity. A tap asks the bridge for
 * the menus (a fresh token) and then expands them beside the button, each with its red dot; a
 * tapped menu opens its page and loses its dot. The last entry closes the button after a confirm.
 */
public class FloatWindow {

    private final Context mContext;
    private final GmBridge mGmBridge;
    private final int mGravity;
    private final LinearLayout mFloatView;
    private final ImageView mRedIv;
    /**
     * Null while collapsed. Each expansion builds a fresh strip rather than reusing the old one.
     */
    private LinearLayout mExpandLayout;

    public FloatWindow(Context context, GmBridge gmBridge, int gravity) {
        mContext = context;
        mGmBridge = gmBridge;
        mGravity = gravity;
        // Inflated without a parent, so its layout params are set later, when show() attaches it.
        mFloatView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.uni_gm_float_view, null);
        mRedIv = (ImageView) mFloatView.findViewById(R.id.icon_red_iv);
        mFloatView.findViewById(R.id.icon_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the icon collapses an open strip. On a collapsed one, it only asks the
                // bridge for menus, and the strip appears later, when the bridge calls
                // showExpandLayout.
                if (mExpandLayout != null) {
                    hideExpandLayout();
                } else {
                    mGmBridge.requestMenus();
                }
            }
        });
    }

    public void show() {
        // Attaching only when there is no parent yet lets show() run repeatedly. Adding a view
        // that already has a parent throws IllegalStateException.
        if (mFloatView.getParent() == null) {
            // The context must be an Activity, because the button is added to that activity's
            // content frame.
            ViewGroup content = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
            content.addView(mFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        }
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Collapses first, so the button comes back collapsed the next time it is shown.
        hideExpandLayout();
        mFloatView.setVisibility(View.GONE);
    }

    /**
     * May be called off the UI thread (after a token response), so the menus are built on it.
     */
    public void showExpandLayout() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any strip already open, so a second response does not stack two strips on
                // the button.
                hideExpandLayout();
                mExpandLayout = new LinearLayout(mContext);
                mExpandLayout.setBackgroundResource(R.drawable.uni_gm_f_expand_bg);
                final DataManager dataManager = mGmBridge.getDataManager();
                List<MenuItem> menus = dataManager.getMenus();
                // With no menus, the strip still gets the close entry.
                if (menus != null) {
                    for (final MenuItem menu : menus) {
                        ExpandItemView item = addItem(menu.name, menu.iconBmp, R.drawable.uni_gm_f_icon);
                        item.setRed(dataManager.isRedMenu(menu.id));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order matters here. The id is cleared first, so the button's dot
                                // is recomputed from the ids that are left, and the strip is
                                // collapsed before the page opens.
                                dataManager.removeRedId(menu.id);
                                showRed(dataManager.getRedIds());
                                hideExpandLayout();
                                mGmBridge.openGMPage(menu.url);
                            }
                        });
                    }
                }
                I18nInfo i18n = I18nManager.getI18nInfo();
                // Localised text wins when the bridge has loaded it; otherwise the bundled string
                // is used.
                String close = i18n != null ? i18n.mFloatClose : mContext.getString(R.string.uni_gm_f_close);
                addItem(close, null, R.drawable.uni_gm_f_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCloseConfirmDialog();
                    }
                });
                // Appended as the last child of the button's LinearLayout, so it sits next to the
                // icon in that layout's orientation.
                mFloatView.addView(mExpandLayout);
            }
        });
    }

    /**
     * The button shows a red dot while any menu has unread messages (ids null or empty: none).
     */
    public void showRed(String[] ids) {
        // Only the count of ids matters here. For example, {"3"} shows the dot, while null or an
        // empty array hides it.
        mRedIv.setVisibility(ids != null && ids.length > 0 ? View.VISIBLE : View.GONE);
    }

    private ExpandItemView addItem(String name, android.graphics.Bitmap icon, int fallbackResId) {
        // Dividers go only between entries. Three menus plus the close entry give four entries and
        // three lines.
        if (mExpandLayout.getChildCount() > 0) {
            View line = new View(mContext);
            line.setBackgroundColor(mContext.getResources().getColor(R.color.uni_gm_text_focus_color));
            mExpandLayout.addView(line, new LinearLayout.LayoutParams(
                    mContext.getResources().getDimensionPixelSize(R.dimen.uni_gm_f_expand_item_line_width),
                    mContext.getResources().getDimensionPixelSize(R.dimen.uni_gm_f_expand_item_line_height)));
        }
        ExpandItemView item = new ExpandItemView(mContext);
        item.setIcon(icon, fallbackResId);
        item.setName(name);
        // The same margin is used as padding on all four sides of each entry.
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.uni_gm_f_expand_item_margin);
        item.setPadding(margin, margin, margin, margin);
        mExpandLayout.addView(item);
        return item;
    }

    /**
     * Safe to call when collapsed: it does nothing if there is no strip.
     */
    private void hideExpandLayout() {
        if (mExpandLayout != null) {
            mFloatView.removeView(mExpandLayout);
            mExpandLayout = null;
        }
    }

    private void showCloseConfirmDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.uni_gm_dialog);
        dialog.setContentView(R.layout.uni_gm_confirm_dialog);
        I18nInfo i18n = I18nManager.getI18nInfo();
        // Without i18n data, the texts come from the dialog layout itself.
        if (i18n != null) {
            ((TextView) dialog.findViewById(R.id.confirm1_tv)).setText(i18n.mFloatAlertTittle1);
            ((TextView) dialog.findViewById(R.id.confirm2_tv)).setText(i18n.mFloatAlertTittle2);
            ((TextView) dialog.findViewById(R.id.cancel_tv)).setText(i18n.mFloatAlertCancel);
            ((TextView) dialog.findViewById(R.id.sure_tv)).setText(i18n.mFloatAlertOk);
        }
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the bridge is asked to hide the float
                // button.
                dialog.dismiss();
                mGmBridge.setFloatBtnVisible(false);
            }
        });
        dialog.show();
    }
}
