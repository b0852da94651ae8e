package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class WindowHelper {
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A page title as shown in the title bar: no null, no surrounding blanks. */
    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }

    public abstract static class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onClicked(v);
        }

        protected abstract void onClicked(View v);
    }
}
