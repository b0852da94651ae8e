/*
 * Loads one language's strings from an assets JSON file into a shared I18nInfo that getI18nInfo
 * returns. A set is published only when all of its strings are present, so an unreadable or
 * incomplete file keeps the earlier set, or null if none has loaded yet.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import org.json.JSONObject;

public class I18nManager {

    private static final String TAG = "gm_bridge#i18n";
    private static final String I18N_JSON_FILE = "gmbridge/string.%s.json";
    /**
     * Shared by all callers; null until a complete set loads.
     */
    private static I18nInfo sI18nInfo ;

    /**
     * lan fills in the file name, so "en" reads gmbridge/string.en.json; empty content returns
     * early and leaves the shared set as it was.
     */
    public static void loadData(Context context, String lan) {
        NgLog.d(TAG, "loadData : " + lan);
        String fileName = String.format(I18N_JSON_FILE, lan);
        String json = FileUtil.readAssetsFileAsString(context, fileName);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            I18nInfo i18nInfo = new I18nInfo();
            i18nInfo.mASButtonTitleCamera = jsonObject.optString("ASButtonTitleCamera");
            i18nInfo.mASButtonTitleLibrary = jsonObject.optString("ASButtonTitleLibrary");
            i18nInfo.mFloatAlertTittle1 = jsonObject.optString("float_alert_tittle1");
            i18nInfo.mFloatAlertTittle2 = jsonObject.optString("float_alert_tittle2");
            i18nInfo.mFloatAlertCancel = jsonObject.optString("float_alert_cancel");
            i18nInfo.mFloatAlertOk = jsonObject.optString("float_alert_ok");
            i18nInfo.mFloatClose = jsonObject.optString("float_view_close");

            // The first key wins; the second is read only when the first is missing or empty.
            i18nInfo.mPermissionNotAvailable = jsonObject.optString("android_set_camera_permission_tip");
            if(TextUtils.isEmpty( i18nInfo.mPermissionNotAvailable)) {
                i18nInfo.mPermissionNotAvailable = jsonObject.optString("PHOTOLIBRARY_NOT_AVAILABLE_MSG");
            }
            i18nInfo.mNeedCameraPermission = jsonObject.optString("need_camera_permission");

            if (i18nInfo.check()) {
                sI18nInfo = i18nInfo;
                NgLog.d(TAG, sI18nInfo.toString());
            } else {
                NgLog.d(TAG, "I18nInfo isEmpty");
            }
        } catch (Exception e) {
            // JSON parse errors are logged as warnings and leave the shared set unchanged.
            NgLog.w(TAG, "i18n Exception  : " + e.getMessage());
        }
    }

    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }
}
