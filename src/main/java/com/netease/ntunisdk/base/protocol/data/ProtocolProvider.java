/*
 * Keeps the protocol's dialog texts, full text and per-user confirmations in private
 * SharedPreferences and the app's files directory. updateProtocol first loads the texts cached
 * under the last saved id. It then fetches a JSON descriptor and caches fresh texts under the
 * descriptor's id. It downloads the full text to a file named by id and version when the
 * descriptor's version is newer than the stored one. The protocolId it leaves behind is shared
 * state: needsConfirmByUid, saveConfirmForUid and getProtocolText all build their keys and paths
 * from it, so updateProtocol has to run before them.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议信息提供接口
 *
 */
public class ProtocolProvider {

    private Context context;
    private SharedPreferences preferences;
    /**
     * Texts for the dialog; null until updateProtocol finds a complete set of all four.
     */
    private ProtocolTextInfo info;
    /**
     * Protocol id in use; keys such as "protocol_<id>", "title<id>" and the protocol file names
     * are built from it.
     */
    private int protocolId;

    public ProtocolProvider(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("UniSDK_protocol_new", Context.MODE_PRIVATE);
    }

    /**
     * Compares the request URL with four fixed variants, two hosts each over http and https; the
     * result is only stored as a flag on the text info.
     */
    private static boolean isLegacyV36Url(String url) {
        return ("http://update.unisdk.easebar.com/html/latest_v36.tw.json".equals(url)
                || "https://unisdk.update.easebar.com/html/latest_v36.tw.json".equals(url)
                || "http://unisdk.update.easebar.com/html/latest_v36.tw.json".equals(url)
                || "https://update.unisdk.easebar.com/html/latest_v36.tw.json".equals(url));
    }

    /**
     * Same four-variant comparison as isLegacyV36Url, for the v39 descriptor.
     */
    private static boolean isLegacyV39Url(String url) {
        return ("http://update.unisdk.easebar.com/html/latest_v39.tw.json".equals(url)
                || "https://unisdk.update.easebar.com/html/latest_v39.tw.json".equals(url)
                || "http://unisdk.update.easebar.com/html/latest_v39.tw.json".equals(url)
                || "https://update.unisdk.easebar.com/html/latest_v39.tw.json".equals(url));
    }

