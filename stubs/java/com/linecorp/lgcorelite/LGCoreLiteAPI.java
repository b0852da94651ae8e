// Stand-in for the LINE Game SDK (the API object of LGCoreLiteAPIFactory) in this project. There is
// no LINE app here: the device's LINE auth is kept in this process; a login without it waits for
// its screen, which a test or the example answers with finishLogin (a user's mid, or null to cancel).
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;

public class LGCoreLiteAPI {
    /** mid of the LINE user whose auth is stored on this device, null when none is */
    private static String authMid;

    private final String gameId;
    private final LGCoreLiteListener listener;
    private boolean loginShown;

    LGCoreLiteAPI(String gameId, LGCoreLiteListener listener) {
        this.gameId = gameId;
        this.listener = listener;
    }

    public LGInitState init() {
        return TextUtils.isEmpty(gameId) ? LGInitState.FAIL : LGInitState.SUCCESS;
    }

    public void deleteAuthInfo() {
        authMid = null;
    }

    public void isAuthValid(LGCoreLiteSocialGraphListener graphListener) {
        graphListener.onIsAuthValidAsyncComplete(0, "OK", authMid != null);
    }

    public void login(Activity activity) {
        if (authMid != null) {
            listener.onLoginResult(LGLoginState.SUCCESS, new LGLoginData(authMid, tokenOf(authMid)), null);
        } else {
            loginShown = true;
        }
    }

    /** The LINE login screen ends: the user logged in as mid, or backed out (null). */
    public void finishLogin(String mid) {
        if (!loginShown) {
            return;
        }
        loginShown = false;
        if (mid == null) {
            listener.onLoginResult(LGLoginState.CANCEL, null, new LGErrorResponse(-2));
        } else {
            authMid = mid;
            listener.onLoginResult(LGLoginState.SUCCESS, new LGLoginData(mid, tokenOf(mid)), null);
        }
    }

    private String tokenOf(String mid) {
        return "lg:" + gameId + ":" + mid;
    }
}
