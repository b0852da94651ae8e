/*
 * Carries an ApiResult as an exception; a null result gives code UNKNOWN_ERROR and no message.
 */
package com.netease.mpay.oversea.common;

public class ApiException extends Exception {
    public int code;
    private ApiResult result;

    public ApiException(ApiResult result) {
        super(result == null ? null : result.message);
        this.result = result;
        this.code = result == null ? ApiResult.UNKNOWN_ERROR : result.code;
    }

    public ApiResult getResult() {
        return result;
    }
}
