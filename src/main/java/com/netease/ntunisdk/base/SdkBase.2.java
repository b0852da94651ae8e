package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.ZipCommentUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface{
    protected Context myCtx = null;

    OnLoginDoneListener loginDoneListener = null;
    OnLeaveSdkListener leaveSdkListener = null;
    OnContinueListener continueListener = null;
    QueryRankListener queryRankListener = null;
    OnPushListener pushListener = null;

    Map<String, String> extraParams = new HashMap<String, String>();

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private Hashtable<String, String> prop_table = new Hashtable<String, String>();

    public void setCtx(Context context) {
        myCtx = context;

        // Child instances in both maps get the same context before any config is read, so they all
        // use the caller's context, not one from an earlier call.
        Iterator<String> iter = sdkInstMap.keySet().iterator();
        while(iter.hasNext()) {
            String channel = iter.next();
            SdkBase sdkInst = sdkInstMap.get(channel);
            if (sdkInst != null) {
                sdkInst.myCtx = context;
            }
        }

        iter = loginSdkInstMap.keySet().iterator();
        while(iter.hasNext()) {
            String channel = iter.next();
            SdkBase sdkInst = loginSdkInstMap.get(channel);
            if (sdkInst != null) {
                sdkInst.myCtx = context;
            }
        }

        // Device identifiers are only recorded when the context is an Activity, and the UI-thread
        // init task is only posted then. A plain application Context skips both but still loads
        // every config file below.
        if (context instanceof Activity) {
            String deviceID = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = "unknown";
            }
            // DEVICE_ID and UDID always hold the same value. "unknown" stands in when the platform
            // returns no ANDROID_ID, so neither key is ever empty.
            setPropStr("DEVICE_ID", deviceID);
            setPropStr("UDID", deviceID);

            UiThreadInitTask initTask = new UiThreadInitTask(this);
            ((Activity)context).runOnUiThread(initTask);
        }

        // configName follows whichever file was actually tried, so log lines name ntunisdk.cfg
        // once the fallback is taken.
        String configName = "ntunisdk_config";
        AssetManager asset = myCtx.getAssets();
        InputStream inf = null;
        try {
            inf = asset.open("ntunisdk_config", AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            UniSdkUtils.i("UniSDK Base", "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        // The three asset files are read in a fixed order: ntunisdk_config, then
        // ntunisdk_common_data, then the channel's own <channel>_data. Keys read from a later file
        // come after those from an earlier one.
        String jsonFile = null;
        // a missing or empty file skips the parsing, but not the files read after it
        configFile:
        {
            try {
                // ntunisdk.cfg is only tried when ntunisdk_config could not be opened. It is never
                // read in addition to it.
                if (null == inf) {
                    configName = "ntunisdk.cfg";
                    inf = asset.open(configName, AssetManager.ACCESS_BUFFER);
                }

                if (null == inf) {
                    UniSdkUtils.d("UniSDK Base", "ntunisdk_config/ntunisdk.cfg null");
                    break configFile;
                }

                // The whole file is read in one call, sized by available(). An empty file leaves
                // the block without parsing, and the finally clause still closes the stream.
                int size = inf.available();
                if (size == 0) {
                    break configFile;
                }
                byte[] buffer = new byte[size];
                inf.read(buffer);
                jsonFile = new String(buffer, "UTF-8");
            } catch (IOException e) {
                UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config not found");
            } finally {
                try {
                    if (inf != null) {
                        inf.close();
                        inf = null;
                    }
                } catch (IOException e) {
                }
            }
            if (jsonFile == null) {
                UniSdkUtils.d("UniSDK Base", configName + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", jsonFile);
                // Full-width colons and curly quotes are only logged as an error. Parsing still
                // goes ahead, and the JSON parse error below reports any failure it causes.
                if (jsonFile.contains("：") || jsonFile.contains("“") || jsonFile.contains("”")) {
                    UniSdkUtils.e("UniSDK Base", configName +  "包含中文特殊字符");
                }
                Object obj = new JSONTokener(jsonFile);
                try {
                    JSONObject json = (JSONObject) ((JSONTokener) obj).nextValue();
                    // Only the "EB" key is taken from the base config file.
                    doConfigVal(json, "EB", false);
                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config parse to json error");
                }
            }
        }

        // 读取sdk通用配置
        inf = null;
        String common_data = null;
        commonDataFile:
        {
            try {
                inf = myCtx.getAssets().open("ntunisdk_common_data", AssetManager.ACCESS_BUFFER);

                if (null == inf) {
                    UniSdkUtils.d("UniSDK Base", "ntunisdk_common_data null");
                    break commonDataFile;
                }

                int common_size = inf.available();
                if (common_size == 0) {
                    break commonDataFile;
                }
                byte[] common_buffer = new byte[common_size];
                inf.read(common_buffer);
                common_data = new String(common_buffer, "UTF-8");
            } catch (IOException e) {
                UniSdkUtils.i("UniSDK Base", "ntunisdk_common_data config not found");
            } finally {
                try {
                    if (inf != null) {
                        inf.close();
                        inf = null;
                    }
                } catch (IOException e) {
                }
            }

            if (common_data == null) {
                UniSdkUtils.d("UniSDK Base", "ntunisdk_common_data" + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", common_data);
                if (common_data.contains("：") || common_data.contains("“") || common_data.contains("”")) {
                    UniSdkUtils.e("UniSDK Base", "ntunisdk_common_data" +  "包含中文特殊字符");
                }

                Object commonObj = new JSONTokener(common_data);
                try {
                    JSONObject commonJson = (JSONObject) ((JSONTokener) commonObj).nextValue();

                    // APP_CHANNEL is filled only when nothing has set it yet. The order is the APK
                    // zip comment, then the META-INF lookup, then this file's own entry. The JSON
                    // value is only used when both package sources come back empty.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String appChannel = ZipCommentUtil.getCommentAppchannel(myCtx);
                        if (!TextUtils.isEmpty(appChannel)) {
                            prop_table.put("APP_CHANNEL", appChannel);
                        } else {
                            appChannel = readMetaInfAppChannel();
                            if  (TextUtils.isEmpty(appChannel)) {
                                doConfigVal(commonJson, "APP_CHANNEL", false);
                            }
                        }
                    }

                    // These keys are read again from the channel file further down, so each one is
                    // looked up in both files.
                    doConfigVal(commonJson, "JF_GAMEID");
                    doConfigVal(commonJson, "XM_GAMEID");
                    doConfigVal(commonJson, "YY_GAMEID");
                    doConfigVal(commonJson, "DEBUG_MODE");
                    doConfigVal(commonJson, "DEBUG_LOG");

                    doConfigVal(commonJson, "UNISDK_LOG_STATUS");
                    doConfigVal(commonJson, "JF_LOG_KEY");

                    doConfigVal(commonJson, "JF_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_CLIENT_LOG_URL");

                    doConfigVal(commonJson, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_CLIENT_LOG_URL");

                    doConfigVal(commonJson, "UNISDK_JF_GAS3");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_URL");

                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_common_data config parse to json error");
                }
            }
        }

        // 读取渠道自定义配置
        configName = getChannel() + "_data";
        inf = null;
        common_data = null;
        channelDataFile:
        {
            try {
                inf = myCtx.getAssets().open(configName, AssetManager.ACCESS_BUFFER);
                if (null == inf) {
                    UniSdkUtils.d("UniSDK Base", configName + " open fail");
                    break channelDataFile;
                }

                int common_size = inf.available();
                if (common_size == 0) {
                    UniSdkUtils.w("UniSDK Base", configName + " is empty");
                    break channelDataFile;
                }
                byte[] common_buffer = new byte[common_size];
                inf.read(common_buffer);
                common_data = new String(common_buffer, "UTF-8");
            } catch (IOException e) {
                // Clearing the text here makes a partly read file count as empty, so nothing from
                // it is parsed.
                common_data = null;
                UniSdkUtils.i("UniSDK Base", configName + " read exception");

            } finally {
                try {
                    if (inf != null) {
                        inf.close();
                        inf = null;
                    }
                } catch (IOException e) {
                }
            }

            // Unlike the two files above, an empty string also counts as missing here, not only
            // null.
            if (TextUtils.isEmpty(common_data)) {
                UniSdkUtils.d("UniSDK Base", configName + " is empty");
            } else {
                try {
                    // Channel data may be stored Base64 encoded. It is decoded only when
                    // StrUtil.isBase64 accepts it. If decoding throws, the raw text is parsed as
                    // it is.
                    if (StrUtil.isBase64(common_data)) {
                        common_data = new String(Base64.decode(common_data, Base64.DEFAULT), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (common_data.contains("：") || common_data.contains("“") || common_data.contains("”")) {
                    UniSdkUtils.e("UniSDK Base", configName +  "包含中文特殊字符");
                }

                Object commonObj = new JSONTokener(common_data);
                try {
                    JSONObject commonJson = (JSONObject) ((JSONTokener) commonObj).nextValue();
                    // The server key must be read first, because StrUtil.setKey gets its value
                    // before any other channel key is processed.
                    doConfigVal(commonJson, "UNISDK_SERVER_KEY", false);
                    StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));

                    doConfigVal(commonJson, "GAMEID", false);
                    doConfigVal(commonJson, "APP_KEY");
                    doConfigVal(commonJson, "APP_SECRET");
                    doConfigVal(commonJson, "APPID");
                    doConfigVal(commonJson, "APP_NAME", false);
                    doConfigVal(commonJson, "APP_LOCATION");
                    doConfigVal(commonJson, "APP_VERSION", false);
                    doConfigVal(commonJson, "SCR_ORIENTATION", false);
                    doConfigVal(commonJson, "CPID");
                    doConfigVal(commonJson, "CP_KEY");
                    doConfigVal(commonJson, "SERVER_ID");
                    doConfigVal(commonJson, "PAY_CB_URL", false);
                    doConfigVal(commonJson, "RSA_PRIVATE");
                    doConfigVal(commonJson, "RSA_PUBLIC");
                    doConfigVal(commonJson, "SDK_UPDATE_CHECK_STRICT");
                    doConfigVal(commonJson, "BUOY_PRIVATEKEY");
                    doConfigVal(commonJson, "USER_ID");
                    doConfigVal(commonJson, "PACKET_ID");
                    doConfigVal(commonJson, "EXCHANGE_RATE");
                    doConfigVal(commonJson, "EXCHANGE_UNIT");
                    doConfigVal(commonJson, "CHANNEL_ID");
                    doConfigVal(commonJson, "SPLASH");
                    doConfigVal(commonJson, "SPLASH_TIME");
                    doConfigVal(commonJson, "SPLASH_COLOR");
                    doConfigVal(commonJson, "SPLASH_SECOND");
                    doConfigVal(commonJson, "DEBUG_MODE");
                    doConfigVal(commonJson, "DEBUG_LOG");
                    // Same APP_CHANNEL precedence as in the common data block. A value taken from
                    // the common data already makes this check false, so the channel file cannot
                    // replace it.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String appChannel = ZipCommentUtil.getCommentAppchannel(myCtx);
                        if (!TextUtils.isEmpty(appChannel)) {
                            prop_table.put("APP_CHANNEL", appChannel);
                        }else{
                            appChannel = readMetaInfAppChannel();
                            if  (TextUtils.isEmpty(appChannel)) {
                                doConfigVal(commonJson, "APP_CHANNEL", false);
                            }
                        }
                    }
                    doConfigVal(commonJson, "LAUNCHER_NAME");
                    doConfigVal(commonJson, "APPSFLYER_DEV_KEY");
                    doConfigVal(commonJson, "ADVERTISER_APPID");
                    doConfigVal(commonJson, "TIMELINE_KEY");
                    doConfigVal(commonJson, "PLATFORM_KEY");
                    doConfigVal(commonJson, "GAME_REGION");
                    doConfigVal(commonJson, "CN");
                    doConfigVal(commonJson, "AS");
                    doConfigVal(commonJson, "US");
                    doConfigVal(commonJson, "SA");
                    doConfigVal(commonJson, "GAME_ENGINE");
                    doConfigVal(commonJson, "CC_SHOW_FPS_SETTING");
                    doConfigVal(commonJson, "CC_DEFAULT_FPS");
                    doConfigVal(commonJson, "PAYTYPE");
                    doConfigVal(commonJson, "PAYCODE");
                    doConfigVal(commonJson, "MONTHTYPE");
                    doConfigVal(commonJson, "LIANYUN");
                    doConfigVal(commonJson, "SINGLE_CB", false);
                    doConfigVal(commonJson, "DK_APPID");
                    doConfigVal(commonJson, "DK_APP_KEY");
                    doConfigVal(commonJson, "SHARE_QQ_API");
                    doConfigVal(commonJson, "SHARE_WEIBO_API");
                    doConfigVal(commonJson, "SHARE_WEIXIN_API");
                    doConfigVal(commonJson, "SHARE_YIXIN_API");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_GUEST");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_WEIBO");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_MOBILE");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_GOOGLEPLUS");
                    doConfigVal(commonJson, "DATA_REPORT_MODE");
                    doConfigVal(commonJson, "GAME_NAME", false);
                    doConfigVal(commonJson, "RETRIEVE_USER");
                    doConfigVal(commonJson, "DOMAIN");

                    doConfigVal(commonJson, "QQ_APPID");
                    doConfigVal(commonJson, "QQ_APP_KEY");
                    doConfigVal(commonJson, "WX_APPID");
                    doConfigVal(commonJson, "WX_APP_KEY");
                    doConfigVal(commonJson, "WEIBO_SSO_APP_KEY");
                    doConfigVal(commonJson, "WEIBO_SSO_URL", false);

                    doConfigVal(commonJson, "OFFER_ID");
                    doConfigVal(commonJson, "VERIFY_MODE");
                    doConfigVal(commonJson, "REQUEST_UNISDK_SERVER");

                    doConfigVal(commonJson, "UNISDK_CREATEORDER_URL");
                    doConfigVal(commonJson, "UNISDK_QUERYORDER_URL");
                    doConfigVal(commonJson, "UNISDK_CONSUMEORDER_URL");
                    doConfigVal(commonJson, "LANGUAGE_CODE");
                    doConfigVal(commonJson, "COUNTRY_CODE");
                    doConfigVal(commonJson, "PURCHASE_REG_SERVER");
                    doConfigVal(commonJson, "SPLASH_TYPE");
                    doConfigVal(commonJson, "REQUEST_CMCC_PAYTYPE");
                    doConfigVal(commonJson, "DEFAULT_CMCC_PAYTYPE");
                    doConfigVal(commonJson, "GAME_VERSION");
                    doConfigVal(commonJson, "DERIVE_CHANNEL");
                    doConfigVal(commonJson, "CMCC_PAYTYPE_URL");

                    doConfigVal(commonJson, "UNISDK_LOG_STATUS");
                    doConfigVal(commonJson, "JF_LOG_KEY");
                    doConfigVal(commonJson, "JF_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_CLIENT_LOG_URL");

                    doConfigVal(commonJson, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_CLIENT_LOG_URL");
                    doConfigVal(commonJson, "JF_GAMEID");
                    doConfigVal(commonJson, "XM_GAMEID");
                    doConfigVal(commonJson, "YY_GAMEID");

                    doConfigVal(commonJson, "HAS_PAY_CB");
                    doConfigVal(commonJson, "NEED_PLAY_GAME_SERVICE");

                    doConfigVal(commonJson, "UNISDK_SERVER_URL", false);
                    doConfigVal(commonJson, "ENABLE_UNISDK_GUEST_DISCONNECT");
                    doConfigVal(commonJson, "ENABLE_UNISDK_GUEST_UI");
                    doConfigVal(commonJson, "FLOATBTN_CLOSED");
                    doConfigVal(commonJson, "FLOAT_BTN_POS");
                    doConfigVal(commonJson, "UPDATE_CHECK_URL", false);
                    doConfigVal(commonJson, "UPDATE_DOWNLOAD_URL", false);
                    doConfigVal(commonJson, "UNISDK_SERVER_MODE");
                    doConfigVal(commonJson, "UNISDK_SERVER_EXTPARAM");
                    doConfigVal(commonJson, "UNISDK_EXT_INFO");
                    doConfigVal(commonJson, "CODE_SCANNER_PAY_URL");

                    doConfigVal(commonJson, "ENABLE_TV");
                    doConfigVal(commonJson, "EXTERNAL_OP_LIST");
                    doConfigVal(commonJson, "REMOVE_PERMISSION_LIST");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_URL");

                    doConfigVal(commonJson, "SKIN_TYPE");
                    doConfigVal(commonJson, "USR_NAME", false);
                    // Channel-specific keys not in the list above are handled by
                    // doSepcialConfigVal, after all the shared keys.
                    doSepcialConfigVal(commonJson);
                } catch (JSONException e) {
                    // A parse error stops the remaining keys of this file. Keys already processed
                    // above this point keep their values.
                    UniSdkUtils.i("UniSDK Base", getChannel() + "_data config parse to json error");
                }
            }
        }
        // Deep-link settings are added after all three files, so any key they share with the
        // config files ends up with the deep-link value.
        prop_table.putAll(com.netease.ntunisdk.base.deeplink.DeepLinkConfig.getConfigProps());
        // Base and common versions are both set from SdkMgr.getBaseVersion(). The channel's
        // version key is built from getChannel(), e.g. "unisdk_sdk_version_xyz".
        prop_table.put("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
        prop_table.put("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
        prop_table.put("unisdk_sdk_version_" + getChannel(), getSDKVersion());
        // The same version keys are copied into the SdkMgr instance when one exists, so they can
        // be read from it as well as from this table.
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().setPropStr("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
            SdkMgr.getInst().setPropStr("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
            SdkMgr.getInst().setPropStr("unisdk_sdk_version_" + getChannel(), getSDKVersion());
        }
        // The distro id is the last source for APP_CHANNEL, used only when every earlier source
        // left it empty. If that is empty too, APP_CHANNEL is stored as "", so after this method
        // the key is always present.
        if (TextUtils.isEmpty(getAppChannel())) {
          String distroId = readDistroId();
          if (distroId != null && !"".equals(distroId)){
              prop_table.put("APP_CHANNEL", distroId);
          }else {
              prop_table.put("APP_CHANNEL", "");
          }
        }
    }

    /**
     * Reads distro_id from the bundled apk_distro config. It returns null when the file is
     * missing, the text is not valid JSON or the key is absent.
     */
    private String readDistroId() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(myCtx.getAssets().open("com.netease.apk_distro/config.json")));
            StringBuilder stringBuilder = new StringBuilder();
            String str;
            // Lines are joined without separators. The JSON parser does not need them.
            while ((str = reader.readLine()) != null){
                stringBuilder.append(str);
            }
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            return jsonObject.getString("distro_id");
        }catch (IOException | JSONException ignored){
        }
        return null;
    }
}
