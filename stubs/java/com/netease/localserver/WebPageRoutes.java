// Stand-in for the game's web pages: GET /web/<page>?action=A gives a page titled <page> whose script
// calls the SDK's bridge once, UniSDKBridge.nativeCall(A, {"page": <page>}) (A is "opened" when the
// request names none).
package com.netease.localserver;

import org.json.JSONException;
import org.json.JSONObject;

final class WebPageRoutes {
    static final String PREFIX = "/web/";

    private WebPageRoutes() {
    }

    static String answer(String path, String query) throws JSONException {
        String page = path.substring(PREFIX.length());
        String action = query != null && query.startsWith("action=") ? query.substring("action=".length()) : "opened";
        String data = new JSONObject().put("page", page).toString();
        return "<html><head><title>" + page + "</title></head><body><h1>" + page + "</h1>\n"
                + "<script>UniSDKBridge.nativeCall(" + JSONObject.quote(action) + ", " + JSONObject.quote(data)
                + ");</script>\n</body></html>";
    }
}
