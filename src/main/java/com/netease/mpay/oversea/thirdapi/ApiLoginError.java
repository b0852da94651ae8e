package com.netease.mpay.oversea.thirdapi;

/**
 * Why a channel login ended without a credential: failed or cancelled, with the channel SDK's
 * code when there is one.
 */
public class ApiLoginError {
  public enum ApiLoginErrorCode {
    LOGIN_FAILED,
    LOGIN_CANCEL
  }

  public final ApiLoginErrorCode code;
  /** The channel SDK's status or error code, null when it gave none. */
  public final Integer errorCode;
  public String message;

  public ApiLoginError(ApiLoginErrorCode code) {
    this.code = code;
    this.errorCode = null;
  }

  /**
   * errorCode is boxed here, so with this constructor it is never null, even for 0.
   */
  public ApiLoginError(ApiLoginErrorCode code, int errorCode) {
    this.code = code;
    this.errorCode = errorCode;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Same as setMessage but returns this, so an error can be built and passed on in one expression.
   */
  public ApiLoginError withMessage(String message) {
    this.message = message;
    return this;
  }
}
