/*
 * Stores a name/value pair under keys "0" and "1" plus any extra string entries, and round-trips
 * them through MapCodec.
 */
package com.netease.mpay.oversea.provider.model;

import com.netease.mpay.oversea.provider.MapCodec;

import java.util.HashMap;

public class KeyValueRecord {

	public String name;
	public String value;
	public HashMap<String, String> extras;

	public static KeyValueRecord fromBytes(byte[] data) {
		HashMap<String, String> o;
		try {
			o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
		} catch (ClassCastException e) {
			// Bad or empty input yields an empty record rather than null, so callers get a
			// non-null object whose fields are all null.
			return new KeyValueRecord();
		}
		if (o == null || o.isEmpty()) {
			return new KeyValueRecord();
		}

		KeyValueRecord rec = new KeyValueRecord();
		rec.name = o.remove("0");
		rec.value = o.remove("1");
		rec.extras = o;
		return rec;
	}

	public byte[] toBytes() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("0", name);
		map.put("1", value);
		if (extras != null) {
			// Extras are added after name and value, so an extra keyed "0" or "1" replaces them.
			map.putAll(extras);
		}
		return MapCodec.encode(map);
	}
}
