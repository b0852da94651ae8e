/*
 * Holds one stored account and converts it to and from the string map that MapCodec encodes.
 * fromBytes removes each known numeric key from the decoded map and keeps whatever remains in
 * extras. toBytes writes those unknown keys back first, and the known fields then overwrite any
 * clash.
 */
package com.netease.mpay.oversea.provider.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.provider.MapCodec;

import java.util.HashMap;

public class AccountInfo {

	public String uid;
	public String account;
	public LoginChannel type;
	public String token;
	public boolean enabled;

	public HashMap<String, String> extras;

	public AccountInfo(String uid, String account, String token,
			LoginChannel type, boolean enabled) {
		super();
		this.uid = uid;
		this.account = account;
		this.type = type;
		this.token = token;
		this.enabled = enabled;
		extras = new HashMap<String, String>();
	}

	public static AccountInfo fromBytes(byte[] data) {
		HashMap<String, String> o;
		try {
			// A decoded value that is not a map of strings ends in a ClassCastException and a null
			// result.
			o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
		} catch (ClassCastException e) {
			return null;
		}
		if (o == null || o.isEmpty()) {
			return null;
		}

		String suc = o.remove("5");

		// Only a present value other than "0" enables the account; a missing or empty key "5"
		// means disabled.
		boolean enabled = !TextUtils.isEmpty(suc) && !suc.equals("0");

		String stype = o.remove("2");
		LoginChannel type = LoginChannel.UNKNOWN;
		if (!TextUtils.isEmpty(stype)) {
			try {
				// A non-numeric type string, or any exception from fromValue, leaves the channel
				// at UNKNOWN.
				type = LoginChannel.fromValue(Integer.valueOf(stype));
			} catch (Exception i) {
			}
		}

		AccountInfo rec = new AccountInfo(o.remove("4"),
				o.remove("1"), o.remove("3"),
				type, enabled);
		rec.extras = o;
		return rec;
	}

	public byte[] toBytes() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (extras != null) {
			map.putAll(extras);
		}
		map.put("4", uid);
		map.put("1", account);
		map.put("3", token);
		// type is dereferenced here, so it must be set before encoding.
		map.put("2", String.valueOf(type.getValue()));
		map.put("5", enabled ? "1" : "0");
		return MapCodec.encode(map);
	}
}
