/*
 * Stores a bare key/value pair under map keys "0" and "1" through MapCodec; any other entries in a
 * decoded map are dropped.
 */
package com.netease.mpay.oversea.provider.model;

import com.netease.mpay.oversea.provider.MapCodec;

import java.util.HashMap;

public class SimpleRecord {

	public String key;
	public String value;

	public static SimpleRecord fromBytes(byte[] data) {
		HashMap<String, String> o;
		try {
			o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
		} catch (ClassCastException e) {
			return null;
		}

		// Bad or empty input gives null, so callers must check the result before use.
		if (o == null || o.isEmpty()) {
			return null;
		}

		SimpleRecord rec = new SimpleRecord();
		rec.key = o.remove("0");
		rec.value = o.remove("1");
		return rec;
	}

	public byte[] toBytes() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("0", key);
		map.put("1", value);
		return MapCodec.encode(map);
	}
}
