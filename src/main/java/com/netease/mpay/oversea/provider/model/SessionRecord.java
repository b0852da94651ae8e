/*
 * Stores a keyed value with extra text and a millisecond timestamp in a MapCodec map under keys
 * "0" to "3".
 */
package com.netease.mpay.oversea.provider.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.provider.MapCodec;

import java.util.HashMap;

public class SessionRecord {
	public long timestamp = 0l;
	public String key;
	public String value;
	public String extra;

	public static SessionRecord fromBytes(byte[] data) {
		HashMap<String, String> o;
		try {
			o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
		} catch (ClassCastException e) {
			return null;
		}
		// An empty map still yields a record, with null strings and the current time.
		if (o == null) {
			return null;
		}

		SessionRecord rec = new SessionRecord();
		rec.key = o.remove("0");
		rec.value = o.remove("2");
		rec.extra = o.remove("3");
		String ts = o.remove("1");
		// A missing or non-numeric timestamp is replaced by the current time at decoding; e.g.
		// "123" gives 123, while "abc" gives now.
		if (!TextUtils.isEmpty(ts)) {
			try {
				rec.timestamp = Long.valueOf(ts);
				return rec;
			} catch (NumberFormatException e) {
				// fall back to the current time
			}
		}
		rec.timestamp = System.currentTimeMillis();
		return rec;
	}

	public byte[] toBytes() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("0", key);
		// The timestamp is written as decimal text, which fromBytes parses back with Long.valueOf.
		map.put("1", "" + timestamp);
		map.put("2", value);
		map.put("3", extra);
		return MapCodec.encode(map);
	}
}
