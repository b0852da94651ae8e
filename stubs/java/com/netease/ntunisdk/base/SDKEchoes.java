// Stand-in for the player feedback module ("echoes"), which is not part of this project: it keeps
// the feedback message from the web view and logs what it would send.
package com.netease.ntunisdk.base;

public class SDKEchoes {
    private static final SDKEchoes INSTANCE = new SDKEchoes();
    private String feedbackMsg;

    public static SDKEchoes getInstance() {
        return INSTANCE;
    }

    public void ntOpenEchoes() {
        UniSdkUtils.i("UniSDK SDKEchoes", "open feedback (no feedback module in this build)");
    }

    public void setmFeedbackMsg(String feedbackMsg) {
        this.feedbackMsg = feedbackMsg;
    }

    public void echo2SA() {
        UniSdkUtils.i("UniSDK SDKEchoes", "feedback: " + feedbackMsg);
    }
}
