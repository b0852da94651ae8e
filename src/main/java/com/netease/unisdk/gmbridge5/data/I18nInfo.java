/*
 * Holds nine localized UI strings, which I18nManager fills from a language file and publishes only
 * when check() passes.
 */
package com.netease.unisdk.gmbridge5.data;

import android.text.TextUtils;

public class I18nInfo {

    public String mASButtonTitleCamera ;
    public String mASButtonTitleLibrary ;
    public String mFloatAlertTittle1    ;
    public String mFloatAlertTittle2    ;
    public String mFloatAlertCancel     ;
    public String mFloatAlertOk         ;
    public String mFloatClose           ;
    public String mPermissionNotAvailable ;
    public String mNeedCameraPermission ;

    /**
     * A field counts as missing when null or empty, so any key absent from the JSON, which
     * optString turns into "", fails the whole set.
     */
    public boolean check() {
        return !TextUtils.isEmpty(mASButtonTitleCamera)
                && !TextUtils.isEmpty(mASButtonTitleLibrary)
                && !TextUtils.isEmpty(mFloatAlertTittle1)
                && !TextUtils.isEmpty(mFloatAlertTittle2)
                && !TextUtils.isEmpty(mFloatAlertCancel)
                && !TextUtils.isEmpty(mFloatAlertOk)
                && !TextUtils.isEmpty(mFloatClose)
                && !TextUtils.isEmpty(mPermissionNotAvailable)
                && !TextUtils.isEmpty(mNeedCameraPermission);
    }

    /**
     * Prints every field; used to log an accepted set.
     */
    @Override
    public String toString() {
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mPermissionNotAvailable='" + mPermissionNotAvailable + '\'' +
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\'' +
                '}';
    }
}
