/*
 * Shows the app icon as a draggable overlay button above other apps while the service runs.
 * onCreate builds the window parameters and the button; onStartCommand adds the button and
 * onDestroy removes it. Touch handling moves the window during drags and turns a tap into a click.
 * After the last move, DelayAdjustHandler snaps the button to the nearer side edge 800 ms later. A
 * single click shows a toast, and a second click within one second opens UniDeepLinkActivity.
 */
package com.netease.ntunisdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity;

import java.lang.ref.WeakReference;

public class FloatingButtonService extends Service implements View.OnTouchListener {

    private final static String TAG = "FloatingButtonService";

    /**
     * Maximum gap in milliseconds between two clicks for the second one to count as the return
     * request.
     */
    private final static long INTERVAL_PRESS_TIME = 1000L;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageButton button;
    private int screenWidth, screenHeight;

    /**
     * Last raw touch position; each move event is measured as a delta from it.
     */
    private int x, y;
    /**
     * Time of the previous click; starting at 0 makes the first click always fall outside the
     * interval.
     */
    private long prePressTime = 0;
    private Handler delayHandler;

    /**
     * Last touch action that matters for click detection; it stays ACTION_DOWN only while no real
     * drag has happened since the press.
     */
    private int buttonAction;

    @Override
    public void onCreate() {
        super.onCreate();
        UniSdkUtils.i(TAG, "onCreate");
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        Display display = windowManager.getDefaultDisplay();
        // Display.getSize exists from API 13; older devices use the deprecated getWidth/getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        delayHandler = new DelayAdjustHandler(this);
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch-modal, so key input and touches outside the button go to
        // whatever is underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int minValue = Math.min(screenWidth, screenHeight);
        // The button is square at a tenth of the shorter side, e.g. 1080x1920 gives 108 px,
        // starting at the left edge with y = 1920*2/5 = 768.
        layoutParams.width = minValue / 10;
        layoutParams.height = minValue / 10;
        layoutParams.x = 0;
        layoutParams.y = screenHeight * 2 / 5;
        button = new ImageButton(getApplicationContext());
        try {
            Drawable drawable = getPackageManager().getApplicationIcon(getPackageName());
            // Alpha 160 of 255 makes the icon partly transparent.
            drawable.setAlpha(160);
            if (Build.VERSION.SDK_INT >= 16) {
                button.setBackground(drawable);
            } else {
                button.setBackgroundDrawable(drawable);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            button.setBackgroundResource(getResources().getIdentifier("unishare_compat_floating_circle", "drawable", getPackageName()));
        }
        button.setOnTouchListener(this);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                long tmpPressTime = System.currentTimeMillis();
                // Example: clicks at 0 ms and 700 ms give a gap of 700 ≤ 1000, so the second click
                // starts the activity; a click at 1500 ms instead only shows the toast.
                // prePressTime is updated on every click, so each click is compared with the one
                // just before it.
                if (tmpPressTime - prePressTime > INTERVAL_PRESS_TIME) {
                    Toast.makeText(FloatingButtonService.this, getResources().getIdentifier("unishare_compat_float_again_to_back", "string", getPackageName()), Toast.LENGTH_SHORT).show();
                } else {
                    Intent back = new Intent(FloatingButtonService.this, UniDeepLinkActivity.class);
                    back.putExtra("shouldCallback", false);
                    // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                    back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(back);
                }
                prePressTime = tmpPressTime;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        UniSdkUtils.i(TAG, "onBind: " + intent);
        // Binding is not supported; the button only lives while the service is started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UniSdkUtils.i(TAG, "onStartCommand: " + intent + "/" + flags + "/" + startId);
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        UniSdkUtils.i(TAG, "onDestroy");
        dismissFloatingWindow();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        UniSdkUtils.i(TAG, "onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        UniSdkUtils.i(TAG, "onRebind:" + intent);
        super.onRebind(intent);
    }

    private void showFloatingWindow() {
        // Below API 23 the overlay permission is granted at install; otherwise, if it has been
        // revoked, the button is simply not added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            windowManager.addView(button, layoutParams);
        }

    }

    private void dismissFloatingWindow() {
        if (windowManager != null && button != null) {
            windowManager.removeViewImmediate(button);
            // Clearing the button makes later snap attempts log and skip instead of touching a
            // removed view.
            button = null;
        }
    }

    private void adjustFloatingWindow() {
        // Example: with a width of 1080 the half is 540; a left edge at x=500 snaps to 0, and one
        // at x=600 snaps to 1080 minus the button width.
        int halfScreenWidth = screenWidth >> 1;

        if (layoutParams == null || button == null || windowManager == null) {
            UniSdkUtils.w(TAG, "null instance");
        } else {

            // snap to the nearer screen edge
            if (layoutParams.x <= halfScreenWidth) {
                layoutParams.x = 0;
            } else {
                layoutParams.x = screenWidth - button.getWidth();
            }

            if (windowManager != null && button != null) {
                windowManager.updateViewLayout(button, layoutParams);
            }
        }
    }

    private void sendDelayAdjust() {
        // Dropping any pending snap first means only the timer from the final move fires, 800 ms
        // after dragging stops.
        delayHandler.removeMessages(0);
        delayHandler.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consume = false;
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = (int) motionEvent.getRawX();
                y = (int) motionEvent.getRawY();
                // Consuming DOWN is required to receive the following MOVE and UP events. Because
                // onTouch consumes them, the view's own click detection never runs, so UP raises
                // the click itself.
                consume = true;
                buttonAction = motionEvent.getAction();
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only if no move since the press exceeded the drag threshold.
                if (buttonAction == MotionEvent.ACTION_DOWN) {
                    button.performClick();
                    consume = true;
                }
                buttonAction = motionEvent.getAction();
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX = (int) motionEvent.getRawX();
                int nowY = (int) motionEvent.getRawY();
                int movedX = nowX - x;
                int movedY = nowY - y;
                x = nowX;
                y = nowY;
                layoutParams.x = layoutParams.x + movedX;
                layoutParams.y = layoutParams.y + movedY;
                // The view moves by the same delta as the finger, keeping the grab point under it.
                windowManager.updateViewLayout(view, layoutParams);
                consume = true;
                // Movement is summed as |dx|+|dy| per event, not from the press point: a 3 px and
                // 2 px step gives 5, which is not over 5, so it still counts as a tap.
                if (Math.abs(movedX) + Math.abs(movedY) > 5) {
                    buttonAction = motionEvent.getAction();
                }
                sendDelayAdjust();
                break;
            default:
                break;
        }
        return consume;

    }

    /**
     * Holds the service weakly so that a pending delayed message does not keep a destroyed service
     * alive. It uses the main looper because window updates must run on the UI thread.
     */
    private static final class DelayAdjustHandler extends Handler {

        private WeakReference<FloatingButtonService> mRef;

        DelayAdjustHandler(FloatingButtonService inst) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<FloatingButtonService>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingButtonService inst = mRef.get();
            if (inst != null) {
                inst.adjustFloatingWindow();
            }
        }
    }
}
