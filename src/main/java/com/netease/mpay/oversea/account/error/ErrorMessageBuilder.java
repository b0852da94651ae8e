/*
 * Collects an error text from string resources, followed by an optional code. build returns the
 * same builder, so getMessage can follow in one chain.
 */
package com.netease.mpay.oversea.account.error;

import android.content.Context;

/**
 * An error message for the player: the text, then the code that caused it in brackets.
 */
public class ErrorMessageBuilder {
    private final String gameId;
    private final StringBuilder message = new StringBuilder();

    public ErrorMessageBuilder(String gameId) {
        this.gameId = gameId;
    }

    public ErrorMessageBuilder appendText(Context context, int resId) {
        message.append(context.getString(resId));
        return this;
    }

    /**
     * A null code leaves the text as it is; code 42 after "Failed" gives "Failed (42)".
     */
    public ErrorMessageBuilder appendCode(Context context, Integer code) {
        if (code != null) {
            message.append(" (").append(code).append(')');
        }
        return this;
    }

    public ErrorMessageBuilder build() {
        return this;
    }

    public String getMessage() {
        return message.toString();
    }
}
