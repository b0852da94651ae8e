/*
 * Unbinds a channel from a user. The request posts device_id, user_id, token and account_type, and
 * the answer's "user" object becomes a TokenInfo holding the uid, token and the channels still
 * bound.
 */
package com.netease.mpay.oversea.login.api.request;

import android.content.Context;

import com.netease.mpay.oversea.account.model.TokenInfo;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Unbinds a channel from the logged-in account: POST /api/users/unbind; answers the account's uid,
 * token and the channels still bound.
 */
public class OrderRequest extends BaseRequest {
    private final String deviceId;
    private final String uid;
    private final String token;
    /**
     * A channel in the numbering that LoginChannel.fromId reads from account_type answers.
     */
    private final int accountType;

    public OrderRequest(String deviceId, String uid, String token, int accountType) {
        // POST, so RequestExecutor sends these parameters as a form-encoded body rather than in
        // the URL.
        super(POST, "/api/users/unbind");
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
        this.accountType = accountType;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject user = getJSONObject(response, "user");
        ArrayList<LoginChannel> types = new ArrayList<>();
        // A missing account_types array leaves the list empty; a non-int element throws
        // JSONException, which RequestExecutor reports as ApiException with the HTTP status.
        JSONArray ids = user.optJSONArray("account_types");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            types.add(LoginChannel.fromId(ids.getInt(i)));
        }
        return new TokenInfo(getString(user, "uid"), optString(user, "token"), types);
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<>();
        params.add(new AuthCodeParam("device_id", deviceId));
        params.add(new AuthCodeParam("user_id", uid));
        params.add(new AuthCodeParam("token", token));
        // The account type is sent as a decimal string.
        params.add(new AuthCodeParam("account_type", "" + accountType));
        return params;
    }
}
