/*
 * Keeps an id, an account name and an integer type for a locally remembered account, serialised
 * through MapCodec under keys "0", "1" and "2". The private no-argument constructor serves
 * fromBytes, which fills the fields from the decoded map. Any other entries in the map are dropped
 * rather than kept.
 */
package com.netease.mpay.oversea.provider.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.provider.MapCodec;

import java.util.HashMap;

public final class LocalAccount {

    public String id;
    public String account;
    public int type = 0;

    private LocalAccount() {

    }

    public LocalAccount(@NonNull String id, @NonNull String account, int type) {
        this.id = id;
        this.account = account;
        this.type = type;
    }

    public static LocalAccount fromBytes(byte[] data) {
        HashMap<String, String> o;
        try {
            o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (null == o || o.isEmpty()) {
            return null;
        }

        LocalAccount account = new LocalAccount();
        String stypes = o.remove("2");
        // A missing type gives 0, while a non-numeric one throws NumberFormatException out of this
        // method, since only ClassCastException is caught above.
        account.type = !TextUtils.isEmpty(stypes) ? Integer.valueOf(stypes) : 0;
        account.account = o.remove("1");
        account.id = o.remove("0");
        return account;
    }

    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("1", account);
        map.put("2", Integer.toString(type));
        map.put("0", id);
        return MapCodec.encode(map);
    }

    @Override
    public String toString() {
        // The id is left out of the string form.
        String result = "LocalAccount:{" +
                "account:" + account +
                ",type:" + type +
                "}\n";

        return result;
    }
}
