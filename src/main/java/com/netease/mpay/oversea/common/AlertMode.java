package com.netease.mpay.oversea.common;

/**
 * Whether a failed result is still shown to the player in an error dialog.
 */
public enum AlertMode {
    DIALOG,
    NO_ALERTER
}
