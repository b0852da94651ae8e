package com.netease.ntunisdk.base;

/**
 * Real-name registration settings from the feature config (see SdkBase.checkRealName).
 */
public class RealNameUpdate {
    /**
     * Declares no methods; RealNameFeatureCallback only passes it along.
     */
    public interface RealNameUpdateListener {
    }
}
