// Stands in for the push service client's subscription callback (com.netease.pushclient).
package com.netease.pushclient;

public interface OnSubscriberListener {
    void SubscriberDone(int code, String data, String msg);
}
