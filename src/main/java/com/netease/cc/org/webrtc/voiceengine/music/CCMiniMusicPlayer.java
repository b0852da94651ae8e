/*
 * Plays a local audio file by extracting its first audio track, decoding it with MediaCodec and
 * writing 16-bit PCM to an AudioTrack, while handing each decoded chunk to an AudioListener.
 * Public control calls post messages to one HandlerThread, whose handleMessage runs init, start,
 * pause, resume, stop, seek and release strictly in posting order. Two worker threads loop in the
 * background: one feeds compressed samples into the codec, the other drains decoded output to the
 * track; both work only while state is PLAY and share the codec, extractor, track and
 * end-of-stream flags. Headset, Bluetooth and call-state listeners registered at init choose the
 * output stream type and mute output during a call.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音乐播放器
 */
public class CCMiniMusicPlayer implements Handler.Callback {
    /**
     * Playback states; id() is the value passed to AudioListener.onStateChange, and changeState
     * decides which transitions between them are allowed.
     */
    enum STATE {
        PLAY(1),
        PAUSE(2),
        STOP(3),
        RELEASE(4);

        private int mValue = 0;

        private STATE(int value) {
            mValue = value;
        }

        public int id() {
            return mValue;
        }
    }

    private final String TAG = "CCMiniMusicPlayer";
    /**
     * Command codes read from msg.arg1 by doControlMusic, separate from the MSG_* codes carried in
     * msg.what on the internal control handler.
     */
    public static final int MUSIC_PLAY = 1;
    public static final int MUSIC_PAUSE = 2;
    public static final int MUSIC_RESUME = 3;
    public static final int MUSIC_STOP = 4;
    public static final int MUSIC_SEEK = 5;
    public static final int MUSIC_VOLUME = 6;
    public static final int MUSIC_LOCAL_PLAY = 7;
    /**
     * Message codes dispatched by handleMessage on the control thread.
     */
    private final int MSG_INIT = 100;
    private final int MSG_START = 101;
    private final int MSG_PAUSE = 102;
    private final int MSG_RESUME = 103;
    private final int MSG_STOP = 104;
    private final int MSG_SEEK = 105;
    private final int MSG_RELEASE = 110;
    /**
     * Wired-headset plug broadcast action, used both as the receiver's filter and to match the
     * action inside that receiver.
     */
    private static String PERMISSION_HEADSET = "android.intent.action.HEADSET_PLUG";
    private MediaExtractor mediaExtractor;
    private int channels;
    private int sampleRate;
    private MediaCodec mMediaCodec;
    /**
     * Reused by every dequeueOutputBuffer call; the two buffer arrays are indexed by the codec's
     * buffer index, and the output array is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private MediaCodec.BufferInfo info;
    private ByteBuffer[] codecInputBuffers;
    private ByteBuffer[] codecOutputBuffers;
    private AudioTrack mAudioTrack;
    /**
     * Created once on the first successful play and kept alive across stop and play; each loops
     * until state becomes RELEASE and is joined in doRelease.
     */
    private Thread inputThread = null;
    private Thread outputThread = null;
    private Handler controlHandler;
    private HandlerThread controlThread;
    /**
     * Dequeue wait of 10 ms, so a worker blocked on the codec rechecks state at least that often.
     */
    private final int TIMEOUT_US = 10000;//us
    /**
     * Once set, feedData or drainData only sleeps; doPlay and doSeek reset both so decoding can
     * start again.
     */
    private boolean sawInputEOS = false;
    private boolean sawOutputEOS = false;
    /**
     * Grows to the largest decoded chunk seen and is reused, so the listener receives the same
     * array on every callback and must copy data it keeps.
     */
    private byte[] decodeData = null;
    private String url;//文件路径

    private long durationUs = 0;//播放时长
    private long decoderTimeUs = 0; // 当前读取到的时间戳
    /**
     * Updated from each non-empty output chunk; doSeek sets it to -1 until the first chunk after
     * the seek arrives.
     */
    private long presentTimeMs = 0;//当前播放的时间戳
    private float volume = 1.0f;//当前音量
    /**
     * When false, doSetVolume forces the track volume to 0 while decoding and onAudioData
     * callbacks go on.
     */
    private boolean enableAudioTrackPlay = true;

