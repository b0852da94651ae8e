// Stand-in for Firebase Analytics (FirebaseAnalytics) in this project. There is no analytics service
// here: the app's one instance records each logged event and user property in this process, so a test
// or the example can read what the app sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<Event>());
    private static final Map<String, String> sUserProperties = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** One logged event: its name and its parameters as the app typed them. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append(" {");
            for (String key : params.keySet()) {
                Object value = params.get(key);
                sb.append(' ').append(key).append('=')
                        .append(value instanceof String[] ? java.util.Arrays.toString((String[]) value) : value)
                        .append(" (").append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
            }
            return sb.append(" }").toString();
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // Records any name and parameters; Firebase checks names, lengths and reserved prefixes
        // and drops invalid ones.
        sEvents.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** A null value removes the property. */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            sUserProperties.remove(name);
        } else {
            sUserProperties.put(name, value);
        }
    }

    /** The events logged in this process, oldest first (a test may clear it). */
    public static List<Event> loggedEvents() {
        return sEvents;
    }

    public static Map<String, String> userProperties() {
        return sUserProperties;
    }
}
