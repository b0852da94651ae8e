/*
 * Sends an event id and integer value to updateEvent on each sdkInstMap instance first, then on
 * the base SDK, with the same arguments for all.
 */
package com.netease.ntunisdk.base;

final class UpdateEventTask implements Runnable {
    UpdateEventTask(SdkBase sdkBase, String s, int i) {
        sdk = sdkBase;
        eventId = s;
        eventValue = i;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).updateEvent(eventId, eventValue);
        }
        sdk.updateEvent(eventId, eventValue);
    }

    final SdkBase sdk;
    final String eventId;
    final int eventValue;
}
