/*
 * Six callbacks, each carrying a PadEvent: key down, up and pressure, both sticks' x and y, and a
 * state event.
 */
package com.netease.ntunisdk.base;

public interface OnControllerListener {
    void onKeyDown(int keyCode, PadEvent event);
    void onKeyUp(int keyCode, PadEvent event);
    void onKeyPressure(int keyCode, float pressure, PadEvent event);
    void onLeftStick(float x, float y, PadEvent event);
    void onRightStick(float x, float y, PadEvent event);
    void onStateEvent(PadEvent event);
}
