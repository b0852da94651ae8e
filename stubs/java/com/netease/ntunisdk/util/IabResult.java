// Stand-in for the Play in-app billing helper family (IabResult) that SdkGoogleplay uses: the outcome
// of a billing call, a response code (0 is success) and a message.
package com.netease.ntunisdk.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message keeps the raw code, where the billing helper gives its description.
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
