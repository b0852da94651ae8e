// Stand-in for the DMM games SDK (DmmOlgIdResult) in this project: an OLG id fetch's answer.
package com.dmm.android.sdk.olgid;

public class DmmOlgIdResult {
    public enum ErrorKind {
        RequireLogin,
        AccessTokenExpired,
        NotPublishedIntSession,
        CheckUserError,
        OlgIdValidityError
    }

    private final Object body;
    private final ErrorKind errorKind;
    private final int errorCode;

    DmmOlgIdResult(Object body, ErrorKind errorKind, int errorCode) {
        this.body = body;
        this.errorKind = errorKind;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorKind == null;
    }

    public Object getCallbackResponseBody() {
        return body;
    }

    public ErrorKind getErrorKind() {
        return errorKind;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
