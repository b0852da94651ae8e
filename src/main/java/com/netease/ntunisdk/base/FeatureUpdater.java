/*
 * Starts a feature-config update by fetching the MD5 file that sits beside the config JSON, and
 * offers an MD5 hex helper. checkFeatureUpdate hands control to FeatureMd5Callback with the config
 * URL. The two static flush methods both call sdkBase.flushPendingFuncCalls in the same way.
 */
package com.netease.ntunisdk.base;

import com.netease.ntunisdk.base.utils.NetUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FeatureUpdater {
    // Fetches the .md5 file of this game's feature config; the callback continues the update
    static void checkFeatureUpdate(SdkBase sdkBase) {
        // Property EB equal to 1 picks the overseas host; any other value, including the default
        // -1, picks the domestic one. The file name is gameId.channel.sdkVersion.appChannel.json,
        // so game g1, channel c, version 2.0 and app channel x give g1.c.2.0.x.json.
        String featureUrl = (SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://feature-update-overseas.example/feature/"
                : "https://feature-update.example/feature/") + String.format("%s.%s.%s.%s.json",
                SdkMgr.getInst().getPropStr("JF_GAMEID"), sdkBase.getChannel(), sdkBase.getSDKVersion(),
                SdkMgr.getInst().getAppChannel());
        String md5Url = featureUrl + ".md5";
        UniSdkUtils.d("UniSDK FeatureUpdate", "feature md5 url:" + md5Url);
        NetUtil.wgetIncludeNewLine(md5Url, new FeatureMd5Callback(sdkBase, featureUrl, true));
    }

    /**
     * Returns the MD5 digest of bytes as 32 lowercase hex chars, two per digest byte with the high
     * nibble first; if the MD5 algorithm is unavailable it returns an empty string.
     */
    static String md5Hex(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] hash_bytes = messageDigest.digest();
            char hex_chars[] = new char[16];
            hex_chars[0] = '0';
            hex_chars[1] = '1';
            hex_chars[2] = '2';
            hex_chars[3] = '3';
            hex_chars[4] = '4';
            hex_chars[5] = '5';
            hex_chars[6] = '6';
            hex_chars[7] = '7';
            hex_chars[8] = '8';
            hex_chars[9] = '9';
            hex_chars[10] = 'a';
            hex_chars[11] = 'b';
            hex_chars[12] = 'c';
            hex_chars[13] = 'd';
            hex_chars[14] = 'e';
            hex_chars[15] = 'f';
            char str[] = new char[hash_bytes.length * 2];
            int k = 0;
            byte digestBytes[] = hash_bytes;
            int length = digestBytes.length;
            for (int i = 0; i < length; i++) {
                byte value = digestBytes[i];
                int l = k + 1;
                // value >>> 4 works on the sign-extended int, so & 0xf is needed to keep only the
                // high nibble: byte 0xA7 gives 0xa and then 7, written as "a7".
                str[k] = hex_chars[value >>> 4 & 0xf];
                k = l + 1;
                str[l] = hex_chars[value & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    // No feature file, or an unchanged one: the extend-func calls held back until now go to the game
    static void flushPendingFuncCalls(SdkBase sdkBase) {
        sdkBase.flushPendingFuncCalls();
    }

    // The downloaded features are applied; the held-back extend-func calls go to the game
    static void onUpdateFinished(SdkBase sdkBase) {
        sdkBase.flushPendingFuncCalls();
    }
}
