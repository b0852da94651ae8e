// Stand-in for Google Play services (common api: GoogleApiClient) in this project: connect() finishes
// on the main looper with onConnected, or with onConnectionFailed when a test asked for that through
// failNextConnect. No service is reached.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A concrete class here, where Play services declares GoogleApiClient abstract and returns its own
 * implementation from the builder.
 */
public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private static ConnectionResult sNextFailure;

    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Map<Api<?>, Object> mApis;
    private boolean mConnected;
    private boolean mConnecting;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** For a test or the example: the next connect() of any client fails with this error code. */
    public static synchronized void failNextConnect(int errorCode) {
        sNextFailure = new ConnectionResult(errorCode);
    }

    private GoogleApiClient(Builder b) {
        mCallbacks = b.mCallbacks;
        mFailedListeners = b.mFailedListeners;
        mApis = b.mApis;
    }

    /** The options an api was added with, for the sign-in stand-in. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized boolean isConnecting() {
        return mConnecting;
    }

    public synchronized boolean hasConnectedApi(Api<?> api) {
        return mConnected && mApis.containsKey(api);
    }

    /** Success for an api this client was built with once connected; 17 (api unavailable) otherwise. */
    public synchronized ConnectionResult getConnectionResult(Api<?> api) {
        return new ConnectionResult(mConnected && mApis.containsKey(api) ? ConnectionResult.SUCCESS : 17);
    }

    /**
     * The sign-in mode is ignored here, while Play services uses it to decide whether sign-in must
     * happen for the connect to succeed.
     */
    public void connect(int signInMode) {
        final ConnectionResult failure;
        synchronized (this) {
            if (mConnected || mConnecting) {
                return;
            }
            mConnecting = true;
            synchronized (GoogleApiClient.class) {
                failure = sNextFailure;
                sNextFailure = null;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> finishConnect(failure));
    }

    private void finishConnect(ConnectionResult failure) {
        synchronized (this) {
            if (!mConnecting) {
                return; // disconnected meanwhile
            }
            mConnecting = false;
            mConnected = failure == null;
        }
        if (failure == null) {
            for (ConnectionCallbacks c : mCallbacks) {
                c.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener l : mFailedListeners) {
                l.onConnectionFailed(failure);
            }
        }
    }

    public synchronized void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private final Map<Api<?>, Object> mApis = new HashMap<>();

        /**
         * The context is ignored, unlike Play services, which keeps it for the client it builds.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            mApis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
