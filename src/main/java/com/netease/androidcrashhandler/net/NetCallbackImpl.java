package com.netease.androidcrashhandler.net;

/**
 * Receives the status code and body of a request's answer.
 */
public interface NetCallbackImpl {
    /**
     * NetProxy only calls the request's onResponseHandle. Passing the answer on to this callback
     * is left to the request.
     */
    void onNetCallback(int code, String body);
}
