// Stand-in for the LINE SDK (LineLoginResult) in this project.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * No getErrorData here, unlike the LINE SDK; a failure gives only its code.
 */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineCredential credential;
    private final LineProfile profile;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential credential, LineProfile profile) {
        this.responseCode = responseCode;
        this.credential = credential;
        this.profile = profile;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return credential;
    }

    public LineProfile getLineProfile() {
        return profile;
    }
}
