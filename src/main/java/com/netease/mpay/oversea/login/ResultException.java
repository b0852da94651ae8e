/*
 * An ApiException subtype that carries a server ApiResult and adds nothing else.
 */
package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.ApiResult;

public class ResultException extends ApiException {
    public ResultException(ApiResult result) {
        super(result);
    }
}
