// Stand-in for Twitter Kit (SessionManager) in this project: the active session, kept in this process.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T active;

    public synchronized T getActiveSession() {
        return active;
    }

    public synchronized void setActiveSession(T session) {
        active = session;
    }

    public synchronized void clearActiveSession() {
        active = null;
    }
}
