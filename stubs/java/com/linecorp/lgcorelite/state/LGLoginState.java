// Stand-in for the LINE Game SDK (LGLoginState) in this project.
package com.linecorp.lgcorelite.state;

public enum LGLoginState {
    SUCCESS(0),
    CANCEL(1);

    private final int code;

    LGLoginState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
