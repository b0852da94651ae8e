package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen activity is not resized when the soft keyboard opens (Android issue 5497): this
 * fits the content to the visible part of the window and tells the listener when the keyboard
 * goes up (it covers more than a quarter of the screen) or down.
 */
class AndroidBug5497Workaround {

    private final View mChild;
    private final GMWebviewActivity.KeyboardListener mListener;
    private final FrameLayout.LayoutParams mParams;
    private int mUsableHeightPrevious;

    static void assistActivity(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        // The instance lives on as the layout listener; nothing removes it, so it lasts as long as
        // the view tree.
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The content view must already be set, since this takes the first child of the content
        // root.
        mChild = content.getChildAt(0);
        mListener = listener;
        mParams = (FrameLayout.LayoutParams) mChild.getLayoutParams();
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Only a change of visible height acts, so the listener hears up or down once per change,
        // not on every layout.
        if (usableHeightNow == mUsableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        int fullHeight = mChild.getRootView().getHeight();
        // E.g. a 2400 px root with 1500 px visible: 900 > 600, keyboard up; 2300 px visible: 100 <
        // 600, down.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            mParams.height = usableHeightNow;
            mListener.up();
        } else {
            mParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            mListener.down();
        }
        mChild.requestLayout();
        // Stored after requestLayout, so the layout this triggers sees the same height and returns
        // early.
        mUsableHeightPrevious = usableHeightNow;
    }
}
