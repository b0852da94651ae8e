package com.netease.cc.org.webrtc.voiceengine;

/**
 * Playout side of the voice engine. WebRtcAudioRouting tells it when a phone call starts or ends.
 */
public class WebRtcAudioTrack {
    /**
     * volatile, so a write from any thread is seen by readers on other threads.
     */
    private static volatile boolean inPhoneCall = false;

    public static void setPthoneState(boolean inCall) {
        inPhoneCall = inCall;
    }
}