    public final void updateProtocol() {
        /*init*/
        info = null;
        // protocolId starts as the id whose texts were last saved, so the cached texts come from
        // the keys saved under that id.
        protocolId = preferences.getInt("unisdk_protocol_last_id", 0);

        // COMPACT_URL from the SDK config overrides the default descriptor URL; a null or blank
        // value falls back to the default.
        String requestUrl = SdkMgr.getInst().getPropStr("COMPACT_URL");
        if (requestUrl == null || TextUtils.isEmpty(requestUrl.trim())) {
            requestUrl = "https://unisdk.update.netease.com/html/latest_default.json";
        }
        UniSdkUtils.i("UniSDK-protocol-provider", "latest protocol requestUrl = " + requestUrl);

        // 先读本地
        ProtocolTextInfo localI18n = new ProtocolTextInfo();
        localI18n.title = preferences.getString("title" + protocolId, null);
        localI18n.confirmText = preferences.getString("confirm" + protocolId, null);
        localI18n.acceptText = preferences.getString("accept" + protocolId, null);
        localI18n.rejectText = preferences.getString("reject" + protocolId, null);
        // All four texts must be non-empty; otherwise the cached set is dropped and info stays
        // null unless the download supplies a complete set.
        if (localI18n.isIncomplete())
            localI18n = null;
        else
            UniSdkUtils.i("UniSDK-protocol-provider", "I18nObjectFromPreferences : " + localI18n.toString());
        info = localI18n;
        if (info != null) {
            info.legacyV36 = isLegacyV36Url(requestUrl);
            info.legacyV39 = isLegacyV39Url(requestUrl);
        }

        /*Download RemoteProtocolText*/
        String result = NetUtil.doGet(requestUrl);
        // NetUtil.doGet returns the response body synchronously; an empty result keeps the cached
        // info and the id read above.
        UniSdkUtils.i("UniSDK-protocol-provider", "latest protocol result = " + result);
        if (TextUtils.isEmpty(result)) return;

        JSONObject chunk;
        try {
            chunk = new JSONObject(result);
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK-protocol-provider", "jsonException >> " + e.getMessage());
            return;
        }

        JSONObject versionObject = chunk.optJSONObject("VersionId");
        if (versionObject == null) return;
        // VersionId.Id names the protocol and replaces the cached id from here on; optInt yields 0
        // when the field is absent, and the check below then stops the method.
        protocolId = versionObject.optInt("Id");
        UniSdkUtils.i("UniSDK-protocol-provider", "get protocolId = " + protocolId);
        if (protocolId <= 0) return;

        JSONObject i18nObj = chunk.optJSONObject("i18n");
        if (i18nObj != null) {
            // 用远端文案更新本地缓存
            ProtocolTextInfo i18nJson = new ProtocolTextInfo();
            i18nJson.title   = i18nObj.optString("unisdk_protocol_title");
            i18nJson.confirmText = i18nObj.optString("unisdk_protocol_confirm");
            i18nJson.acceptText  = i18nObj.optString("unisdk_protocol_accept");
            i18nJson.rejectText  = i18nObj.optString("unisdk_protocol_reject");
            // Texts are saved under the remote id even when some are empty, and the last-id key
            // moves to that id, so the next call reads its cache from these keys.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("title" + protocolId, i18nJson.title);
            edit.putString("confirm" + protocolId, i18nJson.confirmText);
            edit.putString("accept" + protocolId, i18nJson.acceptText);
            edit.putString("reject" + protocolId, i18nJson.rejectText);
            edit.putInt("unisdk_protocol_last_id", protocolId);
            edit.commit();
            // Remote texts replace the cached ones only when complete; an incomplete remote set
            // leaves info null rather than keeping the older cache.
            localI18n = null;
            if (!i18nJson.isIncomplete()) {
                UniSdkUtils.i("UniSDK-protocol-provider", "I18nObjectFromJson : " + i18nJson.toString());
                localI18n = i18nJson;
            }
            info = localI18n;
            if (info != null) {
                info.legacyV36 = isLegacyV36Url(requestUrl);
                info.legacyV39 = isLegacyV39Url(requestUrl);
            }
        }

        // The top-level Id is the text version, separate from VersionId.Id. Example: stored
        // protocol_7 = 3 with remote version 4 triggers a download, remote version 3 does not, and
        // a stored 0 always downloads.
        int version = chunk.optInt("Id");
        UniSdkUtils.i("UniSDK-protocol-provider", "get version = " + version);
        boolean needUpdate = false;
        int localVersion = preferences.getInt("protocol_" + protocolId, 0);
        UniSdkUtils.i("UniSDK-protocol-provider", "localVersion = " + localVersion);
        if (localVersion <= 0 || version > localVersion) {
            needUpdate = true;
        }
        UniSdkUtils.i("UniSDK-protocol-provider", "needUpdateProtocol = " + needUpdate);
        if(!needUpdate) return;

        String protocolText = fetchProtocolText(chunk);
        UniSdkUtils.i("UniSDK-protocol-provider", "latest protocol text = " + protocolText);

        if (!TextUtils.isEmpty(protocolText)) {
            // Each version gets its own file, e.g. unisdk_protocol_7_4 for id 7 and version 4.
            String infoPath = getProtocolFilePath(version);
            UniSdkUtils.i("UniSDK-protocol-provider", "latest protocol path = " + infoPath);
            boolean saveResult = FileUtil.writeFile(infoPath, protocolText);
            if (saveResult) {
                UniSdkUtils.i("UniSDK-protocol-provider", "save protocol info");
                SharedPreferences.Editor edit = preferences.edit();
                // The stored version advances only after the file is written, so a failed download
                // or write leaves it unchanged and the next call tries again while getProtocolText
                // keeps reading the older version.
                edit.putInt("protocol_" + protocolId, version);
                edit.commit();
            } else {
                UniSdkUtils.e("UniSDK-protocol-provider", "save ProtocolText error");
            }
        } else {
            UniSdkUtils.e("UniSDK-protocol-provider", "down ProtocolText error");
        }
    }

