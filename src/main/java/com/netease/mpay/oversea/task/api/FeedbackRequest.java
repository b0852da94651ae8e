/*
 * Builds the feedback call. The constructor stores the user's device id, uid, token and text, and
 * buildParams, which overrides BaseRequest's hook, returns them as four AuthCodeParam fields in a
 * fixed order: device_id, user_id, token, content.
 */
package com.netease.mpay.oversea.task.api;

import android.content.Context;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.LoginParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the logged-in user's feedback: POST /api/feedback; the answer carries nothing.
 */
public class FeedbackRequest extends BaseRequest {
    private final String deviceId;
    private final String uid;
    private final String token;
    private final String content;

    public FeedbackRequest(String deviceId, String uid, String token, String content) {
        super(1, "/api/feedback");
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
        this.content = content;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        // Returns null for every answer, so the parsed result never holds data a caller could
        // read.
        return null;
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<>();
        params.add(new AuthCodeParam("device_id", deviceId));
        params.add(new AuthCodeParam("user_id", uid));
        params.add(new AuthCodeParam("token", token));
        params.add(new AuthCodeParam("content", content));
        return params;
    }
}
