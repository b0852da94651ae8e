/*
 * Turns stored maps and lists into bytes with Java serialization and back, then copies the untyped
 * result into typed collections. encode and decode catch every exception and return null, so a
 * caller can tell a failure only by the null. decodeMap and decodeList run on the cast result of
 * decode and throw on a wrong entry rather than skipping it.
 */
package com.netease.mpay.oversea.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bytes of the stored maps and lists (Java serialization); bad input decodes to null.
 */
public class MapCodec {
    /**
     * null when the object graph holds something that is not serializable.
     */
    public static byte[] encode(Object o) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(o);
            oos.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // Also null for truncated bytes or bytes naming a class that can't be loaded.
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Throws ClassCastException when an entry is not of the given types. */
    public static <K, V> HashMap<K, V> decodeMap(HashMap<?, ?> map, Class<K> k, Class<V> v) {
        if (map == null) {
            return null;
        }
        HashMap<K, V> typed = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            typed.put(k.cast(e.getKey()), v.cast(e.getValue()));
        }
        return typed;
    }

    public static <T> ArrayList<T> decodeList(ArrayList<?> list, Class<T> t) {
        if (list == null) {
            return null;
        }
        ArrayList<T> typed = new ArrayList<>();
        for (Object o : list) {
            typed.add(t.cast(o));
        }
        return typed;
    }
}