    /**
     * The Base64 URL is preferred. Its decoded UTF-8 text is returned only if its MD5 hex matches
     * Hash case-insensitively, and a missing Hash, empty body, decode failure or mismatch gives
     * null without trying the plain URL. FullTextHttpsUrl is fetched, with no hash check, only
     * when the Base64 URL is absent.
     */
    private static String fetchProtocolText(JSONObject chunk) {
        String fullTextBase64Url = chunk.optString("FullTextBase64HttpsUrl");
        if (!TextUtils.isEmpty(fullTextBase64Url)) {
            String hash = chunk.optString("Hash");
            if (TextUtils.isEmpty(hash)) return null;
            String base64 = NetUtil.doGet(fullTextBase64Url);
            if (TextUtils.isEmpty(base64)) return null;
            String fullText;
            try {
                fullText = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                return null;
            }
            String fullTextActualHash = md5Hex(fullText);
            if (hash.equalsIgnoreCase(fullTextActualHash)) return fullText;
            return null;
        }

        String fullTextUrl = chunk.optString("FullTextHttpsUrl");
        if (TextUtils.isEmpty(fullTextUrl)) return null;
        return NetUtil.doGet(fullTextUrl);
    }

    /**
     * Hex-encodes the MD5 of the string's bytes in the platform default charset, two lowercase
     * digits per byte. For example, byte 0xA7 is -89, masking gives j = 167, and nibbles 10 and 7
     * give "a7". Returns an empty string if the digest fails.
     */
    private static String md5Hex(String source) {
        char hexDigits[] = "0123456789abcdef".toCharArray();
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(source.getBytes());
            byte[] out = mdInst.digest();
            char[] chars = new char[out.length * 2];
            for (int i = 0; i < out.length; i++) {
                int j = out[i] & 0xFF;
                chars[i * 2 + 0] = hexDigits[j >>> 4];
                chars[i * 2 + 1] = hexDigits[j & 0xF];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Confirmations are stored under the uid itself as "<id>-<version>". A missing record, or one
     * for another id or version, means the user must confirm again. Example: record "7-3" with
     * protocolId 7 and stored version 4 builds "7-4" and returns true.
     */
    public final boolean needsConfirmByUid(String uid) {
        String tempUid = uid;
        boolean result = false;
        String uInfo = preferences.getString(tempUid, null);
        if (uInfo == null) {
            result = true;
        } else {
            UniSdkUtils.i("UniSDK-protocol-provider", "checkProtocolByUid >> uInfo = " + uInfo);
            int tempLocalVersion = preferences.getInt("protocol_" + protocolId, 0);
            String tempLocalUInfo = protocolId + "-" + tempLocalVersion;
            if (!uInfo.equals(tempLocalUInfo)) result = true;
        }
        return result;
    }

    /**
     * An empty uid records nothing. The stored "<id>-<version>" string is the one
     * needsConfirmByUid compares against, so it stops matching once a newer version is saved for
     * this id.
     */
    public final void saveConfirmForUid(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        int localVersion = preferences.getInt("protocol_" + protocolId, 0);
        String uInfo = protocolId + "-" + localVersion;
        UniSdkUtils.i("UniSDK-protocol-provider", String.format("saveConfirmByUid : [%s,%s]", uid, uInfo));
        preferences.edit().putString(uid, uInfo).apply();
    }

    public final String getProtocolText() {
        // Reads the file for the current id and its stored version; when neither that file nor the
        // alternate path exists, the bundled asset text is returned.
        int localVersion = preferences.getInt("protocol_" + protocolId, 0);

        String infoPath = getProtocolFilePath(localVersion);
        if (!new File(infoPath).exists()) {
            // read old version
            infoPath = context.getFilesDir().getAbsolutePath() + "unisdk_protocol_" + protocolId + "_" + localVersion;
        }

        UniSdkUtils.i("UniSDK-protocol-provider", "getProtocolText ,path = " + infoPath);
        if (new File(infoPath).exists())
            return FileUtil.readFile(infoPath, "UTF-8");
        else {
            UniSdkUtils.i("UniSDK-protocol-provider", "read default");
            return FileUtil.readAssetsFileAsString(context, "unisdk_protocol_default_txt");
        }
    }

    private String getProtocolFilePath(int version) {
        File file = new File(context.getFilesDir(), "unisdk_protocol_" + protocolId + "_" + version);
        return file.getAbsolutePath();
    }

    /**
     * Null before updateProtocol runs or when no complete text set was found.
     */
    public final ProtocolTextInfo getInfo() {
        return info;
    }
}
