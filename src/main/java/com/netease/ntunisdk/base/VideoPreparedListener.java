/*
 * Begins splash video playback from the prepared callback, so the VideoView starts only after its
 * media is ready, and logs the start of SPLASH_TYPE_MEDIA playback.
 */
package com.netease.ntunisdk.base;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final StartupDialog dialog;
    final VideoView videoView;

    VideoPreparedListener(StartupDialog dialog, VideoView videoView) {
        this.dialog = dialog;
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.videoView.start();
        UniSdkUtils.i("UniSDK Base", "SPLASH_TYPE_MEDIA start play");
    }
}
