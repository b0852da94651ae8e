// Stand-in for the LINE Game SDK (LGInitState) in this project.
package com.linecorp.lgcorelite.state;

public enum LGInitState {
    UNKNOWN(-1),
    SUCCESS(0),
    FAIL(1);

    private final int code;

    LGInitState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
