/*
 * Stores a list of SessionRecord entries as one map entry. Each record is encoded to bytes, the
 * byte arrays are encoded as a MapCodec list, and DataCodec turns that into the string under key
 * "0". fromBytes undoes these steps in reverse order and drops any entry that SessionRecord cannot
 * decode.
 */
package com.netease.mpay.oversea.provider.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.provider.MapCodec;
import com.netease.mpay.oversea.provider.codec.DataCodec;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordList {
	public ArrayList<SessionRecord> records = new ArrayList<SessionRecord>();

	public static RecordList fromBytes(byte[] data) {
		HashMap<String, String> o;
		try {
			o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
		} catch (Exception e) {
			return null;
		}

		if (o == null || o.isEmpty()) {
			return null;
		}

		String content = o.remove("0");
		// A missing list string gives null, not an empty list.
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		ArrayList<byte[]> jl;
		try {
			byte[] compressed = DataCodec.decode(content);
			jl = MapCodec.decodeList((ArrayList) MapCodec.decode(compressed), byte[].class);
		} catch (Exception e) {
			return null;
		}

		RecordList list = new RecordList();
		if (jl != null) {
			for (byte[] jb : jl) {
				SessionRecord rec = SessionRecord.fromBytes(jb);
				// Undecodable entries are skipped, so one bad record does not lose the rest.
				if (rec != null) {
					list.records.add(rec);
				}
			}
		}

		return list;
	}

	public byte[] toBytes() {
		ArrayList<byte[]> data = new ArrayList<byte[]>();
		if (records != null) {
			for (SessionRecord rec : records) {
				data.add(rec.toBytes());
			}
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("0", DataCodec.encode(MapCodec.encode(data)));
		return MapCodec.encode(map);
	}
}
