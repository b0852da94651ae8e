/*
 * Loads share_compat_config.json into static lookup maps. On a background thread, init copies the
 * file from assets into the app's files directory the first time and reads that copy on later
 * runs. For each top-level key it stores the package list by key. For each numeric type it lists,
 * it also stores the package list, name, can_back flag and optional mapped class name. The getters
 * read these maps directly, so they return null or false until the thread has filled them.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PackageTable {

    private final static String TAG = "PackageTable";

    private final static String CONFIG_FILE_NAME = "share_compat_config.json";

    /**
     * Keyed by the config's top-level keys; getPackageSet lowercases the lookup, so only lowercase
     * keys can be found.
     */
    private static Map<String, List<String>> sPlatformMap = new HashMap<String, List<String>>();

    /**
     * Every type listed by one entry maps to the same shared list instance.
     */
    private static SparseArray<List<String>> sTypeMap = new SparseArray<List<String>>();

    private static SparseArray<String> sAppNameMap = new SparseArray<String>();

    private static SparseArray<String> sClassMap = new SparseArray<String>();

    private static SparseArray<Boolean> sBackMap = new SparseArray<Boolean>();

    static void init(final Context ctx) {
        UniSdkUtils.i(TAG, "init");
        new Thread() {
            @Override
            public void run() {
                File file = new File(ctx.getFilesDir(), CONFIG_FILE_NAME);
                // After the first run the copied file is read instead of the asset, so a changed
                // asset config is not picked up while the copy exists.
                String content = copyAndReadAssets(ctx, CONFIG_FILE_NAME, file.getPath());
                UniSdkUtils.i(TAG, "content=" + content);

                try {
                    JSONObject root = new JSONObject(content);
                    Iterator<String> itKeys = root.keys();
                    while (itKeys.hasNext()) {
                        String kKey = itKeys.next();
                        // Each top-level value must be an object with "packages" and "types"
                        // arrays. If either is missing, the null result throws, parsing stops, and
                        // only the entries already stored remain.
                        JSONObject kObj = root.optJSONObject(kKey);
                        String name = kObj.optString("name");
                        boolean canBack = kObj.optBoolean("can_back");
                        JSONArray appArray = kObj.optJSONArray("packages");
                        List<String> appList = new LinkedList<String>();
                        for (int i = 0; i != appArray.length(); ++i) {
                            appList.add(appArray.optString(i));
                        }
                        JSONArray typeArray = kObj.optJSONArray("types");
                        JSONObject mapObj = kObj.optJSONObject("mapping");
                        // Example:
                        // {"demo":{"name":"N","can_back":true,"packages":["a.b"],"types":[1,2],"mapping":{"1":"x.Y"}}}
                        // maps types 1 and 2 to ["a.b"], name N and can_back true, but only type 1
                        // gets class x.Y.
                        for (int i = 0; i != typeArray.length(); ++i) {
                            int type = typeArray.optInt(i);
                            sTypeMap.put(type, appList);
                            sAppNameMap.put(type, name);
                            sBackMap.put(type, canBack);
                            if (mapObj != null) {
                                // Mapping keys are the type number written as a decimal string; an
                                // empty value records no class.
                                String mapItem = mapObj.optString("" + type);
                                if (!TextUtils.isEmpty(mapItem)) {
                                    sClassMap.put(type, mapItem);
                                }
                            }
                        }
                        sPlatformMap.put(kKey, appList);
                    }
                    UniSdkUtils.i(TAG, "" + sPlatformMap);
                    UniSdkUtils.i(TAG, "" + sTypeMap);
                    UniSdkUtils.i(TAG, "" + sAppNameMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    static List<String> getPackageSet(String platform) {
        // A null or empty platform returns null without a lookup.
        return TextUtils.isEmpty(platform) ? null : sPlatformMap.get(platform.toLowerCase());
    }

    static List<String> getPackageSet(int type) {
        return sTypeMap.get(type);
    }

    static String getAppName(int type) {
        return sAppNameMap.get(type);
    }

    static String getClassName(int type) {
        return sClassMap.get(type);
    }

    static boolean shouldShowFloating(int type) {
        Boolean canBack = sBackMap.get(type);
        // A missing can_back is stored as false, so that type shows the floating button; a type
        // absent from the config returns false.
        return (canBack != null && !canBack.booleanValue());
    }

    /**
     * @param srcAssetsFilePath assets下的文件路径
     * @param destFilePath      要copy到本地的存储路径
     * @return 配置文件的内容
     */
    private static String copyAndReadAssets(Context ctx, String srcAssetsFilePath, String destFilePath) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        StringBuilder sb = new StringBuilder();
        try {
            File destFile = new File(destFilePath);
            boolean destFileExist = destFile.exists();
            byte[] buffer = new byte[1024];
            int length;
            // First run: the asset is streamed into the new file and into the text at the same
            // time. Later runs only read the existing file.
            if (!destFileExist) {
                myInput = ctx.getAssets().open(srcAssetsFilePath);
                boolean result = destFile.createNewFile();
                Log.d(TAG, "createNewFile result=" + result);
                myOutput = new FileOutputStream(destFile);
            } else {
                myInput = new FileInputStream(destFile);
            }
            while ((length = myInput.read(buffer)) > 0) {
                // Each chunk of up to 1024 bytes is decoded with the platform default charset.
                sb.append(new String(buffer, 0, length));
                if (myOutput != null) {
                    myOutput.write(buffer, 0, length);
                }
            }
            if (myOutput != null) {
                myOutput.flush();
            }
        } catch (FileNotFoundException e) {
            // Errors are only logged; the method returns whatever text was read so far, which may
            // be partial or empty.
            Log.w(TAG, "" + e);
        } catch (IOException e) {
            Log.w(TAG, "" + e);
        } finally {
            try {
                if (myInput != null) {
                    myInput.close();
                }
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        String content = sb.toString();
        return content;
    }
}
