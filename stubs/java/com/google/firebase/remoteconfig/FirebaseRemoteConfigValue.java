// Stand-in for Firebase Remote Config (FirebaseRemoteConfigValue) in this project: one config value,
// read as the type asked for; a missing value reads as "", false or 0.
package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;

public class FirebaseRemoteConfigValue {
    private static final List<String> TRUE_WORDS = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private final String mValue;

    FirebaseRemoteConfigValue(String value) {
        mValue = value;
    }

    public String asString() {
        return mValue == null ? "" : mValue;
    }

    /**
     * Unparseable text gives false or 0 here; Firebase throws IllegalArgumentException.
     */
    boolean asBoolean() {
        return TRUE_WORDS.contains(asString().trim().toLowerCase());
    }

    long asLong() {
        try {
            return Long.parseLong(asString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    double asDouble() {
        try {
            return Double.parseDouble(asString().trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    @Override
    public String toString() {
        return asString();
    }
}
