/*
 * Draws a prepared StaticLayout and turns touches into dialog actions. A horizontal swipe of at
 * least 50 pixels pages the dialog. A tap is mapped through the layout to a character offset,
 * which is passed to the dialog's openLinkAt. The touch handler uses both the dialog and the
 * layout, so setDialog and setLayout must be called before touches arrive.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.ntunisdk.base.UniSdkUtils;

public class ProtocolContentView extends View implements View.OnTouchListener {

    private StaticLayout layout;

    // user touch position
    private int tapPointX;
    private int tapPointY;
    /**
     * Height of the current layout; taps at or below it hit no text line and are ignored.
     */
    private int layoutHeight;
    private ProtocolPageDialog dialog;
    /**
     * Raw screen X recorded at ACTION_DOWN, compared with the X at ACTION_UP to tell swipes from
     * taps.
     */
    private float touchstartx;

    public ProtocolContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProtocolContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProtocolContentView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    public void setDialog(ProtocolPageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        if (layout != null) {
            layout.draw(canvas, null, null, 0);
        }

        canvas.restore();
    }

    public void setLayout(StaticLayout layout) {
        this.layout = layout;
        this.layoutHeight = layout.getHeight();
        // postInvalidate allows this to be called off the UI thread; the new layout is drawn on
        // the next frame.
        postInvalidate();
    }

    public StaticLayout getLayout() {
        return layout;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN: {
                touchstartx = event.getRawX();
            }
            break;
            case MotionEvent.ACTION_UP: {
                float endx = event.getRawX();
                // Raw screen coordinates make the distance independent of the view's position. For
                // example, down at 300 and up at 220 gives dx = -80, which goes to the next page,
                // while dx = 30 counts as a tap.
                float dx = endx - touchstartx;
                if(Math.abs(dx) >= 50){
                    if (dx > 0) {
                        dialog.prevPage();
                    } else {
                        dialog.nextPage();
                    }
                    break;
                }
                // The tap uses view-local coordinates, which match the layout drawn at the view's
                // origin.
                tapPointX = (int) event.getX();
                tapPointY = (int) event.getY();
                UniSdkUtils.i("UniSDK-protocol-view", String.format("Touch : [%d,%d]", tapPointX, tapPointY));

                int click = -1;
                if (tapPointY < layoutHeight) {
                    int line = layout.getLineForVertical(tapPointY);
                    click = layout.getOffsetForHorizontal(line, tapPointX);
                    final CharSequence charSeq = layout.getText();
                    // getOffsetForHorizontal can return the text length for a tap past the last
                    // character; such an offset is reset to -1 so nothing is opened.
                    if (click < charSeq.length()) {
                        UniSdkUtils.i("UniSDK-protocol-view", "click   :  " + charSeq.charAt(click));
                    } else {
                        click = -1;
                    }
                }

                if (click >= 0) {
                    dialog.openLinkAt(click);
                }
            }
            break;
        }
        // Always consumes the event so that the view also receives the ACTION_UP that follows
        // ACTION_DOWN.
        return true;
    }

}
