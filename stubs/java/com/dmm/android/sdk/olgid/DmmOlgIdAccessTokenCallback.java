// Stand-in for the DMM games SDK (DmmOlgIdAccessTokenCallback) in this project.
package com.dmm.android.sdk.olgid;

public interface DmmOlgIdAccessTokenCallback {
    enum Kind {
        INTERNAL_SESSION
    }

    enum ErrorKind {
        REQUIRE_LOGIN,
        ACCESS_TOKEN_EXPIRED
    }

    void onApiFailure(DmmOlgId dmmOlgId, Kind kind, String errorCode, String errorMessage);

    void onFailure(DmmOlgId dmmOlgId, Kind kind, ErrorKind errorKind);

    void onSuccess(DmmOlgId dmmOlgId, Kind kind);
}
