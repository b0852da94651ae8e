/*
 * Uploads a role's info and reads back the server's copy. buildParams sends the device id, uid,
 * token, role id and the role info JSON text as five fields. parseResponse flattens the answer's
 * role object into a string map wrapped in RoleUploadResponse.
 */
package com.netease.mpay.oversea.task.api;

import android.content.Context;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.LoginParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Uploads the user's role info (JSON text): POST /api/users/role; the answer holds the stored role.
 */
public class RoleInfoUploadRequest extends BaseRequest {
    private final String deviceId;
    private final String uid;
    private final String token;
    private final String roleId;
    private final String roleInfo;

    public RoleInfoUploadRequest(String deviceId, String uid, String token, String roleId, String roleInfo) {
        super(1, "/api/users/role");
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject role = getJSONObject(response, "role");
        // LinkedHashMap keeps the keys in the order role.keys() gives them.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (Iterator<String> keys = role.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A JSONException from any entry ends parsing, since parseResponse declares it rather
            // than catching it.
            params.put(key, role.getString(key));
        }
        return new RoleUploadResponse(params);
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<>();
        params.add(new AuthCodeParam("device_id", deviceId));
        params.add(new AuthCodeParam("user_id", uid));
        params.add(new AuthCodeParam("token", token));
        // role_id and role_info go as separate fields; roleInfo is sent as given, not parsed here.
        params.add(new AuthCodeParam("role_id", roleId));
        params.add(new AuthCodeParam("role_info", roleInfo));
        return params;
    }
}
