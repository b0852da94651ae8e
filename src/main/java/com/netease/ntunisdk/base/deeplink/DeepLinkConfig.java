package com.netease.ntunisdk.base.deeplink;

import java.util.HashMap;
import java.util.Map;

/** The deep-link properties the app is configured with; the app supplies none, so the map is empty. */
public class DeepLinkConfig {
    private static final Map<String, String> configProps = new HashMap<>();

    public static Map<String, String> getConfigProps() {
        // Returns the live map, not a copy, so changes are seen by every reader.
        return configProps;
    }
}
