/*
 * Keeps one device record per game id in three layers: an in-memory field, an encrypted entry
 * under "dev" in this store's preferences, and an encrypted list of records in a shared file that
 * holds entries for several game ids. A single instance is shared; getRecord fills the cache from
 * the first layer that has data and then writes the result back through saveDeviceInfo, so the
 * preference entry and the file list agree. wipeDeviceInfo clears all three layers for this game
 * id.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.MapCodec;
import com.netease.mpay.oversea.image.AbstractAccountStore;
import com.netease.mpay.oversea.image.AbstractFileStore;
import com.netease.mpay.oversea.provider.codec.DataCodec;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceInfoCache extends AbstractAccountStore {

    /**
     * Set again by every getInstance call; when false, getRecord does not fall back to the file
     * store or the login image.
     */
    private boolean enabled = false;
    /**
     * Memoised record; null until it is loaded or saved, and reset to null by wipeDeviceInfo.
     */
    private KeyValueRecord deviceInfo;
    private DeviceInfoStore store;
    /**
     * DeviceInfoStore reads cryptKey through this field, so its list methods only work once the
     * constructor has returned and the field is assigned.
     */
    private static DeviceInfoCache instance;

    private DeviceInfoCache(Context context, String gameId) {
        super(context, gameId);
        store = new DeviceInfoStore(context, this.gameId);
    }

    /**
     * Reverses saveDeviceInfo: text decode, then decrypt with cryptKey. Returns null for empty
     * input or when decryption yields null.
     */
    private KeyValueRecord parseDeviceInfo(final String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        byte[] data = DataCodec.decode(info);
        byte[] contentBytes = decrypt(cryptKey, data);
        if (contentBytes == null) {
            return null;
        }
        KeyValueRecord r = KeyValueRecord.fromBytes(contentBytes);
        // The stored value is replaced by this cache's game id, so a loaded record always carries
        // the current game id.
        r.value = gameId;
        Logger.log("loadDeviceInfo", r);
        return r;
    }

    /**
     * Only the first caller's context and game id build the instance; later calls with another
     * game id get the same object back.
     */
    public static DeviceInfoCache getInstance(Context context, String gameId) {
        synchronized (DeviceInfoCache.class) {
            if (instance == null) {
                instance = new DeviceInfoCache(context, gameId);
            }
        }
        // Done outside the lock, so each caller updates the shared flag with its own context.
        instance.enabled = ActivityUtils.isEnabled(context);
        return instance;
    }

    public KeyValueRecord getRecord() {
        // The settings switch wins over everything, including an already cached record.
        if (SdkManager.getSettings().deviceInfoDisabled) {
            return null;
        }

        if (deviceInfo != null) {
            return deviceInfo;
        }

        // The "dev" preference entry takes precedence; the file store is only read when it is
        // empty.
        String info = preferences.getString("dev", "");
        if (TextUtils.isEmpty(info)) {
            if (enabled) {
                // fall back to the shared file store, then to the login image
                deviceInfo = store.findDeviceInfo();
                if (deviceInfo == null) {
                    // Last resort: a login image with a non-empty devId becomes a record named
                    // after that id.
                    if (SdkManager.getInstance().getAppInfo().useLoginImage()) {
                        LoginImage img = LoginImage.getInstance(gameId);
                        img.load();
                        if (!img.isEmpty) {
                            if (!TextUtils.isEmpty(img.devId)) {
                                deviceInfo = new KeyValueRecord();
                                deviceInfo.value = SdkManager.getInstance().getGameId();
                                deviceInfo.name = img.devId;
                            }
                        }
                    }
                }
                if (deviceInfo != null) {
                    // Writing the found record back fills the preference entry, so the next call
                    // takes the faster branch.
                    saveDeviceInfo(deviceInfo);
                }
            }
        } else {
            deviceInfo = parseDeviceInfo(info);
        }

        return deviceInfo;
    }

    /**
     * Ignores null. The record becomes the cached copy, is stored encrypted in preferences, and is
     * then merged into the shared file list.
     */
    public void saveDeviceInfo(final KeyValueRecord info) {
        Logger.log("saveDeviceInfo", info);
        if (info == null) {
            return;
        }
        deviceInfo = info;

        byte[] contentBytes = encrypt(cryptKey, deviceInfo.toBytes());
        String enc = DataCodec.encode(contentBytes);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version", 1);
        editor.putString("dev", enc);
        editor.apply();

        // Set after the preference write and on the same object as the cache; the file list
        // matches entries by this value, so it must equal the game id.
        info.value = gameId;
        store.updateDeviceInfo(info);
    }

    /**
     * Clears memory, the preference entry and this game id's entry in the file list; entries of
     * other game ids stay.
     */
    public void wipeDeviceInfo() {
        Logger.log("wipeDevInfo");
        deviceInfo = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("dev");
        editor.apply();

        store.removeDeviceInfo();
    }

    static class DeviceInfoStore extends AbstractFileStore {

        public DeviceInfoStore(Context context, String gameId) {
            // Fixed file name shared by all stores of this class; the final false is passed on
            // unchanged to the base class.
            super(context, gameId, "oversea5649352438464028632", false);
        }

        private void saveList(DeviceInfoList l) {
            Logger.log("save device", l);
            if (l == null) {
                return;
            }

            // The whole list is rewritten each time, encrypted with the singleton's key.
            writeData(encrypt(DeviceInfoCache.instance.cryptKey, l.toBytes()));
        }

        private DeviceInfoList loadList() {
            // Returns null when the file has no data or the bytes cannot be parsed into a list.
            return (readData() != null ? DeviceInfoList.fromBytes(decrypt(DeviceInfoCache.instance.cryptKey, readData())) : null);
        }

        /**
         * Scans every entry and keeps the last one whose value equals the game id, returning a
         * fresh copy rather than the stored object.
         */
        public KeyValueRecord findDeviceInfo() {
            DeviceInfoList l = loadList();

            KeyValueRecord r = null;
            if (l != null && l.devices != null) {
                for (KeyValueRecord kv : l.devices) {
                    if (kv.value.equals(gameId)) {
                        r = new KeyValueRecord();
                        r.name = kv.name;
                        r.value = gameId;
                    }
                }

                Logger.log("getDeviceInfo", r);
            }
            return r;
        }

        /**
         * Replace-or-append: an entry with the same value is removed first. Example:
         * [(a,g1),(b,g2)] updated with (c,g1) becomes [(b,g2),(c,g1)].
         */
        public void updateDeviceInfo(final KeyValueRecord info) {
            DeviceInfoList list = loadList();
            if (list == null || list.devices == null) {
                list = new DeviceInfoList();
                list.devices = new ArrayList<>();
            } else {
                // Breaking right after the removal keeps the loop from touching the list once it
                // has changed, which would throw ConcurrentModificationException.
                for (KeyValueRecord kv : list.devices) {
                    if (kv.value.equals(info.value)) {
                        list.devices.remove(kv);
                        break;
                    }
                }
            }
            list.devices.add(info);
            saveList(list);
        }

        /**
         * Writes back only when a matching entry was found; otherwise the file is left as it is.
         */
        protected void removeDeviceInfo() {
            DeviceInfoList list = loadList();
            if (list == null || list.devices == null) {
                return;
            }
            for (KeyValueRecord kv : list.devices) {
                if (kv.value.equals(gameId)) {
                    list.devices.remove(kv);
                    saveList(list);
                    break;
                }
            }
        }
    }

    /**
     * Serialised as a map whose key "0" holds the encoded form of a list of each record's own
     * bytes.
     */
    static class DeviceInfoList {
        public ArrayList<KeyValueRecord> devices;

        /**
         * A wrong type or null structure, or an empty map, gives null; a broken inner list only
         * gives an empty device list.
         */
        public static DeviceInfoList fromBytes(final byte[] bytes) {
            HashMap<String, String> records;
            try {
                records = MapCodec.decodeMap((HashMap<Object, Object>) MapCodec.decode(bytes), String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            } catch (NullPointerException e) {
                Logger.log(e);
                return null;
            }

            if (records == null || records.isEmpty()) {
                return null;
            }

            DeviceInfoList l = new DeviceInfoList();
            String list = records.remove("0");

            ArrayList<byte[]> rl = null;
            try {
                rl = MapCodec.decodeList((ArrayList<Object>) MapCodec.decode(DataCodec.decode(list)), byte[].class);
            } catch (ClassCastException e) {
            }

            l.devices = new ArrayList<>();
            if (rl != null) {
                for (byte[] item : rl) {
                    KeyValueRecord r = KeyValueRecord.fromBytes(item);
                    if (r != null) {
                        // Entries that KeyValueRecord cannot parse are dropped without notice.
                        l.devices.add(r);
                    }
                }
            }
            return l;
        }

        public byte[] toBytes() {
            ArrayList<Object> klist = new ArrayList<>();
            if (devices != null) {
                for (KeyValueRecord r : devices) {
                    klist.add(r.toBytes());
                }
            }
            HashMap<String, String> map = new HashMap<>();
            // Mirrors fromBytes: each record's bytes go into a list, the list is encoded to text
            // and stored under key "0".
            map.put("0", DataCodec.encode(MapCodec.encode(klist)));
            return MapCodec.encode(map);
        }
    }
}
