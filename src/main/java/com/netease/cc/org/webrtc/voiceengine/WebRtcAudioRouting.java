/*
 * Chooses the audio output route (a Bluetooth headset first, then a wired headset, otherwise the
 * speakerphone) and keeps it current as devices connect and disconnect. init() starts a private
 * looper thread that builds the event handler, registers the wired-headset, Bluetooth and
 * phone-state listeners, and applies a first route. Receivers and the phone listener only post
 * messages through sendEvent(); the handler then runs onEvent() on that thread, which updates the
 * plugged flags and calls updateCurrentRouting(). No route is changed while a phone call is
 * active. Bluetooth SCO is used only when enableSco(true) was called and the route is Bluetooth.
 * dispose() unregisters the listeners and stops the thread.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

public class WebRtcAudioRouting {

    /**
     * Starting value of mCurrentRouting. updateCurrentRouting() only ever targets 0, 1 or 2, so
     * the first computed route always differs from -1 and is applied.
     */
    public static final int AUDIO_ROUTE_DEFAULT = -1;
    public static final int AUDIO_ROUTE_HEADSET = 0;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 1;
    public static final int AUDIO_ROUTE_HEADSETBLUETOOTH = 2;

    public static final String TAG = "AudioRoute";

    /**
     * Message "what" codes passed through sendEvent() to onEvent(). EVENT_BLUETOOTH_SCO_CHANGED is
     * declared but no code shown here posts it.
     */
    private final static int EVENT_HEADSET_PLUGIN = 1;
    private final static int EVENT_BLUETOOTH_PLUGIN        = 2;
    private final static int EVENT_BLUETOOTH_SCO_CHANGED   = 3;
    private final static int EVENT_CALL_STATE_CHANGED      = 4;

    /**
     * Values carried in the message's arg1. They also match the ACTION_HEADSET_PLUG "state" extra,
     * where 1 means plugged in and 0 means unplugged.
     */
    private final static int ON = 1;
    private final static int OFF = 0;

    /**
     * When false, updateCurrentRouting() and updateBtSco() return at once. The route and SCO state
     * already set on the AudioManager are left as they are.
     */
    private boolean mRoutingEnabled = true;
    /**
     * Set by enableSco(). SCO is started only when this is true and the current route is the
     * Bluetooth headset.
     */
    private boolean mNeedSco = false;
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsBTHeadSetRegistered = false;
    /**
     * Set once from the adapter's HEADSET profile state in initBluetooth(), then updated by
     * EVENT_BLUETOOTH_PLUGIN events. It takes priority over mIsWiredHeadsetPlugged.
     */
    private boolean mIsBTHeadsetPlugged = false;
    private boolean mIsWiredHeadsetPlugged = false;
    /**
     * The last route applied through doSetAudioOutputRouting(). It is used to skip repeating a
     * route that is already set.
     */
    private int mCurrentRouting = AUDIO_ROUTE_DEFAULT;

    private EventHandler mEventHandler;

    private BluetoothAdapter mBTAdapter;
    private BluetoothProfile.ServiceListener mBTHeadsetListener;
    private AudioRoutingThread mThread;
    /**
     * Held weakly. Each use fetches the context again and skips its work if the context has been
     * collected.
     */
    private WeakReference<Context> mContext;
    private final AudioManager audioManager;
    private BluetoothHeadset mBTHeadset;
    private BTHeadsetBroadcastReceiver mBTHeadsetReceiver;
    private CCHeadsetReceiver ccHeadsetReceiver;
    /**
     * Volatile because it is set on the routing thread in initPhoneStateListener() and read in
     * dispose(), which can be called from another thread.
     */
    private volatile PhoneStateListener mPhoneStateListener;

    WebRtcAudioRouting(Context context) {
        mContext = new WeakReference<>(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns right away. Until the thread has run inerInit() and created mEventHandler,
     * sendEvent() drops any events it is given.
     */
    public void init() {
        mThread = new AudioRoutingThread();
        mThread.start();
    }

    /**
     * Runs on the routing thread after Looper.prepare(), so the Handler built here is bound to
     * that thread's looper. The receivers and listeners are registered only after the handler
     * exists, so their events are not lost.
     */
    private boolean inerInit() {
        mEventHandler = new EventHandler();
        initHeadSet();
        initBluetooth();
        initPhoneStateListener();
        // try to update routing mode for some corner case,
        // such as: plug earphone with BT-headset paired
        updateCurrentRouting();
        return true;
    }

    /**
     * Clearing mBTAdapter and mBTHeadsetListener only drops the references. Each receiver is
     * unregistered only if its registered flag is set, and failures are logged rather than thrown.
     * The routing thread is joined last.
     */
    public void dispose() {
        Logging.d(TAG, "AudioRouting dispose");
        if (mBTAdapter != null) {
            mBTAdapter = null;
        }
        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }
        Context context = mContext.get();
        if (context != null) {

            if (mPhoneStateListener != null) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                } catch (Exception e) {
                    Logging.d(TAG, "unable to stop listening phone state " + e);
                }
                mPhoneStateListener = null;
            }

            // Unregister ccHeadsetReceiver && BTHeadsetBroadcastReceiver
            if (ccHeadsetReceiver != null) {
                if (mIsHeadSetRegistered) {
                    try {
                        context.unregisterReceiver(ccHeadsetReceiver);
                    } catch (Exception e) {
                        Logging.d(TAG, "unable to unregisterReceiver ccHeadsetReceiver" + e.getMessage());
                    }
                    mIsHeadSetRegistered = false;
                }
            }

            if (mBTHeadsetReceiver != null) {
                if (mIsBTHeadSetRegistered) {
                    try {
                        context.unregisterReceiver(mBTHeadsetReceiver);
                    } catch (Exception e) {
                        Logging.d(TAG, "unable to unregisterReceiver mBTHeadsetReceiver" + e.getMessage());
                    }
                    mIsBTHeadSetRegistered = false;
                }
            }
        }
        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;
        if (mThread != null) {
            mThread.joinThread();
        }
    }

    /**
     * The message goes through the looper, so onEvent() runs serially on the routing thread no
     * matter which thread sent the event. That keeps the routing fields from being changed by two
     * threads at once.
     */
    public void sendEvent(int what, int extra) {
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(what, extra, 0);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Any code other than HEADSET or BLUETOOTH_PLUGIN leaves the flags unchanged and only
     * recomputes the route. For example, EVENT_CALL_STATE_CHANGED with state idle lets a route
     * change that was skipped during a call be applied now.
     */
    public void onEvent(int what, int extra) {
        Logging.d(TAG, "onEvent: [" + what + "], extra arg: " + extra);
        if (what == EVENT_HEADSET_PLUGIN) {
            mIsWiredHeadsetPlugged = extra == ON;
        } else if (what == EVENT_BLUETOOTH_PLUGIN) {
            mIsBTHeadsetPlugged = extra == ON;
        }
        updateCurrentRouting();
    }

    private class AudioRoutingThread extends Thread {
        /** Set only after inerInit() returns; joinThread() waits for it before quitting the looper. */
        private volatile Looper mLooper;

        @Override
        public void run() {
            // prepare() must come before inerInit() because new EventHandler() needs a looper on
            // the current thread. loop() then blocks until joinThread() quits the looper.
            Looper.prepare();
            inerInit();
            mLooper = Looper.myLooper();
            Looper.loop();
            Logging.d(TAG, "AudioRoutingThread exit");
        }

        public void joinThread() {
            // Keeps quitting and waiting 10 ms until the thread ends. An interrupt is ignored, so
            // this does not return while the thread is still alive.
            while (this.isAlive()) {
                try {
                    if (mLooper != null) {
                        mLooper.quit();
                    }
                    this.join(10);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the extra value set in sendEvent(). arg2 is always 0 and is not read.
            if (msg != null) {
                onEvent(msg.what, msg.arg1);
            }
        }
    }

    /**
     * checkCallingOrSelfPermission() grants the permission if either the current IPC caller or
     * this process holds it.
     */
    protected boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    void initBluetooth() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // On SDK levels below 11, Bluetooth monitoring stops here without the BLUETOOTH
        // permission. On later levels, the check further down still decides whether the receiver
        // and the profile proxy are set up.
        if (Build.VERSION.SDK_INT < 11) {
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
                Logging.d(TAG, "do not support BT monitoring on this device");
                return;
            }
        }

        if (mBTHeadsetListener != null) {
            Logging.d(TAG, "Bluetooth service Listener already been initialized");
        } else {
            try {
                // Stores the HEADSET profile proxy when the service connects and clears it when
                // the service disconnects. startBtSco() and stopBtSco() call
                // connectAudio/disconnectAudio on it only while it is non-null.
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logging.d(TAG, "onServiceConnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = (BluetoothHeadset) proxy;
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        Logging.d(TAG, "onServiceDisconnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = null;
                        }
                    }
                };
            } catch (Exception e) {
                Logging.d(TAG, "initialize failed: unable to create BluetoothProfile.ServiceListener, err="
                    + e.getMessage());
            }
        }

        String permName = "android.permission.BLUETOOTH";
        if (!hasPermission(context, permName)) {
            Logging.w(TAG, "lacks " + permName + " permission");
        } else {
            try {
                mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();
            } catch (Exception e) {
                Logging.d(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" + e.getMessage());
            }

            mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBTAdapter != null && mBTHeadsetListener != null) {
                try {
                    // The proxy is delivered asynchronously through onServiceConnected(), so
                    // mBTHeadset can still be null when the first route is applied.
                    mBTAdapter.getProfileProxy(context,
                        mBTHeadsetListener, BluetoothProfile.HEADSET);
                } catch (Exception e) {
                    Logging.d(TAG, "mBTAdapter.getProfileProxy err:" + e.getMessage());
                }

                // check if a BTHeadset is already paired/plugged
                if (BluetoothProfile.STATE_CONNECTED == mBTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    mIsBTHeadsetPlugged = true;
                }

                Logging.d(TAG, "BT headset setup: BTHeadsetPlugged = " + mIsBTHeadsetPlugged);

                // Headset connection changes, adapter on/off, and SCO or audio state updates all
                // go to the same receiver.
                IntentFilter btFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                btFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                btFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

                try {
                    context.registerReceiver(mBTHeadsetReceiver, btFilter);
                } catch (Exception e) {
                    Logging.d(TAG, "registerReceiver mBTHeadsetReceiver error: " + e);
                }
                mIsBTHeadSetRegistered = true;
            } else {
                Logging.d(TAG, "initialize: failed to get bluetooth adapter!!");
            }
        }
    }

    private void initPhoneStateListener() {
        int events = PhoneStateListener.LISTEN_CALL_STATE;
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Reports the call state to the routing thread and passes true to WebRtcAudioTrack and
        // WebRtcAudioRecord when the state is not CALL_STATE_IDLE, that is, ringing or off-hook.
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Logging.d(TAG, "onCallStateChanged " + state);
                sendEvent(EVENT_CALL_STATE_CHANGED, state);
                WebRtcAudioTrack.setPthoneState(TelephonyManager.CALL_STATE_IDLE != state);
                WebRtcAudioRecord.setPthoneState(TelephonyManager.CALL_STATE_IDLE != state);
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        mPhoneStateListener = listener;
        try {
            mTelephonyMgr.listen(listener, events);
        } catch (Exception e) {
            Logging.d(TAG, "listen phone state error " + e);
        }
    }

    /**
     * The initial wired state comes from AudioManager.isWiredHeadsetOn(), because the receiver
     * only reports later plug and unplug broadcasts.
     */
    private void initHeadSet() {
        if (ccHeadsetReceiver == null) {
            this.ccHeadsetReceiver = new CCHeadsetReceiver();
        }
        Context context = mContext.get();
        if (context != null) {
            try {
                context.registerReceiver(ccHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            } catch (Exception e) {
                Logging.d(TAG, "registerReceiver ccHeadsetReceiver error: " + e);
            }
            mIsHeadSetRegistered = true;
        }
        mIsWiredHeadsetPlugged = audioManager.isWiredHeadsetOn();
    }

    private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A missing EXTRA_STATE gives -99, which matches no profile state and falls through to
            // the default case.
            if (action.equals(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -99 /*default*/);
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A connection counts as a headset only if the device's class advertises
                        // the AUDIO or TELEPHONY service. Any disconnection, from any device,
                        // clears the Bluetooth flag.
                        if (btDevice != null) {
                            if (btDevice.getBluetoothClass() != null) {
                                if (btDevice.getBluetoothClass().hasService(BluetoothClass.Service.AUDIO) ||
                                    btDevice.getBluetoothClass().hasService(BluetoothClass.Service.TELEPHONY)) {
                                    Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON ");
                                    sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
                                }
                            }
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                    case BluetoothProfile.STATE_DISCONNECTING:
                    default:
                        break;
                }
            } else if (action.equals(android.media.AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // SCO state updates are only logged. They do not change the route or the SCO
                // request.
                int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
                int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);

                Logging.d(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + prevState + ", new " + newState);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                switch (state) {
                    // Turning the adapter on is treated as a headset being plugged in only if a
                    // headset is already connected.
                    case BluetoothAdapter.STATE_ON:
                        // A STATE_ON broadcast turns the Bluetooth flag on only when the HEADSET
                        // profile is already connected. STATE_OFF always turns it off.
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null && BluetoothProfile.STATE_CONNECTED
                            == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, ON");
                            sendEvent(EVENT_BLUETOOTH_PLUGIN, ON);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, OFF");
                        sendEvent(EVENT_BLUETOOTH_PLUGIN, OFF);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    class CCHeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // Only 1 and 0 post an event. Any other value of "state" is ignored and the
                    // wired flag keeps its last value.
                    int state = intent.getIntExtra("state", 0/*unplugged by default*/);
                    if (state == ON) {
                        Logging.d(TAG, "EVENT_HEADSET_PLUGIN, ON");
                        sendEvent(EVENT_HEADSET_PLUGIN, ON);
                    } else if (state == OFF){
                        Logging.d(TAG, "EVENT_HEADSET_PLUGIN, OFF");
                        sendEvent(EVENT_HEADSET_PLUGIN, OFF);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateCurrentRouting() {
        if (!mRoutingEnabled) {
            Logging.d(TAG, "mRoutingEnabled false");
            return;
        }
        // Bluetooth has priority over wired, and wired over the speaker. For example, with both
        // headsets plugged the target is 2 (HEADSETBLUETOOTH). With neither plugged it is 1, and
        // the speakerphone is switched on.
        int targetRouting = AUDIO_ROUTE_SPEAKERPHONE;
        if (mIsBTHeadsetPlugged) {
            targetRouting = AUDIO_ROUTE_HEADSETBLUETOOTH;
        } else if (mIsWiredHeadsetPlugged) {
            targetRouting = AUDIO_ROUTE_HEADSET;
        }

        Context context = mContext.get();
        if (context == null) {
            return;
        }
        int callState = TelephonyManager.CALL_STATE_IDLE;
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null) {
            callState = mTelephonyMgr.getCallState();
        }
        // While the call state is ringing or off-hook, the target is dropped and mCurrentRouting
        // is left unchanged. The next event after the call ends recomputes the route.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            Logging.d(TAG, "updateCurrentRouting in call " + callState);
        } else {
            Logging.d(TAG, "updateCurrentRouting " + mCurrentRouting + ", target routing " + targetRouting + ", mNeedSco " + mNeedSco);
            // Throwable is caught so that an AudioManager or reflection failure does not end the
            // looper thread and stop later events from being handled.
            try {
                doSetAudioOutputRouting(targetRouting);
            } catch (Throwable t) {
                Logging.e(TAG, "doSetAudioOutputRouting error " + t);
            }
            Logging.d(TAG, "updateCurrentRouting done, speaker on " + audioManager.isSpeakerphoneOn() + ", mode " + audioManager.getMode());
        }
    }

    private void doSetAudioOutputRouting(int newRouting) {
        // When the route is unchanged, the speaker and SCO are left alone. A change in mNeedSco
        // alone is applied through enableSco() instead.
        if (mCurrentRouting == newRouting) {
            return;
        }
        mCurrentRouting = newRouting;
        /*+-
            Turn on/off speaker phone */
        audioManager.setSpeakerphoneOn(newRouting == AUDIO_ROUTE_SPEAKERPHONE);
        // Runs after mCurrentRouting is updated, so a move away from Bluetooth stops SCO and a
        // move to Bluetooth may start it.
        updateBtSco();
    }

    private void updateBtSco() {
        if (!mRoutingEnabled) {
            return;
        }
        // Every other combination calls stopBtSco(), including when SCO was never started.
        if (mNeedSco && mCurrentRouting == AUDIO_ROUTE_HEADSETBLUETOOTH) {
            startBtSco();
        } else {
            stopBtSco();
        }
    }
    /**
     * Runs updateBtSco() on the calling thread, not through the handler, so it reads
     * mCurrentRouting as last set by the routing thread.
     */
    public void enableSco(boolean enableSco) {
        mNeedSco = enableSco;
        updateBtSco();
    }

    private void startBtSco() {
        Logging.d(TAG, "startBtSco");
        /* +-
        Turn on/off Bluetooth SCO audio connection */
        audioManager.setBluetoothScoOn(true);
        /* +-
        Start Bluetooth SCO transmission */
        audioManager.startBluetoothSco();

        // needed to routing voice to BT headset
        if (null != mBTHeadset) {
            try {
                // connectAudio is looked up and called by reflection on the profile proxy. If it
                // is missing or fails, the stack trace is printed and the SCO calls made above
                // stay in effect.
                mBTHeadset.getClass().getMethod("connectAudio").invoke(mBTHeadset);
            } catch (NoSuchMethodException err) {
                err.printStackTrace();
            } catch (IllegalAccessException err) {
                err.printStackTrace();
            } catch (InvocationTargetException err) {
                err.printStackTrace();
            }
        }
    }

    private void stopBtSco() {
        Logging.d(TAG, "stopBtSco");
        /* +-
        Turn on/off Bluetooth SCO audio connection */
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();

        if (null != mBTHeadset) {
            try {
                // Mirrors startBtSco(): the AudioManager SCO state is turned off first, then
                // disconnectAudio is called by reflection if the proxy is available.
                mBTHeadset.getClass().getMethod("disconnectAudio").invoke(mBTHeadset);
            } catch (NoSuchMethodException err) {
                err.printStackTrace();
            } catch (IllegalAccessException err) {
                err.printStackTrace();
            } catch (InvocationTargetException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Only flips the flag. The current route is not changed; the flag takes effect at the next
     * updateCurrentRouting() or updateBtSco() call.
     */
    public void disableAudioRouting(boolean noAudioRouting) {
        mRoutingEnabled = !noAudioRouting;
    }

}
