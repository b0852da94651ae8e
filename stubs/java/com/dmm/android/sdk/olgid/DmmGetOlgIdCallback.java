// Stand-in for the DMM games SDK (DmmGetOlgIdCallback) in this project.
package com.dmm.android.sdk.olgid;

public interface DmmGetOlgIdCallback {
    void onCancel(DmmOlgId dmmOlgId);

    void onFailure(DmmOlgId dmmOlgId, DmmGetOlgIdProgress progress, DmmOlgIdResult result);

    void onSuccess(DmmOlgId dmmOlgId, DmmOlgIdResult result);
}
