/*
 * Logs a user in with a channel. buildParams sends the channel's own parameters, then device_id
 * and login_type, and for BIND_USER or API_BIND with a logged-in uid it adds bind_uid and
 * bind_token. parseResponse reads the answer's "user" object into an AccountInfo that includes the
 * channels bound to the account.
 */
package com.netease.mpay.oversea.login.api.request;

import android.content.Context;

import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Logs in on a device with a channel: POST /api/users/login with the channel's parameters.
 */
public class AccountLoginRequest extends BaseRequest {
    private final String deviceId;
    private final LoginRequest loginRequest;

    public AccountLoginRequest(String deviceId, LoginRequest loginRequest) {
        super(1, "/api/users/login");
        this.deviceId = deviceId;
        this.loginRequest = loginRequest;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject user = getJSONObject(response, "user");
        ArrayList<LoginChannel> types = new ArrayList<>();
        JSONArray ids = user.optJSONArray("account_types");
        // A missing account_types array leaves the list empty; a non-int element throws
        // JSONException.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            types.add(LoginChannel.fromId(ids.getInt(i)));
        }
        // 0 is passed as the expire_time fallback.
        return new AccountInfo(getString(user, "uid"), optString(user, "token"), getString(user, "user_name"),
                getString(user, "session_id"), optString(user, "ticket"), optString(user, "avatar_url"),
                optInt(user, "expire_time", 0), types);
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        // The channel parameters are copied into a new list so the additions below don't grow the
        // caller's LoginRequest.params, which LoginRequest.create never leaves null.
        ArrayList<LoginParam> params = new ArrayList<>(loginRequest.params);
        params.add(new AuthCodeParam("device_id", deviceId));
        // The channel id is sent as a decimal string.
        params.add(new AuthCodeParam("login_type", "" + loginRequest.channel.getId()));
        // a bind links the channel's account to the logged-in user, in the session of the stored
        // login when the caller passes none
        if (loginRequest.loggedInUid != null && (LoginMode.BIND_USER == loginRequest.loginMode || LoginMode.API_BIND == loginRequest.loginMode)) {
            // The caller's token wins; without one, the stored login's token is used, and with no
            // stored login bind_token is null.
            String token = loginRequest.token;
            if (token == null) {
                // The stored login is looked up under the SDK's current game id, not one passed
                // with the request.
                LoginInfo stored = new ProviderHub(context, SdkManager.getInstance().getGameId()).getLoginProvider().getLoginInfo();
                token = stored != null ? stored.token : null;
            }
            params.add(new AuthCodeParam("bind_uid", loginRequest.loggedInUid));
            params.add(new AuthCodeParam("bind_token", token));
        }
        return params;
    }
}
