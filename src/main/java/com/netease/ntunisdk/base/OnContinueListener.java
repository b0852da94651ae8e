/*
 * One callback, continueGame, with no arguments and no result.
 */
package com.netease.ntunisdk.base;

public interface OnContinueListener {
    void continueGame();
}
