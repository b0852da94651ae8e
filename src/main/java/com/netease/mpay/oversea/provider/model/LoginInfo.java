/*
 * Models a logged-in session: uid, token, account key, the login channel, the channels bound to
 * the account and a bitmask of channels already used. fromBytes and toBytes convert it to a
 * MapCodec string map, with the bound channel list nested as an encoded list under key "6".
 * Builder creates fresh instances from a login result and merges state from an earlier LoginInfo
 * with the same uid. LoginBits.selectLoginType may then replace the channel with one picked from
 * the bound channels. refreshLoginType repeats that selection when the current channel is disabled
 * or no longer bound.
 */
package com.netease.mpay.oversea.provider.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.provider.MapCodec;
import com.netease.mpay.oversea.provider.codec.DataCodec;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginInfo {

    public String uid;
    public String nickname;
    public String token;
    public String accountKey;
    public String account;
    public LoginChannel loginType;
    /**
     * Channels bound to the account, in stored order; selectLoginType scans them in this order.
     */
    public ArrayList<LoginChannel> bindTypes;
    /**
     * When true, selectLoginType may re-pick loginType from bindTypes.
     */
    public boolean needRefresh = true;
    public boolean bindEnabled = false;
    /**
     * toBytes writes this to key "7", while key "4" is derived from loginType.
     */
    public LoginChannel currentLoginType;
    public String bindIdList;

    // bitmask of the login channels used by this account
    public int loginAccounts = 0;

    /**
     * Unrecognised entries from the stored map, written back first by toBytes.
     */
    private HashMap<String, String> extras;

    private LoginInfo(String uid, String token, String accountKey, String account, LoginChannel loginType, String bindIdList, ArrayList<LoginChannel> bindTypes) {
        this.uid = uid;
        this.token = token;
        this.accountKey = accountKey;
        this.loginType = loginType;
        currentLoginType = loginType;
        this.bindTypes = bindTypes;
        this.account = account;
        this.bindIdList = bindIdList;
        extras = new HashMap<String, String>();
    }

    public static LoginInfo fromBytes(byte[] data) {

        HashMap<String, String> o;
        try {
            o = MapCodec.decodeMap((HashMap) MapCodec.decode(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (o == null || o.isEmpty()) {
            return null;
        }

        ArrayList<byte[]> bl = null;
        try {
            // Key "6" holds a DataCodec string wrapping an encoded list of byte arrays, each the
            // decimal text of a channel value.
            String s = o.remove("6");
            if (s != null) {
                byte[] compressed = DataCodec.decode(s);
                bl = MapCodec.decodeList((ArrayList) MapCodec.decode(compressed), byte[].class);
            }
        } catch (ClassCastException ignore) {
        }
        ArrayList<LoginChannel> tl = new ArrayList<LoginChannel>();
        if (bl != null) {
            for (byte[] b : bl) {
                try {
                    // Entries that fail to parse are skipped, so a partly bad list still yields
                    // its valid channels.
                    tl.add(LoginChannel.fromValue(Integer.valueOf(new String(b))));
                } catch (Exception ex) {
                    continue;
                }
            }
        }

        String refresh = o.remove("8");
        String sprimaryLoginType = o.remove("7");
        String sradius = o.remove("4");
        String slogins = o.remove("10");
        String bindIds = o.remove("11");
        String sBindEnabled = o.remove("12");
        String nickname = o.remove("13");

        // Key "7" takes precedence; when it is empty, key "4" supplies the channel instead.
        if (TextUtils.isEmpty(sprimaryLoginType)) {
            sprimaryLoginType = sradius;
        }

        if (!TextUtils.isEmpty(sprimaryLoginType)) {
            try {
                LoginInfo rec = new LoginInfo(o.remove("1"), o.remove("2"),
                        o.remove("3"), o.remove("5"),
                        LoginChannel.fromValue(Integer.valueOf(sprimaryLoginType)), bindIds,
                        tl);
                rec.extras = o;
                // needRefresh defaults to true when key "8" is missing, so only an explicit value
                // other than "1" turns it off.
                rec.needRefresh = TextUtils.isEmpty(refresh) || refresh.equals("1");
                rec.bindEnabled = !TextUtils.isEmpty(sBindEnabled) && !sBindEnabled.equals("0");
                if (!TextUtils.isEmpty(slogins)) {
                    rec.loginAccounts = Integer.valueOf(slogins);
                }
                rec.nickname = nickname;
                return rec;
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            // Without a channel under "7" or "4" the record is rejected.
            return null;
        }
    }

    /**
     * Parses jsonStr as a JSON object and returns the array stored under the decimal form of type,
     * re-serialised; e.g. type 3 with {"3":[1,2]} gives "[1,2]". Null input, bad JSON or no array
     * under that key all give null.
     */
    public static String getJsonArray(int type, String jsonStr) {
        if (null == jsonStr) {
            return null;
        }
        try {
            JSONObject all = new JSONObject(jsonStr);
            JSONArray jarr = all.optJSONArray(Integer.toString(type));
            if (jarr == null) {
                return null;
            }
            return jarr.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Needs both a uid and a token; nickname and channel are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    public boolean isBindEnabled() {
        return bindEnabled;
    }

    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (extras != null) {
            map.putAll(extras);
        }
        map.put("1", uid);
        map.put("2", token);
        map.put("3", accountKey);
        map.put("5", account);
        // currentLoginType is dereferenced, so it must be non-null when encoding.
        map.put("7", String.valueOf(currentLoginType.getValue()));
        map.put("8", needRefresh ? "1" : "0");
        map.put("12", bindEnabled ? "1" : "0");
        map.put("13", nickname);
        map.put("10", "" + loginAccounts);
        if (bindIdList != null) {
            map.put("11", bindIdList);
        }
        ArrayList<byte[]> bl = new ArrayList<byte[]>();
        if (bindTypes != null) {
            for (LoginChannel type : bindTypes) {
                bl.add(String.valueOf(type.getValue()).getBytes());
            }
        }
        // Key "4" is set to loginType when it is FACEBOOK, GOOGLE or GUEST. Otherwise it gets the
        // first FACEBOOK or GOOGLE among bindTypes, and otherwise GUEST. Every path writes the
        // same list under "6".
        if (loginType == LoginChannel.FACEBOOK || loginType == LoginChannel.GOOGLE
                || loginType == LoginChannel.GUEST) {
            map.put("4", String.valueOf(loginType.getValue()));
            map.put("6", DataCodec.encode(MapCodec
                    .encode(bl)));
            return MapCodec.encode(map);
        }
        // GUEST is the default written when neither loginType nor any bound channel matches.
        map.put("4", String.valueOf(LoginChannel.GUEST.getValue()));
        if (bindTypes != null) {
            for (LoginChannel type : bindTypes) {
                if (type == LoginChannel.FACEBOOK || type == LoginChannel.GOOGLE) {
                    map.put("4", String.valueOf(type.getValue()));
                    map.put("6", DataCodec.encode(MapCodec
                            .encode(bl)));
                    return MapCodec.encode(map);
                }
            }
        }
        map.put("6", DataCodec.encode(MapCodec
                .encode(bl)));
        return MapCodec.encode(map);
    }

    /**
     * Collects constructor values and computes an initial needRefresh. In build it merges a
     * previous LoginInfo set by setAction, then runs selectLoginType.
     */
    public static class Builder {
        private String uid;
        private String token;
        private String accountKey;
        private String account;
        private LoginChannel loginType;
        private LoginChannel overrideType;
        private ArrayList<LoginChannel> bindTypes;
        private boolean needRefresh;
        private String bindIdList;

        private LoginInfo source;

        public Builder(String uid, String token, String accountKey, String account, LoginChannel loginType, String bindIdList, ArrayList<LoginChannel> bindTypes) {
            super();
            this.uid = uid;
            this.token = token;
            this.accountKey = accountKey;
            this.account = account;
            // A null bind list becomes empty, so the size and contains calls below do not hit
            // null.
            this.bindTypes = bindTypes == null ? new ArrayList<LoginChannel>() : bindTypes;
            this.bindIdList = bindIdList;
            this.loginType = (loginType == null ? LoginChannel.UNKNOWN : loginType);
            // Refresh is needed when the channel is UNKNOWN with more than one bound channel, or
            // when bindTypes is non-empty and lacks the channel; e.g. GUEST with bindTypes
            // [GOOGLE] gives true. The first test uses the raw argument, so a null channel does
            // not count as UNKNOWN there.
            needRefresh = (loginType == LoginChannel.UNKNOWN && this.bindTypes.size() > 1)
                    || (!this.bindTypes.isEmpty() && !this.bindTypes.contains(this.loginType));
        }

        /**
         * BIND_USER, API_BIND and INHERIT_LOGIN force a refresh; other modes leave the computed
         * value as it is and never turn it off.
         */
        public Builder setSource(LoginMode action) {
            if (LoginMode.BIND_USER == action
                    || LoginMode.API_BIND == action
                    || LoginMode.INHERIT_LOGIN == action) {
                needRefresh = true;
            }
            return this;
        }

        /**
         * Stores the earlier LoginInfo that applyTo merges from.
         */
        public Builder setAction(LoginInfo source) {
            this.source = source;
            return this;
        }

        public Builder setOverrideType(LoginChannel type) {
            overrideType = type;
            return this;
        }

        /**
         * Merging happens only when the earlier info has the same non-empty uid; otherwise only
         * the new channel's bit is added to the zero mask.
         */
        private void applyTo(LoginInfo info) {
            if (info == null) {
                return;
            }
            if (source != null && !TextUtils.isEmpty(source.uid) && source.uid.equals(info.uid)) {
                // Extras are copied first; with a FACEBOOK override they are cleared again just
                // after.
                info.extras.putAll(source.extras);
                if (overrideType != null) {
                    if (LoginChannel.FACEBOOK == overrideType && info.extras != null) {
                        info.extras.clear();
                    }
                    if (source.loginType != overrideType) {
                        // This sets the field on the new object; build passes the Builder's own
                        // needRefresh to selectLoginType, so this copy only affects what toBytes
                        // later writes.
                        info.needRefresh = source.needRefresh;
                    }
                    // With an override, the earlier mask is kept minus the override channel's bit.
                    info.loginAccounts = LoginBits.removeLoginType(source.loginAccounts, overrideType);
                } else {
                    info.loginAccounts = source.loginAccounts;
                    if (source.loginType != info.loginType) {
                        // Without an override, the earlier mask is kept, and the new channel's bit
                        // is added if the channel changed.
                        info.loginAccounts = LoginBits.addLoginType(info.loginAccounts, info.loginType);
                    }
                }
            } else {
                info.loginAccounts = LoginBits.addLoginType(info.loginAccounts, info.loginType);
            }
        }

        public LoginInfo build() {
            LoginInfo info = new LoginInfo(uid, token, accountKey, account, loginType, bindIdList, bindTypes);
            applyTo(info);
            LoginBits.selectLoginType(info, needRefresh);
            return info;
        }
    }

    public static class LoginBits {

        /**
         * Treats each channel's value as a bit pattern and sets or clears it for the matching
         * constant; a null or unmatched type leaves origin unchanged. E.g. origin 0b0101, a value
         * of 0b0100 and on false give 0b0001.
         */
        private static int applyLoginBit(int origin, LoginChannel type, boolean on) {
            int v = origin;
            for (LoginChannel t : LoginChannel.values()) {
                if (type == t) {
                    if (on) {
                        v |= t.value;
                    } else {
                        v &= ~t.value;
                    }
                }
            }
            return v;
        }

        public static int addLoginType(int origin, LoginChannel type) {
            return applyLoginBit(origin, type, true);
        }

        public static int removeLoginType(int origin, LoginChannel type) {
            return applyLoginBit(origin, type, false);
        }

        /**
         * Scans bindTypes in order and keeps the first enabled channel whose bits are all set in
         * loginAccounts. Without such a match it uses the first enabled channel, then the first
         * bound channel; an empty list leaves UNKNOWN. E.g. [GUEST, GOOGLE], both enabled, with
         * only GOOGLE's bit set gives GOOGLE, and with no bits set gives GUEST.
         */
        public static void selectLoginType(LoginInfo info, boolean needRefresh) {
            if (info == null || !needRefresh) {
                return;
            }

            Logger.info("info.loginAccounts before:" + info.loginAccounts);
            LoginChannel selectedType = LoginChannel.UNKNOWN;
            LoginChannel unknownType = null;
            for (LoginChannel type : info.bindTypes) {
                if (!SdkManager.getChannelData().isChannelEnabled(type)) {
                    if (null == unknownType) {
                        unknownType = type;
                    }
                    continue;
                }
                if (selectedType == LoginChannel.UNKNOWN) {
                    selectedType = type;
                }
                // A value of 0 is excluded because 0 & mask equals 0 and would always pass the
                // test.
                if (type.value != 0
                        && ((type.value & info.loginAccounts) == type.value)) {
                    selectedType = type;
                    break;
                }
            }
            Logger.info("info.loginAccounts:" + info.loginAccounts);
            if (selectedType == LoginChannel.UNKNOWN && info.bindTypes != null && info.bindTypes.size() > 0) {
                selectedType = info.bindTypes.get(0);
            }

            // Reached only when the choice is still UNKNOWN, e.g. when the first bound entry is
            // UNKNOWN; then the first disabled channel is used, as long as a token exists.
            if (selectedType == LoginChannel.UNKNOWN
                    && unknownType != null
                    && !TextUtils.isEmpty(info.token)) {
                selectedType = unknownType;
            }

            // Both fields are updated, so the key "7" written by toBytes follows the new choice.
            info.loginType = selectedType;
            info.currentLoginType = selectedType;
        }
    }

    public void refreshLoginType() {
        // Reselects only when loginType's channel is disabled, or bindTypes is non-empty and lacks
        // it; otherwise nothing changes.
        LoginBits.selectLoginType(this, !SdkManager.getChannelData().isChannelEnabled(loginType) || (bindTypes != null && !bindTypes.isEmpty() && !bindTypes.contains(loginType)));
    }

    @Override
    public String toString() {
        String result = "LoginInfo:\n" +
                "uid:" + uid + "\n" +
                "nikename:" + nickname + "\n" +
                "type:" + loginType.getValue() + "\n" +
                "token:" + token + "\n" +
                "login accounts:" + loginAccounts + "\n" +
                "account:" + account + "\n" +
                "bindIDList:" + bindIdList + "\n" +
                "needReFresh:" + needRefresh + "\n";

        return result;
    }
}
