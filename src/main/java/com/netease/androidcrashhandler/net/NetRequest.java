package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.NTCrashHunterKit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A request to the crash report server: its url (the kit's "url" parameter), its form
 * parameters and the callback that gets the answer.
 */
public abstract class NetRequest implements Callable<Integer> {
    /**
     * Read when the request is built, so later parameter changes do not reach an existing request.
     * Gives "" when no url is set. setmUrl overrides it.
     */
    protected String mUrl = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("url");
    /**
     * Insertion order is kept, and it becomes the order of the form fields.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private NetCallbackImpl mNetCallbackImpl;

    public void setmUrl(String url) {
        mUrl = url;
    }

    /**
     * The live map: callers add form fields to it directly.
     */
    public Map<String, String> getmParams() {
        return mParams;
    }

    public NetCallbackImpl getmNetCallbackImpl() {
        return mNetCallbackImpl;
    }

    public void setmNetCallbackImpl(NetCallbackImpl netCallbackImpl) {
        mNetCallbackImpl = netCallbackImpl;
    }

    /**
     * Receives null when the server could not be reached.
     */
    public abstract void onResponseHandle(NetResponse response);

    public abstract void onInterruptHandle(String message, Object object);
}
