/*
 * Maps each login channel to its numeric id and to a one-bit mask value. The lookups scan values()
 * in declaration order and fall back to UNKNOWN, so the first match wins when several channels
 * share a value, and the list helpers all forward to toTypes.
 */
package com.netease.mpay.oversea.provider.model;

import java.util.ArrayList;

/**
 * Login channels. Each has the public id of User.LOGIN_TYPE_* (read as getId, getCode,
 * getChannelId, getKey, getName) and a bit value (1 << id) used in the stored channel masks.
 */
public enum LoginChannel {
    UNKNOWN(0),
    GUEST(1),
    GOOGLE(3),
    FACEBOOK(4),
    TWITTER(5),
    DMM(6),
    STEAM(7),
    AMAZON(8),
    LINE(9),
    LINE_GAME(10),
    PSN(11),
    NINTENDO(13),
    WECHAT(14),
    INHERIT(16),
    VK(17),
    TOKEN(-1),
    MORE(-2);

    private final int id;
    public final int value;

    LoginChannel(int id) {
        this.id = id;
        // Only positive ids get a bit: VK (17) gets 1 << 17 = 131072, while UNKNOWN, TOKEN and
        // MORE all get 0.
        this.value = id > 0 ? 1 << id : 0;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return id;
    }

    public int getChannelId() {
        return id;
    }

    public int getKey() {
        return id;
    }

    public int getName() {
        return id;
    }

    public int getValue() {
        return value;
    }

    /** UNKNOWN for an id no channel has. */
    public static LoginChannel fromId(int id) {
        for (LoginChannel c : values()) {
            if (c.id == id) {
                return c;
            }
        }
        return UNKNOWN;
    }

    public static LoginChannel fromCode(int id) {
        return fromId(id);
    }

    /**
     * UNKNOWN is declared first, so a value of 0 returns UNKNOWN, never TOKEN or MORE.
     */
    public static LoginChannel fromValue(int value) {
        for (LoginChannel c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return UNKNOWN;
    }

    public static int[] toTypes(ArrayList<LoginChannel> channels) {
        if (channels == null) {
            // A null list gives an empty array, not null.
            return new int[0];
        }
        int[] ids = new int[channels.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = channels.get(i).id;
        }
        return ids;
    }

    public static int[] fromList(ArrayList<LoginChannel> channels) {
        return toTypes(channels);
    }

    public static int[] fromBindTypes(ArrayList<LoginChannel> channels) {
        return toTypes(channels);
    }
}
