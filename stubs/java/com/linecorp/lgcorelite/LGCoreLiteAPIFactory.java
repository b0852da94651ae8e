// Stand-in for the LINE Game SDK (LGCoreLiteAPIFactory) in this project.
package com.linecorp.lgcorelite;

import android.app.Activity;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;

public class LGCoreLiteAPIFactory {
    private static LGCoreLiteAPI instance;

    public static synchronized void createInstance(Activity activity, String gameId, String securityLevel,
                                                   String serverMode, LGCoreLiteListener listener) {
        instance = new LGCoreLiteAPI(gameId, listener);
    }

    public static synchronized LGCoreLiteAPI getInstance() {
        return instance;
    }
}
