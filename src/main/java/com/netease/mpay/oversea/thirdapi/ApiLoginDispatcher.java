/*
 * Delivers third-party login outcomes to a LoginCallback on the Android main thread, logging each
 * under the "QA" tag; with a null callback the outcome is only logged.
 */
package com.netease.mpay.oversea.thirdapi;

import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.common.log.Logger;

public class ApiLoginDispatcher {
  public static void notifyFailure(final ApiLoginError error, final LoginCallback callback) {
          Logger.log("QA", "Api login Failed. code =" + (error!=null?error.code:"unknown"));
    if(callback != null) {
      // On the main thread the failure callback runs inline, before notifyFailure returns.
      if(Looper.myLooper() == Looper.getMainLooper()) {
        callback.onFailure(error);
      } else {
        runOnMainThread(new Runnable() {
          @Override
          public void run() {
            callback.onFailure(error);
          }
        });
      }
    }
  }

  private static void runOnMainThread (Runnable run){
    new Handler(Looper.getMainLooper()).post(run);
  }

  public static void notifySuccess(final String uid, final String token, final LoginCallback callback){
    Logger.log("QA", "Api login Success. uid=" + uid);
    if(callback != null){
      // Success is always posted, so even from the main thread it runs on a later turn of the
      // looper.
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          callback.onSuccess(uid, token);
        }
      });
    }
  }
}
