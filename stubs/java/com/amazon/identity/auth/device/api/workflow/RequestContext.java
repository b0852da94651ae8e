// Stand-in for Login with Amazon (RequestContext) in this project: on resume, hands the answered
// sign-in (see AuthorizationManager) to the registered listeners.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

import java.util.ArrayList;
import java.util.List;

public class RequestContext {
    private final List<AuthorizeListener> listeners = new ArrayList<>();

    private RequestContext() {
    }

    /**
     * The activity is ignored in this stub, unlike Login with Amazon, whose context keeps the
     * activity it was created for.
     */
    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        AuthorizeRequest request = AuthorizationManager.takeAnswered(this);
        if (request == null) {
            return;
        }
        AuthorizeResult result = AuthorizationManager.resultOf(request);
        for (AuthorizeListener listener : listeners) {
            if (result == null) {
                listener.onCancel(new AuthCancellation());
            } else {
                listener.onSuccess(result);
            }
        }
    }
}
