/*
 * Keeps the per-role data behind the GM web bridge: a token response JSON holding host, token,
 * entry page and menu entries, plus a list of highlighted menu ids. setGenTokenResponse clears
 * memory, writes the raw response to a file in the app's files directory and its expiry to shared
 * preferences, then parses it. Later, getWholeUrl checks that expiry, reloads the file when memory
 * is empty and builds page URLs with the token appended. Both storage names end with the current
 * role id, so setRoleId must come first, and a role switch drops in-memory data.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.floatmenu.MenuItem;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.BitmapUtil;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.unisdk.gmbridge5.view.ExpandItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

    private static final String TAG = "gm_bridge DataManager";
    private static final String GM_FILE_PREFIX = "unisdk_gm_";
    private static final String ICON_DIR_NAME = "gm_icon";
    private static final String PREFERENCES_NAME = "uni_gm_bridge";
    /**
     * Preference keys are completed with the role id, so role "r1" keeps its highlighted ids under
     * "gm_red_ids_r1" and its expiry under "gm_expiretime_r1".
     */
    private static final String PREFERENCES_KEY_GM_RED_IDS = "gm_red_ids_";
    private static final String PREFERENCES_KEY_GM_EXPIRETIME = "gm_expiretime_";

    private Context mContext;
    private String mHost;
    private String mIndex;
    private String mToken;
    /**
     * Raw token response JSON; when empty, getWholeUrl reads it back from the cache file.
     */
    private String mGenTokenResponse;
    /**
     * Highlighted menu ids joined with commas, such as "a,b"; persisted under the current role on
     * every change.
     */
    private String mRedMenuIds;
    private String mRoleId;

    private SharedPreferences mPreferences;
    private List<MenuItem> mMenus;

    public DataManager(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mRoleId = "";
        mRedMenuIds = "";
    }

    public void setRoleId(String roleId) {
        // Highlighted ids are read back under the new role's key right away, while token data is
        // reloaded lazily by getWholeUrl.
        if (!roleId.equals(mRoleId)) {   // clear all data when roleId changed.
            mRoleId = roleId;
            clear();
            mRedMenuIds = mPreferences.getString(PREFERENCES_KEY_GM_RED_IDS + mRoleId, "");
        }
    }

    /**
     * Expiry is kept in seconds since the epoch; a missing value reads as 0 and counts as expired.
     * With a stored 1000 and a clock at 1001 seconds, the cache is over time.
     */
    private boolean cacheOvertime() {
        long saveSecond = mPreferences.getLong(PREFERENCES_KEY_GM_EXPIRETIME + mRoleId, 0l);
        if (saveSecond == 0) {
            return true;
        }
        long curSecond = System.currentTimeMillis() / 1000;
        return curSecond > saveSecond;
    }

    /**
     * Appends only a non-empty id not already found in the stored string, then persists; adding
     * "a" and then "b" gives "a,b".
     */
    public void addRedIds(String id) {
        NgLog.d(TAG, "addRedIds : " + id);
        if (!TextUtils.isEmpty(id) && !mRedMenuIds.contains(id)) {
            if (TextUtils.isEmpty(mRedMenuIds)) {
                mRedMenuIds = id;
            } else {
                mRedMenuIds = mRedMenuIds + "," + id;
            }
            saveRedIds();
        }
    }

    private void saveRedIds() {
        Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_KEY_GM_RED_IDS + mRoleId, mRedMenuIds);
        // apply() writes asynchronously and exists from API 9; older systems fall back to the
        // blocking commit().
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns null rather than an empty array when nothing is stored or only a lone comma remains.
     */
    public String[] getRedIds() {
        NgLog.d(TAG, "getRedIds = " + mRedMenuIds);
        if (TextUtils.isEmpty(mRedMenuIds) || ",".equals(mRedMenuIds)) {
            return null;
        } else {
            if (mRedMenuIds.contains(",")) {
                return mRedMenuIds.split(",");
            } else {
                return new String[]{mRedMenuIds};
            }
        }
    }

    public boolean isRedMenu(String id) {
        if (TextUtils.isEmpty(mRedMenuIds) || TextUtils.isEmpty(id)) {
            return false;
        } else {
            return mRedMenuIds.contains(id);
        }
    }

    /**
     * Splits the list and rejoins the other ids in their order, so removing "b" from "a,b,c" gives
     * "a,c"; nothing is saved when the id isn't found in the stored string.
     */
    public void removeRedId(String deleteId) {
        if (mRedMenuIds.contains(deleteId)) {
            if (deleteId.equals(mRedMenuIds)) {
                mRedMenuIds = "";
            } else {
                String[] ids = mRedMenuIds.split(",");
                mRedMenuIds = null;
                for (String id : ids) {
                    if (!id.equals(deleteId)) {
                        if (mRedMenuIds == null) {
                            mRedMenuIds = id;
                        } else {
                            mRedMenuIds = mRedMenuIds + "," + id;
                        }
                    }
                }
            }
            saveRedIds();
        }
    }

    /**
     * Clearing first matters because parseMenu assigns mMenus only for a non-empty menu array, so
     * an old menu would otherwise survive a response without entries. The response is persisted
     * before parsing.
     */
    public void setGenTokenResponse(String response) {
        clear();
        mGenTokenResponse = response;
        saveCache();
        parseCacheData();
    }

    /**
     * Returns null once the stored expiry has passed, after dropping memory. An empty refer yields
     * the entry page; any other refer is appended to the host with the token as a query parameter,
     * joined by "&" when refer already has one: host "H", refer "/p?a=1", token "T" gives
     * "H/p?a=1&token=T".
     */
    public String getWholeUrl(String refer) {
        if (cacheOvertime()) {
            NgLog.d(TAG, "cacheOvertime");
            clear();
            return null;
        }
        if (TextUtils.isEmpty(mGenTokenResponse)) {
            loadCacheData();
        }
        if (TextUtils.isEmpty(refer)) {
            return mIndex;
        } else {
            if (refer.contains("?")) {
                return mHost + refer + "&token=" + mToken;
            } else {
                return mHost + refer + "?token=" + mToken;
            }
        }
    }

    /**
     * The internal list itself; null until a non-empty menu is parsed.
     */
    public List<MenuItem> getMenus() {
        return mMenus;
    }

    private void loadCacheData() {
        mGenTokenResponse = readCacheFile();
        NgLog.d(TAG, "cache data : " + mGenTokenResponse);
        parseCacheData();
    }

    /**
     * An expireTime missing from the JSON is stored as 0, which cacheOvertime treats as expired.
     */
    private void saveCache() {
        if (TextUtils.isEmpty(mGenTokenResponse)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(mGenTokenResponse);
            long expireTime = json.optLong("expireTime");

            Editor mEditor = mPreferences.edit();
            mEditor.putLong(PREFERENCES_KEY_GM_EXPIRETIME + mRoleId, expireTime);
            mEditor.commit();
            NgLog.d(TAG, "save expireTime : " + expireTime);

            if (FileUtil.writeFile(getCachePath(), mGenTokenResponse, false)) {
                NgLog.d(TAG, "save cache data success");
            }
        } catch (Exception e) {
            NgLog.e(TAG, "saveData Exception : " + e.getMessage());
        }
    }

    /**
     * Returns null when no cache file exists for the current role.
     */
    private String readCacheFile() {
        String path = getCachePath();
        NgLog.d(TAG, "read cache : " + path);
        File file = new File(path);
        if (file.exists()) {
            return FileUtil.readFile(path, "UTF-8");
        } else {
            return null;
        }
    }

    private String getCachePath() {
        return mContext.getFilesDir().getAbsolutePath() + File.separator + GM_FILE_PREFIX + mRoleId;
    }

    /**
     * When parsing throws, the fields keep their previous values. optString gives an empty string
     * for a missing key, so a response without "host" makes getWholeUrl return refer plus the
     * token only.
     */
    private void parseCacheData() {
        try {
            JSONObject json = new JSONObject(mGenTokenResponse);
            JSONArray menu = json.optJSONArray("menu");
            if (menu != null) {
                parseMenu(menu);
            }
            mIndex = json.optString("refer");
            mToken = json.optString("token");
            mHost = json.optString("host");
        } catch (Exception e) {
            NgLog.e(TAG, "parseCacheData Exception : " + e.getMessage());
        }
    }

    /**
     * Builds one MenuItem per array element in array order; an empty array leaves mMenus
     * untouched.
     */
    private void parseMenu(JSONArray menu) {
        int size = menu.length();
        if (size > 0) {
            mMenus = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                JSONObject item = menu.optJSONObject(i);
                MenuItem menuItem = new MenuItem();
                menuItem.id = item.optString("id");
                menuItem.name = item.optString("name");
                menuItem.url = item.optString("url");
                // Icons load synchronously here, so parsing can block on a network download.
                getIcon(menuItem, item.optString("icon"));
                mMenus.add(menuItem);
            }
        }
    }

    private void getIcon(MenuItem menuItem, String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        NgLog.d(TAG, "getIcon = " + iconUrl);
        // Icons named with this prefix are decoded from bundled resources and never reach the
        // network.
        if (iconUrl.startsWith("uni_gm_f_")) {
            menuItem.iconBmp = BitmapUtil.decodeResource(mContext, iconUrl);
        } else {
            File iconDir = new File(mContext.getFilesDir(), ICON_DIR_NAME);
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }

            // The cache file name is the part after the last separator, so "x/y/a.png" is stored
            // as gm_icon/a.png; URLs ending in the same name share one file.
            String iconName = iconUrl.substring(iconUrl.lastIndexOf(File.separator) + 1);
            File iconFile = new File(iconDir, iconName);
            if (iconFile.exists()) {
                menuItem.iconBmp = BitmapUtil.decodeFile(iconFile.getAbsolutePath(), ExpandItemView.ICON_WIDTH, ExpandItemView.ICON_HEIGHT);
            } else {
                if (downloadIcon(iconUrl, iconFile)) {
                    NgLog.d(TAG, "downloadIcon iconUrl success");
                    menuItem.iconBmp = BitmapUtil.decodeFile(iconFile.getAbsolutePath(), ExpandItemView.ICON_WIDTH, ExpandItemView.ICON_HEIGHT);
                } else if (iconFile.exists()) {
                    iconFile.delete();
                }
            }
        }
    }

    /**
     * execute() blocks the calling thread while the body is copied to the file in 1 KB chunks; any
     * exception yields false.
     */
    private boolean downloadIcon(String url, File file) {
        boolean flag = true;
        try {
            Request request = new Request.Builder().url(url).build();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            Response mResponse = mOkHttpClient.newCall(request).execute();

            InputStream is = mResponse.body().byteStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len_bytes;
            while ((len_bytes = is.read(buf)) > 0) {
                os.write(buf, 0, len_bytes);
            }
            os.close();
            is.close();
        } catch (Exception e) {
            NgLog.e(TAG, "downloadIcon error : " + e.getMessage());
            flag = false;
        }
        return flag;
    }

    private void clear() {
        mGenTokenResponse = null;
        mIndex = null;
        mHost = null;
        mToken = null;

        // Emptying the list before dropping it also empties it for callers that got it from
        // getMenus.
        if (mMenus != null) {
            mMenus.clear();
            mMenus = null;
        }
    }
}
