// Stand-in for the DMM games SDK (not served by any registry): the error its initialisation raises.
package com.dmm.android.sdk.olgid.error;

public class DmmOlgIdInitializeException extends Exception {
    public DmmOlgIdInitializeException(String message) {
        super(message);
    }
}
