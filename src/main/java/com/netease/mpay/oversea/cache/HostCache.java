/*
 * Stores a list of session records in preferences under "host" as encoded bytes, without
 * encryption. Each public method loads the whole list, works on it in memory and, when it changes,
 * writes the full list back. The current host is the record whose extra field equals the hostKey
 * from the SDK settings, and each extra value is meant to appear at most once.
 */
package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.image.AbstractDataStore;
import com.netease.mpay.oversea.provider.codec.DataCodec;
import com.netease.mpay.oversea.provider.model.RecordList;
import com.netease.mpay.oversea.provider.model.SessionRecord;

public class HostCache extends AbstractDataStore {

    public HostCache(Context context, String prefFileName) {
        super(context, prefFileName, false);
    }

    /**
     * Any failure to decode gives an empty list instead of null, so callers can always iterate
     * over records.
     */
    private RecordList parseHostInfo(final String info) {

        byte[] data = DataCodec.decode(info);
        if (data == null) {
            return new RecordList();
        }

        if (data == null) {
            return new RecordList();
        }
        RecordList list = RecordList.fromBytes(data);
        return (list == null ? new RecordList() : list);
    }

    /**
     * Replaces the whole stored entry; the version number is written next to the data each time.
     */
    private void saveHostInfo(RecordList list) {
        if (list == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version", 1);
        editor.putString("host", DataCodec.encode(list.toBytes()));
        editor.apply();
    }

    /**
     * A missing or empty entry counts as an empty list.
     */
    private RecordList loadHostInfo() {
        String info = preferences.getString("host", "");
        if (TextUtils.isEmpty(info)) {
            return new RecordList();
        }
        return parseHostInfo(info);
    }

    /**
     * Returns the first record whose extra equals the settings hostKey, or null when the list is
     * empty or has no match.
     */
    public SessionRecord getCurrentHost() {
        RecordList list = loadHostInfo();
        if (list == null) {
            list = new RecordList();
        }
        if (list.records.isEmpty()) {
            return null;
        }

        for (SessionRecord r : list.records) {
            if (r.extra.equals(SdkManager.getSettings().hostKey)) {
                return r;
            }
        }
        return null;
    }


    /**
     * Replace-or-append by extra: an existing record with the same extra is dropped and the new
     * one goes to the end of the list.
     */
    public void addHost(SessionRecord r) {
        if (r == null) {
            return;
        }

        RecordList list = loadHostInfo();
        if (list == null) {
            list = new RecordList();
        }

        for (SessionRecord e : list.records) {
            if (e.extra.equals(r.extra)) {
                list.records.remove(e);
                // The loop ends right after removing so it never iterates over the changed list.
                break;
            }
        }

        list.records.add(r);
        saveHostInfo(list);
    }

    /**
     * Removes the first record matching the current hostKey; the list is saved again even if
     * nothing matched.
     */
    public void removeCurrentHost() {
        RecordList list = loadHostInfo();
        if (list == null) {
            list = new RecordList();
        }
        for (SessionRecord r : list.records) {
            if (r.extra.equals(SdkManager.getSettings().hostKey)) {
                list.records.remove(r);
                break;
            }
        }
        saveHostInfo(list);
    }
}
