/*
 * Logs MediaPlayer errors with their what and extra codes for the startup dialog's media playback.
 */
package com.netease.ntunisdk.base;

import android.media.MediaPlayer;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final StartupDialog dialog;

    MediaErrorListener(StartupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        UniSdkUtils.i("UniSDK Base", "MediaPlayer error what : " + what + " extra : " + extra);
        // Returning true marks the error as handled, so the player does not go on to call its
        // completion listener.
        return true;
    }
}