    /**
     * True only while a feedData or drainData call is running; waitMediaCodecFinish polls these
     * before touching the codec.
     */
    private AtomicBoolean inputThreadWork = new AtomicBoolean(false);
    private AtomicBoolean outputThreadWork = new AtomicBoolean(false);
    private AudioManager audioManager = null;
    private Context mContext = null;

    /**
     * streamType is the stream of the current AudioTrack, targetStreamType the one
     * updateStreamType wants; drainData rebuilds the track when they differ.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private int targetStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Starts at STOP so the first MSG_START passes doPlay's state check.
     */
    private STATE state = STATE.STOP;

    private BluetoothProfile.ServiceListener mBTHeadsetListener = null;
    private BroadcastReceiver mBTHeadsetReceiver = null;
    private BluetoothAdapter mBTAdapter = null;
    /**
     * Together with mIsWiredHeadsetPlugged, read by updateStreamType; written from broadcast
     * receiver callbacks.
     */
    private boolean mIsBTHeadsetPlugged = false;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Set only after a successful registration, so unRegisterReceiver never unregisters a receiver
     * that was not registered.
     */
    private boolean mIsBTHeadSetRegistered = false;

    private BroadcastReceiver ccHeadsetReceiver = null;
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsWiredHeadsetPlugged = false;

    /**
     * Set by the phone-state listener for any non-idle call state; while true doSetVolume applies
     * volume 0.
     */
    private boolean isInCall = false;

    private AudioListener listener;

    /**
     * Callbacks arrive on several threads: onAudioData and onPlayEnd on the output worker,
     * onStateChange and onMusicStart on the control thread, onError on the control thread or on a
     * worker after a codec exception.
     */
    public interface AudioListener {
        /**
         * 错误码定义
         */
        public static final int ERROR_DECODER = 0;//解码错误
        public static final int ERROR_FILE_NOT_EXIST = 1;//文件不存在
        public static final int ERROR_FORMAT = 2;//文件格式不支持
        public static final int ERROR_INIT_AUDIO_TRACK = 3;//创建audiotrack失败
        public static final int ERROR_STATE = 4;//状态错误

        /**
         *音频数据回调
         */
        void onAudioData(byte[] data, int size);

        /**
         *失败回调
         */
        void onError(int error);

        /**
         * 播放结束回调
         */
        void onPlayEnd(String url);

        /**
         *改变音量回调
         */
        void onVolumeChange(float volume);

        /**
         *状态改变回调，PLAY, PAUSE, STOP, RELEASE
         */
        void onStateChange(int toState);

        /**
         * Called by doPlay after the track is created and before the workers run, with the sample
         * rate and channel count read from the file's format.
         */
        void onMusicStart(int sampleRate, int channels);
    }

    /**
     * Only stores the arguments; threads and receivers are created by the first play. doPlay,
     * doStop and the workers call the listener without a null check, so it must be non-null.
     */
    public CCMiniMusicPlayer(Context mContext, AudioListener listener) {
        this.listener = listener;
        this.mContext = mContext;
    }

    /**
     * 播放音乐
     *
     * @param url 为文件绝对路径
     */
    public void play(String url) {
        // The first call creates the control thread; later calls reuse it.
        if (controlThread == null) {
            controlThread = new HandlerThread("AudioDecodeThread");
            controlThread.start();
        }
        // MSG_INIT is queued once, ahead of the first MSG_START, so receivers and the initial
        // stream type are set before any track is built.
        if (controlHandler == null) {
            controlHandler = new Handler(controlThread.getLooper(), this);
            controlHandler.obtainMessage(MSG_INIT).sendToTarget();
        }

        // Errors from doPlay reach onError on the control thread; playing while not stopped gives
        // ERROR_STATE, so callers must stop first.
        controlHandler.obtainMessage(MSG_START, url).sendToTarget();
    }

