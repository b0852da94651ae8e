/*
 * Static helpers for the SDK's screens. Window flag setters give full-screen layout and immersive
 * mode, a loader turns icons from ImageCache into a StateListDrawable, and small listener bases
 * hand clicks and editor actions to a single abstract method.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.drawable.StateListDrawable;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.image.cache.ImageCache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.KeyEvent;
import android.widget.TextView;

public class WindowHelper {
    /**
     * Layout in screen plus no limits lets the window extend under the system bars and past the
     * screen edges; resetWindowStyle clears exactly these two flags.
     */
    private static final int LAYOUT_FLAGS = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    /** Lets a window (a dialog over the game) lay out over the whole screen. */
    public static void applyWindowStyle(Window window) {
        if (window != null) {
            window.addFlags(LAYOUT_FLAGS);
        }
    }

    public static void resetWindowStyle(Window window) {
        if (window != null) {
            window.clearFlags(LAYOUT_FLAGS);
        }
    }

    /** Hides the status and navigation bars, as the game does. */
    public static void applyFullscreen(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Immersive sticky lets a swipe bring the hidden bars back briefly, after which they
            // hide again without the app's help.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void dismissLoading(Activity activity) {
        LoadingDialog.getInstance().dismiss();
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A page title as shown in the title bar: no null, no surrounding blanks. */
    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }

    /** A game's screen: full screen, navigation hidden until swiped in. */
    public static void applyWindowFlags(Window window) {
        // The window must not be null here, as it is used directly; the flags set match
        // applyFullscreen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Normal, pressed and disabled states from icons fetched into ImageCache; null when the
     * normal icon is not there.
     */
    public static StateListDrawable createStateDrawable(Context context, String normal, String pressed, String disabled, int w, int h) {
        Drawable normalIcon = loadIcon(context, normal, w, h);
        // The normal icon is required because the catch-all entry below needs it; the pressed and
        // disabled icons are optional.
        if (normalIcon == null) {
            return null;
        }
        Drawable pressedIcon = loadIcon(context, pressed, w, h);
        Drawable disabledIcon = loadIcon(context, disabled, w, h);
        StateListDrawable drawable = new StateListDrawable();
        if (pressedIcon != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
            // The pressed icon doubles as the selected look.
            drawable.addState(new int[]{android.R.attr.state_selected}, pressedIcon);
        }
        if (disabledIcon != null) {
            // A negative attribute id matches when that state is absent, here when the view is
            // disabled.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledIcon);
        }
        // The empty state set matches any state, and StateListDrawable uses the first matching
        // entry, so this fallback must be added last or it would hide the others.
        drawable.addState(new int[]{}, normalIcon);
        return drawable;
    }

    private static Drawable loadIcon(Context context, String url, int w, int h) {
        // Icons are looked up per game id; a missing bitmap yields null rather than a placeholder.
        Bitmap bitmap = ImageCache.loadBitmap(context, SdkManager.getInstance().getGameId(), url, w, h);
        return bitmap == null ? null : toDrawable(context, bitmap);
    }

    public abstract static class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onClicked(v);
        }

        protected abstract void onClicked(View v);
    }

    /** The keyboard's action key (done, go, send) on a text field. */
    public abstract static class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            onEditorAction(v);
            // Returning true marks the action as handled, so the default action-key handling does
            // not run after onEditorAction.
            return true;
        }

        protected abstract void onEditorAction(TextView v);
    }
}
