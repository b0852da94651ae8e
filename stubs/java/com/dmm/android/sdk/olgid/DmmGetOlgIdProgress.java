// Stand-in for the DMM games SDK (DmmGetOlgIdProgress) in this project: the step an OLG id fetch stopped at.
package com.dmm.android.sdk.olgid;

public enum DmmGetOlgIdProgress {
    CHECK_USER
}
