package com.netease.mpay.oversea;

public enum GameLanguage {
    /**
     * index() is the ordinal, so reordering or inserting constants changes the indexes callers
     * pass.
     */
    EN, ZH_CN, ZH_HK, ZH_TW, JA, KO, PT, RU, DE, ES, TH, VI;

    public int index() {
        return ordinal();
    }

    /** EN for an index out of range. */
    public static GameLanguage getInstance(int index) {
        return index >= 0 && index < values().length ? values()[index] : EN;
    }
}
