// Stand-in for the LINE Game SDK (LGErrorResponse) in this project.
package com.linecorp.lgcorelite.model;

public class LGErrorResponse {
    private final int code;

    public LGErrorResponse(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
