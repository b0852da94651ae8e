/*
 * Lists the channel accounts bound to a user. The device id, uid and token given at construction
 * are sent as device_id, user_id and token. RequestExecutor adds game_id and app_channel. The
 * answer's "accounts" array becomes an AccountCollection with one entry per element. The channel
 * comes from account_type, and the nickname serves as both the display name and the credential.
 */
package com.netease.mpay.oversea.login.api.request;

import android.content.Context;

import com.netease.mpay.oversea.account.model.AccountCollection;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The channel accounts bound to the logged-in user: GET /api/users/accounts; answers each bound
 * channel with its account's nickname.
 */
public class AccountListRequest extends BaseRequest {
    private final String deviceId;
    private final String uid;
    private final String token;

    public AccountListRequest(String deviceId, String uid, String token) {
        super(0, "/api/users/accounts");
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        AccountCollection accounts = new AccountCollection();
        // A missing "accounts" array gives an empty collection, not an error.
        JSONArray list = response.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            // An element that is not an object, or one without an int account_type, throws
            // JSONException, which RequestExecutor turns into ApiException(HTTP status, message).
            JSONObject account = list.getJSONObject(i);
            String nickname = optString(account, "nickname");
            accounts.addAccount(LoginChannel.fromId(account.getInt("account_type")), nickname,
                    new AccountCollection.Credential(nickname));
        }
        return accounts;
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<>();
        // Only these three parameters are request-specific.
        params.add(new AuthCodeParam("device_id", deviceId));
        params.add(new AuthCodeParam("user_id", uid));
        params.add(new AuthCodeParam("token", token));
        return params;
    }
}