    /**
     * Before the first play controlHandler is null, so pause, resume, stop and seek do nothing.
     */
    public void pause() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_PAUSE).sendToTarget();
        }
    }

    public void resume() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_RESUME).sendToTarget();
        }
    }

    public void stop() {
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_STOP).sendToTarget();
        }
    }

    /**
     * pos is a fraction of durationUs: with a 200,000,000 us file, 0.25 seeks near 50,000,000 us,
     * snapped to the closest sync sample.
     */
    public void seek(float pos) {
        //pos is [0,1]
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_SEEK, 0, 0, pos).sendToTarget();
        }
    }

    public void setVolume(float value) {
        // fixed symbols so the formatted text always parses back
        DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        // Rounds to two decimals, e.g. 0.456 becomes 0.46; the stored value is reapplied whenever
        // a new track is created.
        volume = Float.valueOf(format.format(value));
        doSetVolume(volume);
    }

    /**
     * Returns before notifying the listener when no track exists, so onVolumeChange fires only
     * once a track is present.
     */
    private void doSetVolume(float value) {
        if (mAudioTrack == null) return;

        AudioListener listener = this.listener;

        if (listener != null) {
            listener.onVolumeChange(value);
        }
        // The listener gets the requested value but the track gets 0 when local play is off or a
        // call is active, and otherwise the value clamped to [0, 0.8], so 1.0 plays at 0.8 and
        // -0.5 at 0.
        float volume = 0.0f;
        if (enableAudioTrackPlay && !isInCall) {
            volume = Math.max(Math.min(value, 0.8f), 0.f);//最大限制0.8
        }
        try {
            // setVolume exists from API 21; older devices use setStereoVolume with both channels
            // equal.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mAudioTrack.setVolume(volume);
            } else {
                mAudioTrack.setStereoVolume(volume, volume);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Position in ms of the last decoded chunk handed to the track, or -1 just after a seek.
     */
    public long getMusicTsMs() {
        return presentTimeMs;
    }

    public long getMusicDurationUs() {
        return durationUs;
    }

    /**
     * Does nothing once released. MSG_RELEASE is queued behind earlier commands, quitSafely lets
     * it run before the looper stops, and join blocks the caller until the control thread, and
     * with it doRelease and both worker joins, has finished.
     */
    public void release() {
        if (state == STATE.RELEASE) return;
        if (controlHandler != null) {
            controlHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        }
        if (controlThread != null) {
            try {
                controlThread.quitSafely();
                controlThread.join();
                controlThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // With the handler cleared, later pause, resume, stop and seek calls do nothing.
        controlHandler = null;
    }


    /**
     * Checks run in a fixed order, file existence before state, so a missing file reports
     * ERROR_FILE_NOT_EXIST even while something is playing. Returns 0 on success or an
     * AudioListener error code.
     */
    private int doPlay(String file) {
        url = file;
        if (!isFileExist(file)) {
            return AudioListener.ERROR_FILE_NOT_EXIST;
        }
        if (!(state == STATE.STOP)) {
            return AudioListener.ERROR_STATE;
        }

        if (!detectAudioFormat(file)) {
            return AudioListener.ERROR_FORMAT;
        }

        if (!initAudioTrack(sampleRate, channels)) {
            return AudioListener.ERROR_INIT_AUDIO_TRACK;
        }
        // The worker threads are created only once; on later plays the existing loops resume as
        // soon as state becomes PLAY.
        changeState(STATE.PLAY);
        decoderTimeUs = 0;
        presentTimeMs = 0;
        sawInputEOS = false;
        sawOutputEOS = false;
        listener.onMusicStart(sampleRate, channels);
        listener.onStateChange(STATE.PLAY.id());
        startInputThread();
        startOutputThread();
        return 0;
    }

    /**
     * Waits at most 100 polls of 10 ms, about one second, for both workers to leave their current
     * call, then continues regardless. Callers change state first so no new iteration begins.
     */
    private void waitMediaCodecFinish() {
        int count = 100;//1000ms
        while ((inputThreadWork.get() || outputThreadWork.get()) && count > 0) {
            sleep(10);
            count--;
        }
    }

    /**
     * Acts only from PLAY or PAUSE. The listener is told before the wait, and codec, track and
     * extractor are released in that order once the workers are idle.
     */
    private void doStop() {
        if (changeState(STATE.STOP)) {
            listener.onStateChange(state.id());
            waitMediaCodecFinish();

            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mediaExtractor.release();
                // Clearing the extractor makes the next detectAudioFormat create a fresh one; the
                // codec and track fields are replaced by the next doPlay.
                mediaExtractor = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Acts only from PLAY; the worker loops idle because state is no longer PLAY, and the paused
     * track keeps its buffered audio.
     */
    private void doPause() {
        if (changeState(STATE.PAUSE)) {
            listener.onStateChange(state.id());
            mAudioTrack.pause();
        }
    }

    private void doResume() {
        // Needed because changeState also allows STOP to PLAY, which would restart a stopped
        // player without a codec.
        if (state != STATE.PAUSE) return;
        if (changeState(STATE.PLAY)) {
            listener.onStateChange(state.id());
            mAudioTrack.play();
        }
    }

    /**
     * Ignored when stopped or released. Pausing first stops the workers at their next iteration;
     * flushing the track and codec drops audio from the old position, and clearing the EOS flags
     * lets a seek after the end play again.
     */
    private void doSeek(float pos) {
        if ((state == STATE.STOP || state == STATE.RELEASE)) return;
        STATE oldState = state;
        doPause();
        waitMediaCodecFinish();
        mAudioTrack.pause();
        presentTimeMs = -1;
        mAudioTrack.flush();
        mMediaCodec.flush();
        sawInputEOS = false;
        sawOutputEOS = false;
        mediaExtractor.seekTo((long) (durationUs * pos), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // Only a player that was playing resumes, so the listener sees PAUSE then PLAY; a paused
        // player stays paused at the new position.
        if (oldState == STATE.PLAY) {
            doResume();
        }
    }

    /**
     * Runs after state became RELEASE, so both worker loops end and the joins return. Receivers
     * are unregistered first because that needs mContext, which is cleared last.
     */
    private void doRelease() {
        unRegisterReceiver();
        if (inputThread != null) {
            try {
                inputThread.join();
            } catch (Exception e) {
            }
            inputThread = null;
        }

        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (Exception e) {
            }
            outputThread = null;
        }

        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
            }
            mMediaCodec = null;
        }

        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (Exception e) {
            }
            mAudioTrack = null;
        }
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
            }
            mediaExtractor = null;
        }

        mContext = null;

    }

    /**
     * The old track is released here only if it is still playing. Two channels give stereo and any
     * other count gives mono; the buffer is the minimum size for that format, and the stream type
     * is taken from targetStreamType.
     */
    private void newAudioTrack(int sampleRate, int channels) throws Exception {
        try {
            if (mAudioTrack != null && mAudioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, (channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        streamType = targetStreamType;
        mAudioTrack = new AudioTrack(streamType, sampleRate, (channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        mAudioTrack.setPlaybackRate(sampleRate);
    }

    /**
     * Builds the track, reapplies the stored volume and starts it; any exception yields false.
     * Also used by drainData to switch stream type mid-playback.
     */
    private boolean initAudioTrack(int sampleRate, int channels) {
        try {
            newAudioTrack(sampleRate, channels);
            doSetVolume(volume);
            mAudioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A path that does not exist, or a null path whose NullPointerException is caught, yields
     * false.
     */
    private boolean isFileExist(String file) {
        boolean isExist = false;
        try {
            File f = new File(file);
            isExist = f.exists();
        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        }
        return isExist;
    }

    private void onPlayEnd() {
        listener.onPlayEnd(url);
    }

    /**
     * Runs on a worker thread, so stop only posts MSG_STOP and the control thread performs doStop
     * later.
     */
    private void onCodecException() {
        listener.onError(AudioListener.ERROR_DECODER);
        stop();
    }


    /**
     * Picks the first track whose MIME type starts with "audio", creates and starts a decoder for
     * it and selects that track; returns false when no audio track is found or any step throws.
     */
    private boolean detectAudioFormat(String file) {
        try {
            if (mediaExtractor == null) {
                mediaExtractor = new MediaExtractor();
            }
            mediaExtractor.setDataSource(file);
            int numTracks = mediaExtractor.getTrackCount();
            int audioTrack = -1;
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    audioTrack = i;
                    break;
                }
            }
            if (audioTrack < 0) {
                return false;
            }
            MediaFormat format = mediaExtractor.getTrackFormat(audioTrack);
            // A missing sample rate, channel count or duration key throws from these reads. The
            // codec is then released and the format is reported as unsupported.
            mMediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            mMediaCodec.configure(format, null, null, 0);
            mMediaCodec.start();
            codecInputBuffers = mMediaCodec.getInputBuffers();
            codecOutputBuffers = mMediaCodec.getOutputBuffers();
            info = new MediaCodec.BufferInfo();
            mediaExtractor.selectTrack(audioTrack);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaCodec != null) {
                try {
                    mMediaCodec.release();
                } catch (Exception ex) {
                }
                mMediaCodec = null;
            }
        }
        return false;
    }

    /**
     * Moves at most one compressed sample into the codec per call. The extractor's time is passed
     * as the presentation time; at the end of data an empty buffer is queued with the
     * END_OF_STREAM flag and the last sample time.
     */
    private void feedData() {
        try {
            if (sawInputEOS) {
                sleep(100);
                return;
            }
            int inputIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer buffer = codecInputBuffers[inputIndex];
                int sampleSize = mediaExtractor.readSampleData(buffer, 0);

                if (sampleSize < 0) {
                    sawInputEOS = true;
                    sampleSize = 0;
                } else {
                    decoderTimeUs = mediaExtractor.getSampleTime();
                }
                mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, decoderTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // The extractor is not advanced after end of data, so the next sample after a seek
                // is read from the sought position.
                if (!sawInputEOS) {
                    mediaExtractor.advance();
                }
            }
        } catch (Exception e) {
            onCodecException();
            e.printStackTrace();
        }
    }

    /**
     * Loops until RELEASE, sleeping 100 ms per turn while not playing; the work flag is raised
     * around each feedData so stop and seek can wait for it.
     */
    private void startInputThread() {
        if (inputThread == null) {
            inputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        if (state != STATE.PLAY) {
                            sleep(100);
                            continue;
                        }
                        inputThreadWork.set(true);
                        feedData();
                        inputThreadWork.set(false);
                    }
                }
            });
            inputThread.start();
        }
    }

    /**
     * Takes at most one decoded buffer per call, copies it to decodeData, passes it to the
     * listener and writes it to the track.
     */
    private void drainData() {
        try {
            if (sawOutputEOS) {
                sleep(100);
                return;
            }
            int outputIndex = mMediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex >= 0) {
                ByteBuffer buffer = codecOutputBuffers[outputIndex];
                // The array only grows: a 4096-byte chunk after an 8192-byte one reuses the larger
                // array.
                if (decodeData == null || decodeData.length < info.size) {
                    decodeData = new byte[info.size];
                    Log.i(TAG, "new alloc size " + info.size);
                }
                buffer.get(decodeData, 0, info.size);
                buffer.clear();
                if (info.size > 0) {
                    presentTimeMs = info.presentationTimeUs / 1000;
                    // A stream change picked by the receivers takes effect at the next chunk
                    // boundary, by rebuilding the track with the new stream type.
                    if (targetStreamType != streamType) {
                        streamType = targetStreamType;
                        initAudioTrack(sampleRate, channels);
                    }
                    listener.onAudioData(decodeData, info.size);
                    // In stream mode a blocking write waits for room in the track, which paces
                    // this loop to real playback speed.
                    mAudioTrack.write(decodeData, 0, info.size);
                }
                mMediaCodec.releaseOutputBuffer(outputIndex, false);
                // End of stream calls onPlayEnd but leaves state at PLAY; the loop then only
                // sleeps until a stop or seek.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                    onPlayEnd();
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat oformat = mMediaCodec.getOutputFormat();
                // Applies the decoder's reported output rate to the existing track.
                mAudioTrack.setPlaybackRate(oformat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }

        } catch (Exception e) {
            onCodecException();
            e.printStackTrace();
        }
    }

    private void startOutputThread() {
        if (outputThread == null) {
            outputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (state != STATE.RELEASE) {
                        if (state != STATE.PLAY) {
                            sleep(100);
                            continue;
                        }
                        outputThreadWork.set(true);
                        drainData();
                        outputThreadWork.set(false);
                    }
                }
            });
            outputThread.start();
        }
    }

    /**
     * Interruption is logged and swallowed, so a sleeping worker just continues its loop.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allowed moves: PLAY to PAUSE, STOP or RELEASE; PAUSE to PLAY, STOP or RELEASE; STOP to PLAY
     * or RELEASE; none from RELEASE. Same-state requests return false, so a second pause does
     * nothing.
     */
    private boolean changeState(STATE toState) {
        boolean isChanged = false;
        switch (state) {
            case PLAY:
                if (toState == STATE.PAUSE || toState == STATE.STOP || toState == STATE.RELEASE) {
                    state = toState;
                    isChanged = true;
                }
                break;
            case PAUSE:
                if (toState == STATE.PLAY || toState == STATE.STOP || toState == STATE.RELEASE) {
                    state = toState;
                    isChanged = true;
                }
                break;
            case STOP:
                if (toState == STATE.PLAY || toState == STATE.RELEASE) {
                    state = toState;
                    isChanged = true;
                }
                break;
            default:
                break;
        }
        return isChanged;
    }

    /**
     * Maps an arg1 command code onto the public calls; ignored after release. obj must be a String
     * for play, a Float for seek and volume, and a Boolean for local play; unknown codes are
     * ignored.
     */
    public void doControlMusic(Message msg) {
        if (state == STATE.RELEASE) return;
        switch (msg.arg1) {
            case MUSIC_PLAY:
                play((String) (msg.obj));
                break;
            case MUSIC_PAUSE:
                pause();
                break;
            case MUSIC_RESUME:
                resume();
                break;
            case MUSIC_STOP:
                stop();
                break;
            case MUSIC_SEEK:
                seek((Float) (msg.obj));
                break;
            case MUSIC_VOLUME:
                setVolume((Float) (msg.obj));
                break;
            case MUSIC_LOCAL_PLAY:
                // Toggles whether the track is audible by reapplying the stored volume under the
                // new flag.
                enableAudioTrackPlay = (Boolean) (msg.obj);
                doSetVolume(volume);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                registReceiver();
                break;
            case MSG_START:
                int errorCode = doPlay((String) msg.obj);
                if (errorCode != 0 && listener != null) {
                    listener.onError(errorCode);
                }
                break;
            case MSG_PAUSE:
                doPause();
                break;
            case MSG_RESUME:
                doResume();
                break;
            case MSG_STOP:
                doStop();
                break;
            case MSG_SEEK:
                doSeek((Float) msg.obj);
                break;
            case MSG_RELEASE:
                // RELEASE is set before doRelease so both worker loops exit and the joins in
                // doRelease can return.
                changeState(STATE.RELEASE);
                doRelease();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns early without the Bluetooth permission. The receiver follows headset connection and
     * adapter on/off events, and the initial headset state is read once before the receiver is
     * registered.
     */
    void initBluetooth(Context app) {
        if (app == null) {
            return;
        }

        // 0 is the value of PackageManager.PERMISSION_GRANTED.
        int PERMISSION_GRANTED = 0;
        if (app.checkCallingOrSelfPermission("android.permission.BLUETOOTH")
                != PERMISSION_GRANTED) {
            return;
        }

        if (mBTHeadsetListener == null) {
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                };
            } catch (Exception e) {
            }
        }
        if (!hasPermission(app, Manifest.permission.BLUETOOTH)) {
            return;
        }

        try {
            mBTHeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        // -99 matches no case, so a missing extra leaves the flag unchanged.
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -99);
                        BluetoothDevice device = intent.getParcelableExtra(
                                BluetoothDevice.EXTRA_DEVICE);
                        switch (state) {
                            case BluetoothHeadset.STATE_CONNECTED:
                                if (null != device) {
                                    BluetoothClass dclazz = device.getBluetoothClass();
                                    if (dclazz.hasService(0x200000)
                                            || // 0x200000 audio service

                                            dclazz.hasService(0x400000)) { // 0x400000 telephony service

                                        mIsBTHeadsetPlugged = true;
                                    }
                                }
                                break;
                            case BluetoothHeadset.STATE_DISCONNECTED:
                                mIsBTHeadsetPlugged = false;
                                break;
                        }
                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                // Turning the adapter on counts as a connected headset only if a
                                // headset is already connected.
                                mIsBTHeadsetPlugged = BluetoothHeadset.STATE_CONNECTED == BluetoothAdapter
                                        .getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                mIsBTHeadsetPlugged = false;
                                break;
                        }
                    }

                    // Runs for every registered action, including those not handled above.
                    updateStreamType();
                }
            };
        } catch (Exception e) {
        }

        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter != null && mBTHeadsetListener != null) {
            mBTAdapter.getProfileProxy(
                    app, mBTHeadsetListener,
                    BluetoothProfile.HEADSET);
            if (BluetoothHeadset.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(
                    BluetoothProfile.HEADSET)) {
                mIsBTHeadsetPlugged = true;
            }
            IntentFilter intentFilter = new IntentFilter(
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            app.registerReceiver(mBTHeadsetReceiver, intentFilter);

            mIsBTHeadSetRegistered = true;
        }
    }

    /**
     * Plug state 1 marks the wired headset present and 0 absent; other values leave it unchanged.
     * The initial value comes from AudioManager, so audioManager must already be set.
     */
    private void initHeadSet(Context app) {
        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals(PERMISSION_HEADSET)) {
                        int state = intent.getIntExtra("state", 0);
                        if (state == 1) {
                            mIsWiredHeadsetPlugged = true;
                        } else if (state == 0) {
                            mIsWiredHeadsetPlugged = false;
                        }
                    }

                    updateStreamType();
                }
            };
        }

        if (app != null) {
            try {
                app.registerReceiver(ccHeadsetReceiver, new IntentFilter(PERMISSION_HEADSET));
            } catch (Exception ex) {
            }
            mIsHeadSetRegistered = true;
        }
        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    /**
     * Ringing and off-hook both count as in a call; the current call state is applied once right
     * after registering.
     */
    private void initPhoneStateListener(Context app) {
        if (app != null) {
            TelephonyManager manager = (TelephonyManager) app.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String signalStrength) {
                    super.onCallStateChanged(state, signalStrength);
                    isInCall = state != TelephonyManager.CALL_STATE_IDLE;
                    doSetVolume(volume);
                }
            };
            try {
                manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                isInCall = manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
                doSetVolume(volume);
            } catch (Exception ex) {

            }
        }
    }

    private boolean hasPermission(Context app, String permission) {
        int PERMISSION_GRANTED = 0;
        return app.checkCallingOrSelfPermission(permission) == PERMISSION_GRANTED;
    }

    /**
     * audioManager is fetched first because initHeadSet reads it, and updateStreamType runs last
     * to settle the target stream from the initial flags. Runs on the control thread via MSG_INIT.
     */
    private void registReceiver() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initHeadSet(mContext);
        initBluetooth(mContext);
        initPhoneStateListener(mContext);
        updateStreamType();
    }

    /**
     * Each receiver is unregistered only if its registered flag is set, with failures ignored;
     * nothing is unregistered once mContext is null.
     */
    private void unRegisterReceiver() {
        if (mBTAdapter != null) {
            mBTAdapter = null;
        }

        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }

        if (mContext != null) {
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try {
                    mContext.unregisterReceiver(ccHeadsetReceiver);
                } catch (Exception ex) {
                }
                mIsHeadSetRegistered = false;
            }

            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try {
                    mContext.unregisterReceiver(mBTHeadsetReceiver);
                } catch (Exception ex) {
                }
                mIsBTHeadSetRegistered = false;
            }

            if (mPhoneStateListener != null) {
                try {
                    ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                            .listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                } catch (Exception ex) {
                }
                mPhoneStateListener = null;
            }
        }
        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;
    }

    /**
     * Any headset selects STREAM_MUSIC and none selects STREAM_VOICE_CALL. Only the target changes
     * here; the track switches at the next decoded chunk or the next track creation.
     */
    private void updateStreamType() {
        boolean useHeadSet = mIsBTHeadsetPlugged || mIsWiredHeadsetPlugged;
        int type = useHeadSet ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        if (type != targetStreamType) targetStreamType = type;
    }

    /**
     * Sample rate and channel count from the most recently detected file format.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public float getMusicVolume() {
        return volume;
    }

    /**
     * Stream type of the current track, which can lag targetStreamType until the next decoded
     * chunk.
     */
    public int getStreamType() {
        return streamType;
    }
}
