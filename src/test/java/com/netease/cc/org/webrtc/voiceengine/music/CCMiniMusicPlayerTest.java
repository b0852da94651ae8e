/*
 * Plays a raw PCM file through CCMiniMusicPlayer, with Robolectric's media extractor and codec
 * serving the bytes. The listener turns each callback into a text event on a queue, and the test
 * reads them one at a time in the order they are expected. That checks both the sequence start,
 * playing, end, pause, resume, stop, and the missing-file error.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CCMiniMusicPlayerTest {
    /**
     * The listener may be called off the test thread. The blocking queue hands events across, and
     * next() waits for each one.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Summed over every onAudioData call, and printed with the end event, so it shows how much of
     * the file came through.
     */
    private int audioBytes;

    private final CCMiniMusicPlayer.AudioListener listener = new CCMiniMusicPlayer.AudioListener() {
        public void onAudioData(byte[] data, int size) {
            audioBytes += size;
        }

        public void onError(int error) {
            events.add("error " + error);
        }

        public void onPlayEnd(String url) {
            events.add("end " + new File(url).getName() + " " + audioBytes);
        }

        public void onVolumeChange(float volume) {
        }

        public void onStateChange(int toState) {
            events.add("state " + toState);
        }

        public void onMusicStart(int sampleRate, int channels) {
            events.add("start " + sampleRate + " " + channels);
        }
    };

    @Test
    public void playsPausesResumesAndStopsAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "bgm.pcm");
        // 8000 zero bytes. As 16-bit stereo that is 2000 frames, which at 8000 Hz is the 250000
        // microseconds set as the duration.
        byte[] pcm = new byte[8000];
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pcm);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 2);
        format.setLong(MediaFormat.KEY_DURATION, 250000);
        // Registers the track under the file's path, so an extractor opened on that path returns
        // these bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, pcm);
        // A pass-through decoder with 1024-byte buffers, so the 8000 input bytes come out
        // unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));

        CCMiniMusicPlayer player = new CCMiniMusicPlayer(app, listener);
        player.play(file.getAbsolutePath());
        assertEquals("start 8000 2", next());
        assertEquals("state 1", next());
        // All 8000 bytes were delivered before the end was reported.
        assertEquals("end bgm.pcm 8000", next());
        player.setVolume(1.0f);
        // A requested volume of 1.0 shows up as a gain of 0.8 on the AudioTrack.
        assertEquals(0.8f, trackGain(player), 0f);
        player.pause();
        assertEquals("state 2", next());
        player.resume();
        assertEquals("state 1", next());
        player.stop();
        assertEquals("state 3", next());

        // The player accepts another play() after stop(). A path that does not exist ends in the
        // file-not-exist error.
        player.play(new File(app.getFilesDir(), "missing.pcm").getAbsolutePath());
        assertEquals("error " + CCMiniMusicPlayer.AudioListener.ERROR_FILE_NOT_EXIST, next());
        player.release();
    }

    /** The gain last set on the player's AudioTrack (kept by the framework's PlayerBase). */
    private static float trackGain(CCMiniMusicPlayer player) throws Exception {
        // Reads the player's private track and the framework's stored left gain by reflection,
        // because neither is exposed.
        Field track = CCMiniMusicPlayer.class.getDeclaredField("mAudioTrack");
        track.setAccessible(true);
        Field gain = Class.forName("android.media.PlayerBase").getDeclaredField("mLeftVolume");
        gain.setAccessible(true);
        return gain.getFloat(track.get(player));
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds, so a missing event fails the comparison instead of
        // hanging the test.
        return events.poll(5, TimeUnit.SECONDS);
    }
}
